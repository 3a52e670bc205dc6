/*
 * Runs asset refs, sets, collections and related services end to end in a GWT test module, storing
 * each asset through the stub.asset.create service and chaining asynchronous calls whose callbacks
 * hold both the next step and the assertions. Every asynchronous test calls delayTestFinish first
 * and reaches finishTest only at the end of its callback chain, so a step that never answers shows
 * up as a timeout rather than a direct failure. The helpers call, store and ids keep no state. The
 * helper when polls with a GWT Timer for flags that listeners and monitors set from outside the
 * chain. The private steps contains, tree, explode, indexesAndDeclare and countFails carry a
 * test's chain on; all but contains end it with finishTest, while contains hands on to a Runnable.
 */
package arc.mf.model.asset;

import arc.gui.gwt.widget.tree.TreeGUI;
import arc.mf.client.Output;
import arc.mf.client.future.FutureResultOrError;
import arc.mf.client.util.DynamicBoolean;
import arc.mf.client.util.StateMonitor;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.event.SystemEventChannel;
import arc.mf.model.asset.annotation.AnnotatedLocation;
import arc.mf.model.asset.annotation.Annotation;
import arc.mf.model.asset.annotation.Keyword;
import arc.mf.model.asset.annotation.LocationTypeRegistry;
import arc.mf.model.asset.annotation.TimeRange;
import arc.mf.model.asset.collection.tree.AssetCollectionTree;
import arc.mf.model.asset.collection.tree.AssetCollectionsTreeRootNode;
import arc.mf.model.asset.collection.tree.CollectionTreeNode;
import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.model.asset.events.AssetEvents;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.model.asset.impl.AssetLockToken;
import arc.mf.model.asset.label.AssetLabelTypeRef;
import arc.mf.model.asset.messages.ExplodeTransformTemplate;
import arc.mf.model.asset.model.AssetModelRef;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.relationship.RelationshipTypeRef;
import arc.mf.model.asset.state.AssetStateChangeMonitor;
import arc.mf.model.authorization.AccessControlledResourceCache;
import arc.mf.model.dictionary.TermRef;
import arc.mf.model.server.ServiceUsage;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.NodeListener;
import arc.mf.session.ServiceResponseHandler;
import arc.mf.session.Session;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * The asset jobs through the project's classes against the stand-in mounted in the test module.
 */
public class GwtAssetTest extends GWTTestCase {

    /**
     * GWTTestCase loads the module named here before running the test methods, so every
     * Session.execute below goes to the services that module sets up.
     */
    @Override
    public String getModuleName() {
        return "arc.ArcTest";
    }

    /** Calls a service and hands on its reply. */
    private static void call(String service, String args, final Consumer<XmlElement> then) {
        // Only the reply element is passed on to the consumer; any outputs that come with it are
        // dropped.
        Session.execute(service, args, new ServiceResponseHandler() {
            public void processResponse(XmlElement xe, List<Output> outputs) {
                then.accept(xe);
            }
        });
    }

    /** Stores an asset at the stand-in (stub.asset.create) and hands on its ref. */
    private static void store(String args, final Consumer<AssetRef> then) {
        // The id element of the reply is parsed as a long, so a reply without a numeric id makes
        // Long.parseLong throw inside the callback and no ref is handed on.
        call("stub.asset.create", args, xe -> then.accept(new AssetRef(Long.parseLong(xe.value("id")))));
    }

    /**
     * Joins the ids, each followed by a space: ids 5 and 6 give "5 6 ". Comparing two such strings
     * checks both which refs are present and their order.
     */
    private static String ids(AssetRef... refs) {
        String ids = "";
        for (AssetRef r : refs) {
            ids += r.id() + " ";
        }
        return ids;
    }

    /** Runs r once test() holds, polling every 100 ms. */
    private static void when(final java.util.function.BooleanSupplier test, final Runnable r) {
        // The first check runs after 1 ms and then every 100 ms while the test is false. There is
        // no limit, so a condition that never holds ends only when the delayTestFinish timeout
        // fails the test.
        new Timer() {
            public void run() {
                if (test.getAsBoolean()) {
                    r.run();
                } else {
                    schedule(100);
                }
            }
        }.schedule(1);
    }

    /** 3.1, 3.2, 3.4, 3.17, 2.5: by id, by path and with XML content; the services of a usage; image size; URLs. */
    public void testResolveAndRead() {
        // After this call the test fails unless finishTest is reached within 20 seconds; the chain
        // below ends in finishTest only after its last assertion.
        delayTestFinish(20000);
        store("<namespace>/read</namespace><name>pic.png</name><type>image/png</type><ext>png</ext><content>PNG</content>"
                + "<meta><mf-image><width>4</width><height>3</height></mf-image></meta><service name=\"s.view\"><label>View</label></service>", ref -> {
            // Services are resolved only for the first resolve. The flag is switched off first
            // thing in its callback, so the later resolve by path gets a null services().
            AssetRef.setResolveServices(true);
            // Limits resolved services to the view usage, which the stored s.view service has to
            // match for services().get(0) to exist.
            ServiceUsage.setServiceUsage(Arrays.asList("view"));
            ref.resolve(a -> {
                AssetRef.setResolveServices(false);
                assertEquals(ref.id(), a.id());
                assertEquals("pic.png", a.name());
                assertEquals("/read", a.namespace().path());
                assertTrue(a.type().isA("image"));
                assertEquals("png", a.content().fileExtension());
                assertFalse(ref.isCollection());
                assertEquals("View", a.services().get(0).label());
                assertTrue(a.canModify());
                ImageAsset ia = new ImageAsset(a);
                assertEquals(4, ia.width());
                assertEquals(a.inlineContentURL(), ia.contentURL());
                // The asset has been stored once, so the attachment URL carries its id, version=1
                // and disposition=attachment.
                assertTrue(a.attachmentContentURL().contains("content/" + a.id() + "?version=1&disposition=attachment"));
                // Resolving by namespace plus name, /read/pic.png, must reach the same asset as
                // resolving by id.
                new AssetRef("/read/pic.png").resolve(b -> {
                    assertEquals(a.id(), b.id());
                    assertNull(b.services());
                    // The content element holds escaped markup, so the stored content is the text
                    // of a doc element whose v child holds 1, which XmlContentRef reads back as a
                    // tree.
                    store("<name>doc.xml</name><type>text/xml</type><content>&lt;doc&gt;&lt;v&gt;1&lt;/v&gt;&lt;/doc&gt;</content>", x -> {
                        XmlContentRef xr = new XmlContentRef(x);
                        assertFalse(new XmlContentRef(0).canBeResolved());
                        xr.resolve(xc -> {
                            assertEquals("doc.xml", xc.asset().name());
                            assertEquals("1", xc.content().value("doc/v"));
                            finishTest();
                        });
                    });
                });
            });
        });
    }

    /** 3.3, 3.4, 3.5: a lock token, then a second lock fails; a nameless download name; destroy; exists. */
    public void testLockDownloadDestroy() {
        delayTestFinish(20000);
        store("<namespace>/gone</namespace><content>x</content>", ref -> {
            XmlStringWriter w = new XmlStringWriter();
            // The second argument asks for a lock, and the same request document is sent twice:
            // the first call takes the lock and the second must fail.
            ref.resolveServiceArgs(w, true);
            Session.execute("asset.get", w.document(), new ServiceResponseHandler() {
                public void processResponse(XmlElement xe, List<Output> outputs) throws Throwable {
                    // The lock token is read from the first reply, and the asset id it holds must
                    // match the ref it came from.
                    assertEquals(ref.id(), ((AssetLockToken) ref.instantiateLockToken(xe)).assetId());
                    Session.execute("asset.get", w.document(), new ServiceResponseHandler() {
                        public void processResponse(XmlElement xe2, List<Output> outputs2) {
                            fail("locked twice");
                        }

                        // This is the expected path for the second request: the error message must
                        // mention the lock before the test goes on.
                        public void processError(Throwable e) {
                            assertTrue(e.getMessage().contains("locked"));
                            ref.resolve(a -> {
                                // With no name on the asset, download puts a link into the page
                                // body whose filename is asset__ followed by the id.
                                a.download();
                                String html = Document.get().getBody().getInnerHTML();
                                assertTrue(html.contains("filename=asset__" + a.id() + "\""));
                                // After a successful destroy, a new ref for the same id must
                                // resolve to the error branch; reaching result instead fails the
                                // test.
                                a.destroy(ok -> {
                                    assertTrue(ok);
                                    new AssetRef(ref.id()).resolveInFuture().then(new FutureResultOrError<Asset>() {
                                        public void result(Asset gone) {
                                            fail("resolved a destroyed asset");
                                        }

                                        public boolean error(Throwable e) {
                                            finishTest();
                                            return false;
                                        }
                                    });
                                });
                            });
                        }
                    });
                }
            });
        });
    }

    /** 3.6, 3.12, 3.14: rename, move, label, tag and untag reach the stand-in; a change made there reaches the watcher, which can be cancelled after terminate. */
    public void testEditAndWatch() {
        delayTestFinish(30000);
        store("<namespace>/edit</namespace><name>a</name>", ref -> {
            // A one-element array lets the monitor lambda count notices. GWT runs these callbacks
            // on one thread, so no locking is needed.
            final int[] told = { 0 };
            ref.resolve(first -> {
                // The monitor starts after the first resolve. The four edits that follow should
                // each raise a notice, so at least four are expected once the closing resolve
                // runs.
                final StateMonitor watch = ref.monitor(() -> told[0]++);
                // Each edit runs in the callback of the one before, so rename, move, label and tag
                // reach the server in that order before the resolve that checks them all.
                ref.rename("b", ok -> ref.moveTo(new NamespaceRef("/moved"), ok2 -> ref.addLabel(new AssetLabelTypeRef("L"), ok3 -> ref.addTag(
                        new TermRef("animals", "cat"), "a cat", ok4 -> ref.resolve(a -> {
                            assertTrue(ok && ok2 && ok3 && ok4);
                            assertEquals("b", a.name());
                            assertEquals("/moved", a.namespace().path());
                            assertEquals("animals", a.tags().get(0).dictionary());
                            assertTrue(told[0] >= 4);
                            ref.removeTag(a.tags().get(0), ok5 -> ref.resolve(b -> {
                                assertNull(b.tags());
                                ref.versions(vs -> {
                                    // Six versions are expected, one for the create and one each
                                    // for rename, move, label, tag and untag, and the last of them
                                    // is numbered 6.
                                    assertEquals(6, vs.size());
                                    assertEquals(6, vs.get(5).version());
                                    // The count is taken before the outside change, so only a
                                    // notice raised by that change ends the wait.
                                    final int before = told[0];
                                    call("asset.set", "<id>" + ref.id() + "</id><description>changed there</description>", r -> {
                                        // Asks for a state check at once, so the change made
                                        // through asset.set can be noticed without waiting for a
                                        // later check.
                                        AssetStateChangeMonitor.checkNow();
                                        when(() -> told[0] > before, () -> {
                                            AssetStateChangeMonitor.terminate();
                                            watch.cancel();
                                            finishTest();
                                        });
                                    });
                                });
                            }));
                        })))));
            });
        });
    }

    /** 3.7, 3.15, 3.30: members added, paged, counted, checked and removed; member queries; tree nodes of collections and the members-changed event. */
    public void testCollectionsAndSets() {
        delayTestFinish(30000);
        // Events are set up before any asset is stored, so the members-changed event heard later
        // in tree can be delivered.
        AssetEvents.initialize();
        // Three members and then the collection are stored, each store nested in the callback of
        // the one before, so all four exist before members are added.
        store("<namespace>/c</namespace><name>m1</name><type>image/png</type>", m1 -> store("<namespace>/c</namespace><name>m2</name>", m2 -> store(
                "<namespace>/c</namespace><name>m3</name>", m3 -> store("<namespace>/c</namespace><name>coll</name><collection>true</collection>", coll -> {
                    coll.addMembers(Arrays.asList(m1, m2, m3), ok -> {
                        final AssetSetRef<AssetRef> set = coll.members();
                        // With a page size of 2, three members span more than one page; resolve(1,
                        // 3) must still answer with m1, m2 and m3 in the order they were added.
                        set.setPageSize(2);
                        set.resolve(1, 3, refs -> {
                            assertEquals(ids(m1, m2, m3), ids(refs.toArray(new AssetRef[0])));
                            assertEquals(3, set.total());
                            set.count(50, new AssetCountHandler() {
                                boolean begun;

                                public void beginCount() {
                                    begun = true;
                                }

                                public boolean count(long total, boolean isFinal) {
                                    // beginCount must come before any count call. Only the final
                                    // call moves the test on, and it checks that the set no longer
                                    // reports counting.
                                    assertTrue(begun);
                                    if (isFinal) {
                                        assertEquals(3, total);
                                        assertFalse(set.counting());
                                        // A query on the collection's members starting at offset 1
                                        // skips m1, so resolving from 0 yields m2 and m3.
                                        AssetQueryFilter from2 = new AssetQueryFilter("asset in collection " + coll.id());
                                        from2.setStartOffset(1);
                                        new AssetSetRef<AssetRef>(from2, AssetIdRefFactory.INSTANCE).resolve(0, 10, rest -> {
                                            assertEquals(ids(m2, m3), ids(rest.toArray(new AssetRef[0])));
                                            // Continues with the containment check on m2, then
                                            // with the tree checks on m1.
                                            contains(coll, set, m2, () -> tree(coll, m1));
                                        });
                                    }
                                    return true;
                                }
                            });
                        });
                    });
                }))));
    }

    /** 3.15: the containment check finds a member and not a stranger; a CSV download ends well. */
    private void contains(final AssetRef coll, final AssetSetRef<AssetRef> set, final AssetRef member, final Runnable then) {
        XmlStringWriter w = new XmlStringWriter();
        // The contains service is run once for the member and once for the collection itself,
        // which is not its own member; set.contains then reads each reply.
        set.containsServiceArgs(w, member);
        call(set.containsServiceName(), w.document(), xe -> {
            XmlStringWriter w2 = new XmlStringWriter();
            set.containsServiceArgs(w2, coll);
            call(set.containsServiceName(), w2.document(), xe2 -> {
                // set.contains may throw; the catch turns that into a failure with its message
                // instead of letting it escape the callback.
                try {
                    assertTrue(set.contains(xe, member));
                    assertFalse(set.contains(xe2, coll));
                } catch (Throwable t) {
                    fail(t.getMessage());
                }
                set.downloadAs("members.csv", AssetSetRef.DownloadFormat.CSV, "UTF-8", ok -> {
                    assertTrue(ok);
                    then.run();
                });
            });
        });
    }

    /** 3.30, 3.7: a collection node lists its members and hears a change of members; the root lists collections holding a match; the tree widget shows the collections. */
    private void tree(final AssetRef coll, final AssetRef m1) {
        // Set by the listener only when the member change it hears concerns this exact node.
        final boolean[] changed = { false };
        NamedAssetRef named = new NamedAssetRef(coll.id(), "coll");
        named.setIsCollection(true);
        // The node is built from the collection's id and name alone and is marked as a collection
        // so that it lists members.
        final CollectionTreeNode node = new CollectionTreeNode(named, false, null);
        node.subscribe(DynamicBoolean.FALSE, new NodeListener() {
            public void added(Node parent, Node n, int idx) {
            }

            public void removed(Node parent, Node n) {
            }

            public void modified(Node n) {
            }

            public void changeInMembers(Node n) {
                changed[0] = n == node;
            }
        });
        // Asking for items 1 to 5 of three members gives two nodes while total stays 3, and the
        // first node returned has no children.
        node.contents(1, 5, (start, end, total, nodes) -> {
            assertEquals(3, total);
            assertEquals(2, nodes.size());
            assertTrue(((CollectionTreeNode) nodes.get(0)).hasChildren().no());
            // Adding a member query changes the members and should raise the event the listener
            // waits for. checkNow fetches pending events at once.
            coll.addMemberQuery("type>='image'", "images", qid -> {
                SystemEventChannel.checkNow();
                when(() -> changed[0], () -> coll.resolve(a -> {
                    assertEquals("images", a.memberQueries().get(0).name());
                    assertEquals((int) qid, a.memberQueries().get(0).id());
                    AssetQueryFilter f = new AssetQueryFilter();
                    f.setText("m1");
                    // A root filtered by the text m1 lists only collections that hold a match, and
                    // coll is the only one.
                    new AssetCollectionsTreeRootNode(false, f).contents(0, Long.MAX_VALUE, (s, e, t, roots) -> {
                        assertEquals(1, t);
                        assertEquals("coll", roots.get(0).name());
                        // The name test ignores case, so 'M1' removes m1; m2 and m3 stay, and the
                        // set is not empty.
                        coll.removeMembers("name = ignore-case('M1')", ok -> coll.members().isEmpty().then(empty -> {
                            assertFalse((Boolean) empty);
                            // isEmpty hands back a plain object, hence the casts to Boolean; after
                            // removing all members the set is empty.
                            coll.removeAllMembers(ok2 -> coll.members().isEmpty().then(empty2 -> {
                                assertTrue((Boolean) empty2);
                                TreeGUI tg = new TreeGUI(new AssetCollectionTree(null));
                                tg.setShowRoot(false);
                                RootPanel.get().add(tg);
                                // The tree widget fills in later, so the test waits until its text
                                // shows coll, then discards the widget and takes it off the page
                                // before finishing.
                                when(() -> tg.getElement().getInnerText().contains("coll"), () -> {
                                    tg.discard();
                                    tg.removeFromParent();
                                    finishTest();
                                });
                            }));
                        }));
                    });
                }));
            });
        });
    }

    /** 3.30: a model's tree lists the root assets whose entity belongs to the model. */
    public void testModelTree() {
        delayTestFinish(20000);
        // The book is stored as a member of the shelf; the h03m model tree must list one root
        // asset, the shelf.
        store("<name>h03m book</name><model>h03m:book</model>", book -> store("<name>Model shelf</name><collection>true</collection>"
                + "<model>h03m:shelf</model><member>" + book.id() + "</member>", shelf ->
                new AssetCollectionTree(new AssetModelRef("h03m")).root().contents(0, 10, (s, e, t, roots) -> {
                    assertEquals(1, t);
                    assertEquals("Model shelf", roots.get(0).name());
                    finishTest();
                })));
    }

    /** 3.8, 3.9, 3.10, 3.11: relate with its checks, licences added and removed, an archive exploded and its assets destroyed. */
    public void testRelateLicenceExplode() {
        delayTestFinish(30000);
        final RelationshipTypeRef rt = new RelationshipTypeRef("cites");
        // a is stored with two entries, one and two, which the explode step expects to find with
        // the .x extension.
        store("<name>a</name><entry>one</entry><entry>two</entry>", a -> store("<name>b</name>", b -> store("<name>L</name><licence>true</licence>", l -> {
            a.canRelate(rt, Arrays.asList(b), can -> {
                assertTrue(can.outcome());
                // Once b is related, the same check must fail and give a reason.
                a.relate(rt, Arrays.asList(b), ok -> a.canRelate(rt, Arrays.asList(b), again -> {
                    assertFalse(again.outcome());
                    assertNotNull(again.reason());
                    a.addLicences(Arrays.asList(l), ok2 -> a.resolve(r -> {
                        // The first related asset under cites must equal b, and the licence added
                        // must be named L.
                        assertEquals(b, r.related("cites").get(0).asset());
                        assertEquals("L", r.licences().get(0).name());
                        // Removing the licence and then unrelating b must both succeed and leave
                        // the asset with neither licences nor relationships.
                        a.removeLicence(r.licences().get(0), ok3 -> a.unrelate(rt, b, ok4 -> a.resolve(r2 -> {
                            assertTrue(ok3 && ok4);
                            assertNull(r2.licences());
                            assertNull(r2.related());
                            explode(a);
                        })));
                    }));
                }));
            });
        })));
    }

    private void explode(final AssetRef archive) {
        // The transform templates are loaded first, and the first is expected to print as Flat.
        ExplodeTransformTemplate.templates().then(ts -> {
            assertEquals("Flat", ts.get(0).toString());
            // The archive's entries go into /exploded with the .x extension; a has two entries, so
            // the count is 2.
            archive.explodeArchive("/exploded", ".x", null, "None", false, false, ok -> archive.countExplodedAssets(n -> {
                assertEquals(2, (long) n);
                // two.x must exist and three.x must not, since a had no third entry.
                AssetRef.exists("/exploded/two.x", found -> AssetRef.exists("/exploded/three.x", notFound -> {
                    assertTrue(found);
                    assertFalse(notFound);
                    // After the exploded assets are destroyed, the count for the archive drops to
                    // 0.
                    archive.destroyExplodedAssets(ok2 -> archive.countExplodedAssets(n2 -> {
                        assertEquals(0, (long) n2);
                        finishTest();
                    }));
                }));
            }));
        });
    }

    /** 3.21: an annotation's location of a type added to the registry. */
    public void testRegisteredLocationType() throws Throwable {
        // The reader added for type point maps the location to a time range that starts and ends
        // at its at value, so at=3 reads back as start 3.0.
        LocationTypeRegistry.add("point", le -> new TimeRange(le.doubleValue("at"), le.doubleValue("at")));
        AnnotatedLocation al = new AnnotatedLocation(XmlElement.parse("<annotation id=\"1\"><location type=\"point\"><at>3</at></location></annotation>"));
        assertEquals(3.0, ((TimeRange) al.location()).start());
    }

    /** 3.13, 3.22, 3.26, 3.27, 3.18: template metadata, an added annotation read back, a filter's count, searches without an index, the declared services. */
    public void testTemplateAnnotateCountIndexesDeclare() {
        delayTestFinish(30000);
        // The template gives one metadata type with no requirement set, which comes back as
        // OPTIONAL with its description D.
        store("<name>clip</name><content>frames</content><template><metadata type=\"ns:doc\" ns=\"x\"><description>D</description>"
                + "<definition><element name=\"a\" type=\"string\"/></definition></metadata></template>", ref -> ref.templateMetadata().then(mds -> {
                    assertEquals(1, mds.size());
                    assertEquals(MetadataDefinition.Requirement.OPTIONAL, mds.get(0).requirement());
                    assertEquals("D", mds.get(0).description());
                    // The annotation covers time 1 to 2 with keyword cat from dictionary d, and
                    // reading the asset back must show both.
                    Annotation.add(ref, new AnnotatedLocation(new TimeRange(1, 2), new Keyword("d", "cat"))).then(v -> ref.resolve(a -> {
                        AnnotatedLocation al = a.content().annotations().get(0);
                        assertEquals(1.0, ((TimeRange) al.location()).start());
                        assertEquals("cat", ((Keyword) al.annotations().get(0)).keyword());
                        // Counts assets named clip in any case; only the one stored by this test
                        // should match.
                        new AssetQueryFilter("name = ignore-case('clip')").cadinality().then(n -> {
                            assertEquals(1, (long) n);
                            indexesAndDeclare();
                        });
                    }));
                }));
    }

    private void indexesAndDeclare() {
        // Drops the ctext index first, so disableSearchIfNoIndex finds it missing and turns
        // content search off while metadata search stays on.
        call("stub.index.drop", "<type>ctext</type>", r -> {
            final AssetQueryFilter f = new AssetQueryFilter();
            AssetQueryFilter.disableSearchIfNoIndex(f, ok -> {
                assertFalse(f.searchContent());
                assertTrue(f.searchMeta());
                // asset.import is denied before the declare, so afterwards the access cache must
                // lose import while keeping query.
                call("stub.deny", "<service>asset.import</service>", r2 -> {
                    AssetServices.declare();
                    // Access answers come back later, so the test waits until import is reported
                    // as not allowed.
                    when(() -> !AccessControlledResourceCache.haveAccess(AssetServices.ASSET_IMPORT), () -> {
                        assertTrue(AccessControlledResourceCache.haveAccess(AssetServices.ASSET_QUERY));
                        finishTest();
                    });
                });
            });
        });
    }

    /** 3.15: a count that fails ends with -1, and no poll reports after it. */
    private void countFails() {
        final List<String> calls = new java.util.ArrayList<String>();
        // The filter text is not a valid query, so the count fails. Every call to count is
        // recorded as total, a space, then isFinal.
        new AssetSetRef<AssetRef>(new AssetQueryFilter("no such clause"), AssetIdRefFactory.INSTANCE).count(10, new AssetCountHandler() {
            public void beginCount() {
            }

            public boolean count(long total, boolean isFinal) {
                calls.add(total + " " + isFinal);
                return true;
            }
        });
        // After 500 ms the last entry must be "-1 true", and indexOf must find it at that same
        // place, so it appears once and nothing was reported after it.
        new Timer() {
            public void run() {
                assertEquals("-1 true", calls.get(calls.size() - 1));
                assertEquals(calls.indexOf("-1 true"), calls.size() - 1);
                finishTest();
            }
        }.schedule(500);
    }

    /** An error reply reaches the edit's listener as false; a set whose filter is replaced answers for the new one; a failed count. */
    public void testErrorAndFilterChange() {
        delayTestFinish(20000);
        // Any uncaught exception raised during this test must name 987654 in its message.
        GWT.setUncaughtExceptionHandler(e -> assertTrue(e.getMessage().contains("987654")));
        // No asset has id 987654, so the rename is answered with false.
        new AssetRef(987654).rename("x", ok -> {
            assertFalse(ok);
            final AssetSetRef<AssetRef> set = new AssetSetRef<AssetRef>(new AssetQueryFilter("id=987654"), AssetIdRefFactory.INSTANCE);
            set.resolve(0, 10, none -> {
                assertTrue(none.isEmpty());
                store("<name>found</name>", ref -> {
                    // Replacing the filter makes the same set answer for the new asset rather than
                    // the empty one.
                    set.setFilter(new AssetQueryFilter("id=" + ref.id()));
                    set.resolve(0, 10, some -> {
                        assertEquals(ids(ref), ids(some.toArray(new AssetRef[0])));
                        countFails();
                    });
                });
            });
        });
    }
}
