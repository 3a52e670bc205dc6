/*
 * A layout block that holds a where clause, a link label and an entity read from XML. The
 * label-and-instructions constructor leaves all three null and sets order to Integer.MIN_VALUE, so
 * the block sorts first.
 */
package arc.mf.model.asset.model;

import arc.mf.client.xml.XmlElement;

public class SingletonBlock extends LayoutBlock {

	public String _where;
	public String _linkLabel;
	public String _entity;

	protected SingletonBlock(String label, String instructions, String tabId, String rowId, Integer width, int order) {

		super(label, instructions, tabId, rowId, width, order);
	}

	public SingletonBlock(String label, String instructions) {

		this(label, instructions, null, null, null, Integer.MIN_VALUE);
	}

	public SingletonBlock(XmlElement be) throws Throwable {

		super(be);

		_where = be.value("where");
		_linkLabel = be.value("link-label");
		_entity = be.value("entity");

	}

	public String where() {

		return _where;
	}

	public String entity() {

		return _entity;
	}

	public String linkLabel() {

		return _linkLabel;
	}

	@Override
	public Type type() {

		return Type.SINGLETON;
	}

}
