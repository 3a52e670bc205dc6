package arc.gui.image;

import arc.gui.gwt.widget.BaseWidget;
import arc.gui.gwt.widget.HTML;

import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.ui.Widget;

/**
 * Makes the widget that shows an image resource.
 */
public class ImageWidgetRegistry {

    /**
     * The image widget with the image's style, or the glyph of a font icon.
     */
    public static Widget create(Image i) {
        BaseWidget w;
        if (i.glyph() != null) {
            w = new HTML(i.glyph());
            w.setSize(i.width(), i.height());
            w.getElement().getStyle().setFontSize(i.height(), Unit.PX);
        } else {
            w = new arc.gui.gwt.widget.image.Image(i.path(), i.width(), i.height());
        }
        if (i.style() != null)
            w.setStyle(i.style());
        return w;
    }
}
