package arc.gui.gwt.widget.image;

import arc.gui.gwt.widget.BaseWidget;
import arc.gui.image.StandardImages;

/**
 * An image shown on the page. An enabled image may be given to show while the widget is enabled; a
 * disabled image keeps the picture it showed.
 */
public class Image extends BaseWidget {

    public static final arc.gui.image.Image BLANK = StandardImages.BLANK;

    private com.google.gwt.user.client.ui.Image _i;
    private String _url;
    private String _enabledUrl;
    private boolean _enabled = true;

    public Image(String url) {
        _url = url;
        _i = new com.google.gwt.user.client.ui.Image(url);
        initWidget(_i);
    }

    public Image(String url, int w, int h) {
        this(url);
        setSize(w, h);
    }

    /**
     * A copy scaled to fit in maxW by maxH, keeping the aspect ratio. It is never enlarged.
     */
    public Image copyNoLargerThan(int maxW, int maxH) {
        int w = width();
        int h = height();
        double f = Math.min(1.0, Math.min(w > 0 ? (double) maxW / w : 1.0, h > 0 ? (double) maxH / h : 1.0));
        return new Image(_url, (int) (w * f), (int) (h * f));
    }

    public void setEnabledImage(String url) {
        _enabledUrl = url;
        if (_enabled)
            _i.setUrl(url);
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
        if (enabled && _enabledUrl != null)
            _i.setUrl(_enabledUrl);
    }
}
