/*
 * Reversible edit that appends one point to a polygon's point list, tells the editor the polygon
 * changed and adds an edit point for it. Undo takes the point out, notifies the editor again and
 * removes that edit point.
 */
package arc.gui.gwt.graphics.g2d.scene.editor;

import arc.gui.gwt.graphics.g2d.scene.Point;
import arc.gui.gwt.graphics.g2d.scene.Polygon;

public class UpdatePolygonOp<T> implements EditOp {

    private GesturePolygonHandler<T> _gh;
    private Polygon<T> _p;
    private Point _pp;

    public UpdatePolygonOp(GesturePolygonHandler<T> gh, Polygon<T> p, Point pp) {
        super();
        _gh = gh;
        _p = p;
        _pp = pp;
    }

    @Override
    public void apply() {
        _p.points().add(_pp);
        _gh.editor().updated(_p);
        _gh.editor().addEditPoint(_p, _pp);
    }

    @Override
    public void undo() {
        // List.remove(Object) drops only the first entry equal to the point.
        _p.points().remove(_pp);
        _gh.editor().updated(_p); // do we need this?
        _gh.editor().removeEditPoint(_p,_pp);
    }

}
