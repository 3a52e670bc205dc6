/*
 * A fixed list-scoped action offering the list's content as a CSV download. It returns null for
 * both service and condition and is never a separator.
 */
package arc.mf.model.asset.model.actions;

import arc.mf.model.service.ServiceRef;

public class CSVDownloadAction implements ActionInLayout {

	public Scope scope() {

		return Scope.LIST;
	}

	public String instructions() {

		return "Download the content of this list as a CSV file";
	}

	public String label() {

		return "Download as CSV";
	}

	public ServiceRef service() {

		return null;
	}
	
	public ServiceRef condition(){
		return null;
	}

	@Override
	public boolean separator() {
		return false;
	}
}
