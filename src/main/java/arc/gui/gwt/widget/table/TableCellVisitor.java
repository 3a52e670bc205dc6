package arc.gui.gwt.widget.table;

public interface TableCellVisitor {

    /**
     * Returns false to stop the visit.
     */
    boolean visit(int row, int col, Table.Row r, Table.Cell c);
}
