/*
 * Rebuilds shapes from XML. create maps the type string to a GeoShape.Type, ignoring case, then
 * reads the child elements that the matching save writes. For compounds it recurses through nested
 * geoshape elements, each carrying its own @type.
 */
package arc.mf.model.geo;

import arc.mf.client.xml.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a shape from the body of a geoshape element, as GeoShape.save writes it.
 */
public class GeoShapeFactory {

    public static GeoShape create(String type, XmlElement xe) throws Throwable {
        GeoShape.Type t = GeoShape.Type.forServerValue(type);
        if (t == null) {
            // An unknown or null type throws, since forServerValue returns null for both, and no
            // shape is returned.
            throw new Exception("Unknown geo shape type: " + type);
        }
        switch (t) {
        case POINT:
            return point(xe);
        case RECTANGLE:
            return new GeoRectangle(xe.doubleValue("south"), xe.doubleValue("west"), xe.doubleValue("north"),
                    xe.doubleValue("east"));
        case POLYGON:
            return new GeoPolygon(points(xe));
        case POLYLINE:
            return new GeoPolyline(points(xe));
        // Only COMPOUND reaches here, because every other Type has its own case. Nested compounds
        // recurse to any depth.
        default:
            List<GeoShape> shapes = new ArrayList<GeoShape>();
            List<XmlElement> ses = xe.elements("geoshape");
            // With no geoshape children the result is an empty GeoCompound.
            if (ses != null) {
                for (XmlElement se : ses) {
                    shapes.add(create(se.value("@type"), se));
                }
            }
            return new GeoCompound(shapes);
        }
    }

    private static GeoPoint point(XmlElement xe) throws Throwable {
        return new GeoPoint(xe.doubleValue("latitude"), xe.doubleValue("longitude"));
    }

    private static GeoPoint[] points(XmlElement xe) throws Throwable {
        List<XmlElement> pes = xe.elements("point");
        // A missing point list gives a zero-length array, not null, so the shape's save loops over
        // nothing.
        GeoPoint[] points = new GeoPoint[pes == null ? 0 : pes.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = point(pes.get(i));
        }
        return points;
    }
}
