/*
 * Builds a floating popup window from WindowProperties: a title bar, with a close box when the
 * properties allow closing, sits above a content panel sized from the window's width and height.
 * show and hide only toggle the popup, while close also tells each registered WindowCloseListener.
 * setBusy lays one overlay over the content panel, replacing any earlier one, and setNotBusy
 * removes it. The size read at construction is what width, height and both centering methods use.
 */
package arc.gui.gwt.widget.window;

import arc.gui.gwt.widget.image.Image;
import arc.gui.window.BusyCancelHandler;
import arc.gui.window.WindowProperties;

import com.google.gwt.dom.client.Style.Position;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * A floating window on the page: a title bar with an optional close box, and content over which
 * a busy message can be laid.
 */
public class Window implements arc.gui.window.Window {

    public static final Image CLOSE_IMAGE = new Image("resources/images/window/close.png", 16, 16);

    /**
     * Pixel height of the title bar; the content panel gets the rest of the window height.
     */
    private static final int TITLE_HEIGHT = 24;

    private arc.gui.window.Window _owner;
    private PopupPanel _pp;
    private Label _title;
    private FlowPanel _content;
    private Widget _busy;
    private int _w;
    private int _h;
    /**
     * Listeners told by close, in the order added; a listener added twice is told twice.
     */
    private List<WindowCloseListener> _ls = new ArrayList<WindowCloseListener>();

    public static Window create(WindowProperties wp) {
        return new Window(wp);
    }

    private Window(WindowProperties wp) {
        _owner = wp.ownerWindow();
        // Read once here, so a fractional size in the properties is resolved against the browser
        // size at this moment and not followed afterwards.
        _w = wp.width();
        _h = wp.height();
        _title = new Label(wp.title() == null ? "" : wp.title());
        HorizontalPanel bar = new HorizontalPanel();
        bar.setWidth("100%");
        bar.setHeight(TITLE_HEIGHT + "px");
        bar.getElement().getStyle().setBackgroundColor("#dddddd");
        bar.add(_title);
        if (wp.canBeClosed()) {
            Image close = CLOSE_IMAGE.copyNoLargerThan(16, 16);
            close.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    close();
                }
            });
            bar.add(close);
            bar.setCellHorizontalAlignment(close, HorizontalPanel.ALIGN_RIGHT);
        }
        _content = new FlowPanel();
        // Relative positioning makes the busy overlay's absolute 100% box cover only the content,
        // not the title bar.
        _content.getElement().getStyle().setPosition(Position.RELATIVE);
        // Content takes the height below the title bar, never negative: a 300 px window gives 276
        // px, a 20 px one gives 0.
        _content.setPixelSize(_w, Math.max(_h - TITLE_HEIGHT, 0));
        if (wp.content() != null)
            _content.add(wp.content());
        FlowPanel all = new FlowPanel();
        all.add(bar);
        all.add(_content);
        // False turns off auto-hide, so a click outside the popup does not dismiss it.
        _pp = new PopupPanel(false);
        _pp.setWidget(all);
        _pp.getElement().getStyle().setBackgroundColor("#ffffff");
        _pp.getElement().getStyle().setProperty("border", "1px solid #888888");
        if (wp.shadow())
            _pp.getElement().getStyle().setProperty("boxShadow", "2px 2px 6px rgba(0,0,0,0.4)");
    }

    public void show() {
        _pp.show();
    }

    /**
     * Hides the window and tells no listener.
     */
    public void hide() {
        _pp.hide();
    }

    /**
     * Removes the window and tells every close listener.
     */
    public void close() {
        _pp.hide();
        // Iterates over a copy so a listener may add listeners while being told without breaking
        // the loop.
        for (WindowCloseListener l : new ArrayList<WindowCloseListener>(_ls))
            l.closed(this);
    }

    /**
     * Closes the window; nothing vetoes it.
     */
    public void closeIfOK() {
        close();
    }

    public void centerInPage() {
        // Integer halves of the free space; with a 300 px page and a 400 px window the left is
        // -50, which setPosition raises to 0.
        setPosition((com.google.gwt.user.client.Window.getClientWidth() - _w) / 2,
                (com.google.gwt.user.client.Window.getClientHeight() - _h) / 2);
    }

    public void centerOnOwner() {
        // Needs an owner window in the properties, and centres on the box that owner reports.
        setPosition(_owner.x() + (_owner.width() - _w) / 2, _owner.y() + (_owner.height() - _h) / 2);
    }

    public void setTitle(String title) {
        _title.setText(title);
    }

    public void setPosition(int left, int top) {
        // Negative coordinates are raised to 0, so the window never starts above or left of the
        // page origin.
        _pp.setPopupPosition(Math.max(left, 0), Math.max(top, 0));
    }

    public void addCloseListener(WindowCloseListener l) {
        _ls.add(l);
    }

    public void setBusy(String msg, BusyCancelHandler h) {
        setBusy(new HTML(msg), h);
    }

    /**
     * Lays w over the content, with a Cancel button that tells h when h is not null.
     */
    public void setBusy(Widget w, final BusyCancelHandler h) {
        // Removes any earlier overlay first, so _busy holds at most one overlay.
        setNotBusy();
        FlowPanel busy = new FlowPanel();
        com.google.gwt.dom.client.Style s = busy.getElement().getStyle();
        s.setPosition(Position.ABSOLUTE);
        s.setLeft(0, Unit.PX);
        s.setTop(0, Unit.PX);
        s.setWidth(100, Unit.PCT);
        s.setHeight(100, Unit.PCT);
        s.setBackgroundColor("rgba(255,255,255,0.8)");
        busy.add(w);
        if (h != null) {
            busy.add(new Button("Cancel", new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    h.cancelled();
                }
            }));
        }
        _busy = busy;
        _content.add(busy);
    }

    public void setNotBusy() {
        if (_busy != null)
            _content.remove(_busy);
        _busy = null;
    }

    @Override
    public int x() {
        return _pp.getPopupLeft();
    }

    @Override
    public int y() {
        return _pp.getPopupTop();
    }

    @Override
    public int width() {
        return _w;
    }

    @Override
    public int height() {
        return _h;
    }
}
