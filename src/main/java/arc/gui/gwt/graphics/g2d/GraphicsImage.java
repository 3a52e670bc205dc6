package arc.gui.gwt.graphics.g2d;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.ImageElement;

import java.util.ArrayList;
import java.util.List;

/**
 * An image that a Graphics2D can draw, loaded from a URL.
 */
public class GraphicsImage {

    public interface LoadHandler {
        void loaded(GraphicsImage i);
    }

    private ImageElement _img;
    private boolean _loaded;
    private List<LoadHandler> _lhs;

    public GraphicsImage(String url) {
        _img = Document.get().createImageElement();
        listen(_img);
        _img.setSrc(url);
    }

    private native void listen(ImageElement img) /*-{
        var self = this;
        img.onload = $entry(function() {
            self.@arc.gui.gwt.graphics.g2d.GraphicsImage::onLoad()();
        });
    }-*/;

    private void onLoad() {
        _loaded = true;
        List<LoadHandler> lhs = _lhs;
        _lhs = null;
        if (lhs != null) {
            for (LoadHandler lh : lhs) {
                lh.loaded(this);
            }
        }
    }

    public boolean loaded() {
        return _loaded;
    }

    /**
     * The &lt;img&gt; element.
     */
    public JavaScriptObject drawable() {
        return _img;
    }

    /**
     * h is called once, when the image loads. Each handler set before then is called.
     */
    public void setLoadHandler(LoadHandler h) {
        if (_lhs == null) {
            _lhs = new ArrayList<LoadHandler>();
        }
        _lhs.add(h);
    }
}
