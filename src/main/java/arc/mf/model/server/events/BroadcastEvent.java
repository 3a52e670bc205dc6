/*
 * System event named server.broadcast carrying a broadcast message: its priority, title, list of
 * message lines, the time it was sent and the sending user. The constructor passes null as the
 * second SystemEvent argument, and the fields are only read after construction.
 */
package arc.mf.model.server.events;

import arc.mf.event.SystemEvent;
import arc.mf.model.authentication.UserRef;

import java.util.Date;
import java.util.List;

public class BroadcastEvent extends SystemEvent {

	public static final String SYSTEM_EVENT_NAME = "server.broadcast";

	public static enum Priority {
		INFORMATIONAL, WARNING, CRITICAL
	}

	private Priority _p;
	private String _title;
	private List<String> _msgs;
	private Date _when;
	private UserRef _user;

	public BroadcastEvent(Priority p, String title, List<String> messages,
			Date when, UserRef user) {

		super(SYSTEM_EVENT_NAME, null);
		_p = p;
		_title = title;
		_msgs = messages;
		_when = when;
		_user = user;
	}

	public Priority priority() {

		return _p;
	}

	public String title() {

		return _title;
	}

	public List<String> messages() {

		return _msgs;
	}

	public Date when() {

		return _when;
	}

	public UserRef by() {

		return _user;
	}
}
