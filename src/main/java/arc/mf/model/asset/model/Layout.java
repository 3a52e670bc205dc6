/*
 * Describes one entity layout: its name, mimetype, edit flag, create and update preconditions, the
 * devices, activities, services and languages it applies to, and its ordered list of blocks. A
 * layout is built either in code, through the constructors and add methods, or from an XML element
 * whose entity-layout child holds the block definitions. isFor and its helpers decide whether a
 * layout matches a given activity and device. serviceEngineType asks the blocks first and falls
 * back to the mimetype.
 */
package arc.mf.model.asset.model;

import arc.mf.client.util.ListUtil;
import arc.mf.client.util.StringUtil;
import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describes a layout for asset editing/viewing.
 */
public class Layout {

	/**
	 * Names a service to check before a create or update, and whether a rejection fails the action
	 * or only warns.
	 */
	public static class UpdatePrecondition {
		public static enum OnReject {
			FAIL, WARN
		}

		private String _serviceName;
		private OnReject _onReject;

		/**
		 * A missing on-reject means FAIL. Otherwise the text is upper-cased, so "warn" gives WARN,
		 * and any other word makes Enum.valueOf throw IllegalArgumentException.
		 */
		public UpdatePrecondition(XmlElement xe) {
			_serviceName = xe.value("service-name");
			String or = xe.value("on-reject");
			if (or == null) {
				_onReject = OnReject.FAIL;
			} else {
				_onReject = OnReject.valueOf(or.toUpperCase());
			}
		}

		public String service() {
			return _serviceName;
		}

		public OnReject onReject() {
			return _onReject;
		}

		/**
		 * Returns null when the element is absent, so callers test for null rather than getting an
		 * empty precondition.
		 */
		public static UpdatePrecondition create(XmlElement e) {
			if (e == null) {
				return null;
			}
			return new UpdatePrecondition(e);
		}
	}

	private String _name;
	private String _mimetype;
	private List<ModelDevice> _devices;
	private List<String> _activities;
	private List<String> _services;
	private List<LayoutBlock> _blocks;
	private List<String> _languages;
	private String _xslt;
	/**
	 * True unless the XML sets allow-edit to false; layouts built in code keep true, since nothing
	 * else changes it.
	 */
	private boolean _allowEdit = true;
	private UpdatePrecondition _createPrecondition;
	private UpdatePrecondition _updatePrecondition;

	public Layout(String name) {
		this(name, null, null, null);
	}

	public Layout(String name, List<ModelDevice> devices, List<String> activities, List<String> services) {
		this(name, devices, activities, services, null);
	}

	/**
	 * Empty or null lists leave their fields null. A non-empty blocks list is adopted without
	 * copying and sorted in place by LayoutBlock's natural order, so the caller's list is
	 * reordered too.
	 */
	public Layout(String name, List<ModelDevice> devices, List<String> activities, List<String> services,
			List<LayoutBlock> blocks) {
		setName(name);
		if (!ListUtil.isEmpty(services)) {
			setServices(services);
		}
		if (!ListUtil.isEmpty(devices)) {
			setDevices(devices);
		}
		if (!ListUtil.isEmpty(activities)) {
			setActivities(activities);
		}
		if (!ListUtil.isEmpty(blocks)) {
			setBlocks(blocks);
			Collections.sort(_blocks);
		}
	}

	private void setServices(List<String> services) {
		_services = services;
	}

	/**
	 * The name is set first through this(...), and the languages are read before the blocks,
	 * because MetadataBlock and EntityBlock take _languages and EntityBlock and RelatedBlock take
	 * _name when they are built. Devices, activities, services and languages come from the outer
	 * element; the rest comes from its entity-layout child.
	 */
	public Layout(XmlElement le) throws Throwable {
		this(le.value("entity-layout/name"));
		XmlElement la = le.element("entity-layout");

		_mimetype = la.value("mimetype");
		_allowEdit = la.booleanValue("allow-edit", true);
		_devices = le.elements("device", new Transformer<XmlElement, ModelDevice>() {
			@Override
			protected ModelDevice doTransform(XmlElement de) throws Throwable {
				// Device names are upper-cased, so a constant's name is accepted in any case; an
				// unknown name makes valueOf throw, which fails the whole layout.
				return ModelDevice.valueOf(de.value().toUpperCase());
			}
		});

		_activities = le.elements("activity", new Transformer<XmlElement, String>() {
			@Override
			protected String doTransform(XmlElement ae) throws Throwable {
				return ae.value();
			}
		});
		_services = le.elements("service", new Transformer<XmlElement, String>() {
			@Override
			protected String doTransform(XmlElement ae) throws Throwable {
				return ae.value();
			}
		});
		_languages = le.elements("language", new Transformer<XmlElement, String>() {
			@Override
			protected String doTransform(XmlElement ae) throws Throwable {
				return ae.value();
			}
		});
		_xslt = la.value("transform-profile");
		_createPrecondition = UpdatePrecondition.create(le.element("entity-layout/create-precondition"));
		_updatePrecondition = UpdatePrecondition.create(le.element("entity-layout/update-precondition"));
		// Blocks are gathered tag by tag in this fixed order and then sorted. The sort decides the
		// final order, and blocks that compare equal keep this tag order, since Collections.sort
		// is stable.
		_blocks = ListUtil.addAllTo(_blocks, layoutBlocks(la, "metadata-block", LayoutBlock.Type.METADATA));
		_blocks = ListUtil.addAllTo(_blocks, layoutBlocks(la, "children-block", LayoutBlock.Type.CHILDREN));
		_blocks = ListUtil.addAllTo(_blocks, layoutBlocks(la, "content-block", LayoutBlock.Type.CONTENT));
		_blocks = ListUtil.addAllTo(_blocks, layoutBlocks(la, "entity-block", LayoutBlock.Type.ENTITY));
		_blocks = ListUtil.addAllTo(_blocks, layoutBlocks(la, "query-block", LayoutBlock.Type.QUERY));
		_blocks = ListUtil.addAllTo(_blocks, layoutBlocks(la, "instruction-block", LayoutBlock.Type.INSTRUCTIONS));
		_blocks = ListUtil.addAllTo(_blocks, layoutBlocks(la, "related-block", LayoutBlock.Type.RELATED));
		_blocks = ListUtil.addAllTo(_blocks, layoutBlocks(la, "embedded-block", LayoutBlock.Type.EMBEDDED));
		_blocks = ListUtil.addAllTo(_blocks, layoutBlocks(la, "collection-block", LayoutBlock.Type.COLLECTION));
		_blocks = ListUtil.addAllTo(_blocks, layoutBlocks(la, "singleton-block", LayoutBlock.Type.SINGLETON));
		_blocks = ListUtil.addAllTo(_blocks, layoutBlocks(la, "user-block", LayoutBlock.Type.USER));
		_blocks = ListUtil.addAllTo(_blocks, layoutBlocks(la, "revision-note-block", LayoutBlock.Type.REVISION));
		if (!ListUtil.isEmpty(_blocks)) {
			Collections.sort(_blocks);
		}
	}

	/**
	 * Builds one block for each child with the given tag, choosing the class from blockType; the
	 * captured _name and _languages must already be set when this runs.
	 */
	private List<LayoutBlock> layoutBlocks(XmlElement le, String blockName, final LayoutBlock.Type blockType) {
		return le.elements(blockName, new Transformer<XmlElement, LayoutBlock>() {
			@Override
			protected LayoutBlock doTransform(XmlElement be) throws Throwable {
				switch (blockType) {
				case METADATA:
					return new MetadataBlock(be, _languages);
				case CHILDREN:
					return new ChildrenBlock(be);
				case CONTENT:
					return new ContentBlock(be);
				case ENTITY:
					return new EntityBlock(be, _name, _languages);
				case QUERY:
					return new QueryBlock(be);
				case INSTRUCTIONS:
					return new InstructionBlock(be);
				case RELATED:
					return new RelatedBlock(be, _name);
				case EMBEDDED:
					return new EmbeddedBlock(be);
				case COLLECTION:
					return new CollectionBlock(be);
				case SINGLETON:
					return new SingletonBlock(be);
				case USER:
					return new UserBlock(be);
				case REVISION:
					return new RevisionBlock(be);
				// Not reached for the types the constructor passes, since each of them has a case
				// above.
				default:
					return null;
				}
			}
		});
	}


	public String name() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public List<ModelDevice> devices() {
		return _devices;
	}

	public List<String> languages() {
		return _languages;
	}

	private void setDevices(List<ModelDevice> devices) {
		_devices = devices;
	}

	public void addDevice(ModelDevice device) {
		if (_devices == null) {
			_devices = new ArrayList<ModelDevice>();
		}
		_devices.add(device);
	}

	public List<String> activities() {
		return _activities;
	}
	
	public List<String> services() {
		return _services;
	}

	private void setActivities(List<String> activities) {
		_activities = activities;
	}

	/**
	 * Skips an activity already present by equals, so this check is case-sensitive even though
	 * isForActivity ignores case.
	 */
	public void addActivity(String activity) {
		if (_activities == null) {
			_activities = new ArrayList<String>();
		}
		if (!_activities.contains(activity)) {
			_activities.add(activity);
		}
	}

	public int totalBlocks() {
		if (!ListUtil.isEmpty(blocks())) {
			return blocks().size();
		}
		return 0;
	}

	public boolean hasBlocks() {
		return !ListUtil.isEmpty(_blocks);
	}

	public List<LayoutBlock> blocks() {
		return _blocks;
	}

	public void setBlocks(List<LayoutBlock> blocks) {
		_blocks = blocks;
	}

	public String xslt() {
		return _xslt;
	}

	/**
	 * Appends without sorting; only the constructors sort the list.
	 */
	public void addBlock(LayoutBlock block) {
		if (_blocks == null) {
			_blocks = new ArrayList<LayoutBlock>();
		}

		_blocks.add(block);
	}

	/**
	 * Check to see if this layout needs to be configured for whatever has been
	 * passed in.
	 * 
	 * @param activity Activity. May be null.
	 * @param device Device. May be null.
	 * 
	 * @return True if this layout is configured for the items specified.
	 */
	public boolean isFor(ModelActivity activity, ModelDevice device) {
		// Both tests must pass. A set activity name must appear among the activities, ignoring
		// case, and no name requires a layout with no activities; devices follow the same rule
		// with identity comparison. For a layout with activities ["edit"] and no devices,
		// isFor(activity named "EDIT", null) is true, while isFor(null, null) is false because the
		// layout is tied to an activity.
		boolean match = false;

		String activityName = null;
		if (activity != null) {
			activityName = activity.name();
		}
		if (StringUtil.isSet(activityName)) {
			match = isForActivity(activityName);
		} else {
			match = !isAssociatedToActivity();
		}
		if (match == false) {
			return false;
		}

		if (device != null) {
			match = isForDevice(device);
		} else {
			match = !isAssociatedToDevice();
		}
		if (match == false) {
			return false;
		}
		return true;
	}

	public boolean isAssociatedToDevice() {
		if (ListUtil.isEmpty(_devices)) {
			return false;
		}
		return true;
	}

	/**
	 * Enum constants are compared by identity; the result is false when the layout lists no
	 * devices.
	 */
	public boolean isForDevice(ModelDevice device) {
		if (!isAssociatedToDevice()) {
			return false;
		}
		for (ModelDevice dv : _devices) {
			if (dv == device) {
				return true;
			}
		}
		return false;
	}

	public boolean isForActivity(String activity) {
		if (!isAssociatedToActivity()) {
			return false;
		}
		for (String act : _activities) {
			if (act.equalsIgnoreCase(activity)) {
				return true;
			}
		}
		return false;
	}

	public boolean isAssociatedToActivity() {
		if (ListUtil.isEmpty(_activities)) {
			return false;
		}
		return true;
	}

	public String mimetype() {
		return _mimetype;
	}

	/**
	 * The first block in list order that reports an engine type wins; with none, or with no
	 * blocks, the mimetype is returned, which may be null.
	 */
	public String serviceEngineType() {
		if (ListUtil.isNotEmpty(_blocks)) {
			for (LayoutBlock b : _blocks) {
				String s = b.serviceEngineType();
				if (s != null) {
					return s;
				}
			}
		}

		return mimetype();
	}

	public boolean allowsEdit() {
		return _allowEdit;
	}

	public UpdatePrecondition createPrecondition() {
		return _createPrecondition;
	}

	public UpdatePrecondition updatePrecondition() {
		return _updatePrecondition;
	}
}
