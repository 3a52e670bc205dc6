/*
 * Holds the outcome of a document access check for one namespace as three Fuzzy answers, for
 * access, create and modify, none of which can change after construction.
 */
package arc.mf.model.asset.document;

import arc.mf.client.util.Fuzzy;
import arc.mf.model.asset.namespace.NamespaceRef;

public class NamespaceDocumentAccess {

	private NamespaceRef _ns;

	private Fuzzy _access;
	private Fuzzy _create;
	private Fuzzy _modify;

	public NamespaceDocumentAccess(NamespaceRef ns, Fuzzy access, Fuzzy create,
			Fuzzy modify) {
		_ns = ns;
		_access = access;
		_create = create;
		_modify = modify;
	}

	public NamespaceRef namespace() {
		return _ns;
	}

	public Fuzzy canAcess() {
		return _access;
	}

	public Fuzzy canCreate() {
		return _create;
	}

	public Fuzzy canModify() {
		return _modify;
	}
}
