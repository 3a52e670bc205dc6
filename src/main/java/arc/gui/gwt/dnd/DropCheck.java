/*
 * Carries the answer to whether data can be dropped, a Fuzzy value plus an optional reason; the
 * shared CAN and CANNOT instances carry no reason.
 */
package arc.gui.gwt.dnd;

import arc.mf.client.util.Fuzzy;

/**
 * Whether data can be dropped, and why not.
 */
public class DropCheck {

    public static final DropCheck CAN = new DropCheck(Fuzzy.YES, null);
    public static final DropCheck CANNOT = new DropCheck(Fuzzy.NO, null);

    private Fuzzy _can;
    private String _reason;

    public DropCheck(Fuzzy can, String reason) {
        _can = can;
        _reason = reason;
    }

    /**
     * Maps true to Fuzzy.YES and false to Fuzzy.NO, keeping the reason.
     */
    public DropCheck(boolean can, String reason) {
        this(can ? Fuzzy.YES : Fuzzy.NO, reason);
    }

    public Fuzzy can() {
        return _can;
    }

    public String reason() {
        return _reason;
    }
}
