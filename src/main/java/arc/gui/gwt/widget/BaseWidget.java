/*
 * Extends a GWT Composite with remembered pixel sizes, margin tracking for outer sizes, placement,
 * inline look setters, DOM event handlers and drag and drop registration. initWidget has to run
 * before any other member that reads the element, since they all go through getElement(). The
 * pixel size setters call the resized() hook only when a stored size actually changes, so
 * subclasses put their layout work there.
 */
package arc.gui.gwt.widget;

import arc.gui.gwt.colour.Colour;
import arc.gui.gwt.dnd.DragAndDrop;
import arc.gui.gwt.dnd.DragResponder;
import arc.gui.gwt.dnd.DropTarget;
import arc.gui.gwt.style.HasStyle;
import arc.gui.gwt.style.Style;
import arc.gui.gwt.style.StyleRegistry;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style.Cursor;
import com.google.gwt.dom.client.Style.Overflow;
import com.google.gwt.dom.client.Style.Position;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.dom.client.HasMouseDownHandlers;
import com.google.gwt.event.dom.client.HasMouseMoveHandlers;
import com.google.gwt.event.dom.client.HasMouseOutHandlers;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;
import com.google.gwt.event.dom.client.HasMouseUpHandlers;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

/**
 * The base of the library's widgets: a composite with pixel sizing, placement, look, events and
 * drag and drop. Its element carries the style class of each class from its own up to this one.
 */
public abstract class BaseWidget extends Composite implements HasStyle, HasClickHandlers, HasMouseDownHandlers,
        HasMouseUpHandlers, HasMouseMoveHandlers, HasMouseOutHandlers, HasMouseOverHandlers {

    /**
     * Explicit pixel sizes, or -1 when the size is left to the page.
     */
    private int _w = -1;
    private int _h = -1;
    /**
     * Margins in pixels as last set through this class; the margin sums read these fields, so
     * margins that come from CSS rules are not counted.
     */
    private int _ml;
    private int _mr;
    private int _mt;
    private int _mb;
    /**
     * Held for callers; nothing in this class reads it.
     */
    private Object _appData;

    @Override
    protected void initWidget(Widget w) {
        super.initWidget(w);
        // Walks from the runtime class up through its superclasses, stopping before BaseWidget,
        // and adds each class's registry name. For example, a nested class a.B$C that extends
        // BaseWidget directly gets only "a-B-C". Names are added whether or not a Style was
        // registered yet, so a style declared later still applies.
        for (Class<?> c = getClass(); c != null && c != BaseWidget.class; c = c.getSuperclass())
            getElement().addClassName(StyleRegistry.className(c));
    }

    private com.google.gwt.dom.client.Style css() {
        // The root element's inline style, which overrides rules from class-based Styles.
        return getElement().getStyle();
    }

    // Size

    public int width() {
        // -1 means no explicit width, so the rendered width is read instead; the browser reports
        // it as 0 while the element is detached or not displayed.
        return _w >= 0 ? _w : getOffsetWidth();
    }

    public int height() {
        return _h >= 0 ? _h : getOffsetHeight();
    }

    public boolean setWidth(int px) {
        return setWidth(px, true);
    }

    public boolean setHeight(int px) {
        return setHeight(px, true);
    }

    /**
     * Returns false when the width is already px. With doLayout the widget is laid out again.
     */
    public boolean setWidth(int px, boolean doLayout) {
        // Skips the style write and layout when nothing changes; after setWidth100 the field is
        // -1, so setWidth(-1) returns false and leaves the percentage width in place.
        if (px == _w)
            return false;
        _w = px;
        css().setWidth(px, Unit.PX);
        if (doLayout)
            resized();
        return true;
    }

    public boolean setHeight(int px, boolean doLayout) {
        if (px == _h)
            return false;
        _h = px;
        css().setHeight(px, Unit.PX);
        if (doLayout)
            resized();
        return true;
    }

    /**
     * A BaseWidget gets its own setter, any other widget a CSS pixel width.
     */
    public static void setWidth(Widget w, int px, boolean doLayout) {
        // Other widgets have no resized hook, so doLayout is ignored for them.
        if (w instanceof BaseWidget)
            ((BaseWidget) w).setWidth(px, doLayout);
        else
            w.setWidth(px + "px");
    }

    public static void setHeight(Widget w, int px, boolean doLayout) {
        if (w instanceof BaseWidget)
            ((BaseWidget) w).setHeight(px, doLayout);
        else
            w.setHeight(px + "px");
    }

    public void setSize(int w, int h) {
        boolean changed = setWidth(w, false);
        // setHeight is the left operand of ||, so it always runs; with changed first, a width
        // change would skip the height update. resized then runs at most once, if either size
        // changed.
        if (setHeight(h, false) || changed)
            resized();
    }

    public void resizeTo(int w, int h) {
        setSize(w, h);
    }

    public void setWidth100() {
        // Forgets the explicit width, so width() reads the rendered width; resized is not called,
        // so callers that need a layout pass must start it themselves.
        _w = -1;
        css().setWidth(100, Unit.PCT);
    }

    public void setHeight100() {
        _h = -1;
        css().setHeight(100, Unit.PCT);
    }

    public void fitToParent() {
        setWidth100();
        setHeight100();
    }

    /**
     * True only after a pixel height was set; setHeight100 clears it.
     */
    public boolean hasFixedHeight() {
        return _h >= 0;
    }

    public int widthWithMargins() {
        // For example, width 100 with setMarginLeft(5) and setMarginRight(3) gives 108.
        return width() + _ml + _mr;
    }

    public int heightWithMargins() {
        return height() + _mt + _mb;
    }

    // Position

    public void setPosition(Position p) {
        css().setPosition(p);
    }

    public void setTop(int px) {
        css().setTop(px, Unit.PX);
    }

    public void setLeft(int px) {
        css().setLeft(px, Unit.PX);
    }

    public void setRight(int px) {
        css().setRight(px, Unit.PX);
    }

    public void setBottom(int px) {
        css().setBottom(px, Unit.PX);
    }

    /**
     * Offsets within the parent.
     */
    public int top() {
        // Relative to the offset parent, as the DOM reports it, unlike absoluteTop, which is
        // page-relative.
        return getElement().getOffsetTop();
    }

    public int bottom() {
        // Uses height(), so an explicit pixel height counts over the rendered one.
        return top() + height();
    }

    public int right() {
        return getElement().getOffsetLeft() + width();
    }

    /**
     * Page coordinates.
     */
    public int absoluteTop() {
        return getAbsoluteTop();
    }

    public int absoluteLeft() {
        return getAbsoluteLeft();
    }

    public int absoluteRight() {
        // For example, absolute left 200 and width 50 give 250.
        return absoluteLeft() + width();
    }

    public int absoluteBottom() {
        return absoluteTop() + height();
    }

    // Look

    public void setMarginLeft(int px) {
        // Stored as well as written, because widthWithMargins and heightWithMargins read the
        // fields, not the computed style.
        _ml = px;
        css().setMarginLeft(px, Unit.PX);
    }

    public void setMarginRight(int px) {
        _mr = px;
        css().setMarginRight(px, Unit.PX);
    }

    public void setMarginTop(int px) {
        _mt = px;
        css().setMarginTop(px, Unit.PX);
    }

    public void setMarginBottom(int px) {
        _mb = px;
        css().setMarginBottom(px, Unit.PX);
    }

    public void setPadding(int px) {
        css().setPadding(px, Unit.PX);
    }

    /**
     * Padding 0, over any style's padding.
     */
    public void disablePadding() {
        setPadding(0);
    }

    public void setBorder(int px, Colour c) {
        // The border is always solid here; Style.setBorder takes other border styles.
        css().setProperty("border", px + "px solid " + c.toHTML());
    }

    public void setBorderRadius(int px) {
        // borderRadius is the camel-case name that the DOM style object takes.
        css().setProperty("borderRadius", px + "px");
    }

    public void setBackgroundColour(Colour c) {
        css().setBackgroundColor(c.toHTML());
    }

    public void setOverflow(Overflow o) {
        css().setOverflow(o);
    }

    public void setFontSize(int px) {
        css().setFontSize(px, Unit.PX);
    }

    public void setToolTip(String text) {
        // Sets the element's title attribute; ObjectNavigator fetches a node description only
        // while this is empty.
        setTitle(text);
    }

    public void setStyle(Style s) {
        // Adds only s's class name; the rule text itself lives in the Style.
        s.applyTo(this);
    }

    /**
     * Adds the named variant of this widget's class style (see Style.defineVariant).
     */
    public void applyStyleVariant(String name) {
        // Builds the same name that Style.defineVariant gives, from the runtime class only, so a
        // variant defined on a superclass's style does not match. Its selector also needs the base
        // class name, which initWidget adds.
        getElement().addClassName(StyleRegistry.className(getClass()) + "-" + name);
    }

    public boolean visible() {
        return isVisible();
    }

    public Object appData() {
        return _appData;
    }

    public void setAppData(Object o) {
        _appData = o;
    }

    @Override
    public Element styleElement() {
        return getElement();
    }

    // Events

    @Override
    public HandlerRegistration addClickHandler(ClickHandler h) {
        return addClickHandler(h, true);
    }

    /**
     * With pointer, the widget shows the hand cursor.
     */
    public HandlerRegistration addClickHandler(ClickHandler h, boolean pointer) {
        // The hand cursor stays even after the returned registration is removed.
        if (pointer)
            css().setCursor(Cursor.POINTER);
        return addDomHandler(h, ClickEvent.getType());
    }

    @Override
    public HandlerRegistration addMouseDownHandler(MouseDownHandler h) {
        return addDomHandler(h, MouseDownEvent.getType());
    }

    @Override
    public HandlerRegistration addMouseUpHandler(MouseUpHandler h) {
        return addDomHandler(h, MouseUpEvent.getType());
    }

    @Override
    public HandlerRegistration addMouseMoveHandler(MouseMoveHandler h) {
        return addDomHandler(h, MouseMoveEvent.getType());
    }

    @Override
    public HandlerRegistration addMouseOutHandler(MouseOutHandler h) {
        return addDomHandler(h, MouseOutEvent.getType());
    }

    @Override
    public HandlerRegistration addMouseOverHandler(MouseOverHandler h) {
        return addDomHandler(h, MouseOverEvent.getType());
    }

    public void focus() {
        // Calls DOM focus directly, which an element that cannot take focus, such as a plain div,
        // ignores.
        getElement().focus();
    }

    public void blur() {
        getElement().blur();
    }

    // Drag and drop

    /**
     * r is told while a drag passes over this widget.
     */
    public void addDragResponder(DragResponder r) {
        // Delegates to DragAndDrop, with this widget as the area r responds for.
        DragAndDrop.addDragResponder(this, r);
    }

    public void addDropTarget(DropTarget t) {
        // This widget is not passed to the registry; t supplies its own widget().
        DragAndDrop.registerDropTarget(t);
    }

    // Layout

    /**
     * Runs after this widget's size has changed.
     */
    protected void resized() {
    }

    /**
     * Lays out again from the given widget.
     */
    protected void doLayout(BaseWidget from) {
        // Calls resized on from, not on this widget, so a child can ask an ancestor to lay out
        // again.
        from.resized();
    }
}
