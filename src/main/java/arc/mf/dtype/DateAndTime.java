package arc.mf.dtype;

import java.util.Date;

/**
 * A date that says whether its time of day is meant.
 */
public class DateAndTime extends Date {

    private boolean _timeIncluded;

    public DateAndTime(long millis, boolean timeIncluded) {
        super(millis);
        _timeIncluded = timeIncluded;
    }

    public boolean timeIncluded() {
        return _timeIncluded;
    }

}
