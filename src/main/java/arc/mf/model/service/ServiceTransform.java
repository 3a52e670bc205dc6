package arc.mf.model.service;

import arc.mf.client.Output;
import arc.mf.client.xml.XmlElement;

import java.util.List;

/**
 * Turns a service reply into the result of a ServiceCall. A throw fails the call.
 */
public interface ServiceTransform<T> {

	T transform(XmlElement reply, List<Output> outputs) throws Throwable;
}
