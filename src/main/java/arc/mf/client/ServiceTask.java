/*
 * Holds the state, operation counts, error text and named units of work read from a request.status
 * task element. The state string alone decides failed() and finished(). exception() turns the
 * error text into an Exception only in the failed state, and unitOfWork finds a unit by name with
 * a linear scan.
 */
package arc.mf.client;

import arc.mf.client.task.UnitsOfWork;
import arc.mf.client.xml.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's view of a running request, built from a request.status reply.
 */
public class ServiceTask {

    private String _state;
    private long _total;
    private long _completed;
    private String _error;
    private List<UnitsOfWork> _units = new ArrayList<UnitsOfWork>();

    public ServiceTask(XmlElement te) throws Throwable {
        _state = te.value("@state");
        _total = te.longValue("total");
        _completed = te.longValue("completed");
        _error = te.value("error");
        // A null list leaves _units empty, so unitOfWork then returns null for any name.
        List<XmlElement> ues = te.elements("unit");
        if (ues != null) {
            for (XmlElement ue : ues) {
                _units.add(new UnitsOfWork(ue));
            }
        }
    }

    public long totalOperations() {
        return _total;
    }

    public long subOperationsCompleted() {
        return _completed;
    }

    public boolean failed() {
        return "failed".equals(_state);
    }

    public boolean finished() {
        return "finished".equals(_state);
    }

    public Throwable exception() {
        return failed() ? new Exception(_error) : null;
    }

    public UnitsOfWork unitOfWork(String name) {
        for (UnitsOfWork u : _units) {
            // The first unit with a matching name wins, so a later unit with the same name is
            // never returned.
            if (u.name().equals(name)) {
                return u;
            }
        }
        return null;
    }
}
