/*
 * Asks the server whether a document type of the given name exists. The name goes out as the type
 * argument, and the reply's exists value becomes the Boolean result.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.object.ObjectMessage;

/**
 * Calls asset.doc.type.exists.
 */
public class CheckDocumentExistance extends ObjectMessage<Boolean> {

	private String _name;

	public CheckDocumentExistance(String name) {
		_name = name;
	}

	@Override
	protected String messageServiceName() {
		return "asset.doc.type.exists";
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		w.add("type", _name);
	}

	@Override
	protected Boolean instantiate(XmlElement xe) throws Throwable {
		// A reply without exists reads as false, so an absent value counts as not existing.
		return xe.booleanValue("exists", false);
	}

	@Override
	protected String objectTypeName() {
		return "Metadata Document";
	}

	@Override
	protected String idToString() {
		// The name given to the constructor identifies this message.
		return _name;
	}
}
