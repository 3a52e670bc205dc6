/*
 * Reuses the add-entry result unchanged, passing every constructor argument straight to
 * EntryAddOpResult.
 */
package arc.mf.model.calendar;

import java.util.Collection;

public class EntryModifyOpResult extends EntryAddOpResult {

    public EntryModifyOpResult(boolean success, String note,
            String failureCode, Collection<String> cids) {
        super(success, note, failureCode, cids);


    }

    
}
