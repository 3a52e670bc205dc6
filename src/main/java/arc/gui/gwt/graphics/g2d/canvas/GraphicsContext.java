package arc.gui.gwt.graphics.g2d.canvas;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * The 2D drawing context of a canvas.
 */
public class GraphicsContext extends JavaScriptObject {

    protected GraphicsContext() {
    }

    public final native void setStrokeStyle(String s) /*-{
        this.strokeStyle = s;
    }-*/;

    public final native void setFillStyle(String s) /*-{
        this.fillStyle = s;
    }-*/;

    public final native void setLineWidth(double w) /*-{
        this.lineWidth = w;
    }-*/;

    public final native void setGlobalAlpha(double a) /*-{
        this.globalAlpha = a;
    }-*/;

    public final native void setCompositeOperation(String op) /*-{
        this.globalCompositeOperation = op;
    }-*/;

    public final native void setTextFont(String font) /*-{
        this.font = font;
    }-*/;

    public final native void setTextAlign(String align) /*-{
        this.textAlign = align;
    }-*/;

    public final native void setTextBaseline(String baseline) /*-{
        this.textBaseline = baseline;
    }-*/;

    public final native void strokeRect(double x, double y, double w, double h) /*-{
        this.strokeRect(x, y, w, h);
    }-*/;

    public final native void fillRect(double x, double y, double w, double h) /*-{
        this.fillRect(x, y, w, h);
    }-*/;

    public final native void clearRect(double x, double y, double w, double h) /*-{
        this.clearRect(x, y, w, h);
    }-*/;

    public final native void beginPath() /*-{
        this.beginPath();
    }-*/;

    public final native void closePath() /*-{
        this.closePath();
    }-*/;

    public final native void moveTo(double x, double y) /*-{
        this.moveTo(x, y);
    }-*/;

    public final native void lineTo(double x, double y) /*-{
        this.lineTo(x, y);
    }-*/;

    public final native void arc(double x, double y, double r, double start, double end, boolean anticlockwise) /*-{
        this.arc(x, y, r, start, end, anticlockwise);
    }-*/;

    public final native void stroke() /*-{
        this.stroke();
    }-*/;

    public final native void fill() /*-{
        this.fill();
    }-*/;

    public final native void clip() /*-{
        this.clip();
    }-*/;

    public final native void save() /*-{
        this.save();
    }-*/;

    public final native void restore() /*-{
        this.restore();
    }-*/;

    public final native void fillText(double x, double y, String text) /*-{
        this.fillText(text, x, y);
    }-*/;

    public final native void strokeText(double x, double y, String text) /*-{
        this.strokeText(text, x, y);
    }-*/;

    /**
     * The browser may throw, for example on a broken image.
     */
    public final native void drawImage(JavaScriptObject img, double sx, double sy, double sw, double sh, double dx, double dy, double dw, double dh) /*-{
        this.drawImage(img, sx, sy, sw, sh, dx, dy, dw, dh);
    }-*/;

    /**
     * The browser's metrics object.
     */
    public final native JavaScriptObject measureText(String text) /*-{
        return this.measureText(text);
    }-*/;
}
