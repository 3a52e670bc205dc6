/*
 * Reads one named counter from an XML element: the name attribute plus total and completed child
 * values, fixed once constructed.
 */
package arc.mf.client.task;

import arc.mf.client.xml.XmlElement;

/**
 * A named counter inside a ServiceTask, such as "bytes" or "skipped".
 */
public class UnitsOfWork {

    private String _name;
    private long _total;
    private long _completed;

    public UnitsOfWork(XmlElement ue) throws Throwable {
        _name = ue.value("@name");
        // Absent or blank text reads as 0; text that does not parse as a long throws.
        _total = ue.longValue("total");
        _completed = ue.longValue("completed");
    }

    public String name() {
        return _name;
    }

    public long total() {
        return _total;
    }

    public long completed() {
        return _completed;
    }
}
