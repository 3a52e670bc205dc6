package arc.mf.client;

import arc.mf.client.xml.XmlElement;

import java.util.List;

/**
 * Receives the result element of a service reply, or the failure.
 */
public interface ResponseHandler {

    void processResponse(XmlElement reply, List<Output> outputs) throws Throwable;

    void processError(Throwable e);
}
