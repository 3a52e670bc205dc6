/*
 * Keeps a slash-separated path of element names as given, and splits it into its steps each time
 * steps() is called.
 */
package arc.mf.client.xml;

import java.util.List;

import arc.mf.client.util.StringTokenizer;

/**
 * A path of element names, e.g. "ns:type/a/b".
 */
public class XmlNodePath {

    private String _path;

    public XmlNodePath(String path) {
        _path = path;
    }

    public List<String> steps() {
        return new StringTokenizer(_path, "/").tokens();
    }

    public String toString() {
        return _path;
    }
}
