/*
 * An open line through an array of points. save writes one point element per vertex, in array
 * order.
 */
package arc.mf.model.geo;

import arc.mf.client.xml.XmlWriter;

public class GeoPolyline extends GeoShape {

    private GeoPoint[] _points;

    public GeoPolyline(GeoPoint[] points) {
        _points = points;
    }

    public Type shapeType() {
        return Type.POLYLINE;
    }

    public void save(XmlWriter w) {
        for (GeoPoint p : _points) {
            w.push("point");
            p.save(w);
            w.pop();
        }
    }
}
