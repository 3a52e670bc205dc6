/*
 * Builds an entity from its element in a model description: scalar settings, repeated string
 * values, member references, metadata definitions, summary columns, queries, and services split
 * into entity and collection services. The nested Query, Search and Summary types hold labelled
 * query and display definitions, and Search and Summary share LabeledXpath's rule that the label
 * falls back to the xpath. Lookup methods scan these lists: metadata by namespace-qualified type
 * or plain type, definition nodes by "document/xpath" paths, and services by name or by a layout's
 * service list. Layout reference methods combine the model name, entity type, device and optional
 * activity.
 */
package arc.mf.model.asset.model;

import arc.gui.gwt.widget.format.SummaryFormat;
import arc.mf.client.util.ListUtil;
import arc.mf.client.util.Transform;
import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;
import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.xml.defn.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This is the model representation of an asset model entity.
 *
 */
public class AssetModelEntity {

	/**
	 * A model query
	 *
	 */
	public static class Query {
		/**
		 * Queries parsed from XML set only label and where; description, default and permanent
		 * keep their defaults unless set afterwards.
		 */
		private String _label;
		private String _where;
		private String _description;
		private boolean _default;
		private boolean _permanent;

		public Query(String label, String where) {
			_label = label;
			_where = where;
		}

		public Query(String label, String where, String description) {
			_label = label;
			_where = where;
			_description = description;
		}

		public String label() {
			return _label;
		}

		public String where() {
			return _where;
		}

		public String description() {
			return _description;
		}

		public void setDefault(boolean d) {
			_default = d;
		}

		public boolean isDefault() {
			return _default;
		}

		public void setPermenent(boolean p) {
			_permanent = p;
		}

		public boolean permanent() {
			return _permanent;
		}
	}

	/**
	 * Shared base of Search and Summary: holds an xpath, an optional label and an optional faql
	 * string, and label() returns the xpath when no label is set.
	 */
	private static class LabeledXpath {
		private String _xpath;
		private String _label;
		private String _faql;

		public LabeledXpath(String xpath, String label) {
			_xpath = xpath;
			_label = label;
		}

		public LabeledXpath(String xpath, String label, String faql) {
			_xpath = xpath;
			_label = label;
			_faql = faql;
		}

		public LabeledXpath(XmlElement fe) {
			// Reads the xpath, label and faql child elements of the given element.
			this(fe.value("xpath"), fe.value("label"), fe.value("faql"));
		}

		/**
		 * Stores the text as the xpath with no label, so label() returns the same text, e.g.
		 * "title" labels itself "title".
		 */
		public LabeledXpath(String summary) {
			_xpath = summary;
			_label = null;
		}

		public String xpath() {
			return _xpath;
		}

		public String faql() {
			return _faql;
		}

		public String label() {
			if (_label == null) {
				return _xpath;
			}
			return _label;
		}

		public void setLabel(String l) {
			_label = l;
		}
	}

	/**
	 * Search definition
	 *
	 */
	public static class Search extends LabeledXpath implements Comparable<Search> {

		private String _entity;
		private boolean _isCidSearch;
		private boolean _isIdSearch;
		private int _order;

		/**
		 * A search with no xpath and the fixed label "Text search".
		 */
		public Search() {
			super(null, "Text search");
		}

		public Search(String entity, String xpath, String label) {

			super(xpath, label);
			_entity = entity;
		}

		public Search(String entity, String xpath, String label, String faql) {

			super(xpath, label, faql);
			_entity = entity;
		}

		public Search(XmlElement fe) throws Throwable {

			super(fe);
			_entity = fe.value("entity");
			// The order attribute defaults to 0 when absent, so unordered searches sort together
			// at position 0.
			_order = fe.intValue("@order", 0);
		}

		public String entity() {
			return _entity;
		}

		public Search(String summary) {
			super(summary);
		}

		/**
		 * Setting the flag also replaces the label; clearing it leaves the current label
		 * unchanged.
		 */
		public void setIsIdSearch(boolean b) {
			_isIdSearch = b;
			if (b) {
				setLabel("asset id");
			}
		}

		public void setIsCidSearch(boolean b) {
			_isCidSearch = b;
			if (b) {
				setLabel("citeable id");
			}
		}

		public boolean isCidSearch() {
			return _isCidSearch;
		}

		public boolean isIdSearch() {
			return _isIdSearch;
		}

		/**
		 * Sorts ascending by order, e.g. orders 5 and 2 put the 2 first; equal orders compare as
		 * 0, so a stable sort keeps their input order.
		 */
		@Override
		public int compareTo(Search o) {

			if (o._order < _order) {
				return 1;
			} else if (o._order > _order) {
				return -1;
			}
			return 0;
		}

		public void setOrder(int o) {
			_order = o;
		}
	}

	public static class Summary extends LabeledXpath {
		private SummaryFormat _format;

		public Summary(String summary) {
			super(summary);
		}

		public Summary(String xpath, String label) {
			super(xpath, label);
		}

		public Summary(XmlElement xe) throws Throwable {
			super(xe);
			// The format comes from the "format" child; width() reports 0 when there is no
			// formatter.
			_format = SummaryFormat.makeFormat(xe.element("format"));
		}

		public SummaryFormat formatter() {
			return _format;
		}

		public int width() {
			if (_format == null) {
				return 0;
			}
			return _format.width();
		}
	}

	// the model this entity belongs to
	private AssetModelRef _model;
	private String _type;
	private String _mimetype;
	private boolean _root;
	private boolean _isCollection;
	private boolean _isAnonCollection;
	private boolean _isSystemEntity;
	private String _labelSingular, _labelPlural;
	private String _description;
	// member refs
	private List<AssetModelEntityRef> _members;
	private List<MetadataDefinition> _templates;
	private List<String> _identity;
	private List<String> _search;
	private List<Summary> _summary;
	private List<Query> _queries;
	private String _createService;
	private String _updateService;
	private String _destroyService;
	private String _namespace;
	private Collection<String> _alternateIdTypes;
	private Collection<String> _createLabels;
	private Collection<String> _updateLabels;
	private Collection<String> _tags;
	private List<EntityService> _entityServices;
	private List<EntityService> _collectionServices;

	protected AssetModelEntity(AssetModelRef m, XmlElement me) throws Throwable {

		_model = m;
		_type = me.value("@type");
		_root = me.booleanValue("@root", false);
		_mimetype = me.value("mimetype");
		_isCollection = me.booleanValue("collection", false);
		// The anonymous flag is only read for collections, so a non-collection entity never
		// reports an anonymous collection.
		_isAnonCollection = _isCollection ? me.booleanValue("collection/@anonymous", false) : false;
		_isSystemEntity = me.booleanValue("@system", false);
		_labelSingular = me.value("label-singular");
		_labelPlural = me.value("label-plural");
		_description = me.value("description");
		_createService = me.value("create-service");
		_updateService = me.value("update-service");
		_destroyService = me.value("destroy-service");
		_namespace = me.value("namespace");

		_alternateIdTypes = me.values("alternate-id");
		_createLabels = me.values("create-label");
		_updateLabels = me.values("update-label");
		_tags = me.values("entity-tag");

		// Member names become references bound to this entity's model, and the reference
		// constructor strips a leading "model:" prefix; with no member elements _members stays
		// null and hasMembers() returns false.
		List<String> members = me.values("member");

		if (members != null) {
			_members = Transform.transform(members, new Transformer<String, AssetModelEntityRef>() {

				@Override
				protected AssetModelEntityRef doTransform(String name) throws Throwable {

					return new AssetModelEntityRef(_model, name);
				}

			});
		}

		_templates = metadata(me);
		_identity = me.values("identity");
		_search = me.values("search");
		// Summaries here take the element text as the xpath and the @label attribute as label;
		// unlike Summary(XmlElement) no format is read, so width() returns 0.
		_summary = me.elements("summary", new Transformer<XmlElement, Summary>() {

			@Override
			protected Summary doTransform(XmlElement input) throws Throwable {

				return new Summary(input.value(), input.value("@label"));
			}

		});

		_queries = me.elements("query", new Transformer<XmlElement, AssetModelEntity.Query>() {

			@Override
			protected Query doTransform(XmlElement qe) throws Throwable {

				return new Query(qe.value("label"), qe.value("where"));
			}

		});

		// Every service element is parsed twice: this pass maps services whose isEntityService()
		// is true and turns the rest into null, and the next pass does the opposite.
		_entityServices = me.elements("service", new Transformer<XmlElement, EntityService>() {

			@Override
			protected EntityService doTransform(XmlElement se) throws Throwable {

				EntityService s = new EntityService(se);
				return s.isEntityService() ? s : null;
			}

		});

		_collectionServices = me.elements("service", new Transformer<XmlElement, EntityService>() {

			@Override
			protected EntityService doTransform(XmlElement se) throws Throwable {

				EntityService s = new EntityService(se);
				return s.isEntityService() ? null : s;
			}

		});
	}

	private static List<MetadataDefinition> metadata(XmlElement te) {

		return te.elements("metadata", new Transformer<XmlElement, MetadataDefinition>() {

			@Override
			protected MetadataDefinition doTransform(XmlElement me) throws Throwable {

				String type = me.value("@type");
				String req = me.value("@requirement");
				XmlElement de = me.element("definition");

				MetadataDefinition md = new MetadataDefinition(null, type, de);
				md.setNsQualifiers(me.value("@ns"), me.value("@ns-id"));

				// The requirement check ignores case; any other value, including a missing
				// attribute, gives OPTIONAL.
				if ("mandatory".equalsIgnoreCase(req)) {
					md.setRequirement(MetadataDefinition.Requirement.MANDATORY);
				} else {
					md.setRequirement(MetadataDefinition.Requirement.OPTIONAL);
				}
				return md;
			}
		});
	}

	public AssetModelRef model() {

		return _model;
	}

	public List<AssetModelEntityRef> members() {

		return _members;
	}

	public String type() {

		return _type;
	}

	public String mimetype() {

		return _mimetype;
	}

	/**
	 * Joins the model name and type with a colon, e.g. model "m" and type "t" give "m:t", the same
	 * form AssetModelEntityRef.qualifiedType() produces and the cache uses as its key.
	 */
	public String qualifiedType() {

		return model().name() + ":" + type();
	}

	public boolean isRoot() {

		return _root;
	}

	public boolean isCollection() {

		return _isCollection;
	}

	public boolean isAnonymousCollection() {

		return _isAnonCollection;
	}

	public boolean isSystemEntity() {

		return _isSystemEntity;
	}

	public String labelSingular() {

		return _labelSingular;
	}

	public String labelPlural() {

		return _labelPlural;
	}

	/**
	 * Falls back to the raw type when no singular label was given; the plural form below does the
	 * same.
	 */
	public String guiLabelForSingular() {

		String lbl = labelSingular();
		if (lbl == null) {
			lbl = type();
		}
		return lbl;
	}

	public String guiLabelForPlural() {

		String lbl = labelPlural();
		if (lbl == null) {
			lbl = type();
		}
		return lbl;
	}

	public String description() {

		return _description;
	}

	public List<String> identity() {

		return _identity;
	}

	public List<String> search() {

		return _search;
	}

	public List<Summary> summary() {

		return _summary;
	}

	public List<Query> queries() {

		return _queries;
	}

	public boolean hasQueries() {

		if (!ListUtil.isEmpty(_queries)) {
			return true;
		}

		return false;
	}

	public List<MetadataDefinition> metadata() {

		return _templates;
	}

	public boolean hasMetadata(String name) {

		if (_templates == null) {
			return false;
		}

		for (MetadataDefinition md : _templates) {
			// Matches on the namespace-qualified type, whereas docDef() matches on the plain type.
			if (md.namespaceQualifiedType().equals(name)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Finds the definition node for a path of the form document/xpath.
	 */
	public Node definition(String xp) {

		if (_templates == null) {
			return null;
		}

		int idx = xp.indexOf('/');

		if (idx == -1) {
			return null;
		}

		String doc = xp.substring(0, idx);
		xp = xp.substring(idx + 1);

		for (MetadataDefinition md : _templates) {
			if (md.namespaceQualifiedType().equals(doc)) {
				return md.findByPath(xp, false);
			}
		}

		return null;
	}

	@Override
	public String toString() {

		// Returns null when no singular label was given, unlike guiLabelForSingular().
		return labelSingular();
	}

	public List<MetadataDocumentRef> metadataDocuments() {

		return Transform.transform(_templates, new Transformer<MetadataDefinition, MetadataDocumentRef>() {

			@Override
			protected MetadataDocumentRef doTransform(MetadataDefinition input) throws Throwable {

				return new MetadataDocumentRef(input.namespaceQualifiedType());
			}

		});
	}

	/**
	 * device must be non-null; the activity is set only when one is given.
	 */
	public LayoutRef layoutFor(ModelActivity activity, ModelDevice device) {

		LayoutRef l = new LayoutRef(_model.name());
		l.setEntity(_type);
		l.setDevice(device.name());

		if (activity != null) {
			l.setActivity(activity.name());
		}

		return l;
	}

	/**
	 * Same as layoutFor with no activity.
	 */
	public LayoutRef defaultLayoutFor(ModelDevice targetDevice) {

		LayoutRef l = new LayoutRef(_model.name());
		l.setEntity(_type);
		l.setDevice(targetDevice.name());
		return l;
	}

	public LayoutRef layoutForCreation(ModelActivity activityContext, ModelDevice targetDevice) {

		LayoutRef l = new LayoutRef(_model.name());
		l.setEntity(_type);
		l.setDevice(targetDevice.name());

		if (activityContext != null) {
			l.setActivity(activityContext.name());
		}

		// Marks the reference as the creation layout; otherwise it matches layoutFor.
		l.setForCreate(true);

		return l;
	}

	public Layout layoutForDeletion(ModelActivity activityContext, ModelDevice targetDevice) {

		return null;
	}

	public String updateService() {

		return _updateService;
	}

	public String createService() {

		return _createService;
	}

	public String destroyService() {

		return _destroyService;
	}

	public String namespace() {

		return _namespace;
	}

	public Collection<EntityService> entityServices() {

		return _entityServices;
	}

	public Collection<EntityService> entityServices(Layout l) {

		// Returns the entity services named by the layout, in the layout's order.
		return overLap(_entityServices, l, true);
	}

	public Collection<EntityService> collectionServices() {

		return _collectionServices;
	}

	public Collection<EntityService> collectionServices(Layout l) {

		return overLap(_collectionServices, l, false);
	}

	public Collection<String> alternateIdTypes() {

		return _alternateIdTypes;
	}

	public Collection<String> createLabels() {

		return _createLabels;
	}

	public Collection<String> updateLabels() {

		return _updateLabels;
	}

	public Collection<String> tags() {

		return _tags;
	}

	public boolean hasMembers() {

		return !ListUtil.isEmpty(_members);
	}

	/**
	 * Returns null when either the layout's names or the services are null or empty. Output
	 * follows the layout's name order, e.g. names [b, a] give services [b, a]; a name listed twice
	 * or shared by two services adds each match. The isEntityService check keeps only services of
	 * the requested kind.
	 */
	private Collection<EntityService> overLap(Collection<EntityService> services, Layout l, boolean isEntityService) {

		Collection<String> names = l.services();

		if (names == null || services == null || names.size() == 0 || services.size() == 0) {
			return null;
		}

		Collection<EntityService> out = new ArrayList<EntityService>();

		for (String name : names) {
			for (EntityService service : services) {
				if (service.isEntityService() == isEntityService && service.name().equals(name)) {
					out.add(service);
				}
			}
		}

		return out;
	}

	/**
	 * Searches entity services only, so a collection service of the same name is never found.
	 */
	public EntityService service(String name) {

		if (_entityServices == null) {
			return null;
		}

		for (EntityService es : _entityServices) {
			if (es.name().equals(name)) {
				return es;
			}
		}

		return null;
	}

	public MetadataDefinition docDef(String docType) {

		if (_templates == null) {
			return null;
		}

		if (docType == null) {
			return null;
		}

		// Matches the plain type, not the namespace-qualified type used by hasMetadata() and
		// definition().
		for (MetadataDefinition def : _templates) {
			if (def.type().equals(docType)) {
				return def;
			}
		}

		return null;
	}
}
