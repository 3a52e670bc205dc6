/*
 * Edit handle that ties one point to the graphics object it edits, and serves as its own scene
 * object and its own data. All editing, highlighting and hit callbacks do nothing. Preparing
 * reports ready at once. The bounding box is sized in pixels but stored in canvas fractions, and
 * it is built once and then cached.
 */
package arc.gui.gwt.graphics.g2d.scene.editor;

import arc.gui.gwt.graphics.g2d.Graphics2D;
import arc.gui.gwt.graphics.g2d.scene.GraphicsObject;
import arc.gui.gwt.graphics.g2d.scene.GraphicsObjectReadyHandler;
import arc.gui.gwt.graphics.g2d.scene.HitDistance;
import arc.gui.gwt.graphics.g2d.scene.Point;
import arc.gui.gwt.graphics.g2d.scene.PrepareRequest;
import arc.gui.gwt.graphics.g2d.scene.Rectangle;

public class MoveableEditPoint<T> implements GraphicsObject<EditPoint<T>>, EditPoint {

    /** The graphics object that the edit point is for */
    private GraphicsObject<T> _o;

    /** The actual point */
    private Point _p;

    /** The size of the handle (e.g. "square" side-length) */
    private int _size;

    /* Cached bounding-box */
    private Rectangle _bb;

    public MoveableEditPoint(GraphicsObject<T> go, Point p) {
        // Handles made without a size are 8 pixels across.
        this(go, p, 8);
    }

    public MoveableEditPoint(GraphicsObject<T> go, Point p, int size) {
        super();
        _o = go;
        _p = p;
        _size = size;
    }

    @Override
    public void beginEdit() {
    }

    @Override
    public void moveTo(double nx, double ny) {
    }

    @Override
    public void delete() {
    }

    @Override
    public void undelete() {
    }

    @Override
    public void endEdit() {
    }

    @Override
    public void highlight() {
    }

    @Override
    public void dehighlight() {
    }

    @Override
    public GraphicsObject<EditPoint<T>> ui() {
        // The handle is its own scene object, so ui() and data() both return this.
        return this;
    }

    @Override
    public GraphicsObject<T> object() {
        return _o;
    }

    @Override
    public Point point() {
        return _p;
    }

    @Override
    public PrepareRequest prepare(Graphics2D gc, GraphicsObjectReadyHandler rh) {
        // Calls the ready handler before returning, so anything waiting on preparation goes on at
        // once; the null return means no request is pending.
        rh.ready();
        return null;
    }

    @Override
    public boolean fixedBoundingBox() {
        // Reports a fixed box, which matches boundingBox computing the box once and reusing it.
        return true;
    }

    @Override
    public Rectangle boundingBox(Graphics2D gc) {
        // Built on the first call from that call's canvas size and the point's position at that
        // time; later calls return the same box even if either changes.
        if (_bb == null) {
            // create the bounding box using the pixel size
            double hw = (double) _size / (2 * gc.width());
            double hh = (double) _size / (2 * gc.height());
            _bb = new Rectangle<Object>(_p.x() - hw, _p.y() - hh, 2 * hw, 2 * hh);
        }
        return _bb;
    }

    @Override
    public HitDistance hit(Graphics2D gc, int px, int py) {
        return null;
    }

    @Override
    public void render(Graphics2D gc, boolean pathOnly) {
        int px = (int) (_p.x() * gc.width());
        int py = (int) (_p.y() * gc.height());
    }

    @Override
    public void setData(EditPoint<T> data) {
    }

    @Override
    public EditPoint<T> data() {
        return this;
    }

}
