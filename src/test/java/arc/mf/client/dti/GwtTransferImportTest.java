/*
 * Runs asset download and import tasks end to end as chains of asynchronous callbacks, where each
 * step starts the next only from inside the previous step's handler, so the order is strict and a
 * test ends only when its last handler calls finishTest. Download steps create a task, rebuild it
 * from the agent's task list through GwtTransferTest.rebuild, and check the counters on the
 * rebuilt copy. Import steps record every progress callback in a Progress instance. Its done
 * runnable runs on finished or failed, and holds both the assertions and the start of the next
 * step.
 */
package arc.mf.client.dti;

import arc.mf.client.dti.file.DTIDirectory;
import arc.mf.client.dti.file.DTIFile;
import arc.mf.client.dti.task.DTITask;
import arc.mf.client.dti.task.DTITaskCreateHandler;
import arc.mf.client.dti.task.TaskTypeRegistry;
import arc.mf.client.file.LocalFile;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.task.AssetDownloadControls;
import arc.mf.model.asset.task.AssetDownloadTask;
import arc.mf.model.asset.task.AssetImportControls;
import arc.mf.model.asset.task.AssetTasks;
import arc.mf.model.asset.task.BrowserAssetImportTask;
import arc.mf.model.asset.task.ServerFolderImportTask;
import arc.mf.model.server.folders.ServerFolderFile;
import arc.mf.model.server.folders.ServerFolderRef;
import arc.mf.object.ObjectResolveHandler;

import com.google.gwt.core.client.GWT;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.Timer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asset downloads and imports against the stand-ins mounted in the test module.
 */
public class GwtTransferImportTest extends GWTTestCase {

    @Override
    public String getModuleName() {
        // The module name is the same as in GwtTransferTest, so both test classes run against the
        // same module setup.
        return "arc.ArcTest";
    }

    /** 6.1, 6.2, 6.3: the asset task types are declared; downloads into a local folder (a second one renamed, a third skipped), a query into one file, to the cache, and a namespace; tasks rebuilt by type. */
    public void testAssetDownloads() {
        // Switches the test to asynchronous mode, so it fails unless finishTest is reached within
        // 30000 ms.
        delayTestFinish(30000);
        // Registers the asset task factories. The loop then checks that each type string leads to
        // a factory that reports that same type.
        AssetTasks.declare();
        for (String type : new String[] { "asset.import", "asset.download", "asset.cache.clear", "asset.archive.download",
                "asset.shapefile.download", "asset.kml.download", "ecp.download" }) {
            assertEquals(type, TaskTypeRegistry.factory(type).type());
        }
        // Asset "a.txt" holds the five characters "hello", so one download of it adds 5 to
        // totalSizeDownloaded. Asset "b" is created with no content. Both share namespace /dl and
        // type transfer/dl, which the later query and namespace downloads select.
        GwtTransferTest.asset("/dl", "a.txt", "transfer/dl", "hello", null, new ObjectResolveHandler<Long>() {
            public void resolved(final Long a) {
                GwtTransferTest.asset("/dl", "b", "transfer/dl", null, null, new ObjectResolveHandler<Long>() {
                    public void resolved(Long b) {
                        GwtTransferTest.downloads(new ObjectResolveHandler<DTIDirectory>() {
                            public void resolved(DTIDirectory dir) {
                                // The download chain starts with run number 0 and counts up to 2.
                                toFolder(a, dir, 0);
                            }
                        });
                    }
                });
            }
        });
    }

    /** Downloads asset a into dir three times: renamed on collision, then skipped. */
    private void toFolder(final long a, final DTIDirectory dir, final int n) {
        // Each run gets fresh controls, so the first two runs keep the default collision handling.
        AssetDownloadControls dc = new AssetDownloadControls();
        // Only the third run sets SKIP. The first two runs write the same asset into the same
        // folder, and the second one must still count as a download.
        if (n == 2) {
            dc.setCollisions(AssetDownloadControls.CollisionProcessing.SKIP);
        }
        AssetDownloadTask.create(new AssetRef(a), dir, dc, new DTITaskCreateHandler<AssetDownloadTask>() {
            public void created(AssetDownloadTask t) {
                // The assertions use the rebuilt task rather than t, so they check what the
                // agent's task list records.
                GwtTransferTest.rebuild(t.id(), new ObjectResolveHandler<DTITask>() {
                    public void resolved(DTITask o) {
                        AssetDownloadTask r = (AssetDownloadTask) o;
                        // For a folder target, the task's file is the directory itself, which is
                        // why isFile is false.
                        assertEquals(dir.path(), r.file().path());
                        assertFalse(r.file().isFile());
                        assertEquals(100.0, r.progress());
                        // Trace: runs 0 and 1 each give 1 downloaded, 5 bytes and 0 skipped; run 2
                        // gives 0 downloaded, 0 bytes and 1 skipped.
                        assertEquals(n < 2 ? 1 : 0, r.totalNbDownloaded());
                        assertEquals(n < 2 ? 5 : 0, r.totalSizeDownloaded());
                        assertEquals(n < 2 ? 0 : 1, r.totalNbSkipped());
                        assertEquals(a, r.currentAssetId());
                        // Recurses with n + 1 until run 2, then moves on to the query download
                        // into the same folder.
                        if (n < 2) {
                            toFolder(a, dir, n + 1);
                        } else {
                            query(a, dir);
                        }
                    }
                });
            }
        });
    }

    private void query(final long a, DTIDirectory dir) {
        // The query target is a single zip file placed inside the same Downloads folder.
        final DTIFile zip = new DTIFile(dir.path() + "/all.zip", -1);
        // The query matches a.txt, which has content, and b, which was created without any; the
        // rebuilt task counts 2 assets, one downloaded and one skipped.
        AssetDownloadTask.createForQuery("type>='transfer/dl'", zip, new AssetDownloadControls(), null, null,
                new DTITaskCreateHandler<AssetDownloadTask>() {
                    public void created(AssetDownloadTask t) {
                        GwtTransferTest.rebuild(t.id(), new ObjectResolveHandler<DTITask>() {
                            public void resolved(DTITask o) {
                                AssetDownloadTask r = (AssetDownloadTask) o;
                                assertEquals(zip.path(), r.file().path());
                                assertTrue(r.file().isFile());
                                assertEquals(2, r.totalNbAssets());
                                assertEquals(1, r.totalNbSkipped());
                                assertEquals(1, r.totalNbDownloaded());
                                // This overload takes no target file, and the rebuilt task's file
                                // is then expected to be null.
                                AssetDownloadTask.create(new AssetRef(a), new AssetDownloadControls(), new DTITaskCreateHandler<AssetDownloadTask>() {
                                    public void created(AssetDownloadTask t) {
                                        assertEquals(AssetDownloadTask.TYPE, t.type());
                                        GwtTransferTest.rebuild(t.id(), new ObjectResolveHandler<DTITask>() {
                                            public void resolved(DTITask o) {
                                                assertNull(((AssetDownloadTask) o).file());
                                                assertEquals(1, ((AssetDownloadTask) o).totalNbDownloaded());
                                                namespaces(dir);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /** A namespace download with the default controls takes the namespace's assets. */
    private void namespaces(DTIDirectory dir) {
        // One namespace, /dl, is written to dl.zip. The rebuilt task must count both assets made
        // at the start.
        AssetDownloadTask.createForNamespaces(Arrays.asList(new NamespaceRef("/dl")), new DTIFile(dir.path() + "/dl.zip", -1),
                new AssetDownloadControls(), new DTITaskCreateHandler<AssetDownloadTask>() {
                    public void created(AssetDownloadTask t) {
                        GwtTransferTest.rebuild(t.id(), new ObjectResolveHandler<DTITask>() {
                            public void resolved(DTITask o) {
                                assertEquals(2, ((AssetDownloadTask) o).totalNbAssets());
                                // Ends the asynchronous test; no step runs after this.
                                finishTest();
                            }
                        });
                    }
                });
    }

    /** Records what an import tells its handler. */
    static class Progress implements BrowserAssetImportTask.ProgressHandler, ServerFolderImportTask.ProgressHandler {
        /**
         * Each handler method appends one formatted string here. The tests compare these strings
         * exactly, so changing a format breaks their assertions.
         */
        final List<String> calls = new ArrayList<String>();
        /**
         * Counts incNbSkipped calls, which are kept out of calls.
         */
        long skipped;
        /**
         * Must be set before execute. Both finished and failed call it without a null check.
         */
        Runnable done;

        public void scanned(long nbFiles, long totalFileLength) {
            calls.add("scanned " + nbFiles + " " + totalFileLength);
        }

        public void start(long i, long nb, long totalFileLength, LocalFile f) {
            calls.add("start " + i);
        }

        public void progress(long i, long nb, long totalFileLength, LocalFile f, long progress, long total) {
            calls.add("progress " + i + " " + progress + "/" + total);
        }

        /**
         * This progress overload records nothing, so it leaves no entry in calls.
         */
        public void progress(long fileId, String state, long nbFiles, long totalSize, LocalFile file, long completed, long bytes, long skipped) {
        }

        public void end(long i, LocalFile f) {
            calls.add("end " + i);
        }

        /**
         * Both failed and finished run done, so done runs whichever way an import ends.
         */
        public void failed(Throwable e) {
            calls.add("failed");
            done.run();
        }

        public void finished(long nbFiles, long totalFileLength) {
            calls.add("finished " + nbFiles + " " + totalFileLength);
            done.run();
        }

        public void incNbSkipped() {
            skipped++;
        }
    }

    /** 6.7: local files become assets with upload progress; imported again into a new parent collection both are skipped; an empty list finishes at once; a missing target asset, with a parent collection, fails. */
    public void testBrowserImport() {
        delayTestFinish(30000);
        // Sizes 10 and 20 give the expected trace: scanned with running totals 1/10 then 2/30,
        // each file's progress reaching its own size, and finished with 2 files and 30 bytes.
        final List<LocalFile> files = Arrays.<LocalFile>asList(new DTIFile("/home/u/one.txt", 10), new DTIFile("/home/u/two.txt", 20));
        final Progress p = new Progress();
        p.done = new Runnable() {
            public void run() {
                // The whole call sequence must match, including its order.
                assertEquals(Arrays.asList("scanned 1 10", "scanned 2 30", "start 0", "progress 0 10/10", "end 0", "start 1",
                        "progress 1 20/20", "end 1", "finished 2 30"), p.calls);
                new AssetRef("/imp/two.txt").resolve(new ObjectResolveHandler<Asset>() {
                    public void resolved(Asset a) {
                        // The stored content size equals the 20 bytes declared for two.txt.
                        assertEquals(20, a.content().size());
                        again(files);
                    }
                });
            }
        };
        BrowserAssetImportTask.create(new NamespaceRef("/imp"), null, files, new AssetImportControls()).execute(p);
    }

    private void again(List<LocalFile> files) {
        final Progress p = new Progress();
        p.done = new Runnable() {
            public void run() {
                // Both files from the first import are already present, so incNbSkipped is called
                // twice.
                assertEquals(2, p.skipped);
                final Progress e = new Progress();
                e.done = new Runnable() {
                    public void run() {
                        assertEquals(Arrays.asList("finished 0 0"), e.calls);
                        missing();
                    }
                };
                // With an empty list, the only recorded call is "finished 0 0", with no scanned,
                // start or end calls.
                BrowserAssetImportTask.create(new NamespaceRef("/imp"), null, new ArrayList<LocalFile>(), new AssetImportControls()).execute(e);
            }
        };
        AssetImportControls ic = new AssetImportControls();
        ic.setCreateParentCollection(true);
        BrowserAssetImportTask.create(new NamespaceRef("/imp"), null, files, ic).execute(p);
    }

    private void missing() {
        final Progress p = new Progress();
        p.done = new Runnable() {
            public void run() {
                assertEquals("failed", p.calls.get(p.calls.size() - 1));
                finishTest();
            }
        };
        AssetImportControls ic = new AssetImportControls();
        ic.setCreateParentCollection(true);
        // Asset id 999999 is the target here, and the last recorded call must be "failed".
        BrowserAssetImportTask.create(new AssetRef(999999), null, Arrays.<LocalFile>asList(new DTIFile("/home/u/one.txt", 10)), ic)
                .execute(p);
    }

    /** 6.8: server folders and files, among other files, become assets under the namespace; none gives finished(0, 0); a missing target asset, with a parent collection, fails; an abort stops the entries. */
    public void testServerFolderImport() {
        delayTestFinish(30000);
        final Progress p = new Progress();
        p.done = new Runnable() {
            public void run() {
                // Trace: data:/images holds 3 files and data:/top.txt is 10 bytes, so 4 files and
                // 610 bytes; the plain "/x" file adds nothing to either total.
                assertEquals("finished 4 610", p.calls.get(p.calls.size() - 1));
                // Index 3 is the fourth file, so all four files must have started.
                assertTrue(p.calls.contains("start 3"));
                new AssetRef("/sf/raw/c.raw").resolve(new ObjectResolveHandler<Asset>() {
                    public void resolved(Asset a) {
                        assertEquals(300, a.content().size());
                        final Progress n = new Progress();
                        n.done = new Runnable() {
                            public void run() {
                                // A list holding only a plain file gives two "scanned 0 0" calls
                                // and then "finished 0 0".
                                assertEquals(Arrays.asList("scanned 0 0", "scanned 0 0", "finished 0 0"), n.calls);
                                importFails();
                            }
                        };
                        // The next step reuses namespace /sf with a list that has no server
                        // entries.
                        ServerFolderImportTask.create(new NamespaceRef("/sf"), null, Arrays.<LocalFile>asList(new DTIFile("/x", 1)),
                                new AssetImportControls()).execute(n);
                    }
                });
            }
        };
        ServerFolderImportTask t = ServerFolderImportTask.create(new NamespaceRef("/sf"), null, Arrays.<LocalFile>asList(
                new ServerFolderRef("data:/images"), new DTIFile("/x", 1), new ServerFolderFile("data:/top.txt")), new AssetImportControls());
        // All three list entries count as operations, the plain file included.
        assertEquals(3, t.totalOperations());
        t.execute(p);
    }

    private void importFails() {
        // The failed request is also reported as unhandled, by the end of the event that fails it.
        GWT.setUncaughtExceptionHandler(new GWT.UncaughtExceptionHandler() {
            // An empty body silences the unhandled report of the failed request while this step
            // runs.
            public void onUncaughtException(Throwable e) {
            }
        });
        final Progress p = new Progress();
        p.done = new Runnable() {
            public void run() {
                assertEquals("failed", p.calls.get(p.calls.size() - 1));
                // Waits 200 ms before restoring the default handler, so the late unhandled report
                // still reaches the silent handler and does not fail the test.
                new Timer() {
                    public void run() {
                        GWT.setUncaughtExceptionHandler(null);
                        aborted();
                    }
                }.schedule(200);
            }
        };
        AssetImportControls ic = new AssetImportControls();
        ic.setCreateParentCollection(true);
        ServerFolderImportTask.create(new AssetRef(999999), null, Arrays.<LocalFile>asList(new ServerFolderFile("data:/top.txt")), ic)
                .execute(p);
    }

    /** Aborted as its first entry ends: the listener is told, and no later entry starts. */
    private void aborted() {
        // The top.txt file comes first and the images folder second, so the abort lands before the
        // folder's entries.
        final ServerFolderImportTask t = ServerFolderImportTask.create(new NamespaceRef("/sfab"), null, Arrays.<LocalFile>asList(
                new ServerFolderFile("data:/top.txt"), new ServerFolderRef("data:/images")), new AssetImportControls());
        final Progress p = new Progress() {
            public void end(long i, LocalFile f) {
                super.end(i, f);
                // Abort is requested from inside the end callback. After 100 ms, the last two
                // recorded calls must still be "start 1" and "end 1", which shows no later start
                // was recorded, and terminated must be true.
                t.abort(terminated -> new Timer() {
                    public void run() {
                        assertTrue(terminated);
                        assertEquals(Arrays.asList("start 1", "end 1"), calls.subList(calls.size() - 2, calls.size()));
                        finishTest();
                    }
                }.schedule(100));
            }
        };
        // Runs the import with the Progress subclass that aborts on its first end callback.
        t.execute(p);
    }
}
