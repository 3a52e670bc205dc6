/*
 * A grid block whose rows come from a query, which can be run by a named service instead of the
 * grid's default service. The query text is tokenised once at construction, and those tokens are
 * reused on every query(Asset) call. An xpath passed to xpath() is tokenised on each call.
 */
package arc.mf.model.asset.model;

import arc.mf.client.xml.XmlElement;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.model.actions.ContentDownloadAction;
import arc.mf.model.service.ServiceRef;

import java.util.Collection;
import java.util.List;

public class QueryBlock extends GridBlock {

	private String _query;
	private ServiceRef _service;
	private Collection<String> _tokens;

	@Override
	public Type type() {

		return Type.QUERY;
	}

	public QueryBlock(String label, String instructions, String tabId, String rowId, Integer width, int order, String query, String service) {

		this(label, instructions, tabId, rowId, width, order, null, query, service);
	}

	public QueryBlock(String label, String instructions, String tabId, String rowId, Integer width, int order, List<AssetModelEntity.Summary> summaries, String query, String service) {

		super(label, instructions, tabId, rowId, width, order, summaries);
		_query = query;
		_tokens = makeTokens(_query);
		// With no service name, service() falls back to the base class.
		if (service != null) {
			_service = new ServiceRef(service);
		}
	}

	public QueryBlock(XmlElement be) throws Throwable {

		super(be);

		_query = be.value("query");
		_tokens = makeTokens(_query);

		String service = be.value("query-service");
		if (service != null) {
			_service = new ServiceRef(service);
		}

		// Turning on enable-content-download adds a content download entry action.
		if (be.booleanValue("enable-content-download", false)) {
			// Add a default content download action
			addEntryService(new ContentDownloadAction());
		}
	}

	@Override
	public String query(Asset a) {

		return edit(a, true, _query, _tokens);
	}

	@Override
	public String xpath(Asset a, String xpath) {

		return edit(a, true, xpath, makeTokens(xpath));
	}

	@Override
	public ServiceRef service() {

		if (_service == null) {
			return super.service();
		}
		return _service;
	}
}
