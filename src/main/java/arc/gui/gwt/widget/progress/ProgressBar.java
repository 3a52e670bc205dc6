/*
 * Draws a horizontal bar whose filled part grows with a progress fraction from 0 to 1, optionally
 * with elapsed and estimated remaining time shown beneath it. setProgress clamps the fraction and
 * measures elapsed time from construction or the last reset, then render resizes the fill and
 * rewrites the time labels. Layout passes also call render, so the fill keeps following the
 * widget's current width.
 */
package arc.gui.gwt.widget.progress;

import arc.gui.gwt.colour.RGB;
import arc.gui.gwt.widget.HTML;
import arc.gui.gwt.widget.panel.AbsolutePanel;
import arc.gui.gwt.widget.panel.SimplePanel;
import arc.gui.gwt.widget.panel.VerticalPanel;
import arc.mf.client.util.DateTime;

import com.google.gwt.dom.client.Style;

public class ProgressBar extends SimplePanel {

	private SimplePanel _bar;
	private double _p;
	private HTML _time;
	private HTML _timeRemain;
	private long _start;
	private long _duration;

	public ProgressBar() {
		this(false);
	}
	
	public ProgressBar(boolean showTime) {

		_bar = new SimplePanel();
		_bar.setHeight100();
		_bar.setWidth(0);
		_bar.setBackgroundColour(new RGB(239, 96, 35));

		SimplePanel pb = new SimplePanel();
		pb.setWidth100();
		pb.setBorder(1, RGB.GREY_AAA);
		pb.setBackgroundColour(RGB.GREY_EEE);
		pb.setContent(_bar);

		_p = 0;
		_start = System.currentTimeMillis();

		// With times shown, the 15-pixel track sits above a 10-pixel absolute panel that holds the
		// elapsed label at the left and the remaining label at the right, inside a 28-pixel-high
		// widget.
		if (showTime) {
			_time = new HTML();
			_time.setPosition(Style.Position.ABSOLUTE);
			_time.setLeft(0);
			_time.setTop(0);
			_time.setFontSize(9);
			
			_timeRemain = new HTML();
			_timeRemain.setPosition(Style.Position.ABSOLUTE);
			_timeRemain.setRight(0);
			_timeRemain.setTop(0);
			_timeRemain.setFontSize(9);

			AbsolutePanel ap = new AbsolutePanel();
			ap.setWidth100();
			ap.setHeight(10);
			ap.add(_time);
			ap.add(_timeRemain);

			VerticalPanel vp = new VerticalPanel();
			vp.setWidth100();
			vp.setHeight100();
			pb.setHeight(15);
			vp.add(pb);
			vp.add(ap);

			setContent(vp);
			setHeight(28);
		} else {
			_time = null;
			_timeRemain = null;
			setContent(pb);
			pb.setHeight100();
			setHeight(15);
		}
	}

	public void reset() {
		_p = 0;
		_start = System.currentTimeMillis();
		_duration = 0;
		render();
	}

	public void setProgress(double p) {
		if (p < 0)
			p = 0;
		else if (p > 1.0)
			p = 1.0;
		_p = p;
		// Elapsed time is measured from _start: where the bar was made, or the last reset().
		_duration = System.currentTimeMillis() - _start;
		render();
	}

	protected void doLayoutChildren() {
		super.doLayoutChildren();
		render();
	}

	private void render() {
		// The fill width is the fraction of the current widget width, truncated: 0.5 of 301 pixels
		// gives 150.
		_bar.setWidth((int) (width() * _p));
		if (_time != null) {
			_time.setHTML(DateTime.durationAsString(_duration));
			if(_p==0) {
				_timeRemain.setHTML("");
			} else if(_p == 1.0) {
				_timeRemain.setHTML(DateTime.durationAsString(0));	
			} else {
				// Remaining time extrapolates the rate so far, taking elapsed divided by the
				// fraction as the total: 30000 ms at 0.25 gives a total of 120000 ms, so 90000 ms
				// remain.
				long remain = (long) (((double) _duration / _p)) - _duration;				
				_timeRemain.setHTML(DateTime.durationAsString(remain));
			}
		}
	}
}
