/*
 * Time-range location in seconds, restored from either a "time-range" element with numeric start
 * and end or a "timecode" element whose SMPTE start and end are converted at 29.97 frames per
 * second. It is always saved in the "time-range" form, and ordering compares start times only.
 */
package arc.mf.model.asset.annotation;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;

public class TimeRange extends Location {

	private double _start;
	private double _end;

	protected TimeRange(XmlElement xe) throws Throwable {

		super(Type.TIME_RANGE);

		XmlElement re = xe.element("time-range");
		// If neither child is present, both fields stay 0.0.
		if(re == null) {
			xe = xe.element("timecode");
			if(xe != null) {
				SMPTETimeCode start = SMPTETimeCode.parse(xe.value("start"));
				SMPTETimeCode end = SMPTETimeCode.parse(xe.value("end"));
				// A start that does not parse sets both ends to -1; a missing or unparseable end
				// falls back to the start.
				if(start == null) {
					_start = -1;
					_end = -1;
				} else {
					// For example, 00:00:01:15 gives 1 + 15/29.97, about 1.5005 seconds.
					_start = start.convertToSeconds(29.97);
					if(end == null) {
						_end = _start;
					} else {
						_end = end.convertToSeconds(29.97);
					}
				}
			}
		} else {
			_start = re.doubleValue("start");
			// A missing end defaults to the start, which gives a time point.
			_end = re.doubleValue("end", _start);
		}
	}

	public TimeRange(double start, double end) {

		super(Type.TIME_RANGE);
		_start = start;
		_end = end;
	}

	public double start() {
		return _start;
	}

	public double end() {
		return _end;
	}

	public double duration() {
		return _end - _start;
	}

	public boolean isTimePoint() {
		return (_start == _end);
	}

	public void save(XmlWriter w) {

		w.push("time-range");
		w.add("start", _start);
		w.add("end", _end);
		w.pop();
	}

	/**
	 * Only start times are compared, so ranges with equal starts and different ends compare as 0;
	 * a location that is not a TimeRange always makes this one sort first.
	 */
	public int compareTo(Location other) {

		if(other instanceof TimeRange) {
			TimeRange tr = (TimeRange)other;

			double dt = start() - tr.start();
			if(dt < 0) {
				return -1;
			} else if(dt > 0) {
				return 1;
			}
			return 0;
		}
		return -1;
	}
}
