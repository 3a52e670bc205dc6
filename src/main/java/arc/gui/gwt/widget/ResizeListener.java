/*
 * Callback given a new width and height; widget names the widget it serves.
 */
package arc.gui.gwt.widget;

import com.google.gwt.user.client.ui.Widget;

public interface ResizeListener {

    void resized(long w, long h);

    Widget widget();
}
