/*
 * Checks a round trip of a PersistentObject through XML: a factory is registered for the
 * "test:thing" type, objects are saved by name into an XmlStringWriter, and the parsed document is
 * read back with Persist.restore.
 */
package arc.mf.object.persistent;

import static org.junit.Assert.*;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.client.xml.XmlWriter;

import org.junit.Test;

public class PersistTest {

    /**
     * Minimal persistent object whose only state is the string written as the "v" element, the
     * same element the factory declared in the test reads back.
     */
    static class Thing implements PersistentObject {
        final String v;

        Thing(String v) {
            this.v = v;
        }

        public String persistentObjectType() {
            return "test:thing";
        }

        public void save(XmlWriter w) {
            w.add("v", v);
        }
    }

    /** Saved under its name with @type, restored through the factory of that type; an absent name gives null. */
    @Test
    public void savesAndRestores() throws Throwable {
        PersistentObjectRegistry.declare("test:thing", (xe, ctx, log) -> new Thing(xe.value("v")));
        XmlStringWriter w = new XmlStringWriter("r");
        Persist.save("q", new Thing("x"), w);
        Persist.save("none", null, w);
        XmlElement r = XmlElement.parse(w.document());
        assertEquals("x", ((Thing) Persist.restore("q", r)).v);
        assertNull(Persist.restore("none", r));
    }
}
