package arc.gui.gwt.graphics.g2d;

/**
 * The measure of a text, as it would be drawn.
 */
public interface TextMetrics {

    /**
     * The width of the text, in pixels.
     */
    double width();
}
