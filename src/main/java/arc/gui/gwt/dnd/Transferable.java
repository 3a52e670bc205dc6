package arc.gui.gwt.dnd;

/**
 * What a drag carries: one object or a List of them, and the widget shown.
 */
public class Transferable {

    private DragWidget _w;
    private Object _data;

    public Transferable(DragWidget w, Object data) {
        _w = w;
        _data = data;
    }

    public DragWidget widget() {
        return _w;
    }

    public Object data() {
        return _data;
    }
}
