package arc.gui.gwt.widget.table;

public interface TableRowVisitor {

    /**
     * Returns false to stop the visit.
     */
    boolean visit(int rowIndex, Table.Row r);
}
