package arc.mf.client;

import arc.mf.session.Session;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.dom.client.Style.Display;
import com.google.gwt.http.client.URL;

/**
 * The URLs of asset icons and content on the server Session talks to.
 */
public class RemoteServer {

    public static String iconUrl(long id, int version, int size) {
        return Session.url("icon/" + id) + "?version=" + version + "&size=" + size;
    }

    public static String contentUrl(long id, int version) {
        return Session.url("content/" + id) + "?version=" + version;
    }

    public static String inlineContentUrl(long id, int version) {
        return contentUrl(id, version) + "&disposition=inline";
    }

    public static String attachmentContentUrl(long id, int version) {
        return contentUrl(id, version) + "&disposition=attachment";
    }

    /**
     * Starts a browser download of url, saved as fileName, in a hidden frame so the page stays.
     */
    public static void download(String url, String fileName) {
        IFrameElement f = Document.get().createIFrameElement();
        f.getStyle().setDisplay(Display.NONE);
        f.setSrc(url + (url.indexOf('?') == -1 ? "?" : "&") + "filename=" + URL.encodeQueryString(fileName));
        Document.get().getBody().appendChild(f);
    }
}
