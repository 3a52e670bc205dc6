/*
 * Holds the shared configuration of a layout block whose entries come from an asset query: summary
 * columns, per-list and per-entry service actions, printed reports, drag and drop settings, and an
 * entry count. The XML constructor reads all of these from a block element. The other constructors
 * and the add methods build the same state in code, creating each list on first use. Subclasses
 * supply the query text for a given asset, and the static token helpers let them and
 * DragWidgetAppearance fill $id, $cid and $path tokens in a string with values from that asset.
 */
package arc.mf.model.asset.model;

import arc.gui.gwt.widget.image.Image;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.DerivativeFuture;
import arc.mf.client.future.Future;
import arc.mf.client.util.CollectionUtil;
import arc.mf.client.util.ListUtil;
import arc.mf.client.util.Predicate;
import arc.mf.client.util.Transform;
import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;
import arc.mf.dtype.CiteableId;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.model.actions.ActionInLayout;
import arc.mf.model.asset.model.actions.AddedService;
import arc.mf.model.asset.model.actions.DropResponse;
import arc.mf.model.asset.model.actions.PrintedReport;
import arc.mf.model.service.ServiceRef;

import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base block for creating asset query based layout blocks.
 */
public abstract class GridBlock extends LayoutBlock {

	/**
	 * Token substituted with the asset id.
	 */
	private static final String ID_VAR = "$id";

	/**
	 * Token substituted with the asset citeable id.
	 */
	private static final String CID_VAR = "$cid";

	/**
	 * Defines a regular expression that will find variables of the format
	 * "$xxxxxx".
	 */
	private static final RegExp TOKEN_PATTERN = RegExp.compile("(\\$[\\w/:\\-\\.]+)", "g");
	/**
	 * Summary columns; null until something is added, and then possibly a list handed in by a
	 * caller rather than a copy of it.
	 */
	private List<AssetModelEntity.Summary> _summaries;
	/**
	 * Actions for the whole result set: those read with LIST or BOTH scope, plus any added through
	 * addSetService.
	 */
	private Collection<ActionInLayout> _setServices;
	/**
	 * Actions for a single entry: those read with ENTRY or BOTH scope, plus any added through
	 * addEntryService; a BOTH action sits in both collections.
	 */
	private Collection<ActionInLayout> _entityServices;
	private Collection<ActionInLayout> _reports;
	/**
	 * Set to true by the XML constructor when enable-drag is absent; the code constructors never
	 * set it, so it stays false there.
	 */
	private boolean _draggable;
	/**
	 * Null unless the block element has a drop-response child.
	 */
	private DropResponse _dropResponse;
	private DragWidgetAppearance _dragWidgetAppearance;
	/**
	 * Stays 0 until a subclass calls setNbEntries.
	 */
	private int _nbEntries;

	/**
	 * Utility class back by a single string token value. When the edit( ) method
	 * is called a substitution will by made - if applicable.
	 */
	public static class TokenValue {
		private String _token;
		private String _value;

		public TokenValue(String token, String value) {
			_token = token;
			_value = value;
		}

		/**
		 * The number is stored as its decimal text, so 42 replaces the token with "42".
		 */
		public TokenValue(String token, long value) {
			this(token, String.valueOf(value));
		}

		/**
		 * A null citeable id leaves the value null, which makes edit return the query unchanged.
		 */
		public TokenValue(String token, CiteableId cid) {
			this(token, cid == null ? null : cid.toString());
		}

		/**
		 * Returns the query untouched when either the token or the value is null, so the token
		 * text stays in place.
		 */
		public String edit(String query) {

			if ((_token == null) || (_value == null)) {
				return query;
			}
			// Every occurrence is replaced, the value taken literally.
			return query.replace(_token, _value);
		}
	}

	/**
	 * Resolved labels and icon path for a drag widget, as built by DragWidgetAppearance.
	 */
	public static class DragWidgetContent {
		private String _upperLabel;
					private String _icon;

					private String _lowerLabel;

		protected DragWidgetContent(String upperLabel, String icon, String lowerLabel) {
			_upperLabel = upperLabel;
						_icon = icon;
						_lowerLabel = lowerLabel;
		}

		public String upperLabel() {
			return _upperLabel;
		}

		public String lowerLabel() {
			return _lowerLabel;
		}

		/**
		 * Builds a new Image from the stored path on each call; null when no icon was configured.
		 */
		public Image icon() {
			if (_icon == null) {
				return null;
			}
			return new Image(_icon);
		}
	}

	/**
	 * Drag widget settings read from a drag-widget-appearance element, with labels that may hold
	 * tokens to be filled from the dragged asset.
	 */
	public static class DragWidgetAppearance {

		private String _upperLabel;
		private String _icon;
		private String _lowerLabel;
		private Collection<String> _upperTokens;
		private Collection<String> _lowerTokens;
		/**
		 * True when either label holds at least one token; decides whether dragWidget must fetch
		 * the asset first.
		 */
		private boolean _needsResolution;

		public DragWidgetAppearance(XmlElement xe) {
			_upperLabel = xe.value("upper-label");
			_icon = xe.value("icon");
			_lowerLabel = xe.value("lower-label");
			// Tokens are found once here, so each drag only substitutes values; makeTokens gives
			// null for a null label or one without tokens.
			_upperTokens = makeTokens(_upperLabel);
			_lowerTokens = makeTokens(_lowerLabel);
			_needsResolution = CollectionUtil.isNotEmpty(_lowerTokens) || CollectionUtil.isNotEmpty(_upperTokens);
		}

		/**
		 * When no token needs a value, the content comes back at once in a completed future and
		 * the asset is never resolved. Otherwise the asset is resolved asynchronously, and both
		 * labels are edited with plain (non-templated) paths, so "$mf-note/title" is read from the
		 * asset metadata at mf-note/title. The icon path is never edited.
		 */
		public Future<DragWidgetContent> dragWidget(AssetRef ar) {

			if (_needsResolution) {
				return (ar.resolveInFuture().then(new DerivativeFuture<Asset, DragWidgetContent>() {
					@Override
					protected void doFutureWork() throws Throwable {

						Asset a = past().result();
						String upperLabel = edit(a, false, _upperLabel, _upperTokens);
						String lowerLabel = edit(a, false, _lowerLabel, _lowerTokens);
						setResult(new DragWidgetContent(upperLabel, _icon, lowerLabel));
					}
				}));
			} else {
				return new CompletedFuture<DragWidgetContent>(new DragWidgetContent(_upperLabel, _icon,
						_lowerLabel));
			}
		}

	}

	public GridBlock(String label, String instructions, String tabId, String rowId, Integer width, int order) {
		this(label, instructions, tabId, rowId, width, order, null);
	}

	/**
	 * Summaries are installed only from a non-empty list; an empty or null list leaves summaries()
	 * returning null.
	 */
	public GridBlock(String label, String instructions, String tabId, String rowId, Integer width, int order,
			List<AssetModelEntity.Summary> summaries) {
		super(label, instructions, tabId, rowId, width, order);
		if (!ListUtil.isEmpty(summaries)) {
			addSummaries(summaries);
		}
	}

	/**
	 * Reads columns, reports, services and drag and drop settings from the block element, after
	 * LayoutBlock has read the common attributes.
	 */
	public GridBlock(XmlElement be) throws Throwable {
		super(be);
		addSummaries(be);
		_reports = be.elements("report", new Transformer<XmlElement, ActionInLayout>() {
			@Override
			protected ActionInLayout doTransform(XmlElement xe) throws Throwable {
				return new PrintedReport(xe);
			}
		});

		Collection<ActionInLayout> services = be.elements("service", new Transformer<XmlElement, ActionInLayout>() {
			@Override
			protected ActionInLayout doTransform(XmlElement xe) throws Throwable {
				return new AddedService(xe);
			}
		});
		// Services are split by scope: ENTRY or BOTH go to the per-entry actions, LIST or BOTH to
		// the set actions, so a BOTH service is offered in both places.
		_entityServices = Transform.filter(services, new Predicate<ActionInLayout>() {
			@Override
			protected boolean doEval(ActionInLayout s) throws Throwable {
				ActionInLayout.Scope ss = s.scope();
				return ss == ActionInLayout.Scope.ENTRY || ss == ActionInLayout.Scope.BOTH;
			}
		});
		_setServices = Transform.filter(services, new Predicate<ActionInLayout>() {
			@Override
			protected boolean doEval(ActionInLayout s) throws Throwable {
				ActionInLayout.Scope ss = s.scope();
				return ss == ActionInLayout.Scope.LIST || ss == ActionInLayout.Scope.BOTH;
			}
		});

		_draggable = be.booleanValue("enable-drag", true);
		XmlElement dr = be.element("drop-response");

		// The precondition service is optional; the drop service is read whenever drop-response is
		// present.
		if (dr != null) {
			DropService service = new DropService(dr.element("drop-service"));
			XmlElement prex = dr.element("precondition-service");
			DropService pre = null;
			if (prex != null) {
				pre = new DropService(prex);
			}
			_dropResponse = new DropResponse(pre, service);
		}
		dr = be.element("drag-widget-appearance");
		if (dr != null) {
			_dragWidgetAppearance = new DragWidgetAppearance(dr);
		}
	}

	/**
	 * May return null when no column was ever added.
	 */
	public List<AssetModelEntity.Summary> summaries() {
		return _summaries;
	}

	/**
	 * Each column element becomes a summary, appended after any already held; with no column
	 * elements the summaries stay as they were.
	 */
	protected void addSummaries(XmlElement be) {
		List<AssetModelEntity.Summary> summaries = be.elements("column",
				new Transformer<XmlElement, AssetModelEntity.Summary>() {
			@Override
			protected AssetModelEntity.Summary doTransform(XmlElement fe) throws Throwable {
				return new AssetModelEntity.Summary(fe);
			}
		});

		if (!ListUtil.isEmpty(summaries)) {
			addSummaries(summaries);
		}
	}

	/**
	 * On the first call the given list itself becomes the backing list, so later addSummary or
	 * removeSummary calls also change the caller's list.
	 */
	protected void addSummaries(List<AssetModelEntity.Summary> summaries) {
		if (_summaries == null) {
			_summaries = summaries;
		} else {
			_summaries.addAll(summaries);
		}
	}

	public void addSummary(AssetModelEntity.Summary summary) {
		if (_summaries == null) {
			_summaries = new ArrayList<AssetModelEntity.Summary>();
		}
		_summaries.add(summary);
	}

	/**
	 * Removes the first element equal to the given summary, as List.remove does; a null list means
	 * there is nothing to remove.
	 */
	public void removeSummary(AssetModelEntity.Summary summary) {
		if (_summaries == null) {
			// Nothing to do
			return;
		}
		_summaries.remove(summary);
	}

	/**
	 * Every grid block runs its query through the asset query service.
	 */
	public ServiceRef service() {
		return AssetServices.ASSET_QUERY;
	}

	public Collection<ActionInLayout> setServices() {

		return _setServices;
	}

	public Collection<ActionInLayout> entityServices() {

		return _entityServices;
	}

	public Collection<ActionInLayout> reports() {

		return _reports;
	}

	public boolean isDraggable() {
		return _draggable;
	}

	public DropResponse dropResponse() {
		return _dropResponse;
	}

	public DragWidgetAppearance dragWidgetAppearance() {
		return _dragWidgetAppearance;
	}

	/**
	 * Subclasses build the query text for the given asset; edit is available to fill its tokens.
	 */
	public abstract String query(Asset a);

	/**
	 * By default the path is returned unchanged, whatever the asset.
	 */
	public String xpath(Asset a, String xpath) {
		return xpath;
	}

	/**
	 * Creates the list with room for one action on first use.
	 */
	protected void addSetService(ActionInLayout s) {
		if (_setServices == null) {
			_setServices = new ArrayList<ActionInLayout>(1);
		}
		_setServices.add(s);
	}

	protected void addEntryService(ActionInLayout s) {
		if (_entityServices == null) {
			_entityServices = new ArrayList<ActionInLayout>(1);
		}
		_entityServices.add(s);
	}

	/**
	 * Collects every $token in the order found, duplicates included. TOKEN_PATTERN is global, so
	 * exec resumes from its lastIndex, and resetting it to 0 stops an earlier scan from making
	 * this one start midway. For "cid='$cid' and $mf-note/title" the result is ["$cid",
	 * "$mf-note/title"]; the quote ends the first token because it is not in the allowed character
	 * set. Returns null, not an empty list, when nothing matches.
	 */
	protected static Collection<String> makeTokens(String query) {
		if (query == null) {
			return null;
		}
		Collection<String> tokens = new ArrayList<String>();

		TOKEN_PATTERN.setLastIndex(0);
		for (MatchResult m = TOKEN_PATTERN.exec(query); m != null; m = TOKEN_PATTERN.exec(query)) {
			tokens.add(m.getGroup(1));
		}
		return tokens.isEmpty() ? null : tokens;
	}

	/**
	 * Maps each token to a value. $cid and $id come from the asset when it is non-null. Any other
	 * token, with its $ dropped, is a metadata path, converted to a template path first when
	 * metaIsTemplated is set. A missing value becomes the empty string, which erases the token. A
	 * path that xpathToTemplatePath rejects (no slash) gets no TokenValue, so that token stays in
	 * the text.
	 */
	protected static Collection<TokenValue> makeTokenValues(Asset a, boolean metaIsTemplated,
			Collection<String> tokens) {
		Collection<TokenValue> v = new ArrayList<TokenValue>();

		for (String t : tokens) {
			if (t.equals(CID_VAR) && (a != null)) {
				v.add(new TokenValue(CID_VAR, a.cid()));
				continue;
			}
			if (t.equals(ID_VAR) && (a != null)) {
				v.add(new TokenValue(ID_VAR, a.id()));
				continue;
			}

			String xpath;
			if (metaIsTemplated) {
				xpath = xpathToTemplatePath(t.substring(1), true);
			} else {
				xpath = t.substring(1);
			}

			if (xpath != null) {
				String val = a == null || a.meta() == null ? null : a.meta().value(xpath);
				v.add(new TokenValue(t, (val == null) ? "" : val));
			}
		}
		return v;
	}

	public static String xpathToTemplatePath(String inpath, boolean includeDoc) {
		if (inpath == null) {
			return null;
		}
		int sep = inpath.indexOf('/');
		if (sep == -1) {
			// Then this is a path within the asset document which we cannot
			// support, yet.
			return null;
		}
		String doc = inpath.substring(0, sep);
		String rest = inpath.substring(sep + 1, inpath.length());
		String[] pathElements;
		if ((rest == null) || (rest.equals(""))) {
			pathElements = new String[0];
		} else {
			pathElements = rest.split("/");
		}
		String outpath = "definition";
		if (includeDoc) {
			outpath = "metadata[@type=\"" + doc + "\"]/" + outpath;
		}
		for (String pathElement : pathElements) {
			outpath += "/element[@name=\"" + pathElement + "\"]";
		}
		outpath += "/value";
		return outpath;
	}

	/**
	 * Returns null for a null query and the query unchanged when it has no tokens. Otherwise each
	 * token's value is applied in token order, and each replacement covers every occurrence, so
	 * for a token listed twice the second pass finds nothing left to replace.
	 */
	protected static String edit(Asset a, boolean metaIsTemplated, String query, Collection<String> tokens) {
		if (query == null) {
			return null;
		}
		if (CollectionUtil.isEmpty(tokens)) {
			return query;
		}
		Collection<TokenValue> values = makeTokenValues(a, metaIsTemplated, tokens);
		String out = query;
		for (TokenValue v : values) {
			out = v.edit(out);
		}
		return out;
	}

	public int nbEntries() {
		return _nbEntries;
	}

	/**
	 * Only subclasses can set the value that nbEntries returns.
	 */
	protected void setNbEntries(int n) {
		_nbEntries = n;
	}
}
