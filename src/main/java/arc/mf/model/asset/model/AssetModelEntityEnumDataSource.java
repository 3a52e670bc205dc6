/*
 * Serves the entity types of one named model as a dynamic enumeration for value pickers. Both
 * exists and retrieve call the asset.model.describe service with the model name and read the
 * entity elements of the reply asynchronously. retrieve filters by a type prefix, then returns the
 * requested start to end window along with the total number of matches. With no model name both
 * answer at once with a negative or empty result and call no service.
 */
package arc.mf.model.asset.model;

import arc.mf.client.Output;
import arc.mf.client.util.Predicate;
import arc.mf.client.util.Transform;
import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.dtype.DynamicEnumerationDataHandler;
import arc.mf.dtype.DynamicEnumerationDataSource;
import arc.mf.dtype.DynamicEnumerationExistsHandler;
import arc.mf.dtype.EnumerationType;
import arc.mf.session.ServiceResponseHandler;
import arc.mf.session.Session;

import java.util.Collection;
import java.util.List;

public class AssetModelEntityEnumDataSource implements DynamicEnumerationDataSource<AssetModelEntityRef> {

	private String _model;

	public AssetModelEntityEnumDataSource(String model) {

		_model = model;
	}

	@Override
	public boolean supportPrefix() {

		return true;
	}

	@Override
	public void exists(final String value, final DynamicEnumerationExistsHandler handler) {

		if (_model == null) {
			handler.exists(value, false);
			return;
		}

		XmlStringWriter w = new XmlStringWriter();

		w.add("name", _model);
		// A null reply counts as not existing; otherwise the value must equal an unqualified
		// entity type exactly.
		Session.execute(null, "asset.model.describe", w.document(), null, 0, new ServiceResponseHandler() {

			@Override
			public void processResponse(XmlElement xe, List<Output> outputs) throws Throwable {

				if (xe == null) {
					handler.exists(value, false);
					return;
				}

				Collection<String> entities = xe.values("model/entity/@type");
				handler.exists(value, entities.contains(value));
			}

		}, true);
	}

	@Override
	public void retrieve(final String prefix, final long start, final long end,
			final DynamicEnumerationDataHandler<AssetModelEntityRef> handler) {

		if (_model == null) {
			// No model means no values and a total of 0.
			handler.process(0, 0, 0, null);
			return;
		}

		XmlStringWriter w = new XmlStringWriter();

		w.add("name", _model);
		Session.execute(null, "asset.model.describe", w.document(), null, 0, new ServiceResponseHandler() {

			@Override
			public void processResponse(XmlElement xe, List<Output> outputs) throws Throwable {

				List<EnumerationType.Value<AssetModelEntityRef>> ms = xe.elements("model/entity",
						new Transformer<XmlElement, EnumerationType.Value<AssetModelEntityRef>>() {

							@Override
							protected EnumerationType.Value<AssetModelEntityRef> doTransform(XmlElement me) throws Throwable {

								String name = me.value("@type");
								String desc = me.value("description");

								// Each value shows the unqualified type and description, and
								// carries a reference built from "model:type", which
								// AssetModelEntityRef splits back into model and type.
								EnumerationType.Value<AssetModelEntityRef> ev = new EnumerationType.Value<AssetModelEntityRef>(
										name, desc, new AssetModelEntityRef(_model + ":" + name));

								return ev;
							}
						});

				if (prefix != null) {
					ms = Transform.filter(ms, new Predicate<EnumerationType.Value<AssetModelEntityRef>>() {

						@Override
						protected boolean doEval(EnumerationType.Value<AssetModelEntityRef> m) throws Throwable {

							// The prefix is matched case-sensitively against the unqualified type.
							if (m.value().type().startsWith(prefix)) {
								return true;
							}
							return false;
						}
					});
				}

				// The total counts the matches left after prefix filtering, before windowing, and
				// end is treated as exclusive. For example, with 5 matches, start 2 and end 10,
				// end is cut to 5 and items 2 to 4 are returned with total 5; a start at or past 5
				// returns no values but still reports total 5.
				int total = 0;
				if (ms != null) {
					total = ms.size();

					long lstart = start;
					long lend = end;

					if (lstart >= ms.size()) {
						handler.process(start, end, total, null);
						return;
					}

					if (lend > ms.size()) {
						lend = ms.size();
					}

					ms = ms.subList((int) lstart, (int) lend);

				}

				handler.process(start, end, total, ms);
			}
		}, true);
	}
}
