/*
 * Represents a named, typed access-control actor together with a mutable list of category and
 * permission pairs. An actor is built directly, or from an XML element that supplies only id, type
 * and name, and its permissions are then added, queried and removed through the list methods.
 * Permission lookups match categories by reference. Two actors are equal when their types are
 * equal and their names match ignoring case.
 */
package arc.mf.access;

import arc.mf.client.xml.XmlElement;
import arc.mf.model.asset.access.AccessControlListCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Actor {

    private long _id;
    private String _name;
    private ActorType _type;
    /**
     * Every constructor starts this list empty, and permissions() returns this same list, so
     * changes made through it alter the actor.
     */
    private List<ActorPermission> _permissions;

    public Actor() {
        _permissions = new ArrayList<ActorPermission>();
    }

    public Actor(ActorType type, String name) {
        this();
        setType(type);
        setName(name);
    }

    public Actor(XmlElement xe) throws Throwable {
        this();
        // An absent id attribute leaves the id at -1; permission elements are not read, so the
        // list stays empty.
        _id = xe.longValue("@id", -1);
        _type = ActorType.getByTypeName(xe.value("@type"));
        _name = xe.value("@name");
        // Currently don't process the permissions
    }

    public long id() {
        return _id;
    }

    public Actor setId(long id) {
        _id = id;
        return this;
    }

    public String name() {
        return _name;
    }

    public Actor setName(String name) {
        _name = name;
        return this;
    }

    public String typeName() {
        if (_type == null) {
            return null;
        }
        return _type.name();
    }

    public ActorType type() {
        return _type;
    }

    public Actor setType(ActorType type) {
        _type = type;
        return this;
    }

    public boolean hasPermissions() {
        return !(_permissions.isEmpty());
    }

    public List<ActorPermission> permissions() {
        return _permissions;
    }
    
    
    public int numberOfPermissions(){
        return _permissions.size();
    }

    public void add(ActorPermission p) {
        _permissions.add(p);
    }

    public boolean remove(ActorPermission p) {
        return _permissions.remove(p);
    }
    
    /**
     * Builds a new list on each call and keeps the stored order; a category with no pairs gives an
     * empty list, and a permission held twice in that category appears twice.
     */
    public List<Permission> permissionsByCategory(AccessControlListCategory  category){
        
        List<Permission> list = new ArrayList<Permission>();
        
        for(ActorPermission p: permissions()){            
            if(p.category()==category){
                list.add(p.permission());
            }
        }
        return list;
    }
    
    /**
     * 
     * @param p
     * @return TRUE if the permission is in the list
     */
    public boolean hasPermission(ActorPermission p) {
        return hasPermission(p.category(), p.permission());
    }
    
    /**
     * 
     * @param category
     * @param permission
     * @return TRUE if the permission is in the list
     */
    public boolean hasPermission(AccessControlListCategory category, Permission permission) {
        // Category and permission are both compared by reference, so only the same instances
        // match; the scan stops at the first hit.
        for (ActorPermission p : _permissions) {
            if (p.category() == category) {
                if (p.permission() == permission) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeAllPermissionsInCategory(AccessControlListCategory category) {
        // Removing through the iterator lets entries be dropped during the scan without a
        // ConcurrentModificationException.
        Iterator<ActorPermission> it = _permissions.iterator();
        while (it.hasNext()) {
            ActorPermission p = it.next();
            if (p.category() == category) {
                it.remove();
            }
        }
    }

    public void removePermissionInCategory(AccessControlListCategory category, Permission permission) {
        Iterator<ActorPermission> it = _permissions.iterator();
        while (it.hasNext()) {
            ActorPermission p = it.next();
            if (p.category() == category) {
                // Unlike hasPermission, this matches the permission with equals, and it removes
                // every matching pair, not just the first.
                if (p.permission().equals(permission)) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public String toString() {
        return "Actor [type()=" + type() + ", name()=" + name() + ", permissions()=" + permissions() + "]";
    }
    
    @Override
    public boolean equals(Object object) {
        
        if (this==object) return true;

        if (!(object instanceof Actor)) {
            return false;    
        }
       
        Actor other = (Actor)object;
        
        // Actors of the same type named "Admin" and "admin" are equal; id and permissions play no
        // part.
        if (other.type().equals(type())){
            if(other.name().equalsIgnoreCase(name())){
                return true;
            }
        }
        
        return false;
    }
}
