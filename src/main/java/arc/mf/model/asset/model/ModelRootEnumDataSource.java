/*
 * Supplies enumeration values listing the assets of one model, queried from the server with
 * asset.query. setModel must be called before retrieve; without a model, retrieve reports an empty
 * result. Prefix filtering is not supported, and exists() accepts any value.
 */
package arc.mf.model.asset.model;

import arc.mf.client.Output;
import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.dtype.DynamicEnumerationDataHandler;
import arc.mf.dtype.DynamicEnumerationDataSource;
import arc.mf.dtype.DynamicEnumerationExistsHandler;
import arc.mf.dtype.EnumerationType;
import arc.mf.model.asset.AssetRef;
import arc.mf.session.ServiceResponseHandler;
import arc.mf.session.Session;

import java.util.List;

public class ModelRootEnumDataSource implements DynamicEnumerationDataSource<AssetRef> {

	private String _model;

	@Override
	public boolean supportPrefix() {

		return false;
	}

	@Override
	public void exists(String value, DynamicEnumerationExistsHandler handler) {

		handler.exists(value, true);
	}

	public void setModel(String model) {

		_model = model;
	}

	@Override
	public void retrieve(String prefix, final long start, final long end, final DynamicEnumerationDataHandler<AssetRef> handler) {

		if (_model == null) {
			// An empty result has zero start, end and total, and no values.
			handler.process(0, 0, 0, null);
			return;
		}
		XmlStringWriter w = new XmlStringWriter();
		// The model name is placed inside single quotes in the query's where clause.
		w.add("where", "model='" + _model + "'");
		w.add("action", "get-meta");
		Session.execute("asset.query", w.document(), new ServiceResponseHandler() {

			@Override
			public void processResponse(XmlElement xe, List<Output> outputs) throws Throwable {

				List<EnumerationType.Value<AssetRef>> ms = xe.elements("asset", new Transformer<XmlElement, EnumerationType.Value<AssetRef>>() {

					@Override
					protected EnumerationType.Value<AssetRef> doTransform(XmlElement me) throws Throwable {

						// Each asset becomes an enumeration value built from its path, its cid and
						// an AssetRef for its id attribute.
						long id = me.longValue("@id");
						String cid = me.value("cid");
						String path = me.value("path");
						EnumerationType.Value<AssetRef> ev = new EnumerationType.Value<AssetRef>(path, cid, new AssetRef(id));
						return ev;
					}
				});
				// The total is the number of assets returned, or 0 when none came back.
				long s = 0;
				if (ms != null) {
					s = ms.size();
				}
				handler.process(start, end, s, ms);
			}
		});

	}
}
