/*
 * Supplies a block's instruction text in one of three ways: the first value found by an asset
 * query, the html element returned by a named service, or the static instructions held by
 * LayoutBlock. The XML constructor chooses the source and rejects a block that sets both a dynamic
 * where clause and a service. instructionsInFuture then dispatches on whichever source was set.
 */
package arc.mf.model.asset.model;

import arc.mf.client.Output;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.Future;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;

import java.util.List;

public class InstructionBlock extends LayoutBlock {
	
	private String _where;
	private String _xpath;
	private ServiceRef _service;
	
	public InstructionBlock(String label, String instructions) {
		this(label, instructions, null, null, null, Integer.MIN_VALUE);
	}
	
	protected InstructionBlock(String label, String instructions, String tabId, String rowId, Integer width, int order) {
		super(label, instructions, tabId, rowId, width, order);
		
	}
	
	public InstructionBlock(XmlElement be) throws Throwable {
		super(be);
		
		// A dynamic xpath without a where clause is read but not used, since only _where selects
		// the query path.
		_where = be.value("dynamic/where");
		_xpath = be.value("dynamic/xpath");

		String s = be.value("service");

		if ((_where != null) && (s != null)) {
			throw new Exception(":dynamic and :service are mutually exclusive in an instruction block (" + label() + "). This is a problem with the layout.");
		}
		
		if (s != null) {
			_service = new ServiceRef(s);
		}
	}
	
	public Type type() {
		return Type.INSTRUCTIONS;
	}
	
	/**
	 * The where clause is checked before the service; the id is passed only to the service call,
	 * never to the query.
	 */
	public Future<String> instructionsInFuture(long id) {
		if (_where != null) {
			return query();
		} 
		if (_service != null){
			return service(id);
		} 
		
		return new CompletedFuture<String>(instructions());
	}
	
	private Future<String> service(long id) {
		XmlStringWriter w = new XmlStringWriter();
		// An id of -1 sends the service no id argument.
		if (id != -1){
		  w.add("id", id);
		}
		
		return _service.call(w.document(),
				new ServiceTransform<String>() {
			@Override
			public String transform(XmlElement se, List<Output> os) throws Throwable {
				return se.value("html");
			}
		});
	}

	private Future<String> query() {
		XmlStringWriter w = new XmlStringWriter();
		w.add("where", _where);
		w.add("action", "get-value");
		w.add("xpath", _xpath);
		// Only the first matching asset is requested, and its value at the given xpath becomes the
		// text.
		w.add("size", 1);
		
		return  AssetServices.ASSET_QUERY.call(w.document(),
				new ServiceTransform<String>() {
					@Override
					public String transform(XmlElement se, List<Output> os) throws Throwable {
						return se.value("asset/value");
					}
				});
	}

}
