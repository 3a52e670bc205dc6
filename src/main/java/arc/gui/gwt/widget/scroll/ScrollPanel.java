package arc.gui.gwt.widget.scroll;

import arc.gui.gwt.colour.RGB;
import arc.gui.gwt.style.Style;
import arc.gui.gwt.style.StyleDeclaration;
import arc.gui.gwt.style.StyleRegistry;
import arc.gui.gwt.widget.BaseWidget;
import arc.gui.gwt.widget.ContainerWidget;
import arc.gui.gwt.widget.input.TextWidget;
import arc.gui.gwt.widget.panel.AbsolutePanel;
import arc.gui.gwt.widget.panel.SimplePanel;
import arc.gui.gwt.widget.tabbing.TabItem;
import arc.gui.gwt.widget.tabbing.TabMap;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Widget;

/**
 * Encapsulates a {@link Widget} and includes any necessary components 
 * to enable the widget to be scrolled. This includes the horizontal and vertical
 * scroll bars and the corner between them.
 */
public class ScrollPanel extends ContainerWidget implements ScrollController.Scrollable
{
   /**
    * Registers the panel style and gives the corner square an absolute position, a grey fill and a
    * 1px border. The corner offsets and size in the constructor assume that border.
    */
   public static final StyleDeclaration STYLES = new StyleDeclaration()
   {
      @Override
      protected void declaration()
      {
         Style s = StyleRegistry.register(ScrollPanel.class);
         s.relate(Corner.class)
            .setPosition(com.google.gwt.dom.client.Style.Position.ABSOLUTE)
            .setBackgroundColour(RGB.GREY_EEE)
            .setBorder(1, RGB.GREY_CCC);
      }
   };
   
   ///////////////////////////////////////////////////////////////////////////
   // Constants
   ///////////////////////////////////////////////////////////////////////////
   
   /**
    * The default width (or height for a horizontal slider) of any scrollbar in this panel. 
    */
   public static final int SCROLLBAR_WIDTH = 14;
   
   /**
    * A smaller width (or height for a horizontal slider) for a scrollbar.
    */
   public static final int SCROLL_BAR_WIDTH_SMALL = 12;
   
   ///////////////////////////////////////////////////////////////////////////
   // Fields
   ///////////////////////////////////////////////////////////////////////////

   private ScrollableView _sv;
   /**
    * Either bar is null when the policy excludes that direction, so every use checks for null
    * first.
    */
   private VerticalScrollBar _vsb;
   private HorizontalScrollBar _hsb;
   /**
    * Current bar thickness. setScrollBarWidth never lets it exceed SCROLLBAR_WIDTH.
    */
   private int _scrollBarWidth;
   /**
    * The corner square between the bars. It exists only when both bars exist.
    */
   private SimplePanel _cp;
   private ScrollController _controller;
   /**
    * Registration of the page-wide Tab preview handler, released in onDetach and made again in
    * onAttach.
    */
   private HandlerRegistration _nep;
   
   ///////////////////////////////////////////////////////////////////////////
   // Constructor
   ///////////////////////////////////////////////////////////////////////////
   
   /**
    * Creates a {@link ScrollPanel} for the specified widget that can be scrolled 
    * in both directions. By default, this scrollable panel will use regular scroll bars.
    * @param w The widget to be scrolled.
    */
   public ScrollPanel(Widget w) { this(new ScrollableWidget(w)); }
   
   /**
    * Creates a {@link ScrollPanel} for the specified widget. By default, this 
    * scrollable panel will use regular scroll bars.
    * @param w The widget to be scrolled.
    * @param sp The policy indicating whether the panel can be scrolled horizontally,
    * vertically or both.
    */
   public ScrollPanel(Widget w, ScrollPolicy sp) { this(new ScrollableWidget(w), sp); }
   
   /**
    * Creates a {@link ScrollPanel} for the specified widget that can be scrolled 
    * in both directions. By default, this scrollable panel will use regular scroll bars.
    * @param w The widget to be scrolled.
    */
   public ScrollPanel(ScrollableWidget w) 
   {
      // The cast selects the ScrollableView constructor instead of recursing into this one.
      // setScrollable runs afterwards because this cannot be passed as an argument to the
      // delegated constructor. The view's resize listener calls through the scrollable it is given
      // here.
      this((ScrollableView)w); 
      w.setScrollable(this);
   }
   
   /**
    * Creates a {@link ScrollPanel} for the specified widget. By default, this 
    * scrollable panel will use regular scroll bars.
    * @param w The widget to be scrolled.
    * @param sp The policy indicating whether the panel can be scrolled horizontally,
    * vertically or both.
    */
   public ScrollPanel(ScrollableWidget w, ScrollPolicy sp)
   { 
      // Same ordering as the single-argument ScrollableWidget constructor.
      this((ScrollableView)w, sp); 
      w.setScrollable(this);
   }
   
   /**
    * Creates a {@link ScrollPanel} for the specified view that can be 
    * scrolled in both directions. By default, this scrollable panel will use regular scroll bars.
    * @param v The scrollable view to be scrolled.
    */
   public ScrollPanel(ScrollableView v) { this(v, ScrollPolicy.BOTH); }
   
   /**
    * Creates a {@link ScrollPanel} for the specified view. By default, this 
    * scrollable panel will use regular scroll bars.
    * @param v The scrollable view to be scrolled.
    * @param sp The policy indicating whether the panel can be scrolled horizontally,
    * vertically or both.
    */
   public ScrollPanel(ScrollableView v, ScrollPolicy sp)
   {
      _sv = v;
      if (v instanceof ScrollableWidget) ((ScrollableWidget)v).setScrollable(this);
      _scrollBarWidth = SCROLLBAR_WIDTH;
      // A null policy leaves out both bars. The controller still receives the null policy.
      _vsb = sp != null && sp.scrollVertical() ? new VerticalScrollBar(_scrollBarWidth) : null;
      _hsb = sp != null && sp.scrollHorizontal() ? new HorizontalScrollBar(_scrollBarWidth) : null;
      _controller = new ScrollController(this, sp);
      
      // Now create the container panel...
      AbsolutePanel ap = _controller.createPanel(_scrollBarWidth);
      if (_vsb != null) ap.add(_vsb);
      if (_hsb != null) ap.add(_hsb);
      _cp = null;
      if (_vsb != null && _hsb != null)
      {
         // Placed 1px in from the bottom right and 2px smaller than the bar. With width 14 this
         // gives 12x12 content, plus the 1px border on each side makes a 14x14 square. It stays
         // hidden until layout finds a visible bar.
         _cp = new Corner();
         _cp.setBottom(1); _cp.setRight(1);
         _cp.resizeTo(_scrollBarWidth - 2, _scrollBarWidth - 2);
         _cp.setVisible(false);
         ap.add(_cp);
      }
      initWidget(ap);
      // Stretches only along the axes that scroll. Both bars fill the parent, a single bar
      // stretches in one direction, and with no bars no sizing is applied.
      if (_hsb != null && _vsb != null)
         fitToParent();
      else if (_hsb != null)
         setWidth100();
      else if (_vsb != null)
         setHeight100();
      setUpTabHandler();
   }
   
   private void setUpTabHandler()
   {
      // Native preview handlers see every event in the page, not only this panel's. The checks in
      // doHandleNativeEvent decide which Tab presses this panel takes over.
      _nep = Event.addNativePreviewHandler(new Event.NativePreviewHandler()
      {
         public void onPreviewNativeEvent(Event.NativePreviewEvent event)
         {
            doHandleNativeEvent(event);
         }
      });
   }
   
   /**
    * On Tab inside this panel, scrolls the next or previous TabMap item into view and moves focus
    * to it, replacing the browser's own Tab handling.
    */
   private void doHandleNativeEvent(Event.NativePreviewEvent event)
   {
      // The event type is a bit flag, so every event other than keydown leaves here.
      if ((event.getTypeInt() & Event.ONKEYDOWN) == 0) return;
      // If another handler has already claimed the event, acting again would move focus twice.
      if (event.isCanceled() || event.isConsumed()) 
         return;
      NativeEvent ne = event.getNativeEvent();
      int kc = ne.getKeyCode();
      if (kc != KeyCodes.KEY_TAB) return;
      Element src = Element.as(ne.getEventTarget());
      Element me = getElement();
      // Only Tab presses whose target lies inside this panel are handled. Enclosing ScrollPanels
      // also contain the target, but consuming the event below makes any of them that see it later
      // stop at the check above.
      if (!me.isOrHasChild(src)) return;
      
      // Capture the tab event...
      TabItem srcTi = TabMap.get(src);
      // Elements not registered in TabMap keep the browser's default Tab behaviour, as does the
      // case with no next item.
      if (srcTi == null) return;
      
      // Find next or previous tab item in sequence...
      TabItem tgtTi = ne.getShiftKey() ? srcTi.previousTab() : srcTi.nextTab();
      if (tgtTi == null) return;
      BaseWidget tgtW = (BaseWidget)tgtTi.widget();
      if (tgtW == null) return;
      
      // Can we scroll up?...
      int dy;
      // Keeps the target's bottom at least 40px above the panel's bottom. For example, target
      // bottom 500 and panel bottom 480 give dy = 500 - (480 - 40) = 60, so the view scrolls 60px.
      int tgtBottomY = tgtW.absoluteBottom();
      int panelBottomY = absoluteBottom();
      dy = tgtBottomY - (panelBottomY - 40);
      if (dy > 0) _controller.scrollUpByPixel(dy);
      
      // The top is checked only when the target ends above that bottom band, and a dy of exactly 0
      // checks neither edge. The target's top must sit 40px below the panel's top. For example,
      // panel top 100 and target top 120 give dy = 140 - 120 = 20.
      if (dy < 0)
      {
         // Can we scroll down?...
         int tgtTopY = tgtW.absoluteTop();
         int panelTopY = absoluteTop();
         dy = (panelTopY + 40) - tgtTopY;
         if (dy > 0) _controller.scrollDownByPixel(dy);
      }
         
      // Can we scroll right?...
      int dx;
      // Horizontal margins are 5px at the right and 50px at the left, and each horizontal scroll
      // adds 35px more. For example, target right 300 and panel right 290 give dx = 300 - 285 =
      // 15, so the view scrolls 50px.
      int tgtRightX = tgtW.absoluteRight();
      int panelRightX = absoluteRight();
      dx = tgtRightX - (panelRightX - 5);
      if (dx > 0) _controller.scrollLeftByPixel(dx + 35);
      
      if (dx < 0)
      {
         // Can we scroll left?...
         int tgtLeftX = tgtW.absoluteLeft();
         int panelLeftX = absoluteLeft();
         dx = (panelLeftX + 50) - tgtLeftX;
         if (dx > 0) _controller.scrollRightByPixel(dx + 35);
      }
      
      // Simulate TAB from src to tgt...
      BaseWidget srcW = (BaseWidget)srcTi.widget();
      // Blur and focus are done by hand because the default action is prevented below.
      if (srcW != null) srcW.blur();
      tgtW.focus();
      if (tgtW instanceof TextWidget) ((TextWidget)tgtW).selectAll();
      // Stops the browser's own focus move, so focus lands only on tgtW.
      ne.preventDefault();
      ne.stopPropagation();
      
      // Cancel event propagation...
      event.cancel();
      event.consume();
   }
   
   @Override
   protected void onAttach()
   {
      // A panel attached again after a detach takes over Tab again.
      if (_nep == null) setUpTabHandler();
      super.onAttach();
   }
   
   @Override
   protected void onDetach()
   {
      // Removes the page-wide handler so a detached panel stops intercepting Tab. Clearing the
      // field makes a second detach skip the removal.
      if (_nep != null)
      {
         _nep.removeHandler();
         _nep = null;
      }
      super.onDetach();
   }
   
   //////////////////////////////////////////////////////////////////////////
   // ScrollPane Interface Methods
   //////////////////////////////////////////////////////////////////////////

   @Override
   public BaseWidget widget() { return this; }
   
   public long verticalPosition() { return _controller.verticalPosition(); }
   
   public long horizontalPosition() { return _controller.horizontalPosition(); }
   
   /**
    * If {@code true}, this panel will be resized so that it matches the size of 
    * its contents taking into account the viewport size of course.
    * @param fit The fit mode.
    */
   public void setFitContentToViewport(boolean fit)
   {
      _controller.setFitContentToViewport(fit);
   }
   
   /**
    * Sets the width of the view port to 100%. Use this if wrapping this panel
    * in a scroll pane but want to constrain the width to the set width (so that 
    * the child widget doesn't overflow the right-hand side of the scroll pane).
    */
   public void setViewportWidth100() { _controller.setViewportWidth100(); }
   
   /**
    * Reset the scroll panel to the origin.
    */
   public void resetToOrigin() { _controller.resetToOrigin(); }
   
   /**
    * Returns the left-hand position of the viewport from the left-hand side of the content area of 
    * the contained widget in pixels.
    * @return See above.
    */
   public int viewportLeft() { return (int)_controller.viewportLeft(); }   
   
   /**
    * Returns the vertical position of the viewport from the top of the content area of 
    * the contained widget in pixels.
    * @return See above.
    */
   public int viewportTop() { return (int)_controller.viewportTop(); }
   
   /**
    * Returns the width of the viewport in pixels.
    * @return The viewport width in pixels.
    */
   public int viewportWidth() { return _controller.viewportWidth(); }
   
   /**
    * Returns the height of the viewport in pixels.
    * @return The viewport height in pixels.
    */
   public int viewportHeight() { return _controller.viewportHeight(); }
   
   /**
    * Specifies the width of the scroll bar (or height for a horizontal slider).
    * @param w The new width for the scroll bar.
    */
   public void setScrollBarWidth(int w)
   {
      // Only the upper bound is enforced: 20 becomes 14, while 12 is kept as is.
      if (w > SCROLLBAR_WIDTH) w = SCROLLBAR_WIDTH;
      // An unchanged width skips the resize and relayout.
      if (w == _scrollBarWidth) return;
      _scrollBarWidth = w;
      if (_vsb != null) _vsb.setWidth(w);
      if (_hsb != null) _hsb.setHeight(w);
      if (_cp != null) _cp.resizeTo(w - 2, w - 2);// - 2 to allow for border
      resized();
   }
   
   /**
    * Set the position of the contents of this scroll panel in the viewport.
    * @param left The new offset in pixels from the left of the view.
    * @param top The new offset in pixels from the top of the view.
    */
   @Override
   public void setViewport(int left, int top)
   {
      _controller.setViewport(left, top);
   }
   
   ///////////////////////////////////////////////////////////////////////////
   // Public Methods
   ///////////////////////////////////////////////////////////////////////////
   
   /**
    * Returns the vertical scroll position that has been set on this panel
    * in pixels. If no explicit scroll position is set, this value will be 0.
    * @return See above.
    */
   public long verticalScrollPosition() { return _controller.verticalScrollPosition(); }
   
   /**
    * Sets the position of the scroll panel that controls the position of the 
    * contents of the view. This position will be ignored if the contents of 
    * this view are less than the height of the viewport. If it is greater 
    * than the maximum scroll position, it will be ignored and the maximum scroll
    * position will be used instead.
    * @param y The new position of the viewport in pixels.
    */
   public void setVerticalScrollPosition(long y) 
   { 
      _controller.setVerticalScrollPosition(y); 
   }
   
   /**
    * Scrolls the contents of the viewport up by the specified number of clicks
    * on the scroll bar. Many MouseWheels scroll three clicks per notch so
    * passing in a value of 3 will scroll the view port by one notch.
    * @param clicks A non-zero number of clicks on the scroll bar.
    * @return {@code true} if the scroller was scrolled else a {@code false}
    * will be returned if the scroller was already scrolled fully upwards.
    */
   public boolean scrollUp(int clicks)
   { 
      return _controller.scrollUp(clicks);
   }
   
   /**
    * Scrolls the contents of the viewport up by the specified number pixels.
    * @param pixels The number of pixels to scroll upwards.
    * @return {@code true} if the scroller was scrolled else a {@code false}
    * will be returned if the scroller was already scrolled fully upwards.
    */
   public boolean scrollUpByPixel(long pixels)
   {
      return _controller.scrollUpByPixel(pixels);
   }
   
   /**
    * Scrolls the contents of the viewport down by the specified number of clicks
    * on the scroll bar. Many MouseWheels scroll three clicks per notch so
    * passing in a value of 3 will scroll the view port by one notch.
    * @param clicks A non-zero number of clicks on the scroll bar.
    * @return {@code true} if the scroller was scrolled else a {@code false} 
    * will be returned if the scroller was already scrolled fully downwards.
    */
   public boolean scrollDown(int clicks)
   { 
      return _controller.scrollDown(clicks);
   }
   
   /**
    * Scrolls the contents of the viewport down by the specified number pixels.
    * @param pixels The number of pixels to scroll downwards.
    * @return {@code true} if the scroller was scrolled else a {@code false}
    * will be returned if the scroller was already scrolled fully downwards.
    */
   public boolean scrollDownByPixel(long pixels)
   {
      return _controller.scrollDownByPixel(pixels);
   }
   
   /**
    * Returns the Horizontal scroll position that has been set on this panel
    * in pixels. If no explicit scroll position is set, this value will be 0.
    * @return See above.
    */
   public long horizontalScrollPosition() { return _controller.horizontalScrollPosition(); }
   
   /**
    * Sets the position of the scroll panel that controls the position of the 
    * contents of the view. This position will be ignored if the contents of 
    * this view are less than the width of the viewport. If it is greater 
    * than the maximum scroll position, it will be ignored and the maximum scroll
    * position will be used instead.
    * @param x The new position of the viewport in pixels.
    */
   public void setHorizontalScrollPosition(long x)
   { 
      _controller.setHorizontalScrollPosition(x); 
   }

   ///////////////////////////////////////////////////////////////////////////
   // Protected Methods
   ///////////////////////////////////////////////////////////////////////////

   /**
    * Lays out the scroll bars and updates the visibility of the corner.
    */
   @Override
   protected void doLayoutChildren() 
   { 
      // Corner visibility is read from the bars after the controller has laid them out.
      _controller.doLayoutChildren();
      setVisibilityOfCorner();
   }
   
   /**
    * Runs the same steps as doLayoutChildren, for callers outside the layout pass.
    */
   public void viewportHasChangedSize()
   {
      _controller.doLayoutChildren();
      setVisibilityOfCorner();
   }
   
   /**
    * The corner shows when either bar is visible, not only when both are. When there is no corner,
    * nothing is done.
    */
   private void setVisibilityOfCorner()
   {
      if (_cp == null) return;
      boolean visible = false;
      if (_vsb != null && _vsb.barIsVisible()) visible = true;
      if (_hsb != null && _hsb.barIsVisible()) visible = true;
      _cp.setVisible(visible);
   }
   
   /**
    * Sets the size of the view to the specified values. Once set, if these values
    * are larger than the size of the viewport, the scroll bar(s) will be shown.
    * Otherwise, the scroll bar will be hidden.
    * @param w The width of the drawable viewport area.
    * @param h The height of the drawable viewport area.
    */
   public void setViewSize(long w, long h)
   {
      _controller.setViewSize(w, h);
   }
   
   /**
    * The view size is recomputed through the general resize path. ScrollableWidget's resize
    * listener calls this method.
    */
   @Override
   public void computeViewSize()
   {
      resized();
   }
   
   /**
    * Adds the specified mouse move handler to this panel.
    * @param handler The new mouse move handler.
    * @return Registration to enable the handler to remove itself.
    */
   @Override
   public HandlerRegistration addMouseMoveHandler(MouseMoveHandler handler)
   {
      return addDomHandler(handler, MouseMoveEvent.getType());
   }
   
   /**
    * Adds the specified mouse down handler to this panel.
    * @param handler The new mouse down handler.
    * @return Registration to enable the handler to remove itself.
    */
   @Override
   public HandlerRegistration addMouseDownHandler(MouseDownHandler handler)
   {
      return addDomHandler(handler, MouseDownEvent.getType());
   }
   
   /**
    * Adds the specified mouse up handler to this panel.
    * @param handler The new mouse up handler.
    * @return Registration to enable the handler to remove itself.
    */
   @Override
   public HandlerRegistration addMouseUpHandler(MouseUpHandler handler)
   {
      return addDomHandler(handler, MouseUpEvent.getType());
   }
   
   /**
    * Performs layout to update the scroll bar(s) and corner of this panel.
    */
   public void doScrollLayout() { doLayout(widget()); }

   /**
    * Null when the policy excludes this direction.
    */
   @Override
   public ScrollController.Scroller verticalScroller() { return _vsb; }
   
   @Override
   public ScrollController.Scroller horizontalScroller() { return _hsb; }
   
   @Override
   public ScrollableView scrollableView() { return _sv; }
   
   @Override
   public void doScrollLayout(BaseWidget widget) { doLayout(widget); }
   
   @Override
   public void doResized() { resized(); }
   
   /**
    * Registers drag responders only for the bars that exist. With no bars, nothing is registered.
    */
   public void listenForDragOn(BaseWidget w)
   {
      // Register the draggable widget with the scroll bar(s) so they can 
      // scroll automatically...
      if (_vsb != null) w.addDragResponder(_vsb.dragResponder());
      if (_hsb != null) w.addDragResponder(_hsb.dragResponder());
   }
   
   public void setHorizontalScrollListener(ScrollBarListener hl) { _controller.setHorizontalScrollListener(hl); }
   
   public void setVerticalScrollListener(ScrollBarListener vl) { _controller.setVerticalScrollListener(vl); }
   
   ///////////////////////////////////////////////////////////////////////////
   // Helper Classes
   ///////////////////////////////////////////////////////////////////////////
   
   private static class Corner extends SimplePanel {}
}
