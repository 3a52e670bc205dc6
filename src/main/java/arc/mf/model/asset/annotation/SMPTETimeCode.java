/*
 * Holds an hours:minutes:seconds:frames timecode parsed from a colon-separated string and converts
 * it to seconds at a given frame rate.
 */
package arc.mf.model.asset.annotation;

import arc.mf.client.util.StringTokenizer;

import java.util.List;

public class SMPTETimeCode {

	private int _hours;
	private int _mins;
	private int _secs;
	private int _frames;

	public SMPTETimeCode(int hours, int mins, int secs, int frames) {
		_hours = hours;
		_mins = mins;
		_secs = secs;
		_frames = frames;
	}

	/**
	 * Frames are divided by the rate and added to the whole seconds; for example 00:01:30:15 at 30
	 * fps gives 90 + 0.5 = 90.5.
	 */
	public double convertToSeconds(double frameRate) {
		double ss = (double)_frames/frameRate;
		return (double)(_hours*60*60 + _mins*60 + _secs) + ss;
	}

	/**
	 * Exactly four tokens, each parseable as an int, are needed; null input, any other count or a
	 * non-numeric part returns null instead of throwing. Out-of-range parts such as 75 minutes are
	 * accepted as they are.
	 */
	public static SMPTETimeCode parse(String value) {
		if(value == null) {
			return null;
		}
		StringTokenizer tokenizer = new StringTokenizer(value, ":");
		List<String> toks = tokenizer.tokens();
		if(toks == null || toks.size() != 4) {
			return null;
		}
		try {
			int hours = Integer.parseInt(toks.get(0));
			int mins = Integer.parseInt(toks.get(1));
			int secs = Integer.parseInt(toks.get(2));
			int frames = Integer.parseInt(toks.get(3));
			return new SMPTETimeCode(hours, mins, secs, frames);
		} catch (Throwable t) {
			return null;
		}
	}
}
