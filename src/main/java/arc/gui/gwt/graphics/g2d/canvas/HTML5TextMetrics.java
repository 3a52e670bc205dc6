package arc.gui.gwt.graphics.g2d.canvas;

import arc.gui.gwt.graphics.g2d.TextMetrics;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * The metrics a canvas context gives for a text.
 */
public class HTML5TextMetrics implements TextMetrics {

    private JavaScriptObject _metrics;

    public HTML5TextMetrics(JavaScriptObject metrics) {
        _metrics = metrics;
    }

    @Override
    public double width() {
        return width(_metrics);
    }

    private static native double width(JavaScriptObject m) /*-{
        return m.width;
    }-*/;
}
