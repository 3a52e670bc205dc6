package arc.mf.client.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes XML into a string: a fragment, or a document inside a root element.
 */
public class XmlStringWriter extends XmlWriter {

    private StringBuilder _sb = new StringBuilder();
    private List<String> _open = new ArrayList<String>();
    // The start tag of the innermost open element still lacks its '>'.
    private boolean _startTag;

    public XmlStringWriter() {
    }

    public XmlStringWriter(String rootName) {
        push(rootName);
    }

    public void push(String name, String[] attrs) {
        endStartTag();
        _sb.append('<').append(name);
        for (int i = 0; attrs != null && i < attrs.length; i += 2) {
            if (attrs[i + 1] != null) {
                _sb.append(' ').append(attrs[i]).append("=\"").append(escape(attrs[i + 1], true)).append('"');
            }
        }
        _open.add(name);
        _startTag = true;
    }

    public void pop() {
        String name = _open.remove(_open.size() - 1);
        if (_startTag) {
            _sb.append("/>");
            _startTag = false;
        } else {
            _sb.append("</").append(name).append('>');
        }
    }

    protected void text(String value) {
        raw(escape(value, false));
    }

    protected void raw(String xml) {
        endStartTag();
        _sb.append(xml);
    }

    /**
     * Inserts xml as it is, at the current place.
     */
    public void appValue(String xml) {
        raw(xml);
    }

    /**
     * Writes the text of the current element: escaped, or as it is.
     */
    public void setValue(String value, boolean escape) {
        if (escape) {
            text(value);
        } else {
            raw(value);
        }
    }

    /**
     * The XML written, after closing any element still open.
     */
    public String document() {
        while (!_open.isEmpty()) {
            pop();
        }
        return _sb.toString();
    }

    private void endStartTag() {
        if (_startTag) {
            _sb.append('>');
            _startTag = false;
        }
    }

    private static String escape(String s, boolean attr) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '"' && attr) {
                sb.append("&quot;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
