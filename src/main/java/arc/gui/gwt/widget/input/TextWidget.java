/*
 * Wraps a GWT text box as this widget and lets callers select all of its text.
 */
package arc.gui.gwt.widget.input;

import arc.gui.gwt.widget.BaseWidget;

import com.google.gwt.user.client.ui.TextBoxBase;

/**
 * A widget over a text input.
 */
public class TextWidget extends BaseWidget {

	protected TextBoxBase _tb;

	protected TextWidget(TextBoxBase tb) {
		_tb = tb;
		initWidget(tb);
	}

	public void selectAll() {
		_tb.selectAll();
	}
}
