/*
 * A layout block describing a revision entry, with a line count and a required flag, read from XML
 * or given just a label and instructions.
 */
package arc.mf.model.asset.model;

import arc.mf.client.xml.XmlElement;

public class RevisionBlock extends LayoutBlock {

	private static final int DEFAULT_LINES = 2;
	private int _lines;
	private boolean _required;

	protected RevisionBlock(String label, String instructions, String tabId, String rowId, Integer width, int order) {

		super(label, instructions, tabId, rowId, width, order);
	}

	public RevisionBlock(String label, String instructions) {

		this(label, instructions, null, null, null, Integer.MIN_VALUE);
	}

	public RevisionBlock(XmlElement be) throws Throwable {

		super(be);
		
		// Defaults to 2 lines when the element has none. The non-XML constructors leave lines at 0
		// and required false.
		_lines = be.intValue("lines", DEFAULT_LINES);
		
		_required = be.booleanValue("required", false);
	}

	@Override
	public Type type() {

		return Type.REVISION;
	}

	public int lines() {
		return _lines;
	}

	public boolean required() {

		return _required;
	}
}
