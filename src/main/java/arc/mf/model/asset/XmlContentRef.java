/*
 * Resolves XML asset content by id or by path, each optionally versioned. Each XmlContent is built
 * from the asset element of the asset.get reply.
 */
package arc.mf.model.asset;

import arc.mf.client.xml.XmlElement;

public class XmlContentRef extends GenericXmlContentRef<XmlContent> {

	public XmlContentRef() {
		super();
	}
	
	public XmlContentRef(AssetRef a) {
		super(a);
	}
	
	public XmlContentRef(long id, int version) {
		super(id, version);
	}

	public XmlContentRef(long id) {
		super(id);
	}

	public XmlContentRef(String path, int version) {
		super(path, version);
	}

	public XmlContentRef(String path) {
		super(path);
	}

	@Override
	protected XmlContent instantiate(final XmlElement xe) throws Throwable {		
		return new XmlContent(xe.element("asset"));
	}
}
