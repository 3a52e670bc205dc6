package arc.mf.client;

import arc.mf.session.Session;

import com.google.gwt.dom.client.AnchorElement;
import com.google.gwt.dom.client.Document;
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
     * Starts a browser download of url, saved as fileName.
     */
    public static void download(String url, String fileName) {
        Document d = Document.get();
        AnchorElement a = d.createAnchorElement();
        a.setHref(url + (url.indexOf('?') == -1 ? "?" : "&") + "filename=" + URL.encodeQueryString(fileName));
        a.setAttribute("download", fileName);
        d.getBody().appendChild(a);
        a.dispatchEvent(d.createClickEvent(0, 0, 0, 0, 0, false, false, false, false));
        a.removeFromParent();
    }
}
