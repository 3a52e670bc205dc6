package arc.mf.client;

public interface ServiceStatusHandler {

    /**
     * st is null when the server no longer knows the request.
     */
    void status(ServiceTask st);
}
