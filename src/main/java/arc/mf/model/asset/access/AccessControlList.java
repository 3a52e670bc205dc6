/*
 * Builds an in-memory list of actors, each carrying category and permission pairs, from server
 * "acl" elements, and lets callers add, remove and look up actors afterwards. The list field stays
 * null until the first actor is stored, so actors() can return null and every other method checks
 * for that before iterating. Each parsed permission pairs the category that
 * AccessControlListCategory.category finds for the element name with the permission that
 * Asset.permissionByName finds for its value.
 */
package arc.mf.model.asset.access;

import arc.mf.access.Actor;
import arc.mf.access.ActorPermission;
import arc.mf.access.ActorType;
import arc.mf.access.Permission;
import arc.mf.client.xml.XmlElement;
import arc.mf.model.asset.Asset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccessControlList {

	/**
	 * Null until an actor is first stored; it also stays null for a null or empty input list.
	 */
	private List<Actor> _actors;

	public AccessControlList() throws Throwable {
		_actors = null;
	}

	public AccessControlList(List<XmlElement> acls) throws Throwable {
		this(acls, false);
	}

	public AccessControlList(List<XmlElement> acls,
			boolean allowEmptyPermissions) throws Throwable {

		_actors = null;
		if (acls != null) {
			// Only elements named "acl", in any case, are read; all other elements are skipped.
			for (XmlElement x : acls) {
				// Iterate per actor
				if (x.name().equalsIgnoreCase("acl")) {

					String name = x.stringValue("actor");
					long id = x.longValue("actor/@id");
					String type = x.stringValue("actor/@type");

					Actor actor = new Actor(ActorType.getByTypeName(type), name)
							.setId(id);

					// collect the permissions granted to this actor
					XmlElement access = x.element("access");
					if (access != null && access.hasElements()) {
						for (XmlElement e : access.elements()) {

							AccessControlListCategory c = AccessControlListCategory
									.category(e.name());

							Permission permission = Asset.permissionByName(e
									.value());
							// An element name that matches no category gives a null category, and
							// the pair is still added.
							actor.add(new ActorPermission(c, permission));

						} // iterate over all permissions
					}

					// ** IMPORTANT **
					// if 'this' actor has at least one permission add it
					if ((allowEmptyPermissions == true)
							|| (actor.hasPermissions() == true)) {

						// The list is created only here, so an input in which no actor qualifies
						// leaves it null.
						if (_actors == null) {
							_actors = new ArrayList<Actor>();
						}
						_actors.add(actor);
					}
				}
			}
		}
	}

	public List<Actor> actors() {
		return _actors;
	}

	/**
	 * Removing first means that adding an actor already present (by equals) replaces it rather
	 * than duplicating it, and the replacement moves to the end of the list.
	 */
	public AccessControlList add(Actor target) {

		// Remove the content if its there already
		this.remove(target);

		if (_actors == null) {
			_actors = new ArrayList<Actor>();
		}
		_actors.add(target);

		return this;
	}

	/**
	 * Appends everything without the duplicate check that add(Actor) does, so the same actor can
	 * appear twice.
	 */
	public AccessControlList add(List<Actor> actors) {

		if (_actors == null) {
			_actors = new ArrayList<Actor>();
		}

		_actors.addAll(actors);
		return this;
	}

	public boolean hasActor(Actor target) {

		if (_actors == null) {
			return false;
		}

		for (Actor actor : _actors) {
			if (target.equals(actor)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes every entry equal to target, not just the first, and goes through the iterator so
	 * that removing inside the loop is allowed.
	 */
	public void remove(Actor target) {

		if (_actors == null) {
			return;
		}

		Iterator<Actor> it = _actors.iterator();
		while (it.hasNext()) {
			if (target.equals(it.next())) {
				it.remove();
			}
		}
	}

	/**
	 * The type is compared by identity and the name ignoring case; the first match wins, and null
	 * comes back when nothing matches.
	 */
	public Actor getActor(ActorType type, String name) {

		if (_actors == null) {
			return null;
		}

		for (Actor actor : _actors) {
			if (actor.type() == type && actor.name().equalsIgnoreCase(name)) {
				return actor;
			}
		}
		return null;
	}
}
