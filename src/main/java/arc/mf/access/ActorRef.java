/*
 * Holds an actor's numeric id, type text and name exactly as given to the constructor; nothing is
 * checked or changed.
 */
package arc.mf.access;

/**
 * An actor named in a visible-to list.
 */
public class ActorRef {

    private long _id;
    private String _type;
    private String _name;

    public ActorRef(long id, String type, String name) {
        _id = id;
        _type = type;
        _name = name;
    }

    public long id() {
        return _id;
    }

    public String type() {
        return _type;
    }

    public String name() {
        return _name;
    }
}
