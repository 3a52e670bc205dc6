package arc.gui.gwt.widget.button;

import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

/**
 * A button bar with a status text at its left.
 */
public class ButtonBarWithStatus extends ButtonBar {

    private Label _status;
    private int _marginFirst;

    public ButtonBarWithStatus(Position p, Alignment a) {
        super(p, a);
        _status = new Label();
        _row.insert(_status, 0);
    }

    public void setButtonSpacing(int s) {
        _buttons.setSpacing(s);
    }

    /**
     * With colour on, the status is shown in red.
     */
    public void setColourEnabled(boolean enabled) {
        if (enabled)
            _status.getElement().getStyle().setColor("#cc0000");
        else
            _status.getElement().getStyle().clearColor();
    }

    /**
     * The left margin of the first button.
     */
    public void setButtonMarginFirst(int px) {
        _marginFirst = px;
    }

    /**
     * Null clears the status.
     */
    public void setStatus(String s) {
        _status.setText(s == null ? "" : s);
    }

    @Override
    protected void doAdd(Widget w, boolean doLayout) {
        if (_buttons.getWidgetCount() == 0)
            w.getElement().getStyle().setMarginLeft(_marginFirst, Unit.PX);
        super.doAdd(w, doLayout);
    }
}
