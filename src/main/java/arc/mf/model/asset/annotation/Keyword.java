/*
 * Keyword annotation holding a dictionary name and a keyword, restored from the "keyword" element
 * and its "dictionary" attribute and saved in the same form. It shares Comment's summary cut and
 * case-insensitive search, applied to the keyword.
 */
package arc.mf.model.asset.annotation;

import arc.gui.gwt.colour.Colour;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;

public class Keyword extends Annotation {

	private String _dictionary;
	private String _keyword;

	public Keyword(String dictionary, String keyword) {
		this(dictionary, keyword, null);
	}

	public Keyword(String dictionary, String keyword, Colour colour) {

		super(Type.KEYWORD);
		_dictionary = dictionary;
		_keyword = keyword;
		setColour(colour);
	}

	protected Keyword(int aid, XmlElement ae) throws Throwable {

		super(Type.KEYWORD, aid, ae);
		_dictionary = ae.value("keyword/@dictionary");
		_keyword = ae.value("keyword");
	}

	public String dictionary() {
		return _dictionary;
	}

	public String keyword() {
		return _keyword;
	}

	/**
	 * Overrides Annotation.saveType so that no type element is written, leaving the entry as the
	 * colour followed by the keyword element.
	 */
	protected void saveType(XmlWriter w) {
		// Keyword entries are saved without a type element.
	}

	@Override
	protected void doSave(XmlWriter w) {

		if(_keyword != null) {
			// The dictionary is passed as the attribute value even when it is null.
			w.add("keyword", new String[]{"dictionary", _dictionary}, _keyword);
		}
	}

	public String summary() {
		// Same rule as Comment: keywords over 97 characters become the first 97 plus " ..".
		if (_keyword != null && _keyword.length() > 97)
			return _keyword.substring(0, 97) + " ..";
		return _keyword;
	}

	public boolean containsText(String text) {
		if(_keyword == null) {
			return false;
		}
		return _keyword.toLowerCase().contains(text.toLowerCase());
	}
}
