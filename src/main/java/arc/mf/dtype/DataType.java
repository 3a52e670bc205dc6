package arc.mf.dtype;

import arc.mf.client.xml.XmlWriter;
import arc.mf.expr.Operator;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The type of a definition node's value: validates, converts and formats values, and offers the
 * operators a query may use on them.
 */
public abstract class DataType {

    private String _typeName;
    private List<DataTypeListener> _listeners;

    protected DataType(String typeName) {
        _typeName = typeName;
    }

    public String name() {
        return _typeName;
    }

    public abstract void validate(Object value, ValidationHandler vh);

    public Object value(Object v) throws Throwable {
        return v;
    }

    /**
     * A collection gives its elements, each formatted, joined with ", ".
     */
    public String formatForClient(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof Collection) {
            StringBuilder sb = new StringBuilder();
            for (Object o : (Collection<?>) v) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(formatForClient(o));
            }
            return sb.toString();
        }
        return String.valueOf(v);
    }

    public String formatForServer(Object v) {
        return formatForClient(v);
    }

    public String formatForHTML(Object v) {
        String s = formatForClient(v);
        return s == null ? null : SafeHtmlUtils.htmlEscape(s);
    }

    public String summaryHelpText() {
        return null;
    }

    public void saveRestrictions(XmlWriter w) {
    }

    public abstract List<Operator> operators();

    public DataType relaxedForm() {
        return this;
    }

    /**
     * Reports problems in the type's own definition. Nothing by default.
     */
    public void validateDefinition(ValidationReport vr) {
    }

    /**
     * Returns the key to unsubscribe with.
     */
    public Object subscribe(DataTypeListener l) {
        if (_listeners == null) {
            _listeners = new ArrayList<DataTypeListener>();
        }
        _listeners.add(l);
        return l;
    }

    public void unsubscribe(Object key) {
        if (_listeners != null) {
            _listeners.remove(key);
        }
    }

    protected void markModified() {
        if (_listeners == null) {
            return;
        }
        for (DataTypeListener l : new ArrayList<DataTypeListener>(_listeners)) {
            l.modified(this);
        }
    }

    /**
     * The path of a restriction element, as saveRestrictions writes it.
     */
    protected static String xpath(String typeName, String element) {
        return "restriction[@base='" + typeName + "']/" + element;
    }

}
