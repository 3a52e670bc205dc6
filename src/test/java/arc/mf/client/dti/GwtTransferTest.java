/*
 * Tests the transfer agent's tasks, uploads of local files as service inputs, and server folder
 * refs, URLs and statistics. It also provides static helpers that GwtTransferImportTest reuses:
 * rebuild reads a task back from the agent, asset creates an asset and returns its id, and
 * downloads finds the local Downloads directory. Each test chains asynchronous calls from handler
 * to handler and ends with finishTest, so a handler that is never called shows up as a timeout
 * rather than as a failed assertion. Several tests register task factories in TaskTypeRegistry
 * before they create or rebuild tasks.
 */
package arc.mf.client.dti;

import arc.mf.client.Output;
import arc.mf.client.ProgressHandler;
import arc.mf.client.dti.file.DTIDirectory;
import arc.mf.client.dti.file.DTIFile;
import arc.mf.client.dti.task.DTITask;
import arc.mf.client.dti.task.DTITaskCreateHandler;
import arc.mf.client.dti.task.TaskTypeRegistry;
import arc.mf.client.file.LocalFile;
import arc.mf.client.future.FutureResult;
import arc.mf.client.transferable.TransferableObjectRegistry;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.model.asset.task.AssetCacheClearTaskFactory;
import arc.mf.model.asset.task.AssetDownloadControls;
import arc.mf.model.asset.task.AssetDownloadTask;
import arc.mf.model.asset.task.AssetKmlDownloadTask;
import arc.mf.model.asset.task.AssetKmlDownloadTaskFactory;
import arc.mf.model.asset.task.EcpDownloadTask;
import arc.mf.model.asset.task.EcpDownloadTaskFactory;
import arc.mf.model.file.tree.LocalDirectoryTree;
import arc.mf.model.server.folders.ServerFolder;
import arc.mf.model.server.folders.ServerFolderFile;
import arc.mf.model.server.folders.ServerFolderInfo;
import arc.mf.model.server.folders.ServerFolderRef;
import arc.mf.model.server.folders.ServerFolderStatisticsTask;
import arc.mf.model.server.folders.ServerFolderUrl;
import arc.mf.model.server.folders.ServerFolders;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;
import arc.mf.model.service.task.ServiceExecuteControls;
import arc.mf.model.service.task.ServiceExecuteTask;
import arc.mf.model.service.task.ServiceTasks;
import arc.mf.object.ObjectResolveHandler;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.TreeNodeContentsHandler;
import arc.mf.session.ServiceResponseHandler;

import com.google.gwt.core.client.GWT;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.Timer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Transfers against the stand-ins mounted in the test module: the transfer agent's tasks, local
 * files, imports and server folders.
 */
public class GwtTransferTest extends GWTTestCase {

    @Override
    public String getModuleName() {
        // The module name matches GwtTransferImportTest, so both classes share one module setup.
        return "arc.ArcTest";
    }

    /**
     * Rebuilds the task with this id from the agent's task list, through the registry.
     */
    static void rebuild(final long id, final ObjectResolveHandler<DTITask> h) {
        // Runs task.list with no arguments, then looks for the task element whose @id matches. If
        // none matches, h is never called and the caller's test times out.
        DTI.execute("task.list", null, new ServiceResponseHandler() {
            @Override
            public void processResponse(XmlElement re, List<Output> outputs) throws Throwable {
                for (XmlElement te : re.elements("task")) {
                    if (te.longValue("@id") == id) {
                        // The state text is upper-cased before valueOf, so "running" becomes
                        // RUNNING. Any text that is not an enum name makes valueOf throw. The
                        // type, id, state and the element itself go to the registry, which builds
                        // the matching task class.
                        h.resolved(TaskTypeRegistry.create(te.value("@type"), id, DTITask.State.valueOf(te.value("@state").toUpperCase()), te));
                    }
                }
            }
        });
    }

    /** Makes an asset in the stand-in's store and gives its id. */
    static void asset(String ns, String name, String type, String content, String meta, final ObjectResolveHandler<Long> h) {
        // Builds the request with namespace, name, type and content. The meta element is added
        // only when meta is not null, and it holds meta as its raw XML value.
        XmlStringWriter w = new XmlStringWriter();
        w.add("namespace", ns);
        w.add("name", name);
        w.add("type", type);
        w.add("content", content);
        if (meta != null) {
            w.push("meta");
            w.appValue(meta);
            w.pop();
        }
        // The reply's id element is passed to h. There is no failure path, so a failed call leaves
        // h uncalled.
        new ServiceRef("stub.asset.create").call(w.document(), new ServiceTransform<Long>() {
            public Long transform(XmlElement re, List<Output> outputs) throws Throwable {
                return re.longValue("id");
            }
        }).then(new FutureResult<Long>() {
            public void result(Long id) {
                h.resolved(id);
            }
        });
    }

    /** The agent's local Downloads folder, found through the local directory tree as a directory picker would. */
    static void downloads(final ObjectResolveHandler<DTIDirectory> h) {
        // Loads up to the first 100 children of the root. h receives a node only if that node's
        // name is exactly "Downloads".
        new LocalDirectoryTree().root().contents(0, 100, new TreeNodeContentsHandler() {
            public void loaded(long start, long end, long total, List<Node> nodes) {
                for (Node n : nodes) {
                    if (n.name().equals("Downloads")) {
                        h.resolved((DTIDirectory) n.object());
                    }
                }
            }
        });
    }

    /** 6.2, 6.4, 6.5: a task of a type with no class of its own is rebuilt; a query as one KML file; an ECP download that sorts the assets by content and profile metadata. */
    public void testKmlAndEcpDownloads() throws Throwable {
        delayTestFinish(30000);
        // Registers the three factories so that the create call below and the later rebuilds can
        // find these types.
        TaskTypeRegistry.add(new AssetKmlDownloadTaskFactory());
        TaskTypeRegistry.add(new EcpDownloadTaskFactory());
        TaskTypeRegistry.add(new AssetCacheClearTaskFactory());
        // The task is built from XML alone. Its percent of 40 is read back as progress 40.0.
        DTITask cc = TaskTypeRegistry.create("asset.cache.clear", 5, DTITask.State.RUNNING,
                XmlElement.parse("<task><progress><percent>40</percent></progress></task>"));
        assertEquals("Asset Cache Clear", cc.userFriendlyTypeName());
        assertEquals(40.0, cc.progress());
        // k1 holds 1 byte ("x"), k2 holds 2 bytes ("yy") and k3 holds none, so the KML download
        // totals 3 bytes. Only k1 carries geo-doc metadata.
        asset("/geo", "k1", "transfer/geo", "x", "<geo-doc><v>1</v></geo-doc>", new ObjectResolveHandler<Long>() {
            public void resolved(final Long k1) {
                asset("/geo", "k2", "transfer/geo", "yy", null, new ObjectResolveHandler<Long>() {
                    public void resolved(Long k2) {
                        asset("/geo", "k3", "transfer/geo", null, null, new ObjectResolveHandler<Long>() {
                            public void resolved(Long k3) {
                                downloads(new ObjectResolveHandler<DTIDirectory>() {
                                    public void resolved(DTIDirectory dir) {
                                        kml(dir);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    private void kml(final DTIDirectory dir) {
        final DTIFile f = new DTIFile(dir.path() + "/geo.kml", -1);
        AssetKmlDownloadTask.createForQuery("type>='transfer/geo'", f, null, false, Integer.MIN_VALUE, new AssetDownloadControls(),
                new DTITaskCreateHandler<AssetKmlDownloadTask>() {
                    public void created(AssetKmlDownloadTask t) {
                        rebuild(t.id(), new ObjectResolveHandler<DTITask>() {
                            public void resolved(DTITask o) {
                                AssetKmlDownloadTask r = (AssetKmlDownloadTask) o;
                                assertEquals(f.path(), r.file().path());
                                // Trace: 3 assets, all 3 downloaded, with a size of 1 + 2 + 0 = 3.
                                assertEquals(3, r.totalAssets());
                                assertEquals(3, r.totalDownloaded());
                                assertEquals(3, r.totalSize());
                                ecp(dir);
                            }
                        });
                    }
                });
    }

    private void ecp(DTIDirectory dir) {
        AssetDownloadControls dc = new AssetDownloadControls();
        // The profile name geo-doc matches the root element of k1's metadata.
        dc.setEcpProfile("geo-doc");
        EcpDownloadTask.createForQuery("type>='transfer/geo'", dir, dc, new DTITaskCreateHandler<EcpDownloadTask>() {
            public void created(EcpDownloadTask t) {
                rebuild(t.id(), new ObjectResolveHandler<DTITask>() {
                    public void resolved(DTITask o) {
                        EcpDownloadTask r = (EcpDownloadTask) o;
                        // The three processed assets are split one each into downloaded, missing
                        // meta profile and ignored.
                        assertEquals(3, r.totalNbAssets());
                        assertEquals(1, r.totalNbDownloaded());
                        assertEquals(1, r.totalNbMissingMetaProfile());
                        assertEquals(1, r.totalNbIgnored());
                        assertEquals(3, r.totalNbProcessed());
                        assertTrue(r.haveCurrentAsset());
                        assertEquals(1, r.currentAssetVersion());
                        finishTest();
                    }
                });
            }
        });
    }

    /** The join of Session and LocalFile: a call's inputs are uploaded; the stand-in keeps the declared size and the handler hears of the bytes sent. */
    public void testCallUploadsLocalFiles() {
        delayTestFinish(20000);
        // Holds the last progress and total values. An array lets the anonymous handler write to
        // it.
        final long[] sent = new long[2];
        final ServiceTransform<XmlElement> reply = new ServiceTransform<XmlElement>() {
            public XmlElement transform(XmlElement re, List<Output> outputs) {
                return re;
            }
        };
        // The call text is sent as an XML fragment that asks for the asset at /up/x.txt to be
        // created.
        new ServiceRef("asset.set").call("<id>path=/up/x.txt</id><create>true</create>", reply)
                .setInputs(Arrays.<LocalFile>asList(new DTIFile("/home/u/x.txt", 42)), new ProgressHandler() {
                    public void progress(long progress, long total) {
                        sent[0] = progress;
                        sent[1] = total;
                    }
                }).then(new FutureResult<XmlElement>() {
                    public void result(XmlElement re) throws Throwable {
                        // Both values must equal the 42 bytes declared for the local file, so the
                        // last callback reports the upload as complete.
                        assertEquals(42, sent[0]);
                        assertEquals(42, sent[1]);
                        assertTrue(re.booleanValue("id/@changed-or-created"));
                        new ServiceRef("asset.get").call("<id>path=/up/x.txt</id>", reply).then(new FutureResult<XmlElement>() {
                            public void result(XmlElement ae) {
                                // The stored content size is read back as the text "42".
                                assertEquals("42", ae.value("asset/content/size"));
                                finishTest();
                            }
                        });
                    }
                });
    }

    /** 6.1, 6.6, 6.2: a service runs as a tracked transfer; the rebuilt task gives its phase, status and result; a failing service ends FAILED. */
    public void testServiceExecuteTaskRunsAndIsRebuilt() throws Throwable {
        delayTestFinish(20000);
        // Declares the service task types. An undeclared type string makes the registry return
        // null.
        ServiceTasks.declare();
        assertNull(TaskTypeRegistry.create("no.such.type", 1, DTITask.State.COMPLETED, XmlElement.parse("<task/>")));
        XmlElement args = XmlElement.parse("<args><name>data</name><path>/images</path><count deep=\"true\">true</count></args>");
        final ServiceExecuteTask task = ServiceExecuteTask.create("Describe", "Count the images", "server.folder.describe", args, null, null,
                null, new ServiceExecuteControls(), new DTITaskCreateHandler<ServiceExecuteTask>() {
                    public void created(ServiceExecuteTask t) {
                        // The create handler already sees the task COMPLETED, before it is
                        // rebuilt.
                        assertTrue(t.id() > 0);
                        assertEquals(DTITask.State.COMPLETED, t.state());
                        rebuild(t.id(), new ObjectResolveHandler<DTITask>() {
                            public void resolved(DTITask o) {
                                ServiceExecuteTask r = (ServiceExecuteTask) o;
                                assertEquals("Describe", r.userFriendlyTypeName());
                                assertEquals("Count the images", r.description());
                                assertEquals(ServiceExecuteTask.Phase.COMPLETE, r.phase());
                                assertEquals(1.0, r.serviceStatus().progress());
                                // Three matches the data:/images file count that the statistics
                                // test also expects.
                                assertEquals("3", r.result().value("folder/statistics/total-files"));
                                failing();
                            }
                        });
                    }
                });
        // This line runs as soon as create returns, which is before the asynchronous created
        // handler.
        assertTrue(task.willReportProgress());
    }

    private void failing() {
        // Null names and arguments are passed, and the unknown service makes the task end FAILED
        // with one failed status and no result.
        ServiceExecuteTask.create(null, null, "no.such.service", null, null, null, null, new ServiceExecuteControls(),
                new DTITaskCreateHandler<ServiceExecuteTask>() {
                    public void created(ServiceExecuteTask t) {
                        assertEquals(DTITask.State.FAILED, t.state());
                        rebuild(t.id(), new ObjectResolveHandler<DTITask>() {
                            public void resolved(DTITask o) {
                                ServiceExecuteTask r = (ServiceExecuteTask) o;
                                assertEquals(ServiceExecuteTask.Phase.FAILED, r.phase());
                                assertEquals(1, r.serviceStatus().failed());
                                assertNull(r.result());
                                finishTest();
                            }
                        });
                    }
                });
    }

    /** 6.3, 6.4: a create whose service fails leaves no running task in the agent's task list. */
    public void testFailedCreatesLeaveNoTask() {
        delayTestFinish(20000);
        final List<Throwable> errors = new ArrayList<Throwable>();
        // Keeps the current handler so it can be restored once the expected errors have arrived.
        final GWT.UncaughtExceptionHandler h = GWT.getUncaughtExceptionHandler();
        GWT.setUncaughtExceptionHandler(e -> errors.add(e));
        // No create handler is given. The test waits until each of the two failing creates has
        // reported one error through the uncaught handler.
        AssetDownloadTask.createForQuery("colour = 'red'", null, new AssetDownloadControls(), null, null, null);
        AssetKmlDownloadTask.createForQuery("colour = 'red'", new DTIFile("/red.kml", -1), null, false, 0, new AssetDownloadControls(), null);
        // Polls every 100 ms until two errors are collected. Only the 20000 ms test delay limits
        // the wait.
        new Timer() {
            public void run() {
                if (errors.size() < 2) {
                    schedule(100);
                    return;
                }
                GWT.setUncaughtExceptionHandler(h);
                DTI.execute("task.list", null, new ServiceResponseHandler() {
                    public void processResponse(XmlElement re, List<Output> outputs) {
                        // Joins all task states into one string. A "running" anywhere fails the
                        // test, and the string is shown as the failure message.
                        String states = String.valueOf(re.values("task/@state"));
                        assertFalse(states, states.contains("running"));
                        finishTest();
                    }
                });
            }
        }.schedule(100);
    }

    /** 6.9, 6.12: server-folder refs resolve, travel as transferables, hash by path and count as server folders; URLs parse. */
    public void testServerFolderRefsAndUrls() {
        delayTestFinish(20000);
        // Must run before TransferableObjectRegistry.create, which has to recognise the server
        // folder ref state.
        ServerFolderRef.declareTransferable();
        final ServerFolderRef archive = new ServerFolderRef("archive:/2020");
        // The name is the last path segment: "archive:/2020" gives "2020".
        assertEquals("2020", archive.name());
        assertEquals(archive, TransferableObjectRegistry.create(archive.transferableState()));
        // A round trip of BASE gives back the very same instance, not an equal copy.
        assertSame(ServerFolderRef.BASE, TransferableObjectRegistry.create(ServerFolderRef.BASE.transferableState()));
        ServerFolderFile f = new ServerFolderFile("data:/docs/readme.txt", 50);
        assertEquals("data", f.folderName());
        assertEquals("/docs/readme.txt", f.folderPath());
        assertEquals("readme.txt", f.name());
        // Four entries but two distinct values: f equals a new file with the same path, and
        // archive equals a new ref with the same path.
        assertEquals(2, new HashSet<LocalFile>(Arrays.<LocalFile>asList(f, new ServerFolderFile(f.path()), archive,
                new ServerFolderRef("archive:/2020"))).size());
        // areServerFolders needs every entry to be a server entry and is false for an empty list.
        // hasAnyServerFolders needs only one.
        assertTrue(ServerFolders.areServerFolders(Arrays.<LocalFile>asList(archive, f)));
        assertFalse(ServerFolders.areServerFolders(Arrays.<LocalFile>asList(archive, new DTIFile("/tmp/x", 1))));
        assertTrue(ServerFolders.hasAnyServerFolders(Arrays.<LocalFile>asList(new DTIFile("/tmp/x", 1), f)));
        assertFalse(ServerFolders.areServerFolders(new ArrayList<LocalFile>()));

        // The URL form is "folder:", then the folder name, a colon and the path. Without the
        // "folder:" prefix the string is not a URL, and a path with no leading slash gives a null
        // folder.
        ServerFolderUrl u = new ServerFolderUrl("folder:data:/x/y");
        assertTrue(ServerFolderUrl.isServerFolderUrl("folder:data:/x/y"));
        assertEquals("data", u.folder());
        assertEquals("/x/y", u.path());
        assertFalse(ServerFolderUrl.isServerFolderUrl("data:/x/y"));
        assertNull(new ServerFolderUrl("folder:data:x").folder());

        archive.resolve(new ObjectResolveHandler<ServerFolder>() {
            public void resolved(ServerFolder sf) {
                assertEquals("archive:/2020", sf.path());
                assertEquals("Read-only archive", sf.description());
                assertFalse(sf.isWriteable());
                assertFalse(sf.hasDirectories());
                // A ref with a folder name and a null path resolves to the top of that folder,
                // which is a root with 3 directories.
                new ServerFolderRef("data", null).resolve(new ObjectResolveHandler<ServerFolder>() {
                    public void resolved(ServerFolder top) {
                        assertTrue(top.isRoot());
                        assertEquals(3, top.directoryCount());
                        finishTest();
                    }
                });
            }
        });
    }

    /** 6.10: deep counts per server entry, summed in input order; other files are skipped; none gives zeros; abort(null) is safe. */
    public void testServerFolderStatistics() {
        delayTestFinish(20000);
        final List<String> seen = new ArrayList<String>();
        // A single plain file gives completed with zeros and null infos before execute returns,
        // since seen is checked right after it. The statistics callback is not called.
        ServerFolderStatisticsTask none = ServerFolderStatisticsTask.create(new DTIFile("/tmp/x", 5));
        none.execute(new ServerFolderStatisticsTask.StatisticsHandler() {
            public boolean statistics(long directoryCount, long fileCount, long size) {
                return true;
            }

            public void aborted() {
            }

            public void completed(long directoryCount, long fileCount, long size, List<ServerFolderInfo> infos) {
                seen.add(directoryCount + "/" + fileCount + "/" + size + "/" + infos);
            }
        });
        assertEquals(Arrays.asList("0/0/0/null"), seen);
        // abort(null) is called on a task that has already completed.
        none.abort(null);
        List<LocalFile> files = Arrays.<LocalFile>asList(new ServerFolderRef("data:/images"), new DTIFile("/tmp/x", 5),
                new ServerFolderFile("data:/top.txt"));
        ServerFolderStatisticsTask.create(files).execute(new ServerFolderStatisticsTask.StatisticsHandler() {
            public boolean statistics(long directoryCount, long fileCount, long size) {
                // seen already holds one entry from the earlier task. The later size check of 3
                // therefore means statistics was called twice: once for each server entry and not
                // for the plain file.
                seen.add(directoryCount + "/" + fileCount + "/" + size);
                return true;
            }

            public void aborted() {
                fail();
            }

            public void completed(long directoryCount, long fileCount, long size, List<ServerFolderInfo> infos) {
                assertEquals(3, seen.size());
                // Trace: 1 directory (images), 3 + 1 = 4 files, and 600 + 10 = 610 bytes. The
                // infos keep input order without the plain file: images first with 3 files, then
                // top.txt at 10 bytes.
                assertEquals(1, directoryCount);
                assertEquals(4, fileCount);
                assertEquals(610, size);
                assertEquals(3, infos.get(0).fileCount());
                assertEquals(10, infos.get(1).size());
                finishTest();
            }
        });
    }
}
