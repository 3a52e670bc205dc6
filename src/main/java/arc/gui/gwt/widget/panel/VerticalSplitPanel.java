/*
 * Stacks children in a flow panel and puts a four-pixel splitter in front of each child except the
 * first. Each splitter keeps the widget that was last in the flow panel when it was made. When a
 * drag begins it measures that widget's height, and on each move it sets the height to the start
 * height plus the pointer's vertical travel, never below 0.
 */
package arc.gui.gwt.widget.panel;

import arc.gui.gwt.dnd.DragAndDrop;
import arc.gui.gwt.dnd.MoveDragSource;
import arc.gui.gwt.widget.BaseWidget;
import arc.gui.gwt.widget.ContainerWidget;

import com.google.gwt.dom.client.Style.Cursor;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Stacks its children with a splitter between each two. Dragging a splitter changes the height of
 * the child above it.
 */
public class VerticalSplitPanel extends ContainerWidget {

    private FlowPanel _fp;

    public VerticalSplitPanel() {
        _fp = new FlowPanel();
        initWidget(_fp);
    }

    @Override
    protected void doAdd(Widget w, boolean doLayout) {
        // The splitter wraps the flow panel's current last widget and is placed before the new
        // child, so dragging it resizes what sits above it.
        if (_fp.getWidgetCount() > 0)
            _fp.add(new Splitter(_fp.getWidget(_fp.getWidgetCount() - 1)));
        super.doAdd(w, doLayout);
    }

    private static class Splitter extends BaseWidget implements MoveDragSource {

        private Widget _above;
        private int _y;
        private int _h;

        Splitter(Widget above) {
            _above = above;
            initWidget(new FlowPanel());
            setHeight(4);
            getElement().getStyle().setCursor(Cursor.ROW_RESIZE);
            DragAndDrop.makeDraggable(this);
        }

        @Override
        public Widget widget() {
            return this;
        }

        @Override
        public Cursor beginDrag(int x, int y) {
            _y = y;
            // Measured once per drag, so moves are relative to the drag's start.
            _h = _above.getOffsetHeight();
            return Cursor.ROW_RESIZE;
        }

        @Override
        public void moveTo(int x, int y) {
            // A start height of 100, a start y of 40 and y 10 give a height of 70.
            BaseWidget.setHeight(_above, Math.max(0, _h + y - _y), true);
        }

        @Override
        public void endDrag() {
        }

        @Override
        public boolean isDragDown(MouseDownEvent e) {
            return true;
        }

        @Override
        public boolean willBeDropped() {
            return false;
        }
    }
}
