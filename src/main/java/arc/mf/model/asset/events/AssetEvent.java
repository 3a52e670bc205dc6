package arc.mf.model.asset.events;

import arc.mf.event.SystemEvent;

/**
 * A change to an asset pushed by the server: created, modified, destroyed or members-changed.
 */
public class AssetEvent extends SystemEvent {

    public static final String SYSTEM_EVENT_NAME = "asset";

    private long _id;
    private String _action;

    public AssetEvent(long assetId, String action) {
        super(SYSTEM_EVENT_NAME, String.valueOf(assetId));
        _id = assetId;
        _action = action;
    }

    public long assetId() {
        return _id;
    }

    public String action() {
        return _action;
    }

    public boolean isMembersChangedEvent() {
        return "members-changed".equals(_action);
    }
}
