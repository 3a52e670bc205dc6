/*
 * save writes the object as one element carrying its type attribute, followed by whatever the
 * object's own save writes. restore reads that type back and builds the object with the factory
 * declared in PersistentObjectRegistry, so a type must be declared before it is restored. Errors
 * that the factory logs are reported one by one without stopping the restore.
 */
package arc.mf.object.persistent;

import arc.mf.client.util.UnhandledException;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;

/**
 * Saves a persistent object as element name, typed by its @type, and restores it through the
 * factory registered for that type.
 */
public class Persist {

    public static void save(String name, PersistentObject o, XmlWriter w) {
        // Nothing is written for null, so restoring the same name later returns null.
        if (o == null) {
            return;
        }
        w.push(name, new String[] { "type", o.persistentObjectType() });
        o.save(w);
        w.pop();
    }

    public static Object restore(final String name, XmlElement parent) throws Throwable {
        XmlElement xe = parent.element(name);
        if (xe == null) {
            return null;
        }
        String type = xe.value("@type");
        PersistentObjectFactory f = PersistentObjectRegistry.factory(type);
        if (f == null) {
            // An undeclared type throws rather than returning null.
            throw new Exception("No persistent object factory for type: " + type);
        }
        return f.create(xe, null, new PersistentErrorLog() {
            public void error(String message) {
                UnhandledException.report("Restoring " + name, new Exception(message));
            }
        });
    }
}
