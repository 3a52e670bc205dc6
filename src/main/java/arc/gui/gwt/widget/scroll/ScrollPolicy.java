package arc.gui.gwt.widget.scroll;

/**
 * Indicates whether the widget should have no scroll bars, vertical scroll bars,
 * horizontal scroll bars or both.
 */
public enum ScrollPolicy 
{
   ///////////////////////////////////////////////////////////////////////////
   // Constants
   ///////////////////////////////////////////////////////////////////////////
   
   /**
    * The panel will contain no scroll bars.
    */
   NONE,
   
   /**
    * The panel will contain a vertical scroll bar only.
    */
   VERTICAL,
   
   /**
    * The panel will contain a horizontal scroll bar only.
    */
   HORIZONTAL,
   
   /**
    * The panel will contain both a horizontal and vertical scroll bar.
    */
   BOTH,
   
   /**
    * The panel will contain a horizontal and/or a vertical scroll bar only when
    * there is need for scrolling.
    */
   AUTO;

   ///////////////////////////////////////////////////////////////////////////
   // Public Methods
   ///////////////////////////////////////////////////////////////////////////
   
   /**
    * Indicates whether this policy supports scrolling vertically for the panel.
    * @return {@code true} if vertically scrollable.
    */
   public boolean scrollVertical()
   {
      // AUTO counts as scrollable here, so its bars are created, and showing each one is left to
      // layout. Switching on this enum means callers must check a null policy themselves, as the
      // constructor does.
      switch (this)
      {
         case VERTICAL:
         case BOTH:
         case AUTO:
            return true;
         default: return false;
      }
   }
   
   /**
    * Indicates whether this policy supports scrolling horizontally for the panel.
    * @return {@code true} if horizontally scrollable.
    */
   public boolean scrollHorizontal()
   {
      // Only NONE and VERTICAL return false here.
      switch (this)
      {
         case BOTH:
         case AUTO:
         case HORIZONTAL:
            return true;
         default: return false;
      }
   }
}
