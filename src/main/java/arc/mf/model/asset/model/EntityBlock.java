package arc.mf.model.asset.model;

import arc.mf.client.xml.XmlElement;

import java.util.List;

/**
 * A block that shows the entity's own fields; it keeps the layout's name and languages for the
 * builder of those fields.
 */
public class EntityBlock extends LayoutBlock {

	private String _layoutName;
	private List<String> _languages;

	public EntityBlock(XmlElement be, String layoutName, List<String> languages) throws Throwable {

		super(be);
		_layoutName = layoutName;
		_languages = languages;
	}

	@Override
	public Type type() {

		return Type.ENTITY;
	}

	public String layoutName() {

		return _layoutName;
	}

	public List<String> languages() {

		return _languages;
	}
}
