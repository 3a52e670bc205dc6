/*
 * Parses one model description element into its name, icon, label, description, entity list,
 * activity list and optional hierarchy kind, then answers lookups over those values. Each entity
 * is built with a reference that wraps this model instance, so entity lookups and qualified types
 * use this model's name. Activity filtering and root layout references are derived from the parsed
 * lists and the name; no shown method changes the fields after construction.
 */
package arc.mf.model.asset.model;

import arc.mf.client.util.ListUtil;
import arc.mf.client.util.Predicate;
import arc.mf.client.util.Transform;
import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;

import java.util.List;

public class AssetModel {

	public enum Hierarchy {
		CID, COLLECTION
	}

	private String _name;
	private String _icon;
	private String _label;
	private String _description;
	private List<AssetModelEntity> _entities;
	private Hierarchy _hierarchy;
	private List<ModelActivity> _activities;

	public AssetModel(XmlElement me) throws Throwable {

		_name = me.value("@name");
		_icon = me.value("icon");
		_description = me.value("description");
		_label = me.value("label");
		// Each entity receives a new AssetModelRef wrapping this instance rather than a name, so
		// the entity's model() refers back to this object.
		_entities = me.elements("entity", new Transformer<XmlElement, AssetModelEntity>() {

			@Override
			protected AssetModelEntity doTransform(XmlElement me) throws Throwable {

				return new AssetModelEntity(new AssetModelRef(AssetModel.this), me);
			}
		});

		_activities = me.elements("activity", new Transformer<XmlElement, ModelActivity>() {

			@Override
			protected ModelActivity doTransform(XmlElement ae) throws Throwable {

				return new ModelActivity(ae);
			}

		});

		// An absent hierarchy element leaves _hierarchy null, so isCidHierarchy() returns false.
		String hierarchy = me.value("hierarchy");

		if (hierarchy != null) {
			// The text is upper-cased before valueOf, so "cid" or "Collection" map to CID and
			// COLLECTION; any other text makes valueOf throw IllegalArgumentException and the
			// constructor fails.
			_hierarchy = Hierarchy.valueOf(hierarchy.toUpperCase());
		}
	}

	public String name() {

		return _name;
	}

	public String displayName() {

		// Falls back to the name attribute when no label element was given.
		return _label == null ? _name : _label;
	}

	public String description() {

		return _description;
	}

	public String icon() {

		return _icon;
	}

	public Hierarchy hierarchy() {

		return _hierarchy;
	}

	public boolean isCidHierarchy() {

		// Calling equals on the constant keeps this null-safe when no hierarchy was parsed.
		return Hierarchy.CID.equals(_hierarchy);
	}

	public List<AssetModelEntity> rootEntities() {

		if (_entities == null) {
			return null;
		}

		// Keeps only entities flagged root by their @root attribute, which defaults to false.
		return Transform.filter(_entities, new Predicate<AssetModelEntity>() {

			@Override
			protected boolean doEval(AssetModelEntity me) throws Throwable {

				return me.isRoot();
			}
		});
	}

	public List<AssetModelEntity> entities() {

		return _entities;
	}

	public AssetModelEntity entity(String type) {

		if (_entities == null) {
			return null;
		}
		// Linear scan that returns the first entity whose unqualified type matches; null when none
		// does.
		for (AssetModelEntity e : _entities) {
			if (e.type().equals(type)) {
				return e;
			}
		}

		return null;
	}

	public List<ModelActivity> activities() {

		return _activities;
	}

	public boolean userCanCreateInstance() {

		return true;
	}

	/**
	 * Returns null when the model has no activities and the whole activity list when no roles are
	 * given; otherwise it keeps an activity if at least one role is allowed, e.g. roles [a, b]
	 * keep an activity allowed only for b.
	 */
	public List<ModelActivity> activitiesFor(final List<String> actorRoles) {

		if (ListUtil.isEmpty(_activities)) {
			return null;
		}

		if (ListUtil.isEmpty(actorRoles)) {
			// no roles given: no filtering
			return _activities;
		}

		return Transform.filter(_activities, new Predicate<ModelActivity>() {

			@Override
			protected boolean doEval(ModelActivity activity) throws Throwable {

				for (String role : actorRoles) {
					if (activity.allowedFor(role)) {
						return true;
					}
				}

				return false;
			}
		});
	}

	public LayoutRef rootLayoutFor(ModelActivity activityContext, ModelDevice targetDevice) {

		LayoutRef l = new LayoutRef(_name);
		l.setRoot(true);

		if (activityContext != null) {
			l.setActivity(activityContext.name());
		}

		// targetDevice must be non-null; only the activity is optional.
		l.setDevice(targetDevice.name());

		return l;
	}
}
