/*
 * Identifies a user by domain and user name, with a numeric id and a display name, read from an
 * XML element or rebuilt from transferable state. Equality, hashing and toString all use the actor
 * name domain:user, so the id and display name play no part in matching. The transferable state
 * keeps domain, user and id in slots 0 to 2 but not the display name, so a restored UserRef has a
 * null name.
 */
package arc.mf.model.authentication;

import arc.mf.client.transferable.TransferableObject;
import arc.mf.client.transferable.TransferableObjectFactory;
import arc.mf.client.transferable.TransferableObjectRegistry;
import arc.mf.client.transferable.TransferableState;
import arc.mf.client.xml.XmlElement;

/**
 * A user, from an element with @id, @domain, @user and the display name as text.
 */
public class UserRef implements TransferableObject {

    public static final String TRANSFERABLE_TYPE = "arc:user";

    private long _id;
    private String _domain;
    private String _user;
    private String _name;

    public UserRef(XmlElement user) throws Throwable {
        // A missing @id gives -1; the element's own text is the display name.
        this(user.longValue("@id", -1), user.value("@domain"), user.value("@user"), user.value());
    }

    private UserRef(long id, String domain, String user, String name) {
        _id = id;
        _domain = domain;
        _user = user;
        _name = name;
    }

    /**
     * Null for null.
     */
    public static UserRef create(XmlElement user) throws Throwable {
        return user == null ? null : new UserRef(user);
    }

    public static void declareTransferable() {
        TransferableObjectRegistry.declare(TRANSFERABLE_TYPE, new TransferableObjectFactory() {
            public TransferableObject create(TransferableState s) {
                // The slot order here must match transferableState: domain 0, user 1, id 2.
                return new UserRef(s.longValue(2), s.stringValue(0), s.stringValue(1), null);
            }
        });
    }

    public long id() {
        return _id;
    }

    public String domain() {
        return _domain;
    }

    public String user() {
        return _user;
    }

    public String name() {
        return _name;
    }

    public String actorName() {
        // For example, domain ldap and user admin give ldap:admin; a null part shows as null in
        // the string.
        return _domain + ":" + _user;
    }

    public String transferableObjectType() {
        return TRANSFERABLE_TYPE;
    }

    public TransferableState transferableState() {
        TransferableState s = new TransferableState(TRANSFERABLE_TYPE);
        s.set(0, _domain);
        s.set(1, _user);
        s.set(2, _id);
        return s;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UserRef)) {
            return false;
        }
        return actorName().equals(((UserRef) o).actorName());
    }

    @Override
    public int hashCode() {
        return actorName().hashCode();
    }

    @Override
    public String toString() {
        return actorName();
    }
}
