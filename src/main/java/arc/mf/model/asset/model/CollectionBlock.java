package arc.mf.model.asset.model;

import arc.mf.client.xml.XmlElement;

/**
 * A block that shows a collection's members.
 */
public class CollectionBlock extends LayoutBlock {

	public CollectionBlock(XmlElement be) throws Throwable {

		super(be);
	}

	@Override
	public Type type() {

		return Type.COLLECTION;
	}
}
