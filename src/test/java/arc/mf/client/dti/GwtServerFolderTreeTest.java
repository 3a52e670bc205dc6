package arc.mf.client.dti;

import arc.mf.model.server.folders.ServerFolderAdorner;
import arc.mf.model.server.folders.ServerFolderTree;
import arc.mf.model.server.folders.ServerFolderTreeNode;
import arc.mf.object.tree.Container;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.TreeNodeContentsHandler;

import com.google.gwt.junit.client.GWTTestCase;

import java.util.ArrayList;
import java.util.List;

/**
 * Browsing server folders as a tree. ServerFolderTreeNode needs the tree widget's HasDynamicAdornments and
 * AdornmentChangeListener (area 09), so this class waits in the test-compile excludes until they exist.
 */
public class GwtServerFolderTreeTest extends GWTTestCase {

    @Override
    public String getModuleName() {
        return "arc.ArcTest";
    }

    /** 6.11: the default tree lists the configured folders, adorned, an inaccessible one marked; a page past the end is cut. */
    public void testServerFolderTree() {
        delayTestFinish(20000);
        final List<String> adorned = new ArrayList<String>();
        ServerFolderTree t = new ServerFolderTree();
        t.setAdorner(new ServerFolderAdorner() {
            public void adorn(ServerFolderTreeNode n) {
                adorned.add(n.name());
            }
        });
        Container root = t.root();
        assertEquals("", root.name());
        root.contents(0, 100, new TreeNodeContentsHandler() {
            public void loaded(long start, long end, long total, List<Node> nodes) {
                assertEquals(3, total);
                assertEquals("data", nodes.get(0).name());
                assertEquals("secret (unavailable)", nodes.get(2).name());
                assertTrue(adorned.contains("archive"));
                ((Container) nodes.get(0)).contents(2, 10, new TreeNodeContentsHandler() {
                    public void loaded(long start, long end, long total, List<Node> nodes) {
                        assertEquals(3, total);
                        assertEquals(1, nodes.size());
                        assertEquals("empty", nodes.get(0).name());
                        assertEquals("data:/empty", nodes.get(0).path());
                        finishTest();
                    }
                });
            }
        });
    }
}
