/*
 * Describes a metadata block: the fields to show, where their labels go, and display flags such as
 * yes/no booleans, read-only and label use. It is built from a block XML element, from explicit
 * values, or as a one-field block for a single metadata definition. Fields may be added or removed
 * after construction, and fields() returns null while none have been set.
 */
package arc.mf.model.asset.model;

import arc.mf.client.util.ListUtil;
import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;
import arc.mf.model.asset.document.MetadataDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MetadataBlock extends LayoutBlock {

	public static enum LabelPosition {
		ABOVE, BESIDE,
	}

	@Override
	public Type type() {

		return Type.METADATA;
	}

	/**
	 * Only the definition-based constructor keeps this ABOVE default. The other constructors
	 * choose BESIDE when no position is given.
	 */
	private LabelPosition _labelPosition = LabelPosition.ABOVE;
	private List<MetadataField> _fields;
	private boolean _booleanAsYesNo;
	private boolean _useLabel;
	private boolean _readOnly;
	private String _entity;
	private List<String> _languages;
	private Collection<? extends EmbeddedFragment> _embedded;

	public MetadataBlock(String label, String instructions, String tabId, String rowId, Integer width, int order) {

		this(label, instructions, tabId, rowId, width, order, null, null);
	}

	public MetadataBlock(String label, String instructions, String tabId, String rowId, Integer width, int order,
			LabelPosition position) {

		this(label, instructions, tabId, rowId, width, order, null, position);
	}

	public MetadataBlock(String label, String instructions, String tabId, String rowId, Integer width, int order,
			List<MetadataField> fields, LabelPosition position) {

		super(label, instructions, tabId, rowId, width, order);
		// An empty or null list leaves _fields null rather than storing an empty list.
		if (!ListUtil.isEmpty(fields)) {
			setFields(fields);
		}
		if (position != null) {
			setLabelPosition(position);
		}
		else {
			setLabelPosition(LabelPosition.BESIDE);
		}
	}

	public MetadataBlock(XmlElement be, List<String> languages) throws Throwable {

		super(be);

		_languages = languages;
		String lp = be.stringValue("label-style/position", "BESIDE");
		// The position is matched case-insensitively, so "above" works. Any other text makes
		// valueOf throw an IllegalArgumentException.
		_labelPosition = LabelPosition.valueOf(lp.toUpperCase());

		_fields = be.elements("field", new Transformer<XmlElement, MetadataField>() {

			@Override
			protected MetadataField doTransform(XmlElement fe) throws Throwable {

				return new MetadataField(fe);
			}
		});

		_booleanAsYesNo = be.booleanValue("boolean-as-yes-no", false);
		_useLabel = be.booleanValue("use-labels", false);
		_readOnly = be.booleanValue("read-only", false);
		_entity = be.value("entity");
		_embedded = EmbeddedFragmentFactory.embedded(be.elements("embed"));
		// The multiplicity settings go to the base class. Unless the element says otherwise, the
		// block is single-valued and deletable, with a minimum of zero.
		setMultivalued(be.booleanValue("allow-multiple", false));
		setAllowDelete(be.booleanValue("allow-delete", true));
		setMinOccurs(be.intValue("min-occurs", 0));
	}

	/**
	 * Uses the definition type as the block label, the field xpath and the field label, with order
	 * Integer.MIN_VALUE so the block sorts first.
	 */
	public MetadataBlock(MetadataDefinition def) {
		// Create a dummy block
		super(def.type(), def.instructions(), null, null, null, Integer.MIN_VALUE);

		_fields = new ArrayList<MetadataField>(1);
		MetadataField f = new MetadataField(def.type(), def.type());
		_fields.add(f);

	}

	public boolean booleanAsYesNo() {

		return _booleanAsYesNo;
	}

	public LabelPosition labelPosition() {

		return _labelPosition;
	}

	public List<String> languages() {

		return _languages;
	}

	private void setLabelPosition(LabelPosition position) {

		_labelPosition = position;
	}

	public List<MetadataField> fields() {

		return _fields;
	}

	private void setFields(List<MetadataField> fields) {

		_fields = fields;
	}

	public void addField(MetadataField field) {

		// The list is created lazily because the constructors may leave it null.
		if (_fields == null) {
			_fields = new ArrayList<MetadataField>();
		}
		_fields.add(field);
	}

	public void removeField(MetadataField field) {

		if (_fields != null) {
			_fields.remove(field);
		}
	}

	public boolean readOnly() {

		return _readOnly;
	}

	public String entity() {

		return _entity;
	}

	public Collection<? extends EmbeddedFragment> embedded() {

		return _embedded;
	}

	public boolean userLabel() {

		return _useLabel;
	}
}
