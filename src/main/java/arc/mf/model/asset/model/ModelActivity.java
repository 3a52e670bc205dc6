/*
 * Names an activity with an optional description and list of roles, and decides whether a given
 * role may perform it. Roles come either from the constructor list or from role elements in XML,
 * and can also be added one at a time.
 */
package arc.mf.model.asset.model;

import arc.mf.client.util.ListUtil;
import arc.mf.client.util.StringUtil;
import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;

import java.util.ArrayList;
import java.util.List;

public class ModelActivity {

	private String _name;
	private String _description;

	private List<String> _roles;

	public ModelActivity(String name) {

		this(name, null, null);
	}

	public ModelActivity(String name, String description, List<String> roles) {

		_name = name;
		_description = description;
		if (!ListUtil.isEmpty(roles)) {
			setRoles(roles);
		}
	}

	public ModelActivity(XmlElement ae) {

		this(ae.value("name"), ae.value("description"), null);
		_roles = ae.elements("role", new Transformer<XmlElement, String>() {

			@Override
			protected String doTransform(XmlElement re) throws Throwable {

				return re.value();
			}
		});
	}

	public String name() {

		return _name;
	}

	public void setName(String name) {

		_name = name;
	}

	public String description() {

		return _description;
	}

	public void setDescription(String description) {

		_description = description;
	}

	public List<String> roles() {

		return _roles;
	}

	private void setRoles(List<String> roles) {

		_roles = roles;
	}

	public void addRole(String role) {

		if (_roles == null) {
			_roles = new ArrayList<String>();
		}
		// This duplicate check is case-sensitive, unlike the match in allowedFor.
		if (!_roles.contains(role)) {
			_roles.add(role);
		}
	}

	public boolean allowedFor(String role) {

		// An activity with no roles is open to every role, even an unset one.
		if (ListUtil.isEmpty(_roles)) {
			return true;
		}
		// Otherwise an unset role is refused. Matching ignores case, so roles ["Admin"] allow
		// "admin".
		if (!StringUtil.isSet(role)) {
			return false;
		}
		for (String r : _roles) {
			if (r.equalsIgnoreCase(role)) {
				return true;
			}
		}
		return false;
	}

	public long icon() {

		return -1;
	}
}
