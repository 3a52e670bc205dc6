package arc.mf.model.asset.store;

/**
 * A data store policy, by name.
 */
public class DataStorePolicyRef {

    private String _name;

    public DataStorePolicyRef(String name) {
        _name = name;
    }

    public String name() {
        return _name;
    }
}
