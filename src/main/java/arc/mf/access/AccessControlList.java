/*
 * Holds actors and their permissions, built either empty or from acl XML elements, and supports
 * adding, removing and looking up actors. The list stays null until an actor is first stored, so
 * each reader checks for null, and actors() can return null.
 */
package arc.mf.access;

import arc.mf.client.xml.XmlElement;
import arc.mf.model.asset.access.AccessControlListCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccessControlList {

    private List<Actor> _actors;

    public AccessControlList() throws Throwable {
        _actors = null;
    }

    /**
     * Reads each element named acl, ignoring case, taking the actor's name, id and type and one
     * permission per child of its access element. Elements with other names are skipped.
     */
    public AccessControlList(List<XmlElement> acls) throws Throwable {
        _actors = null;
        if (acls != null) {
            for (XmlElement x : acls) {
                // parse individual acl's
                if (x.name().equalsIgnoreCase("acl")) {
                    String name = x.stringValue("actor");
                    long id = x.longValue("actor/@id");
                    String type = x.stringValue("actor/@type");
                    // add actor
                    Actor a = new Actor(ActorType.getByTypeName(type), name).setId(id);

                    XmlElement access = x.element("access");

                    if (access.hasElements()) {
                        for (XmlElement e : access.elements()) {
                            // Each child's element name picks the category and its text value
                            // picks the permission.
                            AccessControlListCategory c = AccessControlListCategory.category(e.name());
                            Permission p = Permission.byName(e.value());
                            a.permissions().add(new ActorPermission(c, p));
                        }
                    }
                    // Actors with no permissions are dropped, and the list is created only for the
                    // first actor kept.
                    if (a.permissions().size() > 0) {
                        if (_actors == null) {
                            _actors = new ArrayList<Actor>();
                        }
                        _actors.add(a);
                    }
                }
            }
        }

    }

    public List<Actor> actors() {
        return _actors;
    }

    /**
     * Add an actor
     */
    public AccessControlList add(Actor a) {
        // remove existing copy (if one)
        remove(a);

        // add new actor
        if (_actors == null) {
            _actors = new ArrayList<Actor>();
        }
        // Because equal actors are removed first, adding one that is already present moves it to
        // the end instead of duplicating it.
        _actors.add(a);

        return this;
    }

    /**
     * Append a set of actors. No verification is performed for duplicates.
     */
    public AccessControlList add(List<Actor> actors) {
        if (_actors == null) {
            _actors = new ArrayList<Actor>();
        }

        _actors.addAll(actors);

        return this;
    }

    /**
     * Returns true if the acl contains this actor
     */
    public boolean hasActor(Actor a) {

        if (_actors == null) {
            return false;
        }

        for (Iterator<Actor> it = _actors.iterator(); it.hasNext();) {
            Actor actor = it.next();
            // Matching uses Actor.equals, not the type-and-name test of getActor.
            if (a.equals(actor)) {
                return true;
            }
        }
        return false;
    }

    public void remove(Actor a) {

        if (_actors == null) {
            return;
        }

        // The whole list is walked and the iterator removes entries, so every equal actor goes,
        // not just the first.
        for (Iterator<Actor> it = _actors.iterator(); it.hasNext();) {
            Actor actor = it.next();
            if (a.equals(actor)) {
                it.remove();
            }
        }
    }

    public Actor getActor(ActorType type, String name) {

        if (_actors == null) {
            return null;
        }

        for (Iterator<Actor> it = _actors.iterator(); it.hasNext();) {
            Actor actor = it.next();
            // Type is compared by identity and name ignoring case, and the first match wins.
            if (actor.type() == type && actor.name().equalsIgnoreCase(name)) {
                return actor;
            }
        }

        return null;
    }

}
