/*
 * Request for the asset.archive.asset.create service, aimed either at one asset or at the assets
 * chosen by a where query. The shared constructor stores both, and the two shorter constructors
 * pass null for the one they lack. Only non-empty text options become service arguments, while the
 * two flags are always sent. Whether an asset is given decides the id text, the object type name
 * and the server route.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.client.util.StringUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.AssetRef;
import arc.mf.object.ObjectMessage;

public class AssetArchiveAssetCreate extends ObjectMessage<Boolean> {
	
	private AssetRef _a;
	private String _where, _ns, _suffix, _expression;
	private Boolean _inheritLicences;
	private String _template;
	private Boolean _destroyExistingAssets;

	public AssetArchiveAssetCreate(AssetRef a, String ns, String suffix,
		String expression, String template, boolean inheritLicences, boolean destroyExistingAssets) {
		this(a, null, ns, suffix, expression, template, inheritLicences, destroyExistingAssets);
	}

	public AssetArchiveAssetCreate(String where, String ns, String suffix,
		String expression, String template, boolean inheritLicences, boolean destroyExistingAssets) {
		this(null, where, ns, suffix, expression, template, inheritLicences, destroyExistingAssets);
	}

	public AssetArchiveAssetCreate(AssetRef a, String where, String ns,
		String suffix, String expression,
		String template, boolean inheritLicences, boolean destroyExistingAssets) {
		_a = a;
		_where = where;
		_ns = ns;
		_suffix = suffix;
		_expression = expression;
		_inheritLicences = inheritLicences;
		_template = template;
		_destroyExistingAssets = destroyExistingAssets;
	}

	@Override
	protected String idToString() {
		if(_a!=null){
			return _a.idToString();
		} else {
			// Used as the identifier when the request is driven by a query rather than an asset.
			return "Query";
		}
	}

	@Override
	protected Boolean instantiate(XmlElement xe) throws Throwable {
		// Success is reported as true without reading the reply.
		return true;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		if(_a!=null){
			w.add("id", _a.id());
		}
		if(!StringUtil.isEmptyOrNull(_where)) {
			w.add("where",_where);
		}
		if (!StringUtil.isEmptyOrNull(_ns)) {
			w.add("namespace", _ns);
		}
		if(!StringUtil.isEmptyOrNull(_suffix)) {
			w.add("suffix", _suffix);
		}
		if(!StringUtil.isEmptyOrNull(_expression)) {
			w.add("expression", _expression);
		}
		// A template named "none", in any letter case, is left out just like an empty one.
		if(!StringUtil.isEmptyOrNull(_template) && !StringUtil.equals(_template.toLowerCase(), "none")) {
			w.add("template", _template);
		}

		w.add("inherit-licences", _inheritLicences);
		w.add("destroy-existing", _destroyExistingAssets);
	}

	@Override
	protected String messageServiceName() {
		return "asset.archive.asset.create";
	}

	@Override
	protected String objectTypeName() {
		return _a!=null? "Asset" : "Query";
	}

	@Override
	protected ServerRoute serverRoute() {
		// A query-driven request has no asset to take a route from, so null is returned.
		return _a!=null? _a.serverRoute() : null;
	}
}
