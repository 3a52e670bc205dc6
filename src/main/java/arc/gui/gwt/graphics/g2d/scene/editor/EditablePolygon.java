/*
 * Polygon that draws itself as a normal polygon and then marks its first point with a small
 * translucent circle. Point coordinates are fractions of the canvas, so they are scaled by the
 * canvas pixel size before drawing.
 */
package arc.gui.gwt.graphics.g2d.scene.editor;

import arc.gui.gwt.graphics.g2d.Graphics2D;
import arc.gui.gwt.graphics.g2d.scene.Point;
import arc.gui.gwt.graphics.g2d.scene.Polygon;

import java.util.List;

public class EditablePolygon<T> extends Polygon<T> {

    public EditablePolygon(List<Point> points) {
        super(points);
    }

    /**
     * Renders the polygon and marks its first point with a circle.
     */
    public void render(Graphics2D gc) {
        super.render(gc, false);
        List<Point> ps = points();
        if (ps == null) {
            return;
        }
        

        // convert to pixel space
        int gw = gc.width();
        int gh = gc.height();
        Point pa = ps.get(0);
        // A point at x 0.25 on a canvas 400 pixels wide lands at pixel 100; the cast to int drops
        // any fraction.
        int x = (int) (pa.x() * gw);
        int y = (int) (pa.y() * gh);
        
        // The marker uses the polygon's stroke colour, half opaque for the outline and at 0.2
        // alpha for the fill, with a 1-pixel line and a 4-pixel radius.
        gc.setStrokeColour(strokeColour().withAlpha(0.5));
        gc.setFillColour(strokeColour().withAlpha(0.2));

        double w = 1;
        gc.setStrokeWidth(w);
        double t = 4;
        gc.fillCircle(x, y, t);
        gc.strokeCircle(x, y, t);
        if (ps.size() == 1) {
            return;
        }
        Point pb = ps.get(ps.size() - 1);


    }
}
