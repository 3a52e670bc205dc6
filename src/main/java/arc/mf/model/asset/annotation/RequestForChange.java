/*
 * Change-request annotation (server type "rfc") holding a note, restored from and saved to a
 * "note" element, with the same 97-character summary cut and case-insensitive search as Comment.
 * Unlike Comment, the local constructor takes no colour, so one has to be set through setColour.
 */
package arc.mf.model.asset.annotation;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;

public class RequestForChange extends Annotation {

	private String _note;

	public RequestForChange(String note) {

		super(Type.REQUEST_FOR_CHANGE);
		_note = note;
	}

	protected RequestForChange(int aid, XmlElement ae) throws Throwable {

		super(Type.REQUEST_FOR_CHANGE, aid, ae);
		_note = ae.value("note");
	}

	protected void doSave(XmlWriter w) {

		if(_note != null) {
			w.add("note", _note);
		}
	}

	public String summary() {
		if (_note != null && _note.length() > 97)
			return _note.substring(0, 97) + " ..";
		return _note;
	}

	public boolean containsText(String text) {
		if(_note == null) {
			return false;
		}
		return _note.toLowerCase().contains(text.toLowerCase());
	}
}
