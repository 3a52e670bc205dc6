/*
 * Names a server service and builds calls to it. The call methods return a ServiceCall future that
 * sends only when started, while execute sends at once through the session. Label, description and
 * access are optional details. Equality and hashing use the name alone.
 */
package arc.mf.model.service;

import arc.mf.client.ServiceRequest;
import arc.mf.session.ServiceResponseHandler;
import arc.mf.session.Session;

/**
 * A named server service. Equal by name.
 */
public class ServiceRef {

	private String _name;
	private String _label;
	private String _description;
	private Boolean _access;

	public ServiceRef(String name) {
		// Only the name is known, so label, description and access stay null.
		this(name, null, null, null);
	}

	/**
	 * access is null when it is not known.
	 */
	public ServiceRef(String name, String label, String description, Boolean access) {
		_name = name;
		_label = label;
		_description = description;
		_access = access;
	}

	public String name() {
		return _name;
	}

	public String label() {
		return _label;
	}

	public String description() {
		return _description;
	}

	public Boolean access() {
		return _access;
	}

	/**
	 * The call runs when the returned future starts.
	 */
	public ServiceCall<Void> call(String args) {
		// With no transform, the future completes with null once the reply arrives.
		return new ServiceCall<Void>(_name, args, null);
	}

	public <T> ServiceCall<T> call(String args, ServiceTransform<T> t) {
		return new ServiceCall<T>(_name, args, t);
	}

	public <T> ServiceCall<T> call(ServiceTransform<T> t) {
		// For calls that take no arguments.
		return call(null, t);
	}

	/**
	 * Sends at once.
	 */
	public ServiceRequest execute(String args, ServiceResponseHandler rh) {
		return Session.execute(_name, args, rh);
	}

	@Override
	public boolean equals(Object o) {
		// Name-only equality: refs with different labels, descriptions or access still match.
		return o instanceof ServiceRef && _name.equals(((ServiceRef) o)._name);
	}

	@Override
	public int hashCode() {
		return _name.hashCode();
	}
}
