/*
 * Holds the layout settings that every kind of block shares: label, instructions, tab and row
 * placement, width, sort order, collapsed state, and the multiplicity flags that subclasses set. A
 * block is filled either from a block XML element or from explicit values, and each subclass
 * reports its kind through type(). Sorting blocks uses the order value alone.
 */
package arc.mf.model.asset.model;

import arc.mf.client.xml.XmlElement;

public abstract class LayoutBlock implements Comparable<LayoutBlock> {

	public static enum Type {
		METADATA, CONTENT, ENTITY, CHILDREN, INSTRUCTIONS, QUERY, RELATED, EMBEDDED, COLLECTION, USER, REVISION, SINGLETON
	}

	private String _label;
	private String _instructions;
	private String _tabId;
	private String _rowId;
	private Integer _width;
	private int _order;
	private boolean _startCollapsed;
	private boolean _newBlock;

	/**
	 * Until a subclass calls the protected setters, a block is single-valued and deletable, with
	 * zero minimum occurrences.
	 */
	private boolean _multivalued = false;
	private boolean _allowDelete = true;
	private int _minOccurs;

	/**
	 * A missing width stays null, so width() later reports 100. A missing order becomes
	 * Integer.MIN_VALUE, which sorts the block ahead of any block with an explicit order.
	 * Collapsed defaults to false.
	 */
	public LayoutBlock(XmlElement be) throws Throwable {
		this(be.value("label"), be.value("instructions"), be.value("tab"),
				be.value("row"),
				be.value("width") == null ? null : be.intValue("width"),
				be.value("order") == null ? Integer.MIN_VALUE : be
						.intValue("order"), be.booleanValue("collapsed", false));
	}

	public LayoutBlock(String label, String instructions, String tabId,
			String rowId, Integer width, Integer order) {
		this(label, instructions, tabId, rowId, width, order, false);
	}

	public LayoutBlock(String label, String instructions, String tabId,
			String rowId, Integer width, Integer order, boolean startCollapsed) {
		_label = label;
		_instructions = instructions;
		_tabId = tabId;
		_rowId = rowId;
		_width = width;
		_order = order;
		_startCollapsed = startCollapsed;
	}

	public abstract Type type();

	public boolean hasLabel() {
		return _label != null;
	}

	public String label() {
		return _label;
	}

	public void setLabel(String label) {
		_label = label;
	}

	public boolean hasRowId() {
		return _rowId != null;
	}

	public String rowId() {
		return _rowId;
	}

	public void setRowId(String row) {
		_rowId = row;
	}

	public String tabId() {
		return _tabId;
	}

	public void setTabId(String t) {
		_tabId = t;
	}

	public boolean hasWidth() {
		// Only widths from 1 to 99 count as set. A stored 0 or 100 gives false here, while width()
		// still returns that stored value.
		return _width != null && _width > 0 && _width < 100;
	}

	public Integer width() {
		if (_width == null) {
			// An unset width is reported as full width, 100.
			return 100;
		}
		return _width;
	}

	public void setWidth(int width) {
		_width = width;
	}

	public boolean hasInstructions() {
		return _instructions != null;
	}

	public String instructions() {
		return _instructions;
	}

	public void setInstructions(String instructions) {
		_instructions = instructions;
	}

	@Override
	public int compareTo(LayoutBlock l) {
		// Integer.compare is used rather than subtraction, which would overflow when one order is
		// Integer.MIN_VALUE.
		return Integer.compare(_order, l._order);
	}

	public boolean startCollapsed() {
		return _startCollapsed;
	}

	public String serviceEngineType() {
		return null;
	}

	public boolean multivalued() {
		return _multivalued;
	}

	protected void setMultivalued(boolean m) {
		_multivalued = m;
	}

	public boolean allowDelete() {
		return _allowDelete;
	}

	protected void setAllowDelete(boolean allowDelete) {
		_allowDelete = allowDelete;
	}

	public int minOccurs() {
		return _minOccurs;
	}

	protected void setMinOccurs(int minOccurs) {
		_minOccurs = minOccurs;
	}
	
	public boolean newBlock(){
		return _newBlock;
	}
	
	public void setNewBlock(boolean newBlock){
		_newBlock = newBlock;
	}
	
}
