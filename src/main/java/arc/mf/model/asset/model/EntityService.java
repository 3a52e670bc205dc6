package arc.mf.model.asset.model;

import arc.mf.client.xml.XmlElement;

/**
 * An operation declared on a model entity: on one asset (entity scope), or on a collection.
 */
public class EntityService {

	private String _name;
	private boolean _entity;

	public EntityService(XmlElement se) throws Throwable {

		_name = se.value("name");
		_entity = !"collection".equalsIgnoreCase(se.value("scope"));
	}

	public String name() {

		return _name;
	}

	public boolean isEntityService() {

		return _entity;
	}
}
