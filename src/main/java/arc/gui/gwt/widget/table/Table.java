/*
 * Keeps a GWT FlexTable and a list of Row objects in the same order, and every insert, removal or
 * clear changes both together. Row and Cell are handles that look up their FlexTable position on
 * each call, from the Row's place in the list. So a handle still points at its own row after rows
 * are inserted or removed above it.
 */
package arc.gui.gwt.widget.table;

import arc.gui.gwt.style.HasStyle;
import arc.gui.gwt.widget.BaseWidget;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.dom.client.TableCellElement;
import com.google.gwt.dom.client.TableRowElement;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * An HTML table of rows and cells that keep their identity as rows are inserted and removed.
 */
public class Table extends BaseWidget {

    private FlexTable _ft;
    /**
     * Holds the rows in the FlexTable's order, so entry i here is row i there.
     */
    private List<Row> _rows = new ArrayList<Row>();

    public Table() {
        _ft = new FlexTable();
        _ft.setCellPadding(0);
        initWidget(_ft);
    }

    public void setCellSpacing(int s) {
        _ft.setCellSpacing(s);
    }

    public Row addRow() {
        return insertRow(_rows.size());
    }

    private Row insertRow(int i) {
        Row r = new Row(this);
        _ft.insertRow(i);
        _rows.add(i, r);
        return r;
    }

    public Row row(int index) {
        return _rows.get(index);
    }

    public int rowCount() {
        return _rows.size();
    }

    public void clear() {
        _ft.removeAllRows();
        _rows.clear();
    }

    /**
     * Visits the cells row by row, then column by column, until the visitor returns false.
     */
    public void visit(TableCellVisitor v) {
        for (int r = 0; r < _rows.size(); r++) {
            Row row = _rows.get(r);
            for (int c = 0; c < row._cells.size(); c++) {
                if (!v.visit(r, c, row, row._cells.get(c)))
                    return;
            }
        }
    }

    public Cell cellForEvent(Event e) {
        return cellForTarget(e.getEventTarget());
    }

    /**
     * The cell holding the target element, or null.
     */
    public Cell cellForTarget(EventTarget t) {
        if (t == null || !Element.is(t))
            return null;
        // Walks up from the target toward this table's element. A td of a table nested inside a
        // cell fails the parent test below, so the walk goes on to the outer td.
        for (Element e = Element.as(t); e != null && e != _ft.getElement(); e = e.getParentElement()) {
            // A cell of this table: td, then tr, then tbody, then the table itself.
            if (e.getTagName().equalsIgnoreCase("td") && e.getParentElement().getParentElement().getParentElement() == _ft.getElement()) {
                // The row's index within its section picks the Row from the list, and the cell's
                // index picks the Cell. The result is null when that td has no Cell in the list.
                Row r = _rows.get(TableRowElement.as(e.getParentElement()).getSectionRowIndex());
                int c = TableCellElement.as(e).getCellIndex();
                return c < r._cells.size() ? r._cells.get(c) : null;
            }
        }
        return null;
    }

    public static class Row implements HasStyle {

        private Table _t;
        private List<Cell> _cells = new ArrayList<Cell>();
        private Object _data;

        private Row(Table t) {
            _t = t;
        }

        private int index() {
            // A linear search, so each cell or row access takes time in proportion to the row
            // count. A removed row is no longer in the list, so for it this gives -1.
            return _t._rows.indexOf(this);
        }

        @Override
        public Element styleElement() {
            return _t._ft.getRowFormatter().getElement(index());
        }

        public Cell addCell() {
            // The new cell's column is the count before it is added. Cells are only ever appended,
            // so the column matches its td's index for as long as the cell exists.
            Cell c = new Cell(this, _cells.size());
            _t._ft.addCell(index());
            _cells.add(c);
            return c;
        }

        public Cell addCell(Widget w) {
            Cell c = addCell();
            c.setWidget(w);
            return c;
        }

        public int cellCount() {
            return _cells.size();
        }

        public Cell cell(int i) {
            return _cells.get(i);
        }

        public void setData(Object o) {
            _data = o;
        }

        public Object data() {
            return _data;
        }

        public void setHeight(int px) {
            styleElement().getStyle().setHeight(px, Unit.PX);
        }

        public void setVisible(boolean visible) {
            UIObject.setVisible(styleElement(), visible);
        }

        public Row addRowBefore() {
            return _t.insertRow(index());
        }

        public Row addRowAfter() {
            // Inserts just below this row; at the last row this appends.
            return _t.insertRow(index() + 1);
        }

        /**
         * Visits the following rows in table order, with their index, until the visitor returns
         * false.
         */
        public void visitAfter(TableRowVisitor v) {
            // The indexes passed to the visitor are current table positions, starting just below
            // this row.
            for (int i = index() + 1; i < _t._rows.size(); i++) {
                if (!v.visit(i, _t._rows.get(i)))
                    return;
            }
        }

        public void remove() {
            // The index is taken once, before either removal, so the FlexTable and the list drop
            // the same row.
            int i = index();
            _t._ft.removeRow(i);
            _t._rows.remove(i);
        }
    }

    public static class Cell {

        private Row _r;
        private int _col;

        private Cell(Row r, int col) {
            _r = r;
            _col = col;
        }

        /**
         * The widget in the cell, or null.
         */
        public Widget widget() {
            // The row index is looked up on each call, so the cell follows its row when rows are
            // inserted above it.
            return _r._t._ft.getWidget(_r.index(), _col);
        }

        public void setWidget(Widget w) {
            _r._t._ft.setWidget(_r.index(), _col, w);
        }

        public void setWidth100() {
            _r._t._ft.getFlexCellFormatter().setWidth(_r.index(), _col, "100%");
        }
    }
}
