package arc.mf.model.service;

import arc.mf.client.xml.XmlElement;

/**
 * A service the server runs in the background.
 */
public class BackgroundService {

	private long _id;

	public BackgroundService(XmlElement xe) throws Throwable {
		_id = xe.longValue("@id");
	}

	public long id() {
		return _id;
	}
}
