package arc.mf.xml.defn;

/**
 * Visits definition nodes; returning false stops the walk.
 */
public interface NodeVisitor {

    boolean visit(Node n);

}
