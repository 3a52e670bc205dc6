package arc.mf.object.tree;

import java.util.List;

public interface TreeNodeContentsHandler {

    /**
     * nodes may be null.
     */
    void loaded(long start, long end, long total, List<Node> nodes);
}
