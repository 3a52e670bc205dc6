/*
 * A single latitude and longitude pair. save writes them as two child elements, the form
 * GeoShapeFactory's point reader expects.
 */
package arc.mf.model.geo;

import arc.mf.client.xml.XmlWriter;

public class GeoPoint extends GeoShape {

    private double _lat;
    private double _lon;

    public GeoPoint(double lat, double lon) {
        _lat = lat;
        _lon = lon;
    }

    public Type shapeType() {
        return Type.POINT;
    }

    public void save(XmlWriter w) {
        w.add("latitude", _lat);
        w.add("longitude", _lon);
    }
}
