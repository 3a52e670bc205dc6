package arc.mf.client.dti.task;

/**
 * Told when the transfer agent has taken a task, which then holds its id and state.
 */
public interface DTITaskCreateHandler<T extends DTITask> {

    void created(T task);
}
