/*
 * Builds the event of a given type from its XML element.
 */
package arc.mf.event;

import arc.mf.client.xml.XmlElement;

public interface SystemEventFactory {

    SystemEvent instantiate(String type, XmlElement ee) throws Throwable;
}
