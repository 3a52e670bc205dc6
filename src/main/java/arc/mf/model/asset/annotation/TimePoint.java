/*
 * A time range whose start and end are the same instant, so isTimePoint is true and duration is
 * zero.
 */
package arc.mf.model.asset.annotation;

public class TimePoint extends TimeRange {

	public TimePoint(double time) {
		super(time, time);
	}
}
