/*
 * Holds the definition of a metadata document type: a root Element named with the
 * namespace-qualified type, plus settings such as requirement, instructions and source-of-truth.
 * The constructors settle the root's name and defaults. The tree under the root is then read
 * through validate, visit, find and findByPath, and can be filled from a template with
 * mergeTemplate. save writes the root's children and references inside a definition element, but
 * not the root itself.
 */
package arc.mf.model.asset.document;

import arc.mf.client.util.ObjectUtil;
import arc.mf.client.xml.LocalXmlElement;
import arc.mf.client.xml.XmlAttribute;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlNodePath;
import arc.mf.client.xml.XmlWriter;
import arc.mf.dtype.DocType;
import arc.mf.xml.defn.Element;
import arc.mf.xml.defn.Node;
import arc.mf.xml.defn.NodeVisitor;
import arc.mf.xml.defn.Reference;
import arc.mf.xml.defn.ValidationReport;
import arc.mf.xml.defn.Value;

import java.util.List;

public class MetadataDefinition {

	public static final int INFINITY = Integer.MAX_VALUE;

	public static enum Requirement {

		OPTIONAL, MANDATORY;

		/**
		 * Matching ignores case, so optional gives OPTIONAL. An unknown or null value gives null,
		 * not the default.
		 */
		public static Requirement requirement(String value) {

			Requirement[] rs = Requirement.values();
			for (Requirement r : rs) {
				if (r.name().equalsIgnoreCase(value)) {
					return r;
				}
			}
			return null;
		}

		public static Requirement defaultValue() {

			return MANDATORY;
		}
	}

	public static class Qualifiers {
		private String _source;
		private String _tag;
		private String _ns;

		public Qualifiers(String source, String tag, String ns) {
			_source = source;
			_tag = tag;
			_ns = ns;
		}

		public String source() {
			return _source;
		}

		public String tag() {
			return _tag;
		}

		public String ns() {
			return _ns;
		}
	}

	private MetadataNamespaceRef _ns;
	private String _nsQualifier;
	private String _nsIdGenerator;
	private Qualifiers _qs;
	private String _description;
	private Element _root;
	private Requirement _requirement;
	private String _instructions;
	private Boolean _sourceOfTruth;
	private DocumentFor _for;
	private boolean _metaEditable;

	public MetadataDefinition(Qualifiers qs, String type, XmlElement xe)
			throws Throwable {

		this(qs, new MetadataNamespaceRef(MetadataDocument.namespacePart(type)),
				MetadataDocument.namePart(type), new Element(null, xe));
	}

	public MetadataDefinition(Qualifiers qs, MetadataNamespaceRef ns,
			String type) {

		this(qs, ns, type, new Element((String) null));
	}

	public MetadataDefinition(Qualifiers qs, MetadataNamespaceRef ns,
			String type, XmlElement xe) throws Throwable {

		this(qs, ns, type, new Element(null, xe));
	}

	public MetadataDefinition(Qualifiers qs, MetadataNamespaceRef ns,
			String type, Element e) {

		_qs = qs;
		_ns = ns;
		_root = e;
		// Check the name. If it doesn't include the namespace then the root
		// element needs the namespace attaching.
		String rns = null;
		// Only the text before the first colon counts as a namespace prefix.
		int idx = type.indexOf(':');
		if (idx != -1) {
			rns = type.substring(0, idx);
		}
		String rootType = type;
		if (ns.isGlobalNamespace()) {
			rootType = type;
		} else {
			// Example: namespace ns1 with type doc gives root name ns1:doc, while type ns1:doc is
			// kept as it is. In the global namespace the type is never changed.
			if (!ObjectUtil.equals(ns.name(), rns)) {
				// The namespace was not spec'd with the type, so add it to the
				// root element's type
				rootType = ns.name() + ":" + type;
			}
		}
		if (!ObjectUtil.equals(_root.name(), rootType)) {
			_root.setName(rootType);
		}
		// Every constructor ends here, so a new definition has data type DEFAULT, requirement
		// MANDATORY and metaEditable true.
		_root.setDataType(DocType.DEFAULT);
		_requirement = Requirement.defaultValue();
		_metaEditable = true;
	}

	public Qualifiers qualifiers() {
		return _qs;
	}

	public String sourceQualifier() {
		if (_qs == null) {
			return null;
		}
		return _qs.source();
	}

	public MetadataNamespaceRef namespace() {
		return _ns;
	}

	public String type() {
		return _root.name();
	}

	public String description() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public String instructions() {
		return _instructions;
	}

	public void setInstructions(String instructions) {
		_instructions = instructions;
	}

	public boolean metaEditable() {
		return _metaEditable;
	}
	
	public void setMetaEditable(boolean state) {
		_metaEditable = state;
	}
	
	public Boolean sourceOfTruth() {
		return _sourceOfTruth;
	}

	public void setSourceOfTruth(Boolean value) {
		_sourceOfTruth = value;
	}

	public DocumentFor documentFor() {
		return _for;
	}

	public void setDocumentFor(DocumentFor dfor) {
		_for = dfor;
	}

	public Requirement requirement() {
		return _requirement;
	}

	public void setRequirement(Requirement r) {
		_requirement = r;
	}

	public String namespaceQualifiedType() {
		return type();
	}

	public Element root() {

		return _root;
	}

	/**
	 * Deep-copies the root but carries over only instructions and source-of-truth; the other
	 * settings take constructor defaults. type() already holds the qualified name, so the
	 * constructor keeps it.
	 */
	public MetadataDefinition copyOf() {

		Element cp = _root.copyOf();
		MetadataDefinition md = new MetadataDefinition(this._qs, this._ns,
				this.type(), cp);
		md.setInstructions(this._instructions);
		md.setSourceOfTruth(this._sourceOfTruth);
		return md;
	}

	public Object validate(ValidationReport vr) {

		return root().validate(vr, false);
	}

	public void save(XmlWriter w) {

		w.push("definition");
		Element rt = root();
		if (rt == null) {
			w.pop();
			return;
		}
		List<Element> els = rt.elements();
		if (els != null) {
			for (Element e : els) {
				e.save(w);
			}
		}
		List<Reference> refs = rt.references();
		if (refs != null) {
			for (Reference r : refs) {
				r.save(w);
			}
		}
		w.pop();
	}

	public void visit(NodeVisitor nv) {

		root().visit(nv);
	}

	public Node find(XmlNodePath path) {

		return root().find(path);
	}

	public Node findByPath(String path, boolean includeSelf) {
		// With includeSelf the path must start with this type and a slash. For ns1:doc,
		// ns1:doc/a/b looks up a/b, while ns1:doc alone gives null.
		if (includeSelf) {
			int idx = path.indexOf("/");
			if (idx == -1) {
				return null;
			}
			String type = path.substring(0, idx);
			if (!type.equals(type())) {
				return null;
			}

			return root().findByPath(path.substring(idx + 1));
		}

		return root().findByPath(path);
	}

	public void mergeTemplate(XmlElement template) {

		List<XmlElement> els = template.elements();

		mergeTemplate("", els);
	}

	private void mergeTemplate(String path, List<XmlElement> els) {

		if (els == null) {
			return;
		}

		for (XmlElement el : els) {

			List<XmlAttribute> attrs = el.attributes();
			if (attrs != null) {
				for (XmlAttribute attr : attrs) {
					// Attribute values are wrapped in an element so they parse the same way as
					// leaf values.
					XmlElement xv = new LocalXmlElement("v", attr.value());
					mergeValueToNode(path + el.name() + "/@" + attr.qname(), xv);
				}
			}

			// An element with children contributes its attributes and descendants, not its own
			// text.
			if (el.hasElements()) {
				mergeTemplate(path + el.name() + "/", el.elements());
			} else {
				mergeValueToNode(path + el.name(), el);
			}
		}
	}

	private void mergeValueToNode(String name, XmlElement value) {

		// Entries with no matching node, or whose value does not parse as the node's type, are
		// skipped without error.
		Node n = _root.findByPath(name);
		if (n == null) {
			// the node does not exist
			return;
		}

		Value v = null;
		try {
			// Parse the value against the node's type
			v = new Value(value, n.type());
		} catch (Throwable err) {
			return;
		}

		n.setValue(v);
	}
	
	public void setNsQualifiers(String nsQual, String nsQualId){
		this._nsQualifier = nsQual;
		this._nsIdGenerator = nsQualId;
	}
	
	public String namespaceQualifier(){
		
		return this._nsQualifier;
	}
	
	public String namespaceQualifierId(){
		
		return this._nsIdGenerator;
	}
}
