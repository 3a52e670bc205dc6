package arc.gui.gwt.style;

import com.google.gwt.dom.client.Element;

/**
 * Something whose element styles act on.
 */
public interface HasStyle {

    Element styleElement();
}
