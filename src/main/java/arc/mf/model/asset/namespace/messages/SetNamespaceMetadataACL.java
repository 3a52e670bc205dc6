/*
 * Builds an asset.namespace.meta.acl.set request that gives each metadata document's ACL for one
 * namespace. Each document becomes a meta-acl element holding its type and one acl element per
 * actor. Each acl element lists that actor's permissions by category. The reply is ignored, and
 * the message yields true.
 */
package arc.mf.model.asset.namespace.messages;

import arc.mf.access.Actor;
import arc.mf.access.ActorPermission;
import arc.mf.access.MetadataDocument;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectMessage;

import java.util.List;

public class SetNamespaceMetadataACL extends ObjectMessage<Boolean> {

	private NamespaceRef _ns;
	private List<MetadataDocument> _metadata;

	public SetNamespaceMetadataACL(NamespaceRef ns, List<MetadataDocument> metadata) {
		_ns = ns;
		_metadata = metadata;
	}

	@Override
	protected String idToString() {
		return _ns.name();
	}

	@Override
	protected Boolean instantiate(XmlElement xe) throws Throwable {
		return true;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		w.add("namespace", _ns.path());
		for (MetadataDocument md : _metadata) {
			// Documents without an ACL add nothing, so a list made only of such documents sends
			// just the namespace.
			if (md.acl() != null) {
				w.push("meta-acl");
				w.add("type", md.qualifiedType());
				// An ACL with no actor has a null list; its meta-acl then carries only the type.
				List<Actor> actors = md.acl().actors();
				for (int i = 0; actors != null && i < actors.size(); i++) {
					Actor a = actors.get(i);
					w.push("acl");
					// The actor element carries the actor's type as an attribute and its name as
					// text.
					w.add("actor", new String[] { "type", a.type().type() }, a.name());
					w.push("access");
					for (ActorPermission ap : a.permissions()) {
						// Each permission becomes an element named after its category, with the
						// permission's name in lower case as its value.
						w.add(ap.category().elementName(), ap.permission().name().toLowerCase());
					}
					// The first pop closes access, and the second closes this actor's acl; the pop
					// after the loop closes meta-acl.
					w.pop();
					w.pop();
				}
				w.pop();
			}
		}
	}

	@Override
	protected String messageServiceName() {
		return "asset.namespace.meta.acl.set";
	}

	@Override
	protected String objectTypeName() {
		return "Collection";
	}

}
