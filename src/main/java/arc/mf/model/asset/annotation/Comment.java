/*
 * A free-text note annotation, either built locally with an optional colour or restored from an
 * entry's "note" element. The note is written back under "note" only when it is present.
 */
package arc.mf.model.asset.annotation;

import arc.gui.gwt.colour.Colour;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;

public class Comment extends Annotation {

	private String _note;

	public Comment(String note) {
		this(note, null);
	}

	public Comment(String note, Colour colour) {

		super(Type.COMMENT);
		_note = note;
		setColour(colour);
	}

	protected Comment(int aid, XmlElement ae) throws Throwable {

		super(Type.COMMENT, aid, ae);

		_note = ae.value("note");
	}

	public String comment() {
		return _note;
	}

	protected void doSave(XmlWriter w) {

		if(_note != null) {
			w.add("note", _note);
		}
	}

	/**
	 * Notes longer than 97 characters are cut to the first 97 plus " ..", so a 120-character note
	 * gives a 100-character summary; shorter notes and null come back unchanged.
	 */
	public String summary() {
		if (_note != null && _note.length() > 97)
			return _note.substring(0, 97) + " ..";
		return _note;
	}

	public boolean containsText(String text) {
		if(_note == null) {
			return false;
		}
		// Case-insensitive substring test; a null note never matches.
		return _note.toLowerCase().contains(text.toLowerCase());
	}
}
