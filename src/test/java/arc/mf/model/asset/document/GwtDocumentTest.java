package arc.mf.model.asset.document;

import arc.mf.client.transferable.TransferableObjectRegistry;
import arc.mf.client.util.Fuzzy;
import arc.mf.client.xml.XmlElement;
import arc.mf.model.Model;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.NamespaceServices;
import arc.mf.model.asset.namespace.NamespaceTree;
import arc.mf.model.asset.namespace.messages.RemoveNamespaceAssetMetadata;
import arc.mf.model.asset.namespace.messages.SetNamespaceAssetMetadata;
import arc.mf.model.asset.namespace.messages.SetNamespaceMetadataACL;
import arc.mf.model.asset.namespace.metadata.NamespaceAssetMetadata;
import arc.mf.model.asset.namespace.metadata.NamespaceAssetMetadataSetRef;
import arc.mf.model.authentication.RoleEnumerationDataSource;
import arc.mf.model.authorization.AccessControlledResourceCache;
import arc.mf.model.quota.Quota;
import arc.mf.object.ObjectMessageResponse;
import arc.mf.object.persistent.PersistentObjectRegistry;
import arc.mf.object.tree.Node;
import arc.mf.session.ServiceResponseHandler;
import arc.mf.session.Session;

import com.google.gwt.core.client.GWT;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.Timer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Document types, document namespaces and asset namespaces against the stand-in mounted in the
 * test module.
 */
public class GwtDocumentTest extends GWTTestCase {

    @Override
    public String getModuleName() {
        return "arc.ArcTest";
    }

    @Override
    protected void gwtSetUp() {
        // Failures the tests expect are also reported; they must not fail the test.
        GWT.setUncaughtExceptionHandler(e -> {
        });
    }

    private static void execute(String service, String args, Runnable then) {
        Session.execute(service, args, new ServiceResponseHandler() {
            public void processResponse(XmlElement xe, List<arc.mf.client.Output> outputs) {
                then.run();
            }
        });
    }

    private static <T> ObjectMessageResponse<T> fails(Runnable then) {
        return new ObjectMessageResponse<T>() {
            public void responded(T r) {
                fail("succeeded: " + r);
            }

            public void failed(Throwable e) {
                then.run();
            }
        };
    }

    /** A type of namespace ns with a definition {a {@x, b}, c}, created through the document model. */
    private static MetadataDocument type(String ns, String name) {
        final MetadataDocument[] d = new MetadataDocument[1];
        step(() -> d[0] = new MetadataDocument(parse("<type id=\"-1\" name=\"" + ns + ":" + name + "\" version=\"1\"><label>" + name
                + "</label><generated-by>user</generated-by><definition><element name=\"a\" type=\"string\"><attribute name=\"x\" "
                + "type=\"long\"/><element name=\"b\" type=\"date\"/></element><element name=\"c\" type=\"long\"/></definition></type>")));
        return d[0];
    }

    /** Runs a step that may throw, as a test failure when it does. */
    private interface Step {
        void run() throws Throwable;
    }

    private static void step(Step s) {
        try {
            s.run();
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    private static XmlElement parse(String xml) {
        final XmlElement[] e = new XmlElement[1];
        step(() -> e[0] = XmlElement.parse(xml));
        return e[0];
    }

    /** 4.1, 4.10: starting the model, twice, registers the ref factories and declares the document services, so one the server denies is refused. */
    public void testModelInitialize() {
        delayTestFinish(20000);
        // The services are declared once: asset.import is denied too, for the asset services' own check of it.
        execute("stub.deny", "<service>" + MetadataServices.DOC_TYPE_RENAME.name() + "</service><service>asset.import</service>", () -> {
            Model.initialize();
            Model.initialize();
            assertEquals("/m", ((NamespaceRef) TransferableObjectRegistry.create(new NamespaceRef("/m").transferableState())).path());
            assertNotNull(PersistentObjectRegistry.factory(MetadataDocumentRef.PERSISTENT_TYPE));
            new Timer() {
                public void run() {
                    if (AccessControlledResourceCache.haveAccess(MetadataServices.DOC_TYPE_RENAME)) {
                        schedule(50);
                        return;
                    }
                    assertTrue(AccessControlledResourceCache.haveAccess(MetadataServices.DOC_TYPE_CREATE));
                    finishTest();
                }
            }.schedule(1);
        });
    }

    /** A user block's dynamic role enumeration: a page of roles at a time, each value holding its Role, with the total; exists asks by name. */
    public void testRoleEnumeration() {
        delayTestFinish(20000);
        final RoleEnumerationDataSource roles = new RoleEnumerationDataSource(null, null, false);
        roles.retrieve(null, 0, 2, (start, end, total, values) -> {
            assertEquals(3, total);
            assertEquals(2, end);
            assertEquals(Arrays.asList("user", "administrator"), Arrays.asList(values.get(0).value().name(), values.get(1).value().name()));
            roles.exists("editor", (v, exists) -> {
                assertTrue(exists);
                roles.exists("nobody", (v2, exists2) -> {
                    assertFalse(exists2);
                    finishTest();
                });
            });
        });
    }

    /** 4.2, 4.3: a created type is described with its definition, a template fills its values, an update raises its version. */
    public void testCreateDescribeAndUpdateType() {
        delayTestFinish(20000);
        final MetadataDocument d = type("t2", "doc");
        final List<String> told = new ArrayList<String>();
        new MetadataNamespace("t2", "Test two", null).create(nsr -> d.create(ref -> {
            assertEquals("t2:doc", ref.path());
            ref.setTemplat(parse("<t2:doc><a x=\"3\"><b>2026-01-02</b></a><c>4</c></t2:doc>"));
            ref.resolve(md -> {
                assertEquals(1, md.version());
                assertTrue(md.id() > 0);
                assertEquals("doc", md.label());
                assertEquals("t2", md.namespace().name());
                assertEquals("3", md.findByPath("t2:doc/a/@x").value().toString());
                assertEquals("2026-01-02", md.findByPath("t2:doc/a/b").value().toString());
                md.subscribe(new MetadataDocumentListener() {
                    public void changeInProperties(MetadataDocument m) {
                        told.add(m.description());
                    }

                    public void changeInDefinition(MetadataDocument m) {
                    }
                });
                md.setDescription("Second");
                assertEquals(Arrays.asList("Second"), told);
                md.update(r -> new MetadataDocumentRef("t2:doc").resolve(again -> {
                    assertEquals(2, again.version());
                    assertEquals("Second", again.description());
                    assertNotNull(again.findByPath("t2:doc/c"));
                    d.create(fails(() -> finishTest()));
                }));
            });
        }));
    }

    /** 4.2 rules: an unknown type is an empty document when it need not exist, and an error when it must. */
    public void testUnknownType() {
        delayTestFinish(20000);
        MetadataDocumentRef r = new MetadataDocumentRef("t2:none");
        r.setMustExist(false);
        r.resolve(md -> {
            assertEquals("none", md.type());
            assertFalse(md.hasId());
            new MetadataDocumentRef("t2:none").resolveInFuture().then(new arc.mf.client.future.FutureResultOrError<MetadataDocument>() {
                public void result(MetadataDocument m) {
                    fail("described an unknown type");
                }

                public boolean error(Throwable e) {
                    assertTrue(e.getMessage().contains("t2:none"));
                    finishTest();
                    return false;
                }
            });
        });
    }

    /** 4.4, 4.5: tags, usage over stored assets, rename and exists through the refs; a namespace holding types is not destroyed. */
    public void testAdministerTypesAndNamespace() {
        delayTestFinish(20000);
        final MetadataDocument d = type("t4", "doc");
        new MetadataNamespace("t4").create(nsr -> d.create(ref -> ref.setTags(Arrays.asList("INHERITABLE", "X"), r1 -> ref.getTags(tags -> {
            assertEquals(Arrays.asList("INHERITABLE", "X"), tags);
            ref.setTags(null, r2 -> ref.getTags(none -> {
                assertTrue(none.isEmpty());
                execute("stub.asset.create", "<namespace>/</namespace><name>t4</name><meta><t4:doc><c>1</c></t4:doc></meta>",
                        () -> ref.usageStatistics(u -> nsr.usageStatistics(nu -> {
                            assertEquals(1, u.usageCount());
                            assertTrue(nu.inUse());
                            ref.rename("t4:renamed", renamed -> MetadataDocumentRef.exists("t4:doc", old -> {
                                assertFalse(old);
                                MetadataDocumentRef.exists("t4:renamed", now -> {
                                    assertTrue(now);
                                    nsr.destroy(fails(() -> renamed.destroy(gone -> nsr.destroy(
                                            ns -> MetadataNamespaceRef.exists("t4", e -> {
                                                assertFalse(e);
                                                finishTest();
                                            })))));
                                });
                            }));
                        })));
            }));
        }))));
    }

    /** 4.5, 4.6: namespaces are described and updated; their types are listed one by one and all together; no namespace gives none. */
    public void testNamespacesAndResolver() {
        delayTestFinish(20000);
        final MetadataNamespace n1 = new MetadataNamespace("t6a", "First", null);
        n1.create(r1 -> new MetadataNamespace("t6b").create(r2 -> type("t6a", "one").create(d1 -> {
                type("t6b", "two").create(d2 -> type("t6b", "three").create(d3 -> {
                    n1.setDescription("Changed");
                    n1.update(u -> new MetadataNamespaceRef("t6a").resolve(ns -> {
                        assertTrue(ns.isEqual(n1));
                        ns.documents().resolve(set -> {
                            assertEquals("t6a:one", set.documents().iterator().next().path());
                            new MetadataResolver(Arrays.asList(r1, r2)).execute(all -> {
                                List<String> names = new ArrayList<String>();
                                for (MetadataDocumentRef r : all) {
                                    names.add(r.path());
                                }
                                Collections.sort(names);
                                assertEquals(Arrays.asList("t6a:one", "t6b:three", "t6b:two"), names);
                                new MetadataResolver(new ArrayList<MetadataNamespaceRef>()).execute(none -> {
                                    assertTrue(none.isEmpty());
                                    finishTest();
                                });
                            });
                        });
                    }));
                }));
        })));
    }

    /** 4.5: the global namespace exists, is described without a description and counts the assets using global types. */
    public void testGlobalNamespace() {
        delayTestFinish(20000);
        execute("stub.asset.create", "<name>g19</name><meta><g19-doc><v>1</v></g19-doc></meta>", () -> new MetadataNamespaceRef().resolve(
                ns -> MetadataNamespaceRef.exists(":", e -> new MetadataNamespaceRef().usageStatistics(u -> {
                    assertNull(ns.description());
                    assertTrue(e);
                    assertTrue(u.inUse());
                    finishTest();
                }))));
    }

    /** 4.11, 4.14: asset namespaces are created, listed in the tree, described with settings and quotas, renamed and destroyed. */
    public void testAssetNamespaces() {
        delayTestFinish(20000);
        final Namespace ns = new Namespace("/t8", "t8");
        ns.setDescription("Eight");
        ns.create(ref -> new Namespace("/t8/a", "a").create(child -> new NamespaceTree().root().contents(0, 100, (s, e, total, nodes) -> {
            List<Object> objects = new ArrayList<Object>();
            for (Node n : nodes) {
                objects.add(n.object());
            }
            assertTrue(objects.contains(ref));
            execute("stub.namespace.quota.set", "<namespace>/t8</namespace><allocation>100</allocation><on-overflow>fail</on-overflow>",
                    () -> execute("stub.asset.create", "<namespace>/t8/a</namespace><name>f</name><content>hello</content>",
                            () -> ns.setApplicationSettings("app", parse("<settings><colour>red</colour></settings>"), ok -> child.resolve(a -> {
                                assertEquals("a", a.name());
                                assertEquals(ref, a.parent());
                                Quota q = a.leastAvailableQuota();
                                assertTrue(q.isInherited());
                                assertEquals("/t8", q.quotaObject());
                                assertEquals(5, q.used());
                                assertEquals(95, q.avaliable());
                                assertSame(Quota.OverflowPolicy.FAIL_ON_OVER_QUOTA, q.overflowPolicy());
                                ref.resolve(t8 -> {
                                    assertEquals("Eight", t8.description());
                                    assertEquals("red", t8.applicationSettings("app").value("colour"));
                                    assertTrue(t8.canAdminister());
                                    t8.destroy(notEmpty -> {
                                        assertFalse(notEmpty);
                                        a.rename("b", renamed -> new NamespaceRef("/t8/b").resolve(b -> {
                                            assertEquals("b", b.name());
                                            finishTest();
                                        }));
                                    });
                                });
                            }))));
        })));
    }

    /** 4.12, 4.13, 4.9: a namespace's asset metadata is set, read and cleared; its metadata ACLs decide the access to a type. */
    public void testNamespaceMetadataAndAccess() {
        delayTestFinish(20000);
        final MetadataDocument d = type("t10", "doc");
        final NamespaceRef nsr = new NamespaceRef("/t10");
        new MetadataNamespace("t10").create(m -> d.create(ref -> ref.setTags(Arrays.asList("PROPAGABLE"), t -> ref.resolve(md -> {
            final NamespaceAssetMetadata[] items = new NamespaceAssetMetadata[2];
            step(() -> items[0] = new NamespaceAssetMetadata(md.definition(), md.tags()));
            step(() -> items[1] = new NamespaceAssetMetadata(md.definition(), md.tags()));
            items[1].setMetadataValues(parse("<v><c>7</c></v>"));
            new Namespace("/t10", "t10").create(created -> new SetNamespaceAssetMetadata(nsr, Arrays.asList(items)).send(set -> {
                assertTrue(set);
                new NamespaceAssetMetadataSetRef(nsr).resolve(ams -> {
                    NamespaceAssetMetadata am = ams.metadata().get(0);
                    assertEquals(1, ams.metadata().size());
                    assertEquals("t10:doc", am.namespaceQualifiedType());
                    assertTrue(am.propagable());
                    assertFalse(am.inheritable());
                    assertNotNull(am.findByPath("t10:doc/a/b", true));
                    new RemoveNamespaceAssetMetadata(nsr).send(removed -> new NamespaceAssetMetadataSetRef(nsr).resolve(empty -> {
                        assertNull(empty.metadata());
                        checkAccess(nsr);
                    }));
                });
            }));
        }))));
    }

    private void checkAccess(final NamespaceRef nsr) {
        final arc.mf.access.MetadataDocument[] acls = new arc.mf.access.MetadataDocument[2];
        step(() -> acls[0] = new arc.mf.access.MetadataDocument("t10:doc",
                parse("<r><acl><actor type=\"user\">system:manager</actor><access><document>access</document></access></acl></r>").elements()));
        step(() -> acls[1] = new arc.mf.access.MetadataDocument("t10:open", (List<XmlElement>) null));
        new SetNamespaceMetadataACL(nsr, Arrays.asList(acls)).send(set -> step(() -> new NamespaceDocumentAuthorizationCheck(nsr)
                .metadataAccess(new MetadataDocumentRef("t10:doc")).then(a -> {
                    assertSame(Fuzzy.YES, a.canAcess());
                    assertSame(Fuzzy.NO, a.canCreate());
                    assertSame(Fuzzy.NO, a.canModify());
                    new NamespaceDocumentAuthorizationCheck(nsr).metadataAccess(new MetadataDocumentRef("t10:open")).then(open -> {
                        assertSame(Fuzzy.YES, open.canModify());
                        denied(nsr);
                    });
                })));
    }

    /** Without the right to check, every answer is unknown. */
    private void denied(final NamespaceRef nsr) {
        execute("stub.deny", "<service>" + NamespaceServices.NAMESPACE_METADATA_ACL_CHECK.name() + "</service>", () -> {
            AccessControlledResourceCache.declare(NamespaceServices.NAMESPACE_METADATA_ACL_CHECK);
            new Timer() {
                public void run() {
                    if (AccessControlledResourceCache.haveAccess(NamespaceServices.NAMESPACE_METADATA_ACL_CHECK)) {
                        schedule(50);
                        return;
                    }
                    step(() -> new NamespaceDocumentAuthorizationCheck(nsr).metadataAccess(new MetadataDocumentRef("t10:doc")).then(a -> {
                        assertSame(Fuzzy.UNKNOWN, a.canAcess());
                        finishTest();
                    }));
                }
            }.schedule(1);
        });
    }
}
