/*
 * Fetches a model layout from the server through the layout-get service and keeps the first layout
 * it receives. The request is built from the fields as they stand when resolve() runs, so the
 * setters must be called first. Once a layout is cached, later setter changes no longer affect
 * what resolve() returns.
 */
package arc.mf.model.asset.model;

import arc.mf.client.Output;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.Future;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;

import java.util.List;

public class LayoutRef {

	public static final ServiceRef SERVICE = new ServiceRef("adesktop.model.layout.get");

	private String _activity;
	private String _device;
	private String _where;

	private Layout _layout;
	private boolean _root;
	private String _model;
	private String _entity;
	private String _name;
	private boolean _forCreate;

	public LayoutRef(String model) {

		_model = model;
	}

	public void setWhere(String where) {

		_where = where;
	}

	public void setDevice(String device) {

		_device = device;
	}

	public void setActivity(String a) {

		_activity = a;
	}

	public void setRoot(Boolean r) {

		_root = r;

	}

	public void setEntity(String e) {

		_entity = e;
	}

	public void setName(String e) {

		_name = e;
	}

	public void setForCreate(boolean b) {

		_forCreate = b;
	}

	public Future<Layout> resolve() {

		// A cached layout is returned at once as a completed future, without another service call.
		if (_layout != null) {
			return new CompletedFuture<Layout>(_layout);
		}

		// Optional parameters are written only when set, and root and for-create only when true.
		XmlStringWriter w = new XmlStringWriter();
		if (_entity != null) {
			w.add("entity", _entity);
		}
		if (_name != null) {
			w.add("name", _name);
		}
		if (_activity != null) {
			w.add("activity", _activity);
		}
		if (_where != null) {
			w.add("where", _where);
		}

		if (_root) {
			w.add("root", true);
		}
		if (_forCreate) {
			w.add("for-create", true);
		}

		if (_device != null) {
			// The device is sent in lower case.
			w.add("device", _device.toLowerCase());
		}
		w.add("model", _model);
		return SERVICE.call(w.document(), new ServiceTransform<Layout>() {

			@Override
			public Layout transform(XmlElement se, List<Output> outputs) throws Throwable {

				// A missing reply, or a reply without a layout element, yields null and caches
				// nothing, so the next resolve() queries again.
				if (se == null) {
					return null;
				}
				if (se.element("layout") == null) {
					return null;
				}
				_layout = new Layout(se.element("layout"));
				return _layout;
			}
		});
	}

	public boolean isRoot() {

		return _root;
	}
}
