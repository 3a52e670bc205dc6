/*
 * Draws rectangles, a circle, a path, scaled images and text on HTML5Canvas widgets attached to
 * the page, and checks the results pixel by pixel. The native px helper reads one pixel back
 * through the 2D context's getImageData. blue fills a second canvas and turns it into a PNG data
 * URL, which serves as the image source for drawImage.
 */
package arc.gui.gwt.graphics;

import arc.gui.gwt.colour.RGB;
import arc.gui.gwt.graphics.g2d.GraphicsImage;
import arc.gui.gwt.graphics.g2d.canvas.HTML5Canvas;
import arc.gui.gwt.widget.WidgetTestCase;

import com.google.gwt.dom.client.Element;

/**
 * Drawing on an HTML5Canvas attached to the page, read back from the canvas's pixels.
 */
public class GwtCanvasTest extends WidgetTestCase {

    /** The pixel at (x, y) of canvas c, as "r,g,b,a". */
    private static native String px(Element c, int x, int y) /*-{
        var d = c.getContext('2d').getImageData(x, y, 1, 1).data;
        return d[0] + "," + d[1] + "," + d[2] + "," + d[3];
    }-*/;

    /**
     * toDataURL returns the canvas contents as a PNG data URL, which GraphicsImage takes as its
     * source.
     */
    private static native String dataUrl(Element c) /*-{
        return c.toDataURL('image/png');
    }-*/;

    /** An image of a size x size blue square. */
    private static GraphicsImage blue(int size) {
        HTML5Canvas src = attach(new HTML5Canvas());
        src.resizeTo(size, size);
        src.setFillColour(new RGB(0, 0, 255));
        src.fillRect(0, 0, size, size);
        return new GraphicsImage(dataUrl(src.getElement()));
    }

    public void testDraw() {
        HTML5Canvas c = attach(new HTML5Canvas());
        Element e = c.getElement();
        assertTrue(c.isSupported());
        assertSame(c, c.widget());
        assertEquals(0, c.width());
        // resizeTo returns true only when the size actually changes, so repeating the same size
        // returns false.
        assertTrue(c.resizeTo(40, 20));
        assertFalse(c.resizeTo(40, 20));
        assertEquals(40, c.width());
        assertEquals(20, c.height());
        assertEquals("40", e.getAttribute("width"));
        assertEquals("20", e.getAttribute("height"));

        c.setFillColour(RGB.RED);
        c.fillRect(0, 0, 10, 10);
        c.setStrokeColour(new RGB(0, 255, 0));
        c.setStrokeWidth(2);
        // A 2 px stroke straddles the rectangle's edge, so x = 12 on the left side is green while
        // x = 15 inside stays transparent.
        c.strokeRect(12, 2, 6, 6);
        // The fill colour is still red, so the circle centred at (25, 5) reads red.
        c.fillCircle(25, 5, 3);
        c.setFillColour(new RGB(0, 0, 255));
        // The triangle (30,0), (40,0), (40,10) fills the part above its diagonal: (38, 2) lies
        // inside, while (32, 8) lies below the diagonal and stays empty.
        c.beginPath();
        c.moveTo(30, 0);
        c.lineTo(40, 0);
        c.lineTo(40, 10);
        c.closePath();
        c.fill();
        assertEquals("255,0,0,255", px(e, 5, 5));
        assertEquals("0,255,0,255", px(e, 12, 5));
        assertEquals("0,0,0,0", px(e, 15, 5));
        assertEquals("255,0,0,255", px(e, 25, 5));
        assertEquals("0,0,255,255", px(e, 38, 2));
        assertEquals("0,0,0,0", px(e, 32, 8));

        // The first image is scaled from 4 x 4 to 8 x 8 at (0, 12), so it covers (7, 19). The
        // second is drawn at (10, 12) with alpha 0.5, which gives alpha 128 at (11, 13).
        c.drawImage(blue(4), 0, 0, 4, 4, 0, 12, 8, 8, 1);
        c.drawImage(blue(4), 0, 0, 4, 4, 10, 12, 4, 4, 0.5);
        assertEquals("0,0,255,255", px(e, 7, 19));
        assertEquals("0,0,255,128", px(e, 11, 13));

        c.setTextFont("10px sans-serif");
        c.setTextBaseline("top");
        c.setTextAlign("left");
        // Font metrics vary by browser, so the test checks only that the width is positive and
        // grows with the text.
        double w = c.measureText("abc").width();
        assertTrue(w > 0);
        assertTrue(c.measureText("abcabc").width() > w);

        // clear resets every pixel to transparent black, including the image areas.
        c.clear();
        assertEquals("0,0,0,0", px(e, 5, 5));
        assertEquals("0,0,0,0", px(e, 7, 19));
    }

    /**
     * An image's own alpha holds for its draw, whatever alpha was set before.
     */
    public void testImageAlpha() {
        HTML5Canvas c = attach(new HTML5Canvas());
        Element e = c.getElement();
        c.resizeTo(30, 10);
        GraphicsImage img = blue(4);
        // Global alpha is set to 0.5 before drawing, yet the draw's own alpha of 1 leaves the
        // pixel fully opaque.
        c.setGlobalAlpha(0.5);
        c.drawImage(img, 0, 0, 4, 4, 0, 0, 4, 4, 1);
        assertEquals("0,0,255,255", px(e, 1, 1));
    }
}
