/*
 * Wraps an asset parsed from an asset element together with the XML under its content/xml child.
 */
package arc.mf.model.asset;

import arc.mf.client.xml.XmlElement;

public class XmlContent {

	private Asset _a;
	private XmlElement _xml;

	protected XmlContent(XmlElement xe) throws Throwable {

		_a = new Asset(xe);
		_xml = xe.element("content/xml");
	}

	public Asset asset() {

		return _a;
	}

	public XmlElement content() {

		return _xml;
	}
}
