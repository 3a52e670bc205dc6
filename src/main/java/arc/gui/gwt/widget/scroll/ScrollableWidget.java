/*
 * Wraps a plain GWT widget so a scroll panel can drive it. Scrolling is passed back to the owning
 * Scrollable as a viewport offset. If the wrapped widget is Resizeable, its resize events make the
 * owner recompute the view size. setScrollable must be called before any resize event or scrollTo,
 * because both go through _sp.
 */
package arc.gui.gwt.widget.scroll;

import arc.gui.gwt.widget.BaseWidget;
import arc.gui.gwt.widget.ResizeListener;
import arc.gui.gwt.widget.Resizeable;

import com.google.gwt.user.client.ui.Widget;

import java.util.List;
import java.util.Vector;

/**
 * A {@link ScrollController.Scrollable} {@link Widget}.
 */
public class ScrollableWidget implements ScrollableView
{
   ///////////////////////////////////////////////////////////////////////////
   // Fields
   ///////////////////////////////////////////////////////////////////////////

   private ScrollController.Scrollable _sp;
   private Widget _w;
   private List<ResizeListener> _ls;
   
   ///////////////////////////////////////////////////////////////////////////
   // Constructor
   ///////////////////////////////////////////////////////////////////////////
   
   public ScrollableWidget(Widget w)
   {
      // _sp stays null until setScrollable is called; the ScrollPanel constructors call it.
      _sp = null;
      _w = w;
      _ls = null;
      if (w instanceof Resizeable)
      {
         Resizeable rw = (Resizeable)w;
         // The wrapped widget's own resize events are routed to the owner so scroll bars track its
         // size.
         rw.addResizeListener(new ResizeListener()
         {
            @Override
            public void resized(long w, long h)
            {
               _sp.computeViewSize();
            }
            
            @Override
            public Widget widget()
            {
               return _w;
            }
         });
      }
   }
   
   ///////////////////////////////////////////////////////////////////////////
   // Protected Methods
   ///////////////////////////////////////////////////////////////////////////

   protected void setScrollPanel(ScrollController.Scrollable sp) { setScrollable(sp); }
   
   protected void setScrollable(ScrollController.Scrollable sp)
   {
      _sp = sp;
   }
   
   @Override
   public void scrollTo(long x, long y, int width, int height, Direction xd, Direction yd)
   {
      // Offsets are negated: scrolling to x=30, y=10 places the content at left -30, top -10, so
      // the viewport shows it from that point. The long values are cast to int.
      _sp.setViewport((int)-x, (int)-y);
   }
   
   @Override
   public Widget widget() { return _w; }
   
   @Override
   public void addResizeListener(ResizeListener l)
   {
      // The list is created on first add; removeResizeListener and resized return early while it
      // is null.
      if (_ls == null) _ls = new Vector<ResizeListener>(2);
      _ls.add(l);
   }
   
   @Override
   public int height()
   {
      // BaseWidget sizes include margins; other widgets fall back to the element's offset size.
      if (_w instanceof BaseWidget)
      {
         BaseWidget bw = (BaseWidget)_w;
         return bw.heightWithMargins();         
      }
      return _w.getElement().getOffsetHeight();
   }
   
   @Override
   public void removeResizeListener(ResizeListener l)
   {
      if (_ls == null) return;
      _ls.remove(l);
   }

   @Override
   public int width()
   {
      if (_w instanceof BaseWidget)
      {
         BaseWidget bw = (BaseWidget)_w;
         return bw.widthWithMargins();         
      }
      return _w.getElement().getOffsetWidth();
   }
   
   /**
    * Notifies listeners added here with the current size, separate from the wrapped widget's
    * listener.
    */
   public void resized()
   {
      if (_ls == null) return;
      for (ResizeListener l : _ls)
         l.resized(width(), height());
   }
   
   @Override
   public void setWidth(int w) { BaseWidget.setWidth(_w, w, false); }

   @Override
   public void setHeight(int h) { BaseWidget.setHeight(_w, h, false); }
}
