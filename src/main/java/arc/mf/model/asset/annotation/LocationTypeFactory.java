/*
 * Builds a Location from its element; LocationTypeRegistry keys these by the location's type name.
 */
package arc.mf.model.asset.annotation;

import arc.mf.client.xml.XmlElement;

public interface LocationTypeFactory {

	public Location create(XmlElement le) throws Throwable;
}
