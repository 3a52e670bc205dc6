/*
 * Holds an alternate id string and its type, both fixed at construction.
 */
package arc.mf.dtype;

public class AlternateIdValue {

    private String _formatedId;
    private String _type;


    public AlternateIdValue(String type, String aid) {
        _formatedId = aid;
        _type = type;
    }

    public String id() {
        return _formatedId;
    }

    public String type() {
        return _type;
    }

}
