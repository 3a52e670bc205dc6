/*
 * A bounding box. The constructor takes south, west, north, east in that order, and save writes
 * them as four child elements in the same order.
 */
package arc.mf.model.geo;

import arc.mf.client.xml.XmlWriter;

public class GeoRectangle extends GeoShape {

    private double _s, _w, _n, _e;

    public GeoRectangle(double south, double west, double north, double east) {
        _s = south;
        _w = west;
        _n = north;
        _e = east;
    }

    public Type shapeType() {
        return Type.RECTANGLE;
    }

    public void save(XmlWriter w) {
        w.add("south", _s);
        w.add("west", _w);
        w.add("north", _n);
        w.add("east", _e);
    }
}
