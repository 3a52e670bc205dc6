package arc.mf.model.asset.document;

import arc.mf.client.xml.XmlElement;

/**
 * The number of assets that use a document type.
 */
public class DocumentUsageStatistics {

	private int _count;

	public DocumentUsageStatistics(XmlElement xe) throws Throwable {
		_count = xe.intValue("count", 0);
	}

	public boolean inUse() {
		return _count > 0;
	}

	public int usageCount() {
		return _count;
	}
}
