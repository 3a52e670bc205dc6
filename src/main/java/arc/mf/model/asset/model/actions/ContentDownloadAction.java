/*
 * A fixed entry-scoped action for downloading an entry's content as a file. Service and condition
 * are both null and it is never a separator.
 */
package arc.mf.model.asset.model.actions;

import arc.mf.model.service.ServiceRef;

public class ContentDownloadAction implements ActionInLayout {

	public Scope scope() {

		return Scope.ENTRY;
	}

	public String instructions() {

		return "Download the content as a file";
	}

	public String label() {

		return "Download";
	}

	public ServiceRef service() {

		return null;
	}

	@Override
	public ServiceRef condition() {

		return null;
	}

	@Override
	public boolean separator() {

		return false;
	}
}
