package arc.mf.model.asset.model;

import arc.gui.gwt.dnd.DropCheck;
import arc.mf.client.Output;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResultOrError;
import arc.mf.client.util.Fuzzy;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.dtype.EnumerationType;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.model.asset.model.actions.ActionInLayout;
import arc.mf.model.asset.model.actions.AddedService;
import arc.mf.model.asset.model.actions.DropResponse;
import arc.mf.model.asset.model.actions.PrintedReport;
import arc.mf.model.authorization.Role;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;

import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.Timer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Asset models and layouts against the stand-in's seeded models (stubs/arc/stub/models.xml).
 */
public class GwtModelTest extends GWTTestCase {

    @Override
    public String getModuleName() {
        return "arc.ArcTest";
    }

    /** A handler whose error fails the test. */
    private abstract static class Then<T> implements FutureResultOrError<T> {
        public boolean error(Throwable e) {
            fail(String.valueOf(e.getMessage()));
            return false;
        }
    }

    /** A handler that expects an error. */
    private abstract static class Fails<T> implements FutureResultOrError<T> {
        public void result(T r) {
            fail("no error");
        }
    }

    private static Future<String> call(String service, String args) {
        return new ServiceRef(service).call(args, new ServiceTransform<String>() {
            public String transform(XmlElement xe, List<Output> outputs) {
                return xe == null ? null : xe.toString();
            }
        });
    }

    /** Stores an asset in the stand-in; gives its id. */
    private static Future<String> create(String args) {
        return new ServiceRef("stub.asset.create").call(args, new ServiceTransform<String>() {
            public String transform(XmlElement xe, List<Output> outputs) {
                return xe.value("id");
            }
        });
    }

    private static Future<Layout> bookLayout(final ModelActivity a, final ModelDevice d, final boolean create) {
        final Layout[] r = new Layout[1];
        return AssetModelCache.resolveEntity("library:book").then(new arc.mf.client.future.DerivativeFuture<AssetModelEntity, Layout>() {
            protected void doFutureWork() throws Throwable {
                AssetModelEntity e = past().result();
                (create ? e.layoutForCreation(a, d) : e.layoutFor(a, d)).resolve().then(new Then<Layout>() {
                    public void result(Layout l) {
                        setResult(l);
                    }
                });
            }
        });
    }

    private static List<String> names(Collection<?> os) {
        List<String> ns = new ArrayList<String>();
        for (Object o : os) {
            ns.add(o instanceof ModelActivity ? ((ModelActivity) o).name() : o instanceof EntityService ? ((EntityService) o).name()
                    : o instanceof ActionInLayout ? ((ActionInLayout) o).label() : o instanceof LayoutBlock ? ((LayoutBlock) o).type().name()
                    : o instanceof Role ? ((Role) o).name() : ((AssetModelEntityRef) o).type());
        }
        return ns;
    }

    @SuppressWarnings("unchecked")
    private static <T> T block(Layout l, Class<T> c, int n) {
        for (LayoutBlock b : l.blocks()) {
            if (b.getClass() == c && n-- == 0) {
                return (T) b;
            }
        }
        return null;
    }

    /** 5.1, 5.2: a model resolves once, then from the cache; its entities and activities; an unknown hierarchy or model fails. */
    public void testResolveAndReadModel() {
        delayTestFinish(20000);
        AssetModelCache.resolveModel("library").then(new Then<AssetModel>() {
            public void result(AssetModel m) throws Throwable {
                assertSame(m, AssetModelCache.resolveModel(new AssetModelRef("library")).result());
                assertEquals("Library", m.displayName());
                assertEquals(AssetModel.Hierarchy.COLLECTION, m.hierarchy());
                assertEquals(Arrays.asList("shelf", "book"), Arrays.asList(m.entities().get(0).type(), m.entities().get(1).type()));
                assertEquals(1, m.rootEntities().size());
                assertSame(m.entities().get(1), m.entity("book"));
                AssetModelEntity shelf = m.entity("shelf");
                assertEquals("library:shelf", shelf.qualifiedType());
                assertEquals(Arrays.asList("book", "shelf"), names(shelf.members()));
                assertTrue(shelf.isAnonymousCollection());
                assertEquals("shelf", shelf.guiLabelForSingular());
                assertEquals(Arrays.asList("shelf.sort"), names(shelf.collectionServices()));
                assertEquals(Arrays.asList("browse"), names(m.activitiesFor(Arrays.asList("reader"))));
                assertEquals(2, m.activitiesFor(Arrays.asList("reader", "LIBRARIAN")).size());
                AssetModelCache.resolveModel("archive").then(new Then<AssetModel>() {
                    public void result(AssetModel a) {
                        assertTrue(a.isCidHierarchy());
                        assertNull(a.rootEntities());
                        assertNull(a.entity("shelf"));
                        call("stub.model.store", "<model name=\"tree\"><hierarchy>tree</hierarchy></model>").then(new Then<String>() {
                            public void result(String r) {
                                AssetModelCache.resolveModel("tree").then(new Fails<AssetModel>() {
                                    public boolean error(Throwable e) {
                                        new AssetModelRef("none").resolveInFuture().then(new Fails<AssetModel>() {
                                            public boolean error(Throwable e) {
                                                assertTrue(e.getMessage().contains("none"));
                                                finishTest();
                                                return false;
                                            }
                                        });
                                        return false;
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /** 5.1, 5.3: an entity resolves once, then from the cache; its flags, labels, metadata, services and summaries. */
    public void testResolveAndReadEntity() {
        delayTestFinish(20000);
        AssetModelCache.resolveEntity("library:book").then(new Then<AssetModelEntity>() {
            public void result(AssetModelEntity e) throws Throwable {
                AssetModelEntityRef ref = new AssetModelEntityRef(new AssetModelRef("library"), "library:book");
                assertSame(e, AssetModelCache.resolveEntity(ref).result());
                assertEquals("library:book", e.qualifiedType());
                assertTrue(e.isSystemEntity());
                assertFalse(e.isRoot() || e.isCollection() || e.isAnonymousCollection());
                assertEquals("Book", e.toString());
                assertEquals("/library", e.namespace());
                assertEquals(Arrays.asList("isbn"), e.alternateIdTypes());
                assertEquals("Title", e.summary().get(0).label());
                assertEquals("book/title", e.summary().get(0).xpath());
                assertEquals("ctime>today-7day", e.queries().get(0).where());
                assertEquals(MetadataDefinition.Requirement.MANDATORY, e.metadata().get(0).requirement());
                assertEquals(MetadataDefinition.Requirement.OPTIONAL, e.metadata().get(1).requirement());
                assertTrue(e.hasMetadata("review"));
                assertNotNull(e.definition("book/author"));
                assertNull(e.definition("book"));
                assertNull(e.definition("none/title"));
                assertEquals(2, e.metadataDocuments().size());
                assertEquals(Arrays.asList("book.lend", "book.return"), names(e.entityServices()));
                assertEquals(Arrays.asList("shelf.sort"), names(e.collectionServices()));
                assertNull(e.service("shelf.sort"));
                AssetModelEntity.Search s = new AssetModelEntity.Search("book", "book/author", "Author");
                assertEquals("book/author", s.xpath());
                assertEquals("Author", s.label());
                new AssetModelEntityRef("library:none").resolveInFuture().then(new Fails<AssetModelEntity>() {
                    public boolean error(Throwable x) {
                        finishTest();
                        return false;
                    }
                });
            }
        });
    }

    /** 5.4, 5.5: the layout of each context, its parts and its blocks in order; a layout once got is kept. */
    public void testLayoutForContext() {
        delayTestFinish(20000);
        bookLayout(null, ModelDevice.DESKTOP, false).then(new Then<Layout>() {
            public void result(Layout l) throws Throwable {
                assertEquals("book", l.name());
                assertEquals(Arrays.asList(ModelDevice.DESKTOP), l.devices());
                assertEquals("book-html", l.xslt());
                assertFalse(l.allowsEdit());
                assertEquals(Layout.UpdatePrecondition.OnReject.WARN, l.updatePrecondition().onReject());
                assertNull(l.createPrecondition());
                assertEquals(Arrays.asList("INSTRUCTIONS", "METADATA", "CHILDREN", "CONTENT", "ENTITY", "EMBEDDED", "COLLECTION",
                        "SINGLETON", "REVISION", "QUERY"), names(l.blocks()));
                assertTrue(l.isFor(null, ModelDevice.DESKTOP));
                assertFalse(l.isFor(new ModelActivity("catalogue"), ModelDevice.DESKTOP));
                assertEquals("library/book", l.serviceEngineType());
                AssetModelEntity e = AssetModelCache.resolveEntity("library:book").result();
                assertEquals(Arrays.asList("book.return", "book.lend"), names(e.entityServices(l)));
                assertEquals(Arrays.asList("shelf.sort"), names(e.collectionServices(l)));
                bookLayout(new ModelActivity("CATALOGUE"), ModelDevice.TABLET, false).then(new Then<Layout>() {
                    public void result(Layout c) {
                        assertEquals("catalogue", c.name());
                        bookLayout(null, ModelDevice.DESKTOP, true).then(new Then<Layout>() {
                            public void result(Layout n) {
                                assertEquals("new book", n.name());
                                assertEquals(Layout.UpdatePrecondition.OnReject.FAIL, n.createPrecondition().onReject());
                                assertEquals("system/user", n.serviceEngineType());
                                rootAndKeptLayouts();
                            }
                        });
                    }
                });
            }
        });
    }

    private void rootAndKeptLayouts() {
        new AssetModelRef("library").resolveInFuture().then(new Then<AssetModel>() {
            public void result(AssetModel m) {
                m.rootLayoutFor(null, ModelDevice.DESKTOP).resolve().then(new Then<Layout>() {
                    public void result(Layout r) {
                        assertEquals("shelves", r.name());
                        final LayoutRef ref = new LayoutRef("library");
                        ref.setEntity("book");
                        ref.setDevice("PHONE");
                        ref.resolve().then(new Then<Layout>() {
                            public void result(Layout none) {
                                assertNull(none);
                                ref.setDevice("Desktop");
                                ref.resolve().then(new Then<Layout>() {
                                    public void result(final Layout d) throws Throwable {
                                        assertEquals("book", d.name());
                                        ref.setDevice("phone");
                                        assertSame(d, ref.resolve().result());
                                        finishTest();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /** 5.6, 5.7: what each kind of block describes, static instructions; a width of 0 or 100 is no width. */
    public void testDescribeBlocks() {
        delayTestFinish(20000);
        bookLayout(null, ModelDevice.DESKTOP, false).then(new Then<Layout>() {
            public void result(Layout l) {
                MetadataBlock mb = block(l, MetadataBlock.class, 0);
                assertEquals("main", mb.tabId());
                assertTrue(mb.hasWidth());
                assertTrue(mb.startCollapsed());
                assertEquals(MetadataBlock.LabelPosition.ABOVE, mb.labelPosition());
                MetadataField f = mb.fields().get(0);
                assertEquals("book/title", f.xpath());
                assertEquals("title", f.elementPath());
                assertTrue(f.readOnly());
                assertTrue(mb.fields().get(1).isFullDoc());
                assertTrue(mb.fields().get(1).excluded());
                assertEquals(1, MetadataField.countDocTypes(mb.fields()));
                assertTrue(mb.userLabel());
                assertEquals(Arrays.asList("en"), mb.languages());
                assertEquals(1, mb.embedded().size());
                assertTrue(mb.multivalued());
                assertFalse(mb.allowDelete());
                assertEquals(1, mb.minOccurs());
                LayoutBlock children = block(l, ChildrenBlock.class, 0);
                assertFalse(children.hasWidth());
                assertFalse(block(l, ContentBlock.class, 0).hasWidth());
                assertEquals(100, (int) block(l, EntityBlock.class, 0).width());
                assertEquals("book", block(l, EntityBlock.class, 0).layoutName());
                assertEquals("asset in collection $id", block(l, SingletonBlock.class, 0).where());
                assertEquals(2, block(l, RevisionBlock.class, 0).lines());
                assertTrue(block(l, RevisionBlock.class, 0).required());
                try {
                    assertEquals("Fill in the details", block(l, InstructionBlock.class, 0).instructionsInFuture(5).result());
                } catch (Throwable e) {
                    fail(e.getMessage());
                }
                finishTest();
            }
        });
    }

    /** 5.7, 5.8: instructions by a dynamic query, or by a service with or without the asset; a related block's query. */
    public void testInstructions() {
        delayTestFinish(20000);
        create("<name>instructed</name><model>library</model><meta><book><title>Dune</title></book></meta>").then(new Then<String>() {
            public void result(final String id) {
                bookLayout(new ModelActivity("catalogue"), ModelDevice.TABLET, false).then(new Then<Layout>() {
                    public void result(Layout l) {
                        RelatedBlock rb = block(l, RelatedBlock.class, 0);
                        assertEquals("See also", rb.instructions());
                        assertTrue(rb.nameAsAssetName());
                        assertEquals(1, rb.template().size());
                        assertEquals("related", rb.summaries().get(0).xpath());
                        assertFalse(rb.isDraggable());
                        rb.setAssetId(Long.parseLong(id));
                        assertEquals("(related to{cited-by} (id=" + id + ") or related to{reviews} (id=" + id + "))", rb.query(null));
                        final InstructionBlock svc = block(l, InstructionBlock.class, 1);
                        block(l, InstructionBlock.class, 0).instructionsInFuture(-1).then(new Then<String>() {
                            public void result(String dynamic) {
                                assertEquals("Dune", dynamic);
                                svc.instructionsInFuture(Long.parseLong(id)).then(new Then<String>() {
                                    public void result(String html) {
                                        assertEquals("<p>Asset instructed</p>", html);
                                        svc.instructionsInFuture(-1).then(new Then<String>() {
                                            public void result(String html) {
                                                assertEquals("<p>A new asset</p>", html);
                                                finishTest();
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /** 5.8, 5.9, 5.10: a list block's query and drag labels with their tokens filled, and the actions it offers. */
    public void testListBlockTokensActionsAndDrag() {
        delayTestFinish(20000);
        final String author = "Frank $1 \\ Herbert";
        create("<name>dune</name><cid>1.2.3</cid><meta><book><title>Dune</title><author>" + author
                + "</author></book><metadata type=\"book\"><definition><element name=\"author\"><value>" + author
                + "</value></element></definition></metadata></meta>").then(new Then<String>() {
                    public void result(final String id) {
                        new AssetRef(Long.parseLong(id)).resolveInFuture().then(new Then<Asset>() {
                            public void result(final Asset a) {
                                bookLayout(null, ModelDevice.DESKTOP, false).then(new Then<Layout>() {
                                    public void result(Layout l) {
                                        QueryBlock q = block(l, QueryBlock.class, 0);
                                        assertEquals("xpath(book/author)='" + author + "' and id!=" + id + " and cid!='1.2.3' and =''", q.query(a));
                                        assertEquals("by ", q.xpath(null, "by $book/author"));
                                        assertSame(AssetServices.ASSET_QUERY, q.service());
                                        assertEquals(Arrays.asList("Lend", null, "Download"), names(q.entityServices()));
                                        assertEquals(Arrays.asList(null, null), names(q.setServices()));
                                        AddedService lend = (AddedService) q.entityServices().iterator().next();
                                        assertEquals("Lend it", lend.instructions());
                                        assertEquals(Arrays.asList("row"), lend.argNames());
                                        assertEquals("book.can.lend", lend.condition().name());
                                        assertEquals("shelf.sort", ((AddedService) new ArrayList<ActionInLayout>(q.setServices()).get(1)).name());
                                        PrintedReport r = (PrintedReport) q.reports().iterator().next();
                                        Iterator<PrintedReport.ReportParameter> ps = r.parameters().iterator();
                                        assertEquals("2026", ps.next().value());
                                        assertNull(ps.next().value());
                                        assertTrue(q.isDraggable());
                                        q.dragWidgetAppearance().dragWidget(new AssetRef(a.id())).then(new Then<GridBlock.DragWidgetContent>() {
                                            public void result(GridBlock.DragWidgetContent c) {
                                                assertEquals("Dune", c.upperLabel());
                                                assertEquals("by " + author + ", " + id, c.lowerLabel());
                                                assertNotNull(c.icon());
                                                finishTest();
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /** 5.11: a drop is checked (a later target's answer is never an earlier one's), refused with a reason, then performed. */
    public void testDropAssets() {
        delayTestFinish(30000);
        create("<name>shelf</name><collection>true</collection>").then(new Then<String>() {
            public void result(final String shelf) {
                create("<name>loose</name>").then(new Then<String>() {
                    public void result(final String book) {
                        bookLayout(null, ModelDevice.DESKTOP, false).then(new Then<Layout>() {
                            public void result(Layout l) {
                                final DropResponse dr = block(l, QueryBlock.class, 0).dropResponse();
                                final AssetRef from = new AssetRef(Long.parseLong(book));
                                final AssetRef to = new AssetRef(Long.parseLong(shelf));
                                assertEquals(Fuzzy.MAYBE, dr.canDrop(from, from).can());
                                // Its reply comes between the two checks' replies: the first is no answer for the second target.
                                dr.dropCheck(from.id(), to.id()).then(new Then<DropCheck>() {
                                    public void result(DropCheck c) {
                                        assertEquals(Fuzzy.MAYBE, dr.canDrop(from, to).can());
                                    }
                                });
                                assertEquals("Checking ...", dr.canDrop(from, to).reason());
                                new Timer() {
                                    public void run() {
                                        DropCheck c = dr.canDrop(from, to);
                                        if (c.can() == Fuzzy.MAYBE) {
                                            return;
                                        }
                                        cancel();
                                        assertEquals(Fuzzy.YES, c.can());
                                        dr.dropCheck(from.id(), from.id()).then(new Then<DropCheck>() {
                                            public void result(DropCheck no) {
                                                assertEquals("The target is not a collection", no.reason());
                                                dr.drop(Arrays.asList(from), to).then(new Then<Void>() {
                                                    public void result(Void v) {
                                                        call("asset.query", "<where>asset in collection " + shelf + "</where>").then(new Then<String>() {
                                                            public void result(String r) throws Throwable {
                                                                assertEquals(book, XmlElement.parse(r).value("id"));
                                                                dr.dropCheck(from.id(), to.id()).then(new Then<DropCheck>() {
                                                                    public void result(DropCheck held) {
                                                                        assertEquals(Fuzzy.NO, held.can());
                                                                        finishTest();
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }.scheduleRepeating(1);
                            }
                        });
                    }
                });
            }
        });
    }

    /** 5.12: a user block's required roles and role groups. */
    public void testUserBlockRoles() {
        delayTestFinish(20000);
        bookLayout(null, ModelDevice.DESKTOP, true).then(new Then<Layout>() {
            public void result(Layout l) {
                UserBlock u = block(l, UserBlock.class, 0);
                assertEquals(Arrays.asList("user", "reader"), names(u.requiredRoles()));
                XmlStringWriter w = new XmlStringWriter();
                u.describeRequiredRoles(w);
                assertEquals("<add-role>user</add-role><add-role>reader</add-role>", w.document());
                assertEquals("library", u.domain().name());
                assertTrue(u.emailIsLogin());
                Iterator<UserBlock.RoleGroup> gs = u.groups().iterator();
                UserBlock.RoleGroup desk = gs.next();
                assertEquals(2, desk.maxOccurs());
                assertTrue(desk.contains(new Role("keeper", null, null)));
                assertFalse(desk.contains(new Role("reader", null, null)));
                assertTrue(desk.enumeration() instanceof EnumerationType);
                UserBlock.RoleGroup staff = gs.next();
                assertEquals(Integer.MAX_VALUE, staff.maxOccurs());
                assertTrue(staff.contains(new Role("staff.head", null, null)));
                assertTrue(staff.contains(new Role("lib:clerk", null, null)));
                assertFalse(staff.contains(new Role("clerk", null, null)));
                finishTest();
            }
        });
    }
}
