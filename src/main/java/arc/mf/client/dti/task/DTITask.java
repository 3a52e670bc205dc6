package arc.mf.client.dti.task;

import arc.mf.client.Output;
import arc.mf.client.dti.DTI;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.client.xml.XmlWriter;
import arc.mf.session.ServiceResponseHandler;

import java.util.List;

/**
 * A transfer task that the desktop transfer agent runs: a service name and its arguments, created
 * once and later rebuilt, by type, from the agent's description of it.
 */
public abstract class DTITask {

    public static enum State {
        PENDING, RUNNING, COMPLETED, FAILED, ABORTED
    }

    private long _id;
    private State _state;
    private double _progress;

    public DTITask() {
    }

    protected DTITask(long id, State state, XmlElement xe) throws Throwable {
        _id = id;
        _state = state;
    }

    public long id() {
        return _id;
    }

    public State state() {
        return _state;
    }

    /**
     * From 0 to 100.
     */
    public double progress() {
        return _progress;
    }

    protected void setProgress(double percent) {
        _progress = percent;
    }

    public abstract String type();

    public abstract String userFriendlyTypeName();

    public abstract String description();

    public boolean willReportProgress() {
        return false;
    }

    protected abstract String createServiceName();

    protected abstract void createServiceArgs(XmlWriter w);

    /**
     * Hands the task to the agent, which runs its service; ch is told once the agent has it.
     */
    @SuppressWarnings("unchecked")
    public <T extends DTITask> void create(final DTITaskCreateHandler<T> ch) {
        XmlStringWriter w = new XmlStringWriter("args");
        w.add("type", type());
        w.add("service", createServiceName());
        w.push("args");
        createServiceArgs(w);
        w.pop();
        DTI.execute("task.create", w.document(), new ServiceResponseHandler() {
            @Override
            public void processResponse(XmlElement re, List<Output> outputs) throws Throwable {
                _id = re.longValue("task/@id");
                _state = State.valueOf(re.value("task/@state").toUpperCase());
                ch.created((T) DTITask.this);
            }
        });
    }
}
