package arc.mf.model.asset.model;

import arc.mf.client.xml.XmlElement;

/**
 * A block that shows the asset's children.
 */
public class ChildrenBlock extends LayoutBlock {

	public ChildrenBlock(XmlElement be) throws Throwable {

		super(be);
	}

	@Override
	public Type type() {

		return Type.CHILDREN;
	}
}
