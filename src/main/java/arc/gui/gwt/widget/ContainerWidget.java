package arc.gui.gwt.widget;

import arc.gui.gwt.dnd.DragAndDrop;
import arc.gui.gwt.dnd.DragResponder;
import arc.gui.gwt.dnd.DropHandler;
import arc.gui.gwt.dnd.DropTarget;

import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Widget;

/**
 * A widget that holds others. By default it adds to and removes from the widget it was
 * initialised with, and lays out its children when it is attached and when its size changes.
 */
public class ContainerWidget extends BaseWidget {

    private DropTarget _dt;

    public void add(Widget w) {
        add(w, true);
    }

    public void add(Widget w, boolean doLayout) {
        doAdd(w, doLayout);
    }

    public void add(Widget... ws) {
        for (Widget w : ws)
            add(w);
    }

    public boolean remove(Widget w) {
        return remove(w, true);
    }

    public boolean remove(Widget w, boolean doLayout) {
        return doRemove(w, doLayout);
    }

    protected void doAdd(Widget w, boolean doLayout) {
        Widget inner = getWidget();
        if (inner instanceof ContainerWidget) {
            ((ContainerWidget) inner).add(w, doLayout);
            return;
        }
        ((HasWidgets) inner).add(w);
        if (doLayout && isAttached())
            doLayoutChildren();
    }

    protected boolean doRemove(Widget w, boolean doLayout) {
        Widget inner = getWidget();
        if (inner instanceof ContainerWidget)
            return ((ContainerWidget) inner).remove(w, doLayout);
        return ((HasWidgets) inner).remove(w);
    }

    public void removeAll() {
        Widget inner = getWidget();
        if (inner instanceof ContainerWidget)
            ((ContainerWidget) inner).removeAll();
        else
            ((HasWidgets) inner).clear();
    }

    @Override
    protected void resized() {
        doLayoutChildren();
    }

    @Override
    protected void onLoad() {
        doLayoutChildren();
    }

    /**
     * Lays out again the children whose size follows their parent's.
     */
    protected void doLayoutChildren() {
        Widget inner = getWidget();
        if (inner instanceof ContainerWidget) {
            ((ContainerWidget) inner).resized();
        } else if (inner instanceof HasWidgets) {
            for (Widget w : (HasWidgets) inner) {
                if (w instanceof BaseWidget)
                    ((BaseWidget) w).resized();
            }
        }
    }

    /**
     * Makes this widget a drop target answering with dh, in place of any earlier one.
     */
    public void makeDropTarget(final DropHandler dh) {
        if (_dt != null)
            DragAndDrop.deregisterDropTarget(_dt);
        _dt = new DropTarget() {
            @Override
            public BaseWidget widget() {
                return ContainerWidget.this;
            }

            @Override
            public DragResponder dragResponderAt(int x, int y, EventTarget target) {
                return this;
            }

            @Override
            public DropHandler dropHandler() {
                return dh;
            }
        };
        DragAndDrop.registerDropTarget(_dt);
    }
}
