package arc.mf.model.asset.model;

import arc.mf.client.xml.XmlElement;

/**
 * A block that shows the asset's content.
 */
public class ContentBlock extends LayoutBlock {

	public ContentBlock(XmlElement be) throws Throwable {

		super(be);
	}

	@Override
	public Type type() {

		return Type.CONTENT;
	}
}
