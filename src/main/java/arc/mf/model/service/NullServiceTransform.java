/*
 * Holds a shared transform that discards a service's reply and outputs and yields null.
 */
package arc.mf.model.service;

import arc.mf.client.Output;
import arc.mf.client.xml.XmlElement;

import java.util.List;

public class NullServiceTransform {

	/**
	 * Ignores the reply.
	 */
	public static final ServiceTransform<Void> VOID = new ServiceTransform<Void>() {
		public Void transform(XmlElement reply, List<Output> outputs) {
			return null;
		}
	};
}
