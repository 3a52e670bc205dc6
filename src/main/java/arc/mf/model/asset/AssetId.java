package arc.mf.model.asset;

/**
 * An asset id as the server gives it: "N", or "S.N" qualified by the server that holds the asset.
 */
public final class AssetId {

    private String _raw;
    private long _server;
    private long _id;

    private AssetId(String raw, long server, long id) {
        _raw = raw;
        _server = server;
        _id = id;
    }

    /**
     * The id is the text after the last dot, the server the number before it (0 when none).
     */
    public static AssetId id(String raw) throws Throwable {
        int idx = raw.lastIndexOf('.');
        if (idx == -1) {
            return new AssetId(raw, 0, Long.parseLong(raw));
        }
        String server = raw.substring(0, idx);
        int sidx = server.lastIndexOf('.');
        return new AssetId(raw, Long.parseLong(server.substring(sidx + 1)), Long.parseLong(raw.substring(idx + 1)));
    }

    public long id() {
        return _id;
    }

    public long server() {
        return _server;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AssetId && ((AssetId) o)._id == _id && ((AssetId) o)._server == _server;
    }

    @Override
    public int hashCode() {
        return (int) (_id ^ _server);
    }

    @Override
    public String toString() {
        return _raw;
    }
}
