/*
 * A grid block listing assets related to one asset, with relationship names, inverse relationship
 * names and metadata templates read from XML. setAssetId must be called before query(), because
 * the query uses only the stored id and not the asset passed in. Until then the id is -1.
 */
package arc.mf.model.asset.model;

import arc.mf.client.util.CollectionUtil;
import arc.mf.client.util.ListUtil;
import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;
import arc.mf.model.asset.Asset;
import arc.mf.model.calendar.MetadataTemplate;

import java.util.Collection;

public class RelatedBlock extends GridBlock {

	private Collection<String> _inverseRelationShips;
	private Collection<String> _relationShips;
	private boolean _nameAsAssetName;
	private Collection<MetadataTemplate> _tms;
	private long _id = -1;

	public RelatedBlock(String label, String instructions, String tabId, String rowId, Integer width, int order) {

		super(label, instructions, tabId, rowId, width, order);
	}

	public RelatedBlock(XmlElement be, String model) throws Throwable {

		this(be.value("label"), be.value("instruction"), be.value("tab"), be.value("row"), be.value("width") == null ? null : be.intValue("width"),
				be.value("order") == null ? Integer.MIN_VALUE : be.intValue("order"));
		_relationShips = be.values("relationship");

		_inverseRelationShips = be.values("inverse-relationship");

		// The literal is the receiver, so a missing name-location yields false instead of failing.
		_nameAsAssetName = "asset-name".equalsIgnoreCase(be.value("name-location"));

		_tms = be.elements("template/metadata", new Transformer<XmlElement, MetadataTemplate>() {

			@Override
			public MetadataTemplate doTransform(XmlElement mte) throws Throwable {

				return new MetadataTemplate(mte.element("definition"));
			}
		});

		// Summaries from the element are added first, and the two defaults only if none were
		// defined.
		addSummaries(be);
		// Default summary items when no summary is defined
		if (ListUtil.isEmpty(summaries())) {
			addSummary(new AssetModelEntity.Summary("related", "relationship"));
			addSummary(new AssetModelEntity.Summary("@id", "related-asset-id"));
		}
	}

	@Override
	public Type type() {

		return Type.RELATED;
	}

	@Override
	public String query(Asset a) {

		// With no inverse relationships, the query targets attached-to relations.
		if (CollectionUtil.isEmpty(_inverseRelationShips)) {
			return "related to{attached-to} (id=" + _id + ")";
		}
		String w = "";
		String or = "";
		for (String r : _inverseRelationShips) {
			// The inverse relationships are joined with " or ". For example, a and b with id 5
			// give (related to{a} (id=5) or related to{b} (id=5)).
			w += or + ("related to{" + r + "} (id=" + _id + ")");
			or = " or ";
		}
		return "(" + w + ")";
	}

	public Collection<String> relationShips() {

		return _relationShips;
	}

	public void setAssetId(long id) {

		_id = id;
	}

	public Collection<MetadataTemplate> template() {

		return _tms;
	}

	public boolean nameAsAssetName() {

		return _nameAsAssetName;
	}
}
