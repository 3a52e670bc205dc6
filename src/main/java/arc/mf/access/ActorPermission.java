/*
 * Pairs an access-control category with a permission, as a value fit for hash sets and map keys.
 */
package arc.mf.access;

import arc.mf.model.asset.access.AccessControlListCategory;

/**
 * A permission an actor holds in one category.
 */
public class ActorPermission {

    private AccessControlListCategory _category;
    private Permission _permission;

    public ActorPermission(AccessControlListCategory category, Permission permission) {
        _category = category;
        _permission = permission;
    }

    public AccessControlListCategory category() {
        return _category;
    }

    public Permission permission() {
        return _permission;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ActorPermission)) {
            return false;
        }
        ActorPermission ap = (ActorPermission) o;
        // Categories match only when they are the same instance; permissions match by equals, two
        // nulls counting as equal.
        return _category == ap._category && (_permission == null ? ap._permission == null : _permission.equals(ap._permission));
    }

    @Override
    public int hashCode() {
        // Nulls hash to 0; combining with 31 keeps equal pairs on equal hashes.
        return (_category == null ? 0 : _category.hashCode()) * 31 + (_permission == null ? 0 : _permission.hashCode());
    }

    @Override
    public String toString() {
        // Prints as category:permission, a null part showing as null.
        return _category + ":" + _permission;
    }
}
