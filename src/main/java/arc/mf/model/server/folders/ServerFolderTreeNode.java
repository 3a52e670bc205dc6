/*
 * Tree node for one server folder that lists its subdirectories through
 * server.folder.directory.list, using OrderedSetRef's resolve. Each returned ref becomes a child
 * node that shares this node's adorner. Access flags are copied from the ref when the node is
 * built, but icon and name read the ref again on each call. description resolves the folder and
 * builds an HTML summary. Adornment widgets and their change listeners live in lists created on
 * first use, and listeners are told of a change only when the caller asks for events.
 */
package arc.mf.model.server.folders;

import arc.gui.gwt.colour.RGB;
import arc.gui.gwt.style.Style;
import arc.gui.gwt.style.StyleRegistry;
import arc.gui.gwt.widget.BaseWidget;
import arc.gui.gwt.widget.icon.FontAwesomeIcon;
import arc.gui.gwt.widget.tree.AdornmentChangeListener;
import arc.gui.gwt.widget.tree.HasDynamicAdornments;
import arc.gui.image.Image;
import arc.gui.util.HTMLUtil;
import arc.mf.client.util.CollectionUtil;
import arc.mf.client.util.DynamicBoolean;
import arc.mf.client.util.Fuzzy;
import arc.mf.client.util.StringTokenizer;
import arc.mf.client.util.StringUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.object.CollectionResolveHandler;
import arc.mf.object.ObjectResolveHandler;
import arc.mf.object.OrderedSetRef;
import arc.mf.object.tree.Container;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.NodeListener;
import arc.mf.object.tree.TreeNodeAddHandler;
import arc.mf.object.tree.TreeNodeContentsHandler;
import arc.mf.object.tree.TreeNodeDescriptionHandler;
import arc.mf.object.tree.TreeNodeRemoveHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServerFolderTreeNode extends OrderedSetRef<ServerFolderTreeRef> implements Container, HasDynamicAdornments {

	public static final Image ICON_OPEN = new Image("resources/apps/folders/folder-open.gif", 16, 16);
	public static final Image ICON_CLOSED = new Image("resources/apps/folders/folder.gif", 16, 16);
	public static final Image ICON_INACCESSIBLE = new Image("resources/apps/folders/folder-inaccessible.gif", 16, 16);
	public static final Image ICON_BASE = new Image("resources/apps/folders/folder-base.gif", 16, 16);
	public static final Image ICON_BASE_OPEN = new Image("resources/apps/folders/folder-base-open.gif", 16, 16);
	/**
	 * Returned by type() for every node of this class.
	 */
	public static final String TYPE = "asset:folder";

	/**
	 * Registered once when the class loads and shared by all nodes.
	 */
	private static Style LOCK_ICON_STYLE = StyleRegistry.register("NamespaceTreeNode_LockIcon").setForegroundColour(RGB.GOLD)
			.setTextShadow(1, 1, 0, RGB.GOLD.darker(0.25)).setMarginRight(1);
	private static Style HIDDEN_ICON_STYLE = StyleRegistry.register("NamespaceTreeNode_HiddenIcon").setForegroundColour(RGB.GREY_444)
			.setMarginRight(1);
	private static Style SCHEDULED_EVENT_ICON_STYLE = StyleRegistry.register("NamespaceTreeNode_ScheduledEventIcon")
			.setForegroundColour(RGB.GREY_444).setMarginRight(1);
	private static Style SCHEDULED_EVENT_ICON_FAILING_STYLE = StyleRegistry.register("NamespaceTreeNode_ScheduledEventIconFailing")
			.setForegroundColour(RGB.ORANGE).setMarginRight(1);
	private static Style SCHEDULED_EVENT_ICON_FAILED_STYLE = StyleRegistry.register("NamespaceTreeNode_ScheduledEventIconFailed")
			.setForegroundColour(RGB.RED).setMarginRight(1);

	public static final Image BASE_ICON = FontAwesomeIcon.Icon.COG.image(16, 16).setStyle(HIDDEN_ICON_STYLE);
	public static final Image LOCK_ICON = FontAwesomeIcon.Icon.LOCK.image(14, 14).setStyle(LOCK_ICON_STYLE);
	public static final Image HIDDEN_ICON = FontAwesomeIcon.Icon.EYE_SLASH.image(14, 14).setStyle(HIDDEN_ICON_STYLE);
	public static final Image SCHEDULED_EVENT_ICON = FontAwesomeIcon.Icon.CLOCK_O.image(14, 14).setStyle(SCHEDULED_EVENT_ICON_STYLE);
	public static final Image SCHEDULED_EVENT_FAILING_ICON = FontAwesomeIcon.Icon.CLOCK_O.image(14, 14)
			.setStyle(SCHEDULED_EVENT_ICON_FAILING_STYLE);
	public static final Image SCHEDULED_EVENT_FAILED_ICON = FontAwesomeIcon.Icon.CLOCK_O.image(14, 14)
			.setStyle(SCHEDULED_EVENT_ICON_FAILED_STYLE);

	private ServerFolderTreeRef _sf;
	/**
	 * Snapshots taken from the ref in the constructor; they do not change afterwards.
	 */
	private boolean _accessible;
	private boolean _writable;
	private boolean _administer;
	private boolean _base;
	private boolean _root;
	/**
	 * Nothing here changes this value, so hasChildren always reports UNKNOWN.
	 */
	private Fuzzy _children;
	private long _stateId;

	/**
	 * Null until the first adornment is added, so adornments() can return null.
	 */
	private List<BaseWidget> _adorns;
	private List<AdornmentChangeListener> _acls;
	private BaseWidget _acla;
	/**
	 * Passed to every child node built in contents.
	 */
	private ServerFolderAdorner _adorner;

	public ServerFolderTreeNode(ServerFolderTreeRef sf, ServerFolderAdorner sfa) {
		_sf = sf;
		_accessible = sf.isAccessible();
		_writable = sf.isWriteable();
		_administer = sf.canAdminister();
		_base = sf.isBase();
		_root = sf.isRoot();
		_children = Fuzzy.UNKNOWN;
		_stateId = 0L;
		_acls = null;
		_adorner = sfa;
		// Runs last in the constructor, so the adorner sees the node with all fields already set.
		if (_adorner != null) {
			_adorner.adorn(this);
		}
	}

	public ServerFolderTreeRef serverFolder() {
		return _sf;
	}

	public boolean canAdminister() {
		return _administer;
	}

	public boolean isWriteable() {
		return _writable;
	}

	public boolean isaccessible() {
		return _accessible;
	}

	@Override
	public Fuzzy hasChildren() {
		return _children;
	}

	/**
	 * Two nodes are equal when their folder refs are equal; adornments and listeners are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ServerFolderTreeNode) {
			ServerFolderTreeNode on = (ServerFolderTreeNode) o;
			return _sf.equals(on.serverFolder());
		}
		return false;
	}

	@Override
	public void contents(final long start, final long end, final TreeNodeContentsHandler ch) {
		reset();
		resolve(start, end, new CollectionResolveHandler<ServerFolderTreeRef>() {

			@Override
			public void resolved(List<ServerFolderTreeRef> sfs) {
				// No children: report a total of 0 with a null node list.
				if (CollectionUtil.isEmpty(sfs)) {
					ch.loaded(start, end, 0, null);
					return;
				}

				long total = sfs.size();
				// The service is asked for the full listing, so the page is cut here: with 25
				// refs, start 10 and end 20 give subList(10,20); end 40 is clamped to 25; start 30
				// gives an empty page. Total stays 25 in every case.
				if (start > 0 || end < sfs.size()) {
					sfs = start >= total ? new ArrayList<ServerFolderTreeRef>() : sfs.subList((int) start, (int) Math.min(end, total));
				}
				List<Node> tns = new ArrayList<Node>(sfs.size());
				for (ServerFolderTreeRef n : sfs) {
					tns.add(new ServerFolderTreeNode(n, _adorner));
				}
				ch.loaded(start, end, total, tns);
			}
		});
	}

	@Override
	public void add(Node n, TreeNodeAddHandler ah) {
		// Nothing to do
	}

	@Override
	public void remove(Node n, TreeNodeRemoveHandler rh) {
		// Nothing to do
	}

	@Override
	public String type() {
		return TYPE;
	}

	public boolean isRoot() {
		return _sf.isRoot();
	}

	@Override
	public boolean sorted() {
		return true;
	}

	@Override
	public Image icon() {
		// Base and accessible folders share the closed icon; only a non-base folder that is
		// inaccessible gets the inaccessible icon.
		if (_sf.isBase()) {
			return ICON_CLOSED;
		}
		if (!_sf.isAccessible()) {
			return ICON_INACCESSIBLE;
		}
		return ICON_CLOSED;
	}

	@Override
	public Image openIcon() {
		if (_sf.isBase()) {
			return ICON_OPEN;
		}
		if (!_sf.isAccessible()) {
			return ICON_INACCESSIBLE;
		}
		return ICON_OPEN;
	}

	@Override
	public String name() {
		// The base node shows no label. A root folder shows its folder name, a deeper one its
		// directory name, and either gets "(unavailable)" appended when inaccessible.
		if (_sf.isBase()) {
			return "";
		}
		String folderName = null;
		if (_sf.isRoot()) {
			folderName = _sf.folderName();
		} else {
			folderName = _sf.directoryName();
		}
		if (!_sf.isAccessible()) {
			folderName += " (unavailable)";
		}
		return folderName;
	}

	@Override
	public String path() {
		return _sf.path();
	}

	@Override
	public void description(final TreeNodeDescriptionHandler dh) {
		// If the folder resolves to null, the handler is never called and no description appears.
		_sf.resolveIgnoreError(new ObjectResolveHandler<ServerFolder>() {

			@Override
			public void resolved(ServerFolder sf) {
				if (sf == null) {
					return;
				}
				String d = "Server Side Folder<hr/>";
				if (sf.isBase()) {
					d += "<br/>A set of server-side folders which have been made available as a source and/or destination for import and/or export operations";
				} else {

					// Matched without regard to case, so "User Home" also gets the fixed heading.
					if (StringUtil.equals(sf.folderName().toLowerCase(), "user home")) {
						d += "<br/>" + HTMLUtil.indentLeft("<strong>Users Home Folder</strong>", 10);
					} else {
						d += "<br/>"
								+ HTMLUtil.indentLeft("<strong>Folder:</strong> <span style=\"color:#fffa6b;\">" + sf.folderName()
										+ "</span>", 10);
					}
					if (!StringUtil.isEmptyOrNull(sf.description())) {
						d += "<br/>" + HTMLUtil.indentLeft("<i style=\"color:#aaaaaa;\">" + sf.description() + "</i>", 10);
					}
					if (sf.isAccessible()) {
						if (!sf.isWriteable()) {
							d += "<br/>" + HTMLUtil.indentLeft("Folder is <span style=\"color:#ff7400;\">READ ONLY</span>", 10);
						} else {
							d += "<br/>" + HTMLUtil.indentLeft("Folder is <span style=\"color:#00ff00;\">WRITEABLE</span>", 10);
						}
					}
					// Each path segment is indented 5 more than the one before: "/a/b" gives "/a"
					// at 10 and "/b" at 15.
					if (!sf.isRoot()) {
						d += "<br/><div style=\"font-family:courier;color:#fffa6b;\">";
						int indent = 10;
						StringTokenizer st = new StringTokenizer(sf.directoryPath(), "/");
						while (st.hasMoreTokens()) {
							d += HTMLUtil.indentLeft("/" + st.nextToken(), indent);
							indent += 5;
						}
						d += "</div>";
					}
					if (!sf.isAccessible()) {
						d += "<br/><br/>"
								+ HTMLUtil.indentLeft("<i style=\"color:#ff6b6b;\">Folder is currently inaccessible.</i>", 0);
					}
				}
				dh.description(d);
			}
		});
	}

	@Override
	protected ServerFolderTreeRef instantiate(XmlElement xe) throws Throwable {
		return new ServerFolderTreeRef(xe);
	}

	@Override
	protected String[] objectElementNames() {
		// Child refs are read from directory elements nested in the reply's directory element.
		return new String[] { "directory/directory" };
	}

	@Override
	protected String referentTypeName() {
		return "ServerFolder";
	}

	@Override
	protected void resolveServiceArgs(XmlStringWriter w, long start, int size, boolean count) {
		// The base sends no name and a root folder sends no path. Size is always infinity so that
		// contents can page locally.
		if (!_sf.isBase()) {
			w.add("name", _sf.folderName());
			if (!_sf.isRoot()) {
				w.add("path", _sf.directoryPath());
			}
		}
		w.add("size", "infinity");
	}

	@Override
	protected String resolveServiceName() {
		return "server.folder.directory.list";
	}

	@Override
	public Object object() {
		return _sf;
	}

	/**
	 * The trailing slash keeps prefix clashes out: parent "/x" holds "/x/y" but neither "/xy" nor
	 * "/x" itself.
	 */
	protected boolean isMember(ServerFolderRef sf) {
		String pp = _sf.path() + "/";
		String p = sf.path();
		if (p.startsWith(pp)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object subscribe(DynamicBoolean descend, NodeListener l) {
		// Returns no key and registers nothing, so listeners get no updates.
		return null;
	}

	@Override
	public void unsubscribe(Object key) {
	}

	@Override
	protected boolean contains(XmlElement xe, ServerFolderTreeRef sf) throws Throwable {
		// Reads the exists flag from the server.folder.exists reply.
		return xe.booleanValue("exists");
	}

	@Override
	protected void containsServiceArgs(XmlStringWriter w, ServerFolderTreeRef sf) {
		// The directory path is sent under the "url" argument.
		w.add("name", sf.folderName());
		w.add("url", sf.directoryPath());
	}

	@Override
	protected String containsServiceName() {
		return "server.folder.exists";
	}

	@Override
	public boolean readOnly() {
		return false;
	}

	@Override
	public String toString() {
		return _sf.path();
	}

	@Override
	public void discard() {
	}

	@Override
	public boolean membersAreNodes() {
		return false;
	}

	/**
	 * An existing adornment with the same appData key is replaced. No listeners are told of this
	 * change.
	 */
	public void addAdornment(BaseWidget bw) {
		if (bw.appData() != null) {
			removeAdornmentWithKey(bw.appData());
		}
		addAdornment(bw, false);
	}

	/**
	 * With fireEvents, the adornment change listeners are told, so an adorner may add later.
	 */
	public void addAdornment(BaseWidget bw, boolean fireEvents) {
		if (_adorns == null) {
			_adorns = new ArrayList<BaseWidget>(1);
		}
		_adorns.add(bw);
		if (fireEvents) {
			notifyOfAdornmentChange();
		}
	}

	private void removeAdornment(BaseWidget bw, boolean fireEvents) {
		if (_adorns == null) {
			return;
		}
		// Listeners hear of a removal only when the widget was actually in the list.
		if (_adorns.remove(bw)) {
			if (fireEvents) {
				notifyOfAdornmentChange();
			}
		}
	}

	/**
	 * Removes only the first widget whose appData equals the key.
	 */
	private void removeAdornmentWithKey(Object key) {
		if (_adorns == null) {
			return;
		}
		Iterator<BaseWidget> it = _adorns.iterator();
		while (it.hasNext()) {
			BaseWidget bw = it.next();
			if (bw.appData() != null) {
				if (bw.appData().equals(key)) {
					it.remove();
					break;
				}
			}
		}
	}

	private void notifyOfAdornmentChange() {
		if (_acls != null) {
			for (AdornmentChangeListener cl : _acls) {
				cl.changeInAdornments(this);
			}
		}
	}

	@Override
	public List<BaseWidget> adornments() {
		// Hands out the live list, or null when no adornment was ever added.
		return _adorns;
	}

	@Override
	public void addAdornmentChangeListener(AdornmentChangeListener cl) {
		if (_acls == null) {
			_acls = new ArrayList<AdornmentChangeListener>();
		}
		_acls.add(cl);
	}

	@Override
	public void removeAdornmentChangeListener(AdornmentChangeListener cl) {
		if (_acls == null) {
			return;
		}
		_acls.remove(cl);
	}

}
