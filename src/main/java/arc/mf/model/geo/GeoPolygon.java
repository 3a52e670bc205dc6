/*
 * A polygon given as an array of points. save wraps each point's latitude and longitude in its own
 * point element, in array order.
 */
package arc.mf.model.geo;

import arc.mf.client.xml.XmlWriter;

public class GeoPolygon extends GeoShape {

    private GeoPoint[] _points;

    public GeoPolygon(GeoPoint[] points) {
        _points = points;
    }

    public Type shapeType() {
        return Type.POLYGON;
    }

    public void save(XmlWriter w) {
        for (GeoPoint p : _points) {
            w.push("point");
            p.save(w);
            w.pop();
        }
    }
}
