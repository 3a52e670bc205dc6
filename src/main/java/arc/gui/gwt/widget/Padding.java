/*
 * Mutable set of four integer paddings. The single-value constructor and setAll give every side
 * the same value; the four-value constructor takes top, left, bottom, right in that order.
 */
package arc.gui.gwt.widget;

public class Padding {

    private int _top;
    private int _bottom;
    private int _left;
    private int _right;

    public Padding(int m) {
        _right = m;
        _left = m;
        _bottom = m;
        _top = m;
    }

    public Padding(int top, int left, int bottom, int right) {
        _top = top;
        _left = left;
        _bottom = bottom;
        _right = right;
    }

    public int top() {
        return _top;
    }

    public void setTop(int top) {
        _top = top;
    }

    public int left() {
        return _left;
    }

    public void setLeft(int left) {
        _left = left;
    }

    public int bottom() {
        return _bottom;
    }

    public void setBottom(int bottom) {
        _bottom = bottom;
    }

    public int right() {
        return _right;
    }

    public void setRight(int right) {
        _right = right;
    }

    public void setAll(int m) {
        _right = m;
        _left = m;
        _bottom = m;
        _top = m;
    }

    @Override
    public String toString() {
        // Prints top, bottom, left, right, which differs from the constructor's order: new
        // Padding(1,2,3,4) prints [1,3,2,4].
        return "[" + _top + "," + _bottom + "," + _left + "," + _right + "]";
    }
}
