package arc.mf.model.asset.store;

/**
 * A data store, by name.
 */
public class DataStoreRef {

    private String _name;

    public DataStoreRef(String name) {
        _name = name;
    }

    public String name() {
        return _name;
    }
}
