/*
 * Reversible edit that adds a polygon to the handler's editor, creates edit points for all of its
 * current points and makes it the handler's polygon. Undo removes it and clears the handler's
 * polygon.
 */
package arc.gui.gwt.graphics.g2d.scene.editor;

import arc.gui.gwt.graphics.g2d.scene.Polygon;

public class AddPolygonOp<T> implements EditOp {

    private GesturePolygonHandler<T> _gh;
    private Polygon<T> _p;

    public AddPolygonOp(GesturePolygonHandler<T> gh, Polygon<T> p) {
        super();
        _gh = gh;
        _p = p;
    }

    @Override
    public void apply() {
        _gh.editor().add(_p);
        _gh.editor().addEditPoints(_p, _p.points());
        _gh.setPolygon(_p);
    }

    @Override
    public void undo() {
        _gh.editor().remove(_p);
        _gh.setPolygon(null);        
    }

}
