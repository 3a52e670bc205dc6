/*
 * Collects the document references of every namespace in a list in two asynchronous stages: all
 * namespaces are resolved first, then each namespace's document set is resolved and its documents
 * are appended to a shared list. A countdown of sets still outstanding decides when the handler
 * receives the combined list.
 */
package arc.mf.model.asset.document;

import arc.mf.object.ObjectRef;
import arc.mf.object.ObjectResolveAllHandler;
import arc.mf.object.ObjectResolveHandler;

import java.util.ArrayList;
import java.util.List;

public class MetadataResolver {

	private List<MetadataNamespaceRef> _mns;
	/**
	 * Number of document set resolutions still pending; the handler fires when it reaches zero.
	 */
	private int _nb;
	private List<MetadataDocumentRef> _mds;

	public MetadataResolver(List<MetadataNamespaceRef> mns) {
		_mns = mns;
		_nb = 0;
		_mds = new ArrayList<MetadataDocumentRef>();
	}

	public void execute(final ObjectResolveAllHandler<MetadataDocumentRef> rah) {
		// Cleared so that repeated calls do not accumulate earlier results.
		_mds.clear();
		// An empty input is answered at once, because no set resolution would ever run the
		// countdown.
		if (_mns.isEmpty()) {
			rah.resolved(_mds);
			return;
		}
		ObjectRef.resolveAll(_mns,
				new ObjectResolveAllHandler<MetadataNamespace>() {

					@Override
					public void resolved(List<MetadataNamespace> mns) {
						_nb = mns.size();
						for (MetadataNamespace mn : mns) {
							mn.documents().resolve(
									new ObjectResolveHandler<MetadataDocumentSet>() {

										@Override
										public void resolved(MetadataDocumentSet ds) {
											_mds.addAll(ds.documents());
											_nb--;
											if (_nb == 0) {
												rah.resolved(_mds);
											}
										}
									});
						}
					}
				});
	}
}
