package arc.mf.model.geo;

import arc.mf.client.xml.XmlWriter;

/**
 * A geographic shape of an asset. The geoshape element, with its type, is written by the caller;
 * save writes the body.
 */
public abstract class GeoShape {

    public static enum Type {
        POINT, RECTANGLE, POLYGON, POLYLINE, COMPOUND;

        public String serverValue() {
            return name().toLowerCase();
        }

        /**
         * Ignores case; null when unknown.
         */
        public static Type forServerValue(String v) {
            for (Type t : values()) {
                if (t.serverValue().equalsIgnoreCase(v)) {
                    return t;
                }
            }
            return null;
        }
    }

    public abstract Type shapeType();

    public abstract void save(XmlWriter w);
}
