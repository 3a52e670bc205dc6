/*
 * Holds an element tree of name, own text, attributes and children, and answers path queries over
 * it. parse runs a recursive-descent Parser that fills the private fields directly. A query splits
 * its path into steps, walks the children one level per step through find, then reads text or an
 * attribute from the matches. Each typed getter takes the first value, trims it through text, and
 * uses a default when nothing is there. The attribute and child lists stay null until the first
 * entry is added.
 */
package arc.mf.client.xml;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import arc.mf.client.util.DateTime;
import arc.mf.client.util.Fuzzy;
import arc.mf.client.util.ListUtil;
import arc.mf.client.util.Transform;
import arc.mf.client.util.Transformer;

/**
 * An XML element, read by paths relative to it. A path is steps joined by '/': an element name, which
 * may carry one predicate [@attr='value'], and last, optionally, @attr for an attribute. Every element
 * that an earlier step matches is searched, in document order. A path's value is the text of the
 * first match that has text, or the attribute's value. The typed getters treat empty text as absent,
 * and throw when the text does not parse.
 */
public class XmlElement {

    private String _name;
    private String _value;
    /**
     * Null rather than empty when there are none; the same holds for _children, which hasElements
     * depends on.
     */
    private List<XmlAttribute> _attrs;
    private List<XmlElement> _children;

    protected XmlElement(String name, String value) {
        _name = name;
        _value = value;
    }

    /**
     * Parses an XML document into its root element. Text that is only white space is dropped.
     */
    public static XmlElement parse(String xml) throws Throwable {
        return new Parser(xml).document();
    }

    public String name() {
        return _name;
    }

    /**
     * The element's own text, or null.
     */
    public String value() {
        return _value;
    }

    public String value(String path) {
        List<String> vs = values(path);
        // values returns null or a non-empty list, so get(0) needs no size check.
        return vs == null ? null : vs.get(0);
    }

    public String stringValue() {
        return value();
    }

    public String stringValue(String path) {
        return value(path);
    }

    public String stringValue(String path, String dflt) {
        String v = value(path);
        return v == null ? dflt : v;
    }

    /**
     * The values of every match, or null when none has one.
     */
    public List<String> values(String path) {
        List<String> steps = steps(path);
        // A last step starting with @ names an attribute, so find walks one step fewer: for
        // "item/@id", find matches "item" and then reads each match's id.
        String last = steps.get(steps.size() - 1);
        boolean attr = last.startsWith("@");
        List<XmlElement> es = find(steps, attr ? steps.size() - 1 : steps.size());
        List<String> vs = null;
        for (int i = 0; es != null && i < es.size(); i++) {
            // addTo skips nulls, so matches without the attribute or without text add nothing, and
            // a list with no values stays null.
            vs = ListUtil.addTo(vs, attr ? es.get(i).attribute(last.substring(1)) : es.get(i)._value);
        }
        return vs;
    }

    public XmlElement element(String path) {
        List<XmlElement> es = elements(path);
        return es == null ? null : es.get(0);
    }

    /**
     * The child elements, or null.
     */
    public List<XmlElement> elements() {
        return _children;
    }

    public List<XmlElement> elements(String path) {
        List<String> steps = steps(path);
        return find(steps, steps.size());
    }

    /**
     * Every match mapped through t, dropping null results; null when nothing matches.
     */
    public <T> List<T> elements(String path, Transformer<XmlElement, T> t) {
        // Transform gives null for null input, so no match returns null rather than an empty list.
        return Transform.transform(elements(path), t);
    }

    public boolean hasElements() {
        return _children != null;
    }

    /**
     * The attributes, or null.
     */
    public List<XmlAttribute> attributes() {
        return _attrs;
    }

    public int intValue(String path) throws Throwable {
        return intValue(path, 0);
    }

    public int intValue(String path, int dflt) throws Throwable {
        // Blank text counts as absent, so "  " gives dflt while " 42 " is trimmed to 42.
        String v = text(value(path));
        return v == null ? dflt : Integer.parseInt(v);
    }

    public long longValue() throws Throwable {
        String v = text(_value);
        return v == null ? 0 : Long.parseLong(v);
    }

    public long longValue(String path) throws Throwable {
        return longValueForRadix(path, 10, 0);
    }

    public long longValue(String path, long dflt) throws Throwable {
        return longValueForRadix(path, 10, dflt);
    }

    public long longValueForRadix(String path, int radix, long dflt) throws Throwable {
        String v = text(value(path));
        // With radix 16, "ff" gives 255; text outside the long range throws NumberFormatException.
        return v == null ? dflt : Long.parseLong(v, radix);
    }

    public double doubleValue(String path) throws Throwable {
        return doubleValue(path, 0);
    }

    public double doubleValue(String path, double dflt) throws Throwable {
        String v = text(value(path));
        return v == null ? dflt : Double.parseDouble(v);
    }

    public boolean booleanValue(String path) throws Throwable {
        return booleanValue(path, false);
    }

    public boolean booleanValue(String path, boolean dflt) throws Throwable {
        String v = text(value(path));
        if (v == null) {
            return dflt;
        }
        // Only true or false in any case are accepted; "1" or "yes" throws.
        if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")) {
            return v.equalsIgnoreCase("true");
        }
        throw new Exception(path + ": not a boolean: " + v);
    }

    public Date dateValue(String path) throws Throwable {
        // A blank or absent value passes null on, which the parser returns as null; either of
        // DateTime's date forms is accepted, not only the server one.
        return DateTime.parseServerDate(text(value(path)));
    }

    /**
     * true/yes, false/no, maybe or unknown.
     */
    public Fuzzy fuzzyValue(String path, Fuzzy dflt) throws Throwable {
        String v = text(value(path));
        if (v == null) {
            return dflt;
        }
        v = v.toLowerCase();
        if (v.equals("true") || v.equals("yes")) {
            return Fuzzy.YES;
        }
        if (v.equals("false") || v.equals("no")) {
            return Fuzzy.NO;
        }
        if (v.equals("maybe")) {
            return Fuzzy.MAYBE;
        }
        if (v.equals("unknown")) {
            return Fuzzy.UNKNOWN;
        }
        throw new Exception(path + ": not a fuzzy value: " + v);
    }

    /**
     * The element as XML text.
     */
    public String toString() {
        XmlStringWriter w = new XmlStringWriter();
        w.add(this);
        return w.document();
    }

    private String attribute(String name) {
        for (int i = 0; _attrs != null && i < _attrs.size(); i++) {
            // The qualified name must match exactly, prefix included; the first such attribute
            // wins.
            if (_attrs.get(i).qname().equals(name)) {
                return _attrs.get(i).value();
            }
        }
        return null;
    }

    private static String text(String v) {
        // Returns the trimmed text, so callers parse without surrounding spaces.
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    /**
     * The path's steps: split at '/' outside a predicate.
     */
    private static List<String> steps(String path) {
        List<String> steps = new ArrayList<String>();
        int start = 0;
        boolean inPredicate = false;
        // Runs one index past the end with a virtual '/', so the last step needs no special case:
        // "a[@k='x/y']/b" splits into "a[@k='x/y']" and "b".
        for (int i = 0; i <= path.length(); i++) {
            char c = i == path.length() ? '/' : path.charAt(i);
            if (c == '[' || c == ']') {
                // Predicates do not nest, since any ']' ends one; an empty path yields one empty
                // step.
                inPredicate = c == '[';
            } else if (c == '/' && !inPredicate) {
                steps.add(path.substring(start, i));
                start = i + 1;
            }
        }
        return steps;
    }

    /**
     * The elements that the first n steps match, or null.
     */
    private List<XmlElement> find(List<String> steps, int n) {
        // Starts from this element alone, and each step replaces the set with the matching
        // children of all its members, so the element's own name is never matched.
        List<XmlElement> cur = ListUtil.list(this);
        for (int i = 0; i < n && cur != null; i++) {
            String step = steps.get(i);
            int b = step.indexOf('[');
            String name = b == -1 ? step : step.substring(0, b);
            String attr = null;
            String value = null;
            if (b != -1) {
                // The text between '[' and the last ']': "[@type='a']" gives attr "type", since
                // substring(1) drops the '@', and value "a" once its first and last characters,
                // the quotes, are stripped.
                String p = step.substring(b + 1, step.lastIndexOf(']'));
                int eq = p.indexOf('=');
                attr = p.substring(1, eq).trim();
                value = p.substring(eq + 1).trim();
                value = value.substring(1, value.length() - 1);
            }
            List<XmlElement> next = null;
            for (XmlElement e : cur) {
                for (int j = 0; e._children != null && j < e._children.size(); j++) {
                    XmlElement c = e._children.get(j);
                    // An element without the attribute never matches, because attribute returns
                    // null and value.equals(null) is false.
                    if (c._name.equals(name) && (attr == null || value.equals(c.attribute(attr)))) {
                        next = ListUtil.addTo(next, c);
                    }
                }
            }
            // When no child matches this becomes null, which ends the loop and makes find return
            // null.
            cur = next;
        }
        return cur;
    }

    /**
     * A small parser for the XML a server replies with: elements, attributes, text, the five named
     * entities and character references, CDATA; declarations, comments and DOCTYPE are skipped.
     */
    private static class Parser {

        /**
         * The order matters: decode maps index k to the character at position k of "&<>\"'".
         */
        private static final String[] ENTITIES = { "amp", "lt", "gt", "quot", "apos" };

        private String _s;
        /**
         * Read position in _s; each method moves it past what it consumed, and error reports it.
         */
        private int _p;

        Parser(String s) {
            _s = s;
        }

        XmlElement document() throws Exception {
            skipMisc();
            XmlElement e = element();
            skipMisc();
            // Only whitespace, declarations and comments may follow the root.
            if (_p < _s.length()) {
                throw error("text after the root element");
            }
            return e;
        }

        private void skipMisc() throws Exception {
            while (true) {
                while (_p < _s.length() && Character.isWhitespace(_s.charAt(_p))) {
                    _p++;
                }
                // Repeats until neither whitespace nor markup is found; any other "<!" form, such
                // as DOCTYPE, is skipped to the first '>'.
                if (!skipMarkup() && !(_s.startsWith("<!", _p) && skipTo(">"))) {
                    return;
                }
            }
        }

        /**
         * Skips a declaration or comment at the current place.
         */
        private boolean skipMarkup() throws Exception {
            // && binds tighter than ||, so this reads as ("<?" and skip) or ("<!--" and skip).
            return _s.startsWith("<?", _p) && skipTo("?>") || _s.startsWith("<!--", _p) && skipTo("-->");
        }

        private boolean skipTo(String end) throws Exception {
            int i = _s.indexOf(end, _p);
            if (i == -1) {
                throw error("no " + end);
            }
            // Moves past the terminator; a missing one throws instead of returning false.
            _p = i + end.length();
            return true;
        }

        private XmlElement element() throws Exception {
            expect("<");
            // The element starts without text; _value is set at the close tag from the collected
            // text.
            XmlElement e = new XmlElement(name(), null);
            while (true) {
                skipSpace();
                if (_s.startsWith("/>", _p)) {
                    _p += 2;
                    return e;
                }
                if (_s.startsWith(">", _p)) {
                    _p++;
                    break;
                }
                String an = name();
                skipSpace();
                expect("=");
                skipSpace();
                // At end of input q is a space, which fails the quote test below and raises an
                // error.
                char q = _p < _s.length() ? _s.charAt(_p) : ' ';
                // The value runs to the next quote of the same kind, so the other kind may appear
                // inside, as in title="it's".
                int end = _s.indexOf(q, _p + 1);
                if ((q != '"' && q != '\'') || end == -1) {
                    throw error("bad value of attribute " + an);
                }
                e._attrs = ListUtil.addTo(e._attrs, new XmlAttribute(an, decode(_s.substring(_p + 1, end))));
                _p = end + 1;
            }
            StringBuilder text = new StringBuilder();
            // CDATA is copied raw, comments and declarations are skipped, '<' opens a child parsed
            // recursively, and any other text is decoded up to the next '<'.
            while (!_s.startsWith("</", _p)) {
                // Checked first because charAt below needs a character at _p.
                if (_p >= _s.length()) {
                    throw error("element " + e._name + " is not closed");
                }
                if (_s.startsWith("<![CDATA[", _p)) {
                    int i = _s.indexOf("]]>", _p);
                    if (i == -1) {
                        throw error("no ]]>");
                    }
                    // 9 is the length of "<![CDATA[" and 3 that of "]]>".
                    text.append(_s.substring(_p + 9, i));
                    _p = i + 3;
                } else if (!skipMarkup()) {
                    if (_s.charAt(_p) == '<') {
                        e._children = ListUtil.addTo(e._children, element());
                    } else {
                        int i = _s.indexOf('<', _p);
                        i = i == -1 ? _s.length() : i;
                        text.append(decode(_s.substring(_p, i)));
                        _p = i;
                    }
                }
            }
            _p += 2;
            if (!name().equals(e._name)) {
                throw error("element " + e._name + " is closed by another name");
            }
            skipSpace();
            expect(">");
            // The text between children is joined untrimmed and becomes null only when all blank,
            // so "<a> x <b/> y </a>" has value " x  y ".
            e._value = text.toString().trim().isEmpty() ? null : text.toString();
            return e;
        }

        private String name() throws Exception {
            int start = _p;
            // A name ends at whitespace or any of / > = <, so "a:b" stays one name.
            while (_p < _s.length() && !Character.isWhitespace(_s.charAt(_p)) && "/>=<".indexOf(_s.charAt(_p)) == -1) {
                _p++;
            }
            if (_p == start) {
                throw error("name expected");
            }
            return _s.substring(start, _p);
        }

        private void skipSpace() {
            while (_p < _s.length() && Character.isWhitespace(_s.charAt(_p))) {
                _p++;
            }
        }

        private void expect(String t) throws Exception {
            if (!_s.startsWith(t, _p)) {
                throw error(t + " expected");
            }
            _p += t.length();
        }

        private Exception error(String msg) {
            return new Exception("Bad XML at " + _p + ": " + msg);
        }

        private String decode(String s) throws Exception {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c != '&') {
                    sb.append(c);
                    continue;
                }
                // A '&' with no later ';' throws; the entity name is the text up to the first ';'.
                int end = s.indexOf(';', i);
                if (end == -1) {
                    throw error("bad entity");
                }
                String en = s.substring(i + 1, end);
                // Searches from last to first; k ends at -1 when no name matches.
                int k = ENTITIES.length - 1;
                while (k >= 0 && !ENTITIES[k].equals(en)) {
                    k--;
                }
                if (k != -1) {
                    sb.append("&<>\"'".charAt(k));
                } else if (en.startsWith("#x")) {
                    // "&#x41;" and "&#65;" both give 'A'; code points beyond the basic plane
                    // become a surrogate pair, and bad digits throw NumberFormatException.
                    sb.appendCodePoint(Integer.parseInt(en.substring(2), 16));
                } else if (en.startsWith("#")) {
                    sb.appendCodePoint(Integer.parseInt(en.substring(1)));
                } else {
                    throw error("unknown entity &" + en + ";");
                }
                // Resumes after the ';', since the loop's i++ steps past it.
                i = end;
            }
            return sb.toString();
        }
    }
}
