package arc.gui;

import com.google.gwt.user.client.ui.Widget;

/**
 * Something that supplies its GUI widget.
 */
public interface InterfaceComponent {

    Widget gui();
}
