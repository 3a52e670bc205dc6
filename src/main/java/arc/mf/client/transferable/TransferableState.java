/*
 * Keeps a type name and numbered string slots; numbers are stored as decimal text and parsed back
 * when read.
 */
package arc.mf.client.transferable;

import java.util.ArrayList;
import java.util.List;

/**
 * A positional snapshot of an object, from which the factory of its type rebuilds it.
 */
public class TransferableState {

    private String _type;
    private List<String> _slots = new ArrayList<String>();

    public TransferableState(String type) {
        _type = type;
    }

    public String type() {
        return _type;
    }

    public void set(int slot, String v) {
        // Pads with nulls first, so setting slot 3 on an empty state gives four slots, three of
        // them null.
        while (_slots.size() <= slot) {
            _slots.add(null);
        }
        _slots.set(slot, v);
    }

    public void set(int slot, long v) {
        set(slot, String.valueOf(v));
    }

    public String stringValue(int slot) {
        return slot < _slots.size() ? _slots.get(slot) : null;
    }

    public long longValue(int slot) {
        String v = stringValue(slot);
        // An unset or out-of-range slot reads as 0; non-numeric text throws NumberFormatException.
        return v == null ? 0 : Long.parseLong(v);
    }

    public int intValue(int slot) {
        return (int) longValue(slot);
    }
}
