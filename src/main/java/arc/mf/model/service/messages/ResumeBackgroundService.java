/*
 * Message that asks the server, through the service.background.resume service, to resume one
 * background service given by its id. It sends only that id and produces no result object.
 */
package arc.mf.model.service.messages;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.service.BackgroundService;
import arc.mf.object.ObjectMessage;

public class ResumeBackgroundService extends ObjectMessage<Void> {

	private long _id;

	public ResumeBackgroundService(BackgroundService bs) {
		this(bs.id());
	}

	public ResumeBackgroundService(long id) {
		_id = id;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		w.add("id", _id);
	}

	@Override
	protected String messageServiceName() {
		return "service.background.resume";
	}

	@Override
	protected Void instantiate(XmlElement xe) throws Throwable {
		// Any reply element is ignored, as the result type is Void.
		return null;
	}

	@Override
	protected String objectTypeName() {
		return "Background Service";
	}

	@Override
	protected String idToString() {
		return String.valueOf(_id);
	}

}
