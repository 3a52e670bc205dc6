/*
 * Builds the message that sets one application's settings on a namespace, sending the namespace
 * path, the app name and the settings element as arguments. The path identifies the message, and
 * any reply yields true.
 */
package arc.mf.model.asset.namespace.messages;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.object.ObjectMessage;

/**
 * Calls asset.namespace.application.settings.set.
 */
public class ApplicationSettingsSet extends ObjectMessage<Boolean> {

	private Namespace _ns;
	private String _app;
	private XmlElement _settings;

	public ApplicationSettingsSet(Namespace ns, String app, XmlElement settings) {
		_ns = ns;
		_app = app;
		_settings = settings;
	}

	@Override
	protected String idToString() {
		return _ns.path();
	}

	@Override
	protected Boolean instantiate(XmlElement xe) throws Throwable {
		// The reply content is ignored; reaching instantiate means the call returned.
		return true;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		w.add("namespace", _ns.path());
		w.add("app", _app);
		w.add("settings", _settings);
	}

	@Override
	protected String messageServiceName() {
		return "asset.namespace.application.settings.set";
	}

	@Override
	protected String objectTypeName() {
		return "Collection";
	}

}
