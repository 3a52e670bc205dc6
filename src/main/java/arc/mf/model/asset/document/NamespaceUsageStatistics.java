/*
 * Wraps the count from a namespace usage reply; a missing count reads as zero, and any positive
 * count means in use.
 */
package arc.mf.model.asset.document;

import arc.mf.client.xml.XmlElement;

public class NamespaceUsageStatistics {

	private int _count;

	public NamespaceUsageStatistics(XmlElement xe) throws Throwable {
		_count = xe.intValue("count", 0);
	}

	public boolean inUse() {
		if (_count > 0) {
			return true;
		}
		return false;
	}

	public int usageCount() {
		return _count;
	}
}
