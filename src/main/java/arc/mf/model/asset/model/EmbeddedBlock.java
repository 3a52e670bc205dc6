package arc.mf.model.asset.model;

import arc.mf.client.xml.XmlElement;

/**
 * A block that shows the asset's embedded assets.
 */
public class EmbeddedBlock extends LayoutBlock {

	public EmbeddedBlock(XmlElement be) throws Throwable {

		super(be);
	}

	@Override
	public Type type() {

		return Type.EMBEDDED;
	}
}
