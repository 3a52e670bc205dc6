/*
 * Builds a layout action that calls a named service, read from XML. The scope defaults to LIST and
 * is matched case-insensitively. A separator entry stops parsing after the scope and separator
 * flag, which leaves the name, service and argument names null. The argument-name fields tell
 * callers which arguments to pass; the literal "null" turns one off.
 */
package arc.mf.model.asset.model.actions;

import arc.mf.client.util.ListUtil;
import arc.mf.client.util.StringUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.model.service.ServiceRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AddedService implements ActionInLayout {

	private String _name;
	public ServiceRef _service;
	private boolean _hasOutput;
	private Scope _scope = Scope.LIST;
	private String _label;
	private String _description;
	private String _entityIdArg;
	private String _rowIdArg;
	private String _whereArg;
	private ServiceRef _precondition;
	private boolean _separator;

	public AddedService(XmlElement xe) throws Throwable {

		// An absent or unrecognised scope keeps the LIST default.
		String scope = xe.value("scope");
		if ("list".equalsIgnoreCase(scope)) {
			_scope = Scope.LIST;
		}
		if ("entry".equalsIgnoreCase(scope)) {
			_scope = Scope.ENTRY;
		}
		if ("both".equalsIgnoreCase(scope)) {
			_scope = Scope.BOTH;
		}
		_separator = xe.booleanValue("separator", false);
		if (_separator) {
			return;
		}
		_name = xe.value("name");
		_hasOutput = xe.booleanValue("has-output", false);
		_label = xe.value("label");
		_description = xe.value("description");
		_service = new ServiceRef(_name, _label, _description, null);
		// An argument name of "null" means the argument is not passed.
		_rowIdArg = xe.value("row-id-arg");
		if (!(StringUtil.isEmptyOrNull(_rowIdArg))
				&& StringUtil.equals(_rowIdArg, "null")) {
			_rowIdArg = null;
		}
		// where-arg defaults to "where" and entity-id-arg to "id". row-id-arg has no default, so
		// it is null when absent.
		_whereArg = xe.stringValue("where-arg", "where");
		if (!(StringUtil.isEmptyOrNull(_whereArg))
				&& StringUtil.equals(_whereArg, "null")) {
			_whereArg = null;
		}
		_entityIdArg = xe.stringValue("entity-id-arg", "id");
		if (!(StringUtil.isEmptyOrNull(_entityIdArg))
				&& StringUtil.equals(_entityIdArg, "null")) {
			_entityIdArg = null;
		}
		// Only the precondition's service name is read; without one, condition() returns null.
		String p = xe.stringValue("precondition-service/service-name");
		if (p != null) {
			_precondition = new ServiceRef(p);
		}
	}

	public String name() {

		return _name;
	}

	public String label() {

		return _label;
	}

	public String instructions() {

		return _description;
	}

	public boolean hasOutput() {

		return _hasOutput;
	}

	public boolean forList() {

		return _scope == Scope.LIST || _scope == Scope.BOTH;
	}

	public boolean forEntry() {

		return _scope == Scope.ENTRY || _scope == Scope.BOTH;
	}

	/**
	 * Collects the entity-id and row-id argument names; the where argument is not included.
	 */
	public Collection<String> argNames() {
		List<String> as = new ArrayList<String>(2);
		as = ListUtil.addTo(as, _entityIdArg);
		as = ListUtil.addTo(as, _rowIdArg);
		return as;
	}

	public String entityIdArg() {
		return _entityIdArg;
	}

	public String rowIdArg() {
		return _rowIdArg;
	}
	
	public String whereArg() {
		return _whereArg;
	}

	public Scope scope() {
		return _scope;
	}

	public ServiceRef service() {
		return _service;
	}
	
	/**
	 * True for LIST and BOTH, the same cases as forList().
	 */
	public boolean hasWhereScope(){
		return _scope!=Scope.ENTRY;
	}

	@Override
	public ServiceRef condition() {
		return _precondition;
	}

	@Override
	public boolean separator() {

		return _separator;
	}
}
