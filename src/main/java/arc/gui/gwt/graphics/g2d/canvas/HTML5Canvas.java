/*
 * Implements the Graphics2D drawing interface on an HTML5 canvas element, passing most calls
 * straight to its 2D graphics context. It mirrors the context's global alpha in _alpha and keeps a
 * stack of saved alphas, so that save/restore and resizes stay in step with the context. Images
 * that have not loaded yet are drawn later from a load handler, unless clear() ran in between,
 * which a clear counter tracks. A per-image alpha is set only for that one draw, and then the
 * mirrored alpha is put back.
 */
package arc.gui.gwt.graphics.g2d.canvas;

import arc.gui.gwt.colour.Colour;
import arc.gui.gwt.graphics.g2d.CompositeOperation;
import arc.gui.gwt.graphics.g2d.Graphics2D;
import arc.gui.gwt.graphics.g2d.GraphicsImage;
import arc.gui.gwt.graphics.g2d.TextMetrics;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class HTML5Canvas extends Widget implements Graphics2D {

    private HTML5CanvasElement _canvas;
    /**
     * isSupported() treats a null context as no canvas support.
     */
    private GraphicsContext _gc;
    /**
     * Last size passed to resizeTo, starting at 0; clear() uses it as the area to wipe.
     */
    private int _width;
    private int _height;
    /**
     * Mirror of the context's globalAlpha, starting at 1; drawImageElement compares against it to
     * decide whether to switch alpha for one image.
     */
    private double _alpha;
    /**
     * The _alpha of each save() not yet restored, as the context keeps its globalAlpha.
     */
    private List<Double> _saved = new ArrayList<Double>();
    /**
     * Count of clear() calls; a pending image load captures it and skips drawing if it has changed
     * by the time the image arrives.
     */
    private long _clearNb;

    public HTML5Canvas() {
        _canvas = HTML5CanvasElement.create();
        _gc = _canvas.gc();
        setElement(Element.as(_canvas));
        _alpha = 1;
        _clearNb = 0;
    }

    @Override
    public boolean isSupported() {
        if (_gc == null) {
            return false;
        }
        return true;
    }

    @Override
    public int width() {
        return _width;
    }

    @Override
    public int height() {
        return _height;
    }

    @Override
    public boolean resizeTo(int width, int height) {
        // Returns false without touching the element when the size is unchanged, because setting a
        // canvas's width or height wipes its bitmap and state.
        if (_width == width && _height == height) {
            return false;
        }
        _width = width;
        _height = height;
        // Resizing resets the context's state, its saved states and globalAlpha included.
        _alpha = 1;
        _saved.clear();
        _canvas.setWidth(width);
        _canvas.setHeight(height);
        return true;
    }

    @Override
    public void setStrokeColour(Colour c) {
        _gc.setStrokeStyle(c.toHTML());
    }

    @Override
    public void setFillColour(Colour c) {
        _gc.setFillStyle(c.toHTML());
    }

    @Override
    public void setStrokeWidth(double w) {
        _gc.setLineWidth(w);
    }

    @Override
    public void strokeRect(double x, double y, double width, double height) {
        _gc.strokeRect(x, y, width, height);
    }

    @Override
    public void fillRect(double x, double y, double width, double height) {
        _gc.fillRect(x, y, width, height);
    }

    @Override
    public void clear() {
        // Uses the tracked size, so before any resizeTo this clears a 0 by 0 area; the counter is
        // bumped so pending image draws are dropped.
        _gc.clearRect(0, 0, _width, _height);
        _clearNb += 1;
    }

    @Override
    public void clearRect(double x, double y, double width, double height) {
        _gc.clearRect(x, y, width, height);
    }

    @Override
    public Widget widget() {
        return this;
    }

    @Override
    public void flush() {
        // No work needed
    }

    @Override
    public void strokeCircle(double x, double y, double radius) {
        _gc.beginPath();
        // A sweep from 0 to 2π is a full turn, so the direction flag makes no visible difference.
        _gc.arc(x, y, radius, 0, 2 * Math.PI, true);
        _gc.closePath();
        _gc.stroke();
    }

    @Override
    public void fillCircle(double x, double y, double radius) {
        _gc.beginPath();
        _gc.arc(x, y, radius, 0, 2 * Math.PI, true);
        _gc.closePath();
        _gc.fill();
    }

    @Override
    public void beginPath() {
        _gc.beginPath();
    }

    @Override
    public void lineTo(double x, double y) {
        _gc.lineTo(x, y);
    }

    @Override
    public void moveTo(double x, double y) {
        _gc.moveTo(x, y);
    }

    @Override
    public void closePath() {
        _gc.closePath();
    }

    @Override
    public void stroke() {
        _gc.stroke();
    }

    @Override
    public void fill() {
        _gc.fill();
    }

    @Override
    public void clip() {
        _gc.clip();
    }

    @Override
    public void save() {
        // The alpha is pushed before the context save so that restore() can pop the value matching
        // that context state.
        _saved.add(_alpha);
        _gc.save();
    }

    @Override
    public void restore() {
        // With an empty stack, for example after a resize cleared it, _alpha is left as is while
        // the context restore still runs.
        if (!_saved.isEmpty()) {
            _alpha = _saved.remove(_saved.size() - 1);
        }
        _gc.restore();
    }

    @Override
    public void setCompositeOperation(CompositeOperation op) {
        _gc.setCompositeOperation(op.htmlValue());
    }

    @Override
    public void setTextFont(String font) {
        _gc.setTextFont(font);
    }

    @Override
    public void setTextAlign(String align) {
        _gc.setTextAlign(align);
    }

    @Override
    public void setTextBaseline(String baseline) {
        _gc.setTextBaseline(baseline);
    }

    @Override
    public void fillText(double x, double y, String text) {
        _gc.fillText(x, y, text);
    }

    @Override
    public void strokeText(double x, double y, String text) {
        _gc.strokeText(x, y, text);
    }

    @Override
    public void drawImage(final GraphicsImage i, final double sx, final double sy, final double sw, final double sh, final double dx, final double dy, final double dw, final double dh, final double alpha) {

        if (i.loaded()) {
            drawImageElement(i.drawable(), sx, sy, sw, sh, dx, dy, dw, dh, alpha);
        } else {
            final long clearNb = _clearNb; // Prevents image drawing after a clear occurred
            i.setLoadHandler(new GraphicsImage.LoadHandler() {

                @Override
                public void loaded(GraphicsImage di) {
                    // Example: the draw is queued while the counter is 3, then clear() makes it 4;
                    // when the load fires, 4 != 3, so nothing is drawn.
                    if (_clearNb != clearNb) {
                        return;
                    }
                    drawImageElement(i.drawable(), sx, sy, sw, sh, dx, dy, dw, dh, alpha);
                }
            });
        }
    }

    /**
     * Draws one image with its own alpha, then puts the context's alpha back to the mirrored
     * _alpha, also when drawing throws.
     */
    private void drawImageElement(JavaScriptObject img, double sx, double sy, double sw, double sh, double dx, double dy, double dw, double dh, double alpha) {
        if (_alpha != alpha) {
            _gc.setGlobalAlpha(alpha);
        }
        try {
            _gc.drawImage(img, sx, sy, sw, sh, dx, dy, dw, dh);
        } catch (Throwable t) {
            // Example: sw=500 and dw=50 give wr=0.1, below 0.2, so the message about shrink ratios
            // is thrown; otherwise the original error is wrapped.
            double wr = dw / sw;
            double hr = dh / sh;
            if (wr < 0.2 || hr < 0.2) {
                throw new RuntimeException("Failed to draw image. "
                        + "Some browsers fail if the ratio source / destination is too small. "
                        + "Width ratio, height ratio: "
                        + wr
                        + ", "
                        + hr
                        + ". Try supplying a source image that is closer in size to the destination image.");
            }
            throw new RuntimeException(t);
        } finally {
            // Runs even when drawing failed, so a failed draw does not leave the per-image alpha
            // in force.
            if (_alpha != alpha) {
                _gc.setGlobalAlpha(_alpha);
            }
        }
    }

    @Override
    public void setGlobalAlpha(double alpha) {
        // The mirror is updated as well, so later image draws compare against the new value.
        _alpha = alpha;
        _gc.setGlobalAlpha(alpha);
    }

    @Override
    public void setLineWidth(double w) {
        _gc.setLineWidth(w);
    }

    @Override
    public TextMetrics measureText(String text) {
        return new HTML5TextMetrics(_gc.measureText(text));
    }
}
