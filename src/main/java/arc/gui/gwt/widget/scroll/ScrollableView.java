package arc.gui.gwt.widget.scroll;

import arc.gui.gwt.widget.Resizeable;

import com.google.gwt.user.client.ui.Widget;

/**
 * A view to be scrolled via some scrolling mechanism.
 */
public interface ScrollableView extends Resizeable
{
   ///////////////////////////////////////////////////////////////////////////
   // Enumerations
   ///////////////////////////////////////////////////////////////////////////
   
   /**
    * The direction of scrolling.
    */
   public enum Direction
   {
      CONSTANT,
      DECREASING,
      INCREASING;
      
      /**
       * Maps a delta to its sign: -5 gives DECREASING, 0 gives CONSTANT and 7 gives INCREASING.
       */
      public static Direction forDelta(long d)
      {
         if (d < 0) return DECREASING;
         if (d > 0) return INCREASING;
         return CONSTANT;
      }     
   }
   
   ///////////////////////////////////////////////////////////////////////////
   // Public Methods
   ///////////////////////////////////////////////////////////////////////////

   /**
    * Returns the underlying Widget that implements this scrollable interface.
    * @return A Widget.
    */
   public Widget widget();
   
   /**
    * Sets the width of the view.
    * @param w The new view width.
    */
   public void setWidth(int w);
   
   /**
    * Sets the height of the view.
    * @param h The new view height.
    */
   public void setHeight(int h);
   
   /**
    * Scrolls this view to the specified position in its contents.
    * @param x The horizontal position to scroll to.
    * @param y The vertical position to scroll to.
    * @param width The width of the scrollable content.
    * @param height The height of the scrollable content.
    * @param xd The direction of horizontal scrolling.
    * @param yd The direction of vertical scrolling.
    */
   public void scrollTo(long x, long y, int width, int height, Direction xd, Direction yd);
}
