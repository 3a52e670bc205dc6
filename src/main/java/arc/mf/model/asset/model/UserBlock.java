/*
 * Reads a user layout block from XML: its required roles, a domain, an email-is-login flag and
 * role groups. Each group either lists its roles or matches them by namespace or prefix. RoleGroup
 * turns those settings into an enumeration data type, a membership test and occurrence limits.
 * Both XML readers share the static role helper. The label-only constructor leaves the roles,
 * groups and domain null and the flag false.
 */
package arc.mf.model.asset.model;

import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.dtype.DataType;
import arc.mf.dtype.EnumerationType;
import arc.mf.model.authentication.DomainRef;
import arc.mf.model.authentication.RoleEnumerationDataSource;
import arc.mf.model.authorization.Role;

import java.util.Collection;

public class UserBlock extends LayoutBlock {

	public static final String SERVICE_ENGINE_TYPE = "system/user";

	public static class RoleGroup {
		private String _label;
		private String _description;
		private String _namespace;
		private String _prefix;
		private int _minOccurs;
		private int _maxOccurs;
		private Collection<Role> _optionalRoles;

		public RoleGroup(XmlElement be) throws Throwable {
			_label = be.value("label");
			_description = be.value("description");
			_namespace = be.value("namespace");
			_prefix = be.value("prefix");
			_minOccurs = be.intValue("min-occurs", 0);
			// A missing max-occurs means no limit from the XML; maxOccurs() may still lower it to
			// the number of listed roles.
			_maxOccurs = be.intValue("max-occurs", Integer.MAX_VALUE);
			_optionalRoles = be.elements("role", new Transformer<XmlElement, Role>() {
				@Override
				protected Role doTransform(XmlElement x) throws Throwable {
					return role(x);
				}
			});
		}

		public String label() {
			return _label;
		}

		public String description() {
			return _description;
		}

		public int size() {
			// Without an explicit role list the group is open-ended, so this reports
			// Integer.MAX_VALUE instead of a count.
			return _optionalRoles != null ? _optionalRoles.size() : Integer.MAX_VALUE;
		}

		/**
		 * A listed set of roles gives a fixed enumeration; otherwise the values come from a data
		 * source narrowed by the group's namespace and prefix.
		 */
		public DataType enumeration() {
			if (_optionalRoles != null) {
				return new EnumerationType<Role>(_optionalRoles);
			}
			return new EnumerationType<Role>(new RoleEnumerationDataSource(_namespace, _prefix, false));
		}

		/**
		 * Compares role names: first against the listed roles, then by prefix, then by
		 * "namespace:". The last two checks also run when a list exists. For example, namespace
		 * "lab" matches "lab:admin" but not "laboratory".
		 */
		public boolean contains(Role r) {
			if (_optionalRoles != null) {
				for (Role s : _optionalRoles) {
					if (s.name().equals(r.name())) {
						return true;
					}
				}
			}
			if (_prefix != null && r.name().startsWith(_prefix)) {
				return true;
			}
			if (_namespace != null && r.name().startsWith(_namespace + ":")) {
				return true;
			}
			return false;
		}

		public int minOccurs() {
			return _minOccurs;
		}

		public int maxOccurs() {
			// Takes the smaller of max-occurs and size(). With max-occurs 5 and 3 listed roles the
			// result is 3. With no list, size() is MAX_VALUE, so max-occurs stands.
			return _maxOccurs < size() ? _maxOccurs : size();
		}
	}

	private Collection<Role> _requiredRoles;
	private DomainRef _domain;
	private Collection<RoleGroup> _groups;
	private boolean _emailIsLogin;

	public UserBlock(String label, String instructions, String tabId, String rowId, Integer width, Integer order) {

		super(label, instructions, tabId, rowId, width, order);
	}

	public UserBlock(XmlElement be) throws Throwable {
		super(be);
		_requiredRoles = be.elements("required-role", new Transformer<XmlElement, Role>() {
			@Override
			protected Role doTransform(XmlElement x) throws Throwable {
				return role(x);
			}
		});
		_groups = be.elements("role-group", new Transformer<XmlElement, RoleGroup>() {
			@Override
			protected RoleGroup doTransform(XmlElement xe) throws Throwable {
				return new RoleGroup(xe);
			}
		});
		_domain = new DomainRef(be.value("domain"));
		_emailIsLogin = be.booleanValue("email-is-login", false);
	}

	private static Role role(XmlElement x) {
		// The scope is looked up from its display name, not its enum name.
		return new Role(x.value("name"), x.value("description"), Role.Scope.scopeForDisplayName(x.value("scope")));
	}

	@Override
	public Type type() {

		return Type.USER;
	}

	public Collection<Role> requiredRoles() {
		return _requiredRoles;
	}

	public DomainRef domain() {
		return _domain;
	}

	public boolean emailIsLogin() {
		return _emailIsLogin;
	}

	/**
	 * Writes one add-role element per required role name, and nothing when no required roles were
	 * parsed.
	 */
	public void describeRequiredRoles(XmlWriter w) {
		if (_requiredRoles == null) {
			return;
		}
		for (Role r : _requiredRoles) {
			w.add("add-role", r.name());
		}
	}

	public Collection<RoleGroup> groups() {
		return _groups;
	}

	@Override
	public String serviceEngineType() {

		return SERVICE_ENGINE_TYPE;
	}
}
