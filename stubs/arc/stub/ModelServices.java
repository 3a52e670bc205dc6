package arc.stub;

import arc.mf.client.xml.XmlElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the server's asset model services: asset.model.describe (a model, or
 * one of its entities for "m:t") and adesktop.model.layout.get (the stored layout that matches the
 * context), and the services its layouts name, over the stored assets of AssetServices:
 * layout.instructions, layout.drop.check and layout.drop. No service of the library creates a
 * model or a layout, so they are kept in memory, seeded from models.xml beside this file; the
 * stand-in-only call stub.model.store stores a model (replacing one of the same name) or a layout
 * given in its args.
 */
public class ModelServices {

	/** Models by name, as the describe reply gives them. */
	static final Map<String, XmlElement> MODELS = new ConcurrentHashMap<String, XmlElement>();
	/**
	 * Layouts as the layout reply gives them, with their key as attributes: model, entity or
	 * root="true", and for-create="true".
	 */
	static final List<XmlElement> LAYOUTS = new ArrayList<XmlElement>();

	static void register() {
		try {
			store(XmlElement.parse(new String(StubServer.read(ModelServices.class.getResourceAsStream("models.xml")), "UTF-8")));
		} catch (Throwable e) {
			throw new IllegalStateException("models.xml: " + e.getMessage());
		}
		StubServer.add("stub.model.store", c -> store(c.args));
		StubServer.add("asset.model.describe", c -> {
			String name = c.args.value("name");
			int idx = name.indexOf(':');
			XmlElement m = MODELS.get(idx == -1 ? name : name.substring(0, idx));
			XmlElement e = m == null || idx == -1 ? m : m.element("entity[@type='" + name.substring(idx + 1) + "']");
			if (e == null) {
				throw new Exception("No asset model " + (idx == -1 ? "" : "entity ") + name);
			}
			c.w.add(e);
		});
		StubServer.add("adesktop.model.layout.get", c -> {
			XmlElement l = layout(c.args);
			if (l != null) {
				c.w.add(l);
			}
		});
		StubServer.add("layout.instructions", c -> {
			String id = c.args.value("id");
			c.w.add("html", id == null ? "<p>A new asset</p>" : "<p>Asset " + AssetServices.asset(c.args).name + "</p>");
		});
		StubServer.add("layout.drop.check", c -> {
			String reason = null;
			synchronized (AssetServices.class) {
				AssetServices.Asset to = AssetServices.find(c.args.longValue("to"));
				long from = c.args.longValue("from");
				if (to == null || !to.collection) {
					reason = "The target is not a collection";
				} else if (to.id == from) {
					reason = "An asset cannot hold itself";
				} else if (to.members.contains(from)) {
					reason = "The target already holds the asset";
				}
			}
			c.w.add("can", new String[] { "reason", reason }, reason == null);
		});
		StubServer.add("layout.drop", c -> {
			synchronized (AssetServices.class) {
				AssetServices.Asset to = AssetServices.find(c.args.longValue("to"));
				for (Long from : AssetServices.ids(c.args, "from")) {
					if (!to.members.contains(from)) {
						to.members.add(from);
					}
				}
				AssetServices.membersChanged(to);
			}
		});
	}

	private static synchronized void store(XmlElement args) {
		for (XmlElement e : list(args.elements("model"))) {
			MODELS.put(e.value("@name"), e);
		}
		LAYOUTS.addAll(list(args.elements("layout")));
	}

	/**
	 * The first stored layout for the model and the entity (or the root), with the same for-create,
	 * that lists the activity and the device asked for (ignoring case), or none when none is asked
	 * for.
	 */
	private static synchronized XmlElement layout(XmlElement a) throws Throwable {
		boolean root = a.booleanValue("root", false);
		for (XmlElement l : LAYOUTS) {
			if (a.value("model").equals(l.value("@model")) && l.booleanValue("@root", false) == root
					&& (root || a.value("entity").equals(l.value("@entity")))
					&& l.booleanValue("@for-create", false) == a.booleanValue("for-create", false)
					&& lists(l.values("activity"), a.value("activity")) && lists(l.values("device"), a.value("device"))) {
				return l;
			}
		}
		return null;
	}

	private static boolean lists(List<String> values, String v) {
		if (v == null) {
			return values == null;
		}
		for (int i = 0; values != null && i < values.size(); i++) {
			if (values.get(i).equalsIgnoreCase(v)) {
				return true;
			}
		}
		return false;
	}

	static <T> List<T> list(List<T> l) {
		return l == null ? new ArrayList<T>() : l;
	}
}
