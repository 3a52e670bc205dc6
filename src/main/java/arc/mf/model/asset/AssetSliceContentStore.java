/*
 * Reads an asset slice from XML: the asset id, its content id (-1 when absent), and optional start
 * and end bounds. Missing bounds are kept as Long.MAX_VALUE and Long.MIN_VALUE, which hasStart and
 * hasEnd test for.
 */
package arc.mf.model.asset;

import arc.mf.client.xml.XmlElement;

public class AssetSliceContentStore {

	private AssetRef _a;
	private int _cid;
	private long _start;
	private long _end;

	public AssetSliceContentStore(XmlElement xe) throws Throwable {

		_a = new AssetRef(xe.longValue("asset"));
		_cid = xe.intValue("asset/@cid", -1);
		_start = xe.longValue("start", Long.MAX_VALUE);
		_end = xe.longValue("end", Long.MIN_VALUE);
	}

	public AssetRef asset() {
		return _a;
	}

	public int contentId() {
		return _cid;
	}

	public boolean hasStart() {
		return _start == Long.MAX_VALUE ? false : true;
	}

	public long start() {
		return _start;
	}

	public boolean hasEnd() {
		return _end == Long.MIN_VALUE ? false : true;
	}

	public long end() {
		return _end;
	}
}
