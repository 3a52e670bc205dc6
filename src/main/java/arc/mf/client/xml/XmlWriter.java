package arc.mf.client.xml;

import java.util.Date;
import java.util.List;

import arc.mf.client.util.DateTime;

/**
 * Writes XML. attrs are name/value pairs; a pair with a null value is left out. A null value given to
 * a two-argument add writes nothing; the three-argument adds always write the element.
 */
public abstract class XmlWriter {

    public void push(String name) {
        push(name, null);
    }

    public abstract void push(String name, String[] attrs);

    public abstract void pop();

    /**
     * Writes value as escaped text at the current place.
     */
    protected abstract void text(String value);

    /**
     * Writes xml as it is at the current place.
     */
    protected abstract void raw(String xml);

    public void add(String name) {
        add(name, null, (String) null);
    }

    public void add(String name, String value) {
        if (value != null) {
            add(name, null, value);
        }
    }

    public void add(String name, boolean value) {
        add(name, null, value);
    }

    public void add(String name, long value) {
        add(name, null, value);
    }

    public void add(String name, double value) {
        add(name, String.valueOf(value));
    }

    public void add(String name, Date value) {
        add(name, DateTime.dateTimeAsServerString(value, true, true));
    }

    public void add(String name, Object value) {
        if (value != null) {
            add(name, null, value);
        }
    }

    public void add(String name, String[] attrs, String value) {
        push(name, attrs);
        if (value != null) {
            text(value);
        }
        pop();
    }

    public void add(String name, String[] attrs, boolean value) {
        add(name, attrs, String.valueOf(value));
    }

    public void add(String name, String[] attrs, long value) {
        add(name, attrs, String.valueOf(value));
    }

    public void add(String name, String[] attrs, Object value) {
        add(name, attrs, value == null ? null : String.valueOf(value));
    }

    /**
     * Writes element name with e's attributes, text and children.
     */
    public void add(String name, XmlElement e) {
        List<XmlAttribute> as = e.attributes();
        String[] attrs = new String[as == null ? 0 : as.size() * 2];
        for (int i = 0; i < attrs.length; i += 2) {
            attrs[i] = as.get(i / 2).qname();
            attrs[i + 1] = as.get(i / 2).value();
        }
        push(name, attrs);
        if (e.value() != null) {
            text(e.value());
        }
        if (e.hasElements()) {
            for (XmlElement c : e.elements()) {
                add(c);
            }
        }
        pop();
    }

    public void add(XmlElement e) {
        add(e.name(), e);
    }
}
