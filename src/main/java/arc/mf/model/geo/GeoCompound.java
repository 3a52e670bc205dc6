/*
 * A shape made of other shapes. save writes each member as its own geoshape element carrying the
 * member's type, with the member's body inside, so GeoShapeFactory can rebuild it recursively.
 */
package arc.mf.model.geo;

import arc.mf.client.xml.XmlWriter;

import java.util.List;

public class GeoCompound extends GeoShape {

    private List<GeoShape> _shapes;

    public GeoCompound(List<GeoShape> shapes) {
        _shapes = shapes;
    }

    public Type shapeType() {
        return Type.COMPOUND;
    }

    public void save(XmlWriter w) {
        for (GeoShape s : _shapes) {
            w.push("geoshape", new String[] { "type", s.shapeType().serverValue() });
            s.save(w);
            w.pop();
        }
    }
}
