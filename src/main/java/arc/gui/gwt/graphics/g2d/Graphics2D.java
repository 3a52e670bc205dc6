package arc.gui.gwt.graphics.g2d;

import arc.gui.gwt.colour.Colour;

import com.google.gwt.user.client.ui.Widget;

/**
 * A drawing surface, independent of the browser's drawing API.
 */
public interface Graphics2D {

    /**
     * False when the browser cannot draw on this surface; every drawing call then fails.
     */
    boolean isSupported();

    int width();

    int height();

    /**
     * Returns false when the size is unchanged.
     */
    boolean resizeTo(int w, int h);

    void setStrokeColour(Colour c);

    void setFillColour(Colour c);

    void setStrokeWidth(double w);

    void setLineWidth(double w);

    void setGlobalAlpha(double a);

    void strokeRect(double x, double y, double w, double h);

    void fillRect(double x, double y, double w, double h);

    void clearRect(double x, double y, double w, double h);

    /**
     * Clears the whole surface, and cancels image draws still waiting for their image.
     */
    void clear();

    Widget widget();

    void flush();

    void strokeCircle(double x, double y, double r);

    void fillCircle(double x, double y, double r);

    void beginPath();

    void moveTo(double x, double y);

    void lineTo(double x, double y);

    void closePath();

    void stroke();

    void fill();

    void clip();

    void save();

    void restore();

    void setCompositeOperation(CompositeOperation op);

    /**
     * A CSS font, for example "12px sans-serif".
     */
    void setTextFont(String css);

    void setTextAlign(String align);

    void setTextBaseline(String baseline);

    void fillText(double x, double y, String text);

    void strokeText(double x, double y, String text);

    TextMetrics measureText(String text);

    /**
     * Draws the source rectangle of i into the destination rectangle, with alpha for this draw
     * only. An image that is not loaded yet is drawn when it loads.
     */
    void drawImage(GraphicsImage i, double sx, double sy, double sw, double sh, double dx, double dy, double dw, double dh, double alpha);
}
