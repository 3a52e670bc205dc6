package arc.mf.object.persistent;

import arc.mf.client.xml.XmlWriter;

/**
 * An object that can save itself as XML and be restored by the factory of its type.
 */
public interface PersistentObject {

    String persistentObjectType();

    void save(XmlWriter w);
}
