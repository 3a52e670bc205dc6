/*
 * Describes an action placed in a layout: where it applies (list, entry or both), its label and
 * instructions, the service it calls, an optional condition service, and whether it is only a
 * separator.
 */
package arc.mf.model.asset.model.actions;

import arc.mf.model.service.ServiceRef;

public interface ActionInLayout {

	public static enum Scope {
		LIST, ENTRY, BOTH
	}

	public Scope scope();

	public String instructions();

	public String label();

	public ServiceRef service();
	
	public ServiceRef condition();

	public boolean separator();
}
