/*
 * Abstract base for a quota read from XML, holding usage, allocation, item count, overflow policy,
 * description, owner and whether it is inherited; subclasses name what the quota applies to
 * through quotaObject().
 */
package arc.mf.model.quota;

import arc.mf.client.xml.XmlElement;
import arc.mf.model.authentication.UserRef;

public abstract class Quota {

	public static enum OverflowPolicy {
		FAIL_ON_OVER_QUOTA, ALLOW_ON_OVER_QUOTA
	};

	private long _used;
	private long _allocation;
	private long _n;
	private OverflowPolicy _overflowPolicy;
	private String _description;
	private boolean _inherited;
	private boolean _building;
	private UserRef _u;

	protected Quota(XmlElement xe, boolean inherited) throws Throwable {

		_used = xe.longValue("used", 0);
		_allocation = xe.longValue("allocation", 0);
		_n = xe.longValue("count", 0);
		// count/@complete defaults to true, so building() is true only when the reply marks the
		// count as not complete.
		_building = !xe.booleanValue("count/@complete", true);
		_description = xe.value("description");
		String op = xe.value("on-overflow");
		// Only the exact text "fail" selects FAIL_ON_OVER_QUOTA; a missing or any other value
		// gives ALLOW_ON_OVER_QUOTA.
		if (op != null && op.equals("fail")) {
			_overflowPolicy = OverflowPolicy.FAIL_ON_OVER_QUOTA;
		} else {
			_overflowPolicy = OverflowPolicy.ALLOW_ON_OVER_QUOTA;
		}
		_inherited = inherited;
		XmlElement owner = xe.element("owner");
		if (owner != null) {
			_u = new UserRef(owner);
		}
	}

	public long used() {

		return _used;
	}

	public long count() {

		return _n;
	}

	public boolean unlimited() {

		// An allocation of exactly Long.MAX_VALUE is the marker for no limit.
		return _allocation == Long.MAX_VALUE;
	}

	public long allocation() {

		return _allocation;
	}

	public OverflowPolicy overflowPolicy() {

		return _overflowPolicy;
	}

	public abstract String quotaObject();

	public String description() {

		return _description;
	}

	public boolean isInherited() {

		return _inherited;
	}

	public boolean building() {
		return _building;
	}
	
	/**
	 * Return the owner of the quota allocation
	 * 
	 * @return the owner
	 */
	public UserRef owner() {
		
		return _u;
	}

	public long avaliable() {

		// Unlimited quotas report Long.MAX_VALUE instead of subtracting; otherwise allocation 100
		// and used 30 give 70, and usage above the allocation gives a negative result.
		if (unlimited()) {
			return Long.MAX_VALUE;
		}
		return _allocation - _used;
	}
}
