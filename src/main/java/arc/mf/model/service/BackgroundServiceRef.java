/*
 * A value reference to a background service; equality and hashing use only the id.
 */
package arc.mf.model.service;

/**
 * Names a background service by its id.
 */
public class BackgroundServiceRef {

	private long _id;

	public BackgroundServiceRef(long id) {
		_id = id;
	}

	public long id() {
		return _id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BackgroundServiceRef && ((BackgroundServiceRef) o)._id == _id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits. For id 2^32 + 1 this gives (2^32 + 1) ^ 1 = 2^32,
		// which casts to 0.
		return (int) (_id ^ (_id >>> 32));
	}
}
