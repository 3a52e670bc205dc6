package arc.gui.gwt.graphics.g2d.canvas;

import com.google.gwt.dom.client.CanvasElement;
import com.google.gwt.dom.client.Document;

/**
 * A &lt;canvas&gt; element.
 */
public class HTML5CanvasElement extends CanvasElement {

    protected HTML5CanvasElement() {
    }

    public static HTML5CanvasElement create() {
        return Document.get().createCanvasElement().cast();
    }

    /**
     * The 2D drawing context, or null when the browser gives none.
     */
    public final native GraphicsContext gc() /*-{
        return this.getContext ? this.getContext('2d') : null;
    }-*/;
}
