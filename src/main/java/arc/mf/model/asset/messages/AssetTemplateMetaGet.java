/*
 * Fetches an asset with asset.get in template format and turns each asset/meta/metadata element of
 * the reply into a MetadataDefinition. The type, qualifiers and definition element come from the
 * attributes and children of that element. Instructions, description, editability and requirement
 * are then set on the result.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.client.util.Transform;
import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.object.ObjectMessage;

import java.util.List;

public class AssetTemplateMetaGet extends
		ObjectMessage<List<MetadataDefinition>> {

	private AssetRef _a;

	public AssetTemplateMetaGet(AssetRef a) {
		_a = a;
	}

	@Override
	protected String idToString() {
		// Uses the asset's raw numeric id as its identifier text.
		return String.valueOf(_a.id());
	}

	@Override
	protected List<MetadataDefinition> instantiate(XmlElement xe) throws Throwable {
		return Transform.transform(xe.elements("asset/meta/metadata"), new Transformer<XmlElement, MetadataDefinition>() {

		    @Override
		    protected MetadataDefinition doTransform(XmlElement me) throws Throwable {
				String type = me.value("@type");
				String source = me.value("@source");
				String tag = me.value("@tag");
				String ns = me.value("@ns");
				String req = me.value("@requirement");
				String description = me.value("description");
				String instructions = me.value("instructions");
				// A missing editable value counts as editable.
				boolean editable = me.booleanValue("editable", true);
				XmlElement de = me.element("definition");
				MetadataDefinition.Qualifiers qs = null;
				// Qualifiers are built only when at least one of source, tag or ns is present;
				// otherwise null is passed.
				if (source != null || tag != null || ns != null) {
				    qs = new MetadataDefinition.Qualifiers(source, tag, ns);
				}
				MetadataDefinition md = new MetadataDefinition(qs, type, de);
				md.setInstructions(instructions);
				md.setDescription(description);
				md.setMetaEditable(editable);
				// Only the text mandatory, in any letter case, gives MANDATORY; any other value,
				// including a missing attribute, gives OPTIONAL.
				if ("mandatory".equalsIgnoreCase(req)) {
				    md.setRequirement(MetadataDefinition.Requirement.MANDATORY);
				}else{
					md.setRequirement(MetadataDefinition.Requirement.OPTIONAL);
				}
				return md;
		}
		});
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		w.add("id", _a.id());
		w.add("format", "template");
	}

	@Override
	protected String messageServiceName() {
		return "asset.get";
	}

	@Override
	protected String objectTypeName() {
		return "Asset";
	}

	@Override
	protected ServerRoute serverRoute() {
		return _a.serverRoute();
	}
}
