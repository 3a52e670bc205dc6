package arc.mf.client;

import arc.mf.client.xml.XmlElement;

/**
 * One output (attachment) of a service reply, fetched from the server at its URL.
 */
public class Output {

    private String _url;
    private String _mimeType;
    private long _size;

    public Output(XmlElement oe) throws Throwable {
        _url = oe.value("@url");
        _mimeType = oe.value("@mime-type");
        _size = oe.longValue("@size");
    }

    public String url() {
        return _url;
    }

    public String mimeType() {
        return _mimeType;
    }

    public long size() {
        return _size;
    }

    public void download(String fileName) {
        RemoteServer.download(_url, fileName);
    }
}
