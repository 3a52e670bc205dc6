package arc.gui.gwt.widget.tree;

/**
 * A node whose adornments may change after it is shown.
 */
public interface HasDynamicAdornments {

    public void addAdornmentChangeListener(AdornmentChangeListener l);

    public void removeAdornmentChangeListener(AdornmentChangeListener l);
}
