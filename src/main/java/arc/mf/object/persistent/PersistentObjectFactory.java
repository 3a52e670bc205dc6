/*
 * Rebuilds a persistent object from its saved element, reporting problems to log.
 */
package arc.mf.object.persistent;

import arc.mf.client.xml.XmlElement;

public interface PersistentObjectFactory {

    PersistentObject create(XmlElement xe, Object ctx, PersistentErrorLog log) throws Throwable;
}
