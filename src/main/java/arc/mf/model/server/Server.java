/*
 * Holds a server description parsed from XML: its route, numeric identity, name, organisation and
 * an optional contact block whose fields are read as plain strings.
 */
package arc.mf.model.server;

import arc.mf.client.ServerRoute;
import arc.mf.client.xml.XmlElement;

public class Server {

	public static class Contact {

		private String _name;
		private String _title;
		private String _email;
		private String _phone;

		protected Contact(XmlElement xe) {
			_name = xe.value("name");
			_title = xe.value("title");
			_email = xe.value("email");
			_phone = xe.value("phone");
		}

		public String name() {
			return _name;
		}

		public String title() {
			return _title;
		}

		public String email() {
			return _email;
		}

		public String phone() {
			return _phone;
		}
	}

	private ServerRoute _route;
	private long _uuid;
	private String _name;
	private String _organisation;
	private Contact _contact;

	public Server(XmlElement xe) throws Throwable {

		// The route comes from the proute attribute of this element itself, not from a child
		// element.
		_route = new ServerRoute(xe.value("@proute"));
		_uuid = xe.longValue("uuid");
		_name = xe.value("name");
		// The organisation is read from the "organization" element.
		_organisation = xe.value("organization");
		// Contact stays null when the element has no contact child.
		XmlElement ce = xe.element("contact");
		if (ce != null) {
			_contact = new Contact(ce);
		}
	}

	public ServerRoute route() {

		return _route;
	}

	public long uuid() {

		return _uuid;
	}

	public String name() {

		return _name;
	}

	public String organisation() {

		return _organisation;
	}

	public Contact contact() {

		return _contact;
	}

}
