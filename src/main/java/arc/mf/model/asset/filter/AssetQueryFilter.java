/*
 * Builds the where-clause string for an asset query and tracks the filter state it is built from.
 * That state is a parent filter, a queryable set of assets, free text with six per-index search
 * flags, a mime type, a base clause and a map of keyed extra clauses. where(boolean, List) ANDs
 * these in a fixed order. Setters that change state go through notifyOfChange, which marks the
 * filter modified and calls registered listeners. A static, once-per-process index check records
 * which text indexes exist, and disableSearchIfNoIndex uses it to switch off flags that have no
 * index.
 */
package arc.mf.model.asset.filter;

import arc.mf.client.HasServerRoute;
import arc.mf.client.Output;
import arc.mf.client.ServerRoute;
import arc.mf.client.ServiceRequest;
import arc.mf.client.future.Future;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.ObjectUtil;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.StringUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.QueryableSetOfAssets;
import arc.mf.model.asset.query.AssetQueryClause;
import arc.mf.model.service.ServiceTransform;
import arc.mf.object.persistent.Persist;
import arc.mf.session.ServiceResponseHandler;
import arc.mf.session.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds one filter's state; the static index fields further down are shared by every instance.
 */
public class AssetQueryFilter implements AssetSetFilter, HasSortOrder {

    /**
     * Key under which the single-argument setQuery stores its clause in _otherWheres.
     */
    public static final String DEFAULT_QUERY_KEY = "default";

    /**
     * Parent filter; its where clause is placed first in the combined query.
     */
    private AssetSetFilter _pf;
    /**
     * Taken from the container in setContainer and copied by copyFrom; save does not write it.
     */
    private ServerRoute _route;
    private QueryableSetOfAssets _ac;
    private boolean _deepSearch;
    private String _text;
    private SortOrder _sort;
    private String _baseWhere;
    /**
     * Keyed extra clauses, null until the first setQuery. It is a HashMap, so the order in which
     * clauses are ANDed follows map iteration, not insertion.
     */
    private Map<String, String> _otherWheres;
    /**
     * When set, userFormattedWhere returns this instead of the generated clause.
     */
    private String _descriptionForUser;
    private boolean _searchMeta;
    private boolean _searchName;
    private boolean _searchContent;
    private boolean _searchAnnotations;
    private boolean _searchNameText;
    private boolean _searchDescription;
    private String _mimeType;
    /**
     * Paging offset; setAssets resets it to 0 whenever the set changes.
     */
    private long _startOffset;
    private boolean _modified;

    private List<StateChangeListener> _listeners;

    /**
     * Shared by all instances, true once the asset.index.exists response has been processed.
     */
    private static boolean _checkedIndexes = false;
    /**
     * True while the index request is outstanding, so later callers queue rather than send a
     * second request.
     */
    private static boolean _checkingIndexes = false;
    /**
     * Listeners waiting for the index check, created on first use.
     */
    private static List<ActionListener> _checkIndexListeners = null;
    /**
     * Whether the matching index existed, as last reported by asset.index.exists; each stays false
     * until the response arrives.
     */
    private static boolean _mtextIndex = false;
    private static boolean _nameIndex = false;
    private static boolean _ctextIndex = false;
    private static boolean _atextIndex = false;
    private static boolean _ntextIndex = false;
    private static boolean _dtextIndex = false;

    public AssetQueryFilter() {

        // The cast picks the String constructor over the XmlElement one, giving a filter with no
        // base clause.
        this((String) null);
    }

    /**
     * Leaves _pf, _route, _sort and _otherWheres null and turns every text-search flag on.
     */
    public AssetQueryFilter(String where) {

        _ac = null;
        _deepSearch = true;
        _text = null;
        _startOffset = 0;
        _listeners = null;

        _baseWhere = where;

        _searchMeta = true;
        _searchName = true;
        _searchContent = true;
        _searchAnnotations = true;
        _searchNameText = true;
        _searchDescription = true;

        _mimeType = null;

        /*
         * Default is to be off and only turn to true if anything is
         * modified.
         */
        _modified = false;
    }

    /**
     * The copy is marked modified by copyFrom and has no listeners. It shares _ac, _pf and _sort
     * by reference, but gets its own map of extra clauses.
     */
    public AssetQueryFilter duplicate() {

        AssetQueryFilter df = new AssetQueryFilter();
        df.copyFrom(this);
        return df;
    }

    /**
     * Listeners are left as they are. The filter is marked modified whether or not any value
     * differs, and no listener is notified.
     */
    protected void copyFrom(AssetQueryFilter of) {

        _ac = of._ac;
        _deepSearch = of._deepSearch;
        _text = of._text;
        _startOffset = of._startOffset;
        _baseWhere = of._baseWhere;
        if (of._otherWheres == null) {
            _otherWheres = null;
        } else {
            // New map so setQuery on one filter does not alter the other's clauses; the string
            // values themselves are shared.
            _otherWheres = new HashMap<String, String>(of._otherWheres);
        }
        _searchMeta = of._searchMeta;
        _searchName = of._searchName;
        _searchContent = of._searchContent;
        _searchAnnotations = of._searchAnnotations;
        _searchNameText = of._searchNameText;
        _searchDescription = of._searchDescription;
        _mimeType = of._mimeType;
        _sort = of._sort;
        _pf = of._pf;
        _route = of._route;
        _modified = true;
        _descriptionForUser = of._descriptionForUser;
    }

    public boolean modified() {

        return _modified;
    }

    public void clearModified() {

        _modified = false;
    }

    public void setModified(boolean b) {

        _modified = b;
    }

    @Override
    public long startOffset() {

        return _startOffset;
    }

    @Override
    public void setStartOffset(long offset) {

        // Only checked when assertions are enabled; otherwise a negative offset is stored as
        // given.
        assert (offset >= 0);

        _startOffset = offset;
    }

    public boolean haveParentFilter() {

        if (_pf == null) {
            return false;
        }
        return true;
    }

    public AssetSetFilter parentFilter() {

        return _pf;
    }

    public void setParentFilter(AssetSetFilter pf) {

        _pf = pf;
    }

    /**
     * True only when the container given to setContainer or setAssets was a QueryableSetOfAssets.
     */
    @Override
    public boolean haveQueryableSet() {

        if (_ac == null) {
            return false;
        }
        return true;
    }

    @Override
    public Object container() {

        return _ac;
    }

    /**
     * Returns false with no side effects when the new container equals the current one. Otherwise
     * the route and set are both replaced; a container that is not a QueryableSetOfAssets clears
     * the set, which still resets the offset and notifies.
     */
    @Override
    public boolean setContainer(Object o) {

        if (ObjectUtil.equals(_ac, o)) {
            return false;
        }
        if (o instanceof HasServerRoute) {
            _route = ((HasServerRoute) o).serverRoute();
        } else {
            _route = null;
        }
        if (o instanceof QueryableSetOfAssets) {
            setAssets((QueryableSetOfAssets) o);
        } else {
            setAssets(null);
        }
        return true;
    }

    /**
     * Notifies even when the same set is passed again, because no equality check is made here.
     */
    public void setAssets(QueryableSetOfAssets ac) {

        _ac = ac;
        _startOffset = 0;
        notifyOfChange();
    }

    @Override
    public boolean deepSearch() {

        return _deepSearch;
    }

    @Override
    public void setDeepSearch(boolean deep) {

        _deepSearch = deep;
        notifyOfChange();
    }

    @Override
    public boolean hasText() {

        if (_text == null) {
            return false;
        }
        return true;
    }

    @Override
    public String text() {

        return _text;
    }

    @Override
    public boolean setText(String text) {

        // Null-safe comparison; an unchanged value returns false without notifying.
        if (StringUtil.equals(_text, text)) {
            return false;
        }
        _text = text;
        notifyOfChange();
        return true;
    }

    /**
     * ANDs only the keyed extra clauses, leaving out the parent, set, text, mime and base parts.
     * An empty map returns null because the loop never assigns.
     */
    @Override
    public String query() {

        if (_otherWheres == null) {
            return null;
        }
        String where = null;
        for (String ow : _otherWheres.values()) {
            where = AssetQueryClause.appendToQueryAnd(where, ow);
        }
        return where;
    }

    public boolean setQuery(String query) {

        return setQuery(DEFAULT_QUERY_KEY, query);
    }

    /**
     * Defaults to ascending with nulls excluded.
     */
    public void setSort(String key) {
        setSort(key, true, false);
    }

    public void setSort(String key, boolean ascending) {
        setSort(key, ascending, false);
    }

    public void setSort(String key, boolean ascending, boolean includeNulls) {
        setSort(new SortOrder(key, ascending, includeNulls));
    }

    /**
     * Always notifies, even if the new order equals the old one.
     */
    public void setSort(SortOrder sort) {
        _sort = sort;
        notifyOfChange();
    }

    public SortOrder sort() {
        return _sort;
    }

    /**
     * Neither marks the filter modified nor notifies listeners; the next where() simply omits the
     * clause.
     */
    public void removeQuery(String key) {
        if (_otherWheres == null) {
            return;
        }
        _otherWheres.remove(key);
    }

    /**
     * Returns false and stays silent when the stored value already equals the new one. A missing
     * key and a null query count as equal, so setting null on an absent key does nothing.
     */
    @Override
    public boolean setQuery(String key, String query) {

        String existing = _otherWheres == null ? null : _otherWheres.get(key);
        if (StringUtil.equals(existing, query)) {
            return false;
        }
        if (_otherWheres == null) {
            // Created lazily, so a filter that never had a keyed clause keeps _otherWheres null
            // and query() returns null.
            _otherWheres = new HashMap<String, String>();
        }
        _otherWheres.put(key, query);
        notifyOfChange();
        return true;
    }

    /**
     * All search things are turned on if all search flags are on.
     * 
     * @return true if all search flags are on.
     */
    public boolean searchTextAll() {

        if (!_searchMeta) {
            return false;
        }
        if (!_searchName) {
            return false;
        }
        if (!_searchNameText) {
            return false;
        }
        if (!_searchAnnotations) {
            return false;
        }
        if (!_searchContent) {
            return false;
        }
        if (!_searchDescription) {
            return false;
        }
        return true;
    }

    /**
     * Leaves out _searchName because the name is matched by an ignore-case equality in
     * appendTextQuery, not by the word-based "text contains" form.
     */
    public boolean searchTextAnyWords() {
        if (_searchMeta) {
            return true;
        }
        if (_searchNameText) {
            return true;
        }
        if (_searchAnnotations) {
            return true;
        }
        if (_searchContent) {
            return true;
        }
        if (_searchDescription) {
            return true;
        }
        return false;
    }

    /**
     * True if any of the six flags is on; appendTextQuery adds no text clause at all when this is
     * false.
     */
    public boolean searchTextAny() {
        if (_searchName) {
            return true;
        }
        return searchTextAnyWords();
    }

    @Override
    public void enableAllTextSearches() {

        _searchMeta = true;
        _searchName = true;
        _searchNameText = true;
        _searchAnnotations = true;
        _searchContent = true;
        _searchDescription = true;
    }

    @Override
    public void disableAllTextSearches() {

        _searchMeta = false;
        _searchName = false;
        _searchNameText = false;
        _searchAnnotations = false;
        _searchContent = false;
        _searchDescription = false;
    }

    @Override
    public boolean searchDescription() {
        return _searchDescription;
    }

    @Override
    public void toggleSearchDescription() {
        // Goes through the setter so the change fires notifyOfChange; the other toggle methods
        // follow the same pattern.
        setSearchDescription(!_searchDescription);
    }

    public void setSearchDescription(boolean search) {

        if (search == _searchDescription) {
            /*
             * No change so don't send listener events etc.
             */
            return;
        }
        _searchDescription = search;
        notifyOfChange();
    }

    @Override
    public boolean searchMeta() {
        return _searchMeta;
    }

    @Override
    public void toggleSearchMeta() {
        setSearchMeta(!_searchMeta);
    }

    public void setSearchMeta(boolean search) {

        if (search == _searchMeta) {
            /*
             * No change so don't send listener events etc.
             */
            return;
        }
        _searchMeta = search;
        notifyOfChange();
    }

    @Override
    public boolean searchName() {
        return _searchName;
    }

    @Override
    public void toggleSearchName() {
        setSearchName(!_searchName);
    }

    public void setSearchName(boolean search) {

        if (search == _searchName) {
            /*
             * No change so don't send listener events etc.
             */
            return;
        }
        _searchName = search;
        notifyOfChange();
    }

    @Override
    public boolean searchNameText() {
        return _searchNameText;
    }

    @Override
    public void toggleSearchNameText() {
        setSearchNameText(!_searchNameText);
    }

    public void setSearchNameText(boolean search) {

        if (search == _searchNameText) {
            /*
             * No change so don't send listener events etc.
             */
            return;
        }
        _searchNameText = search;
        notifyOfChange();
    }

    @Override
    public boolean searchAnnotations() {
        return _searchAnnotations;
    }

    @Override
    public void toggleSearchAnnotations() {
        setSearchAnnotations(!_searchAnnotations);
    }

    public void setSearchAnnotations(boolean search) {

        if (search == _searchAnnotations) {
            /*
             * No change so don't send listener events etc.
             */
            return;
        }
        _searchAnnotations = search;
        notifyOfChange();
    }

    @Override
    public boolean searchContent() {
        return _searchContent;
    }

    @Override
    public void toggleSearchContent() {
        setSearchContent(!_searchContent);
    }

    public void setSearchContent(boolean search) {

        if (search == _searchContent) {
            /*
             * No change so don't send listener events etc.
             */
            return;
        }
        _searchContent = search;
        notifyOfChange();
    }

    /**
     * Set to null if no mime filtering is requred.
     * 
     * @param mimeType
     */
    public void setMimeType(String mimeType) {
        if (StringUtil.equals(mimeType, _mimeType)) {
            return;
        }
        _mimeType = mimeType;
        notifyOfChange();
    }

    public String where() {

        // Includes the text clause and excludes no keyed clauses.
        return where(true);
    }

    public void setUserDescription(String d) {
        _descriptionForUser = d;
    }

    public String userFormattedWhere() {
        if (_descriptionForUser == null) {
            return "For assets where " + where();
        }
        return _descriptionForUser;
    }

    public String mimeType() {
        return _mimeType;
    }

    @Override
    public String where(boolean includeText) {

        return where(includeText, null);
    }

    /**
     * Parts are ANDed in a fixed order: parent, asset set, text (only when includeText), mime,
     * base, then extra clauses. includeText is passed on to the parent too. Keys in excludeOther
     * are skipped; a null list skips none.
     */
    public String where(boolean includeText, List<String> excludeOther) {

        String where = null;
        if (_pf != null) {
            where = _pf.where(includeText);
        }
        where = appendSetOfAssetsQuery(where);
        if (includeText) {
            where = appendTextQuery(where);
        }
        where = appendMimeQuery(where);
        where = appendBaseWhere(where);
        where = appendOtherWheres(where, excludeOther);
        return where;
    }

    private String appendSetOfAssetsQuery(String where) {

        if (_ac == null) {
            return where;
        }

        // The set builds its own clause and may return null, in which case nothing is added.
        String acq = _ac.setOfAssetsQuery(_deepSearch);
        if (acq == null) {
            return where;
        }

        where = AssetQueryClause.andComplex(where, acq);
        return where;
    }

    /**
     * Text counts as a phrase when it has two or more characters and both starts and ends with a
     * double quote. Null text is not accepted.
     */
    private static boolean isPhrase(String text) {

        // A lone double quote has length 1 and is not a phrase, while two double quotes count as
        // an empty phrase.
        if (text.length() < 2) {
            return false;
        }
        if (!text.startsWith("\"")) {
            return false;
        }
        if (!text.endsWith("\"")) {
            return false;
        }
        return true;
    }

    private static String sansPhraseQuotes(String text) {

        if (isPhrase(text)) {
            // For example, "red car" with its quotes becomes red car.
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    /**
     * Has three outcomes. With every flag on, a single "text contains" clause is added. With some
     * on, a parenthesised clause is added that excludes disabled indexes and may OR a name match.
     * With none on, where is returned unchanged and the text is ignored.
     */
    public String appendTextQuery(String where) {

        if (_text == null) {
            return where;
        }

        // Single quotes in the user's text are escaped before the whole value is wrapped in single
        // quotes.
        String etext = "'" + StringUtil.escapeSingleQuotes(_text) + "'";
        if (searchTextAll()) {

            // This is easy - it is an AND over all fields.
            String text = etext;
            // Quoted input becomes a phrase term: "red car" with quotes gives phrase('red car')
            // instead of 'red car'.
            if (isPhrase(_text)) {
                text = "phrase('"
                        + StringUtil.escapeSingleQuotes(sansPhraseQuotes(_text))
                        + "')";
            }
            where = AssetQueryClause.appendToQueryAnd(where, "text contains "
                    + text);
        } else if (searchTextAny()) {

            // This is harder. It is tricky to text search against name
            // and not have the logic be a bit goofy.
            //
            // The best approach seems to be: text query must negate all
            // text fields that are unchecked OR name field matches text
            // ignoring case. (phrase and case-sensitivity are ignored for
            // name).
            String tq = null;
            if (searchTextAnyWords()) {
                String text = etext;
                if (isPhrase(_text)) {
                    text = "phrase('"
                            + StringUtil.escapeSingleQuotes(sansPhraseQuotes(_text))
                            + "')";
                }
                // Builds "text not <indexes> contains <text>", listing every text index whose flag
                // is off. With meta and content off and text foo, tq becomes "text not mtext,ctext
                // contains 'foo'"; with none off, "text contains 'foo'".
                tq = "text not ";
                // Tracks whether an index name has been written yet, so appendNotToQuery puts
                // commas only between names.
                boolean first = true;

                if (!searchMeta()) {
                    tq = appendNotToQuery(tq, "mtext", first);
                    first = false;
                }
                if (!searchNameText()) {
                    tq = appendNotToQuery(tq, "ntext", first);
                    first = false;
                }
                if (!searchAnnotations()) {
                    tq = appendNotToQuery(tq, "atext", first);
                    first = false;
                }
                if (!searchDescription()) {
                    tq = appendNotToQuery(tq, "dtext", first);
                    first = false;
                }
                if (!searchContent()) {
                    tq = appendNotToQuery(tq, "ctext", first);
                    first = false;
                }
                tq = first ? "text contains " + text : tq + " contains " + text;
            }
            // Name matching is ORed onto the word clause. If only the name flag is on, tq is still
            // null and becomes just the name clause (with a leading space). For example, with meta
            // off and text foo, tq is: text not mtext contains 'foo' or  name =
            // ignore-case('foo').
            if (searchName()) {
                tq = appendToQueryOr(tq, " "
                        + "name = ignore-case('"
                        + StringUtil.escapeSingleQuotes(sansPhraseQuotes(_text))
                        + "')");
            }
            /* If no queries were appended than skip this term */
            if (tq != null) {
                // Parentheses keep the inner "or" from mixing with the surrounding "and" terms.
                tq = "(" + tq + ")";
                where = AssetQueryClause.appendToQueryAnd(where, tq);
            }
        }
        return where;
    }

    private String appendMimeQuery(String where) {

        if (_mimeType == null) {
            return where;
        }

        // Escaped the same way as the text, then wrapped in single quotes inside the type clause.
        String emime = StringUtil.escapeSingleQuotes(_mimeType);
        where = AssetQueryClause.appendToQueryAnd(where, "type>='" + emime
                + "'");
        return where;
    }

    private String appendBaseWhere(String where) {

        if (_baseWhere == null) {
            return where;
        }
        return AssetQueryClause.appendToQueryAnd(where, _baseWhere);
    }

    /**
     * Iterates the HashMap's entries, so clause order is not insertion order; keys found in
     * exclude are skipped.
     */
    private String appendOtherWheres(String where, List<String> exclude) {
        if (_otherWheres == null) {
            return where;
        }
        for (Map.Entry<String, String> ow : _otherWheres.entrySet()) {
            if (exclude != null && exclude.contains(ow.getKey())) {
                continue;
            }
            where = AssetQueryClause.appendToQueryAnd(where, ow.getValue());
        }
        return where;
    }

    /**
     * Joins index names for the "text not" list. For example, "text not " plus mtext gives "text
     * not mtext", then ctext with first false gives "text not mtext,ctext".
     */
    protected static String appendNotToQuery(String where, String text,
            boolean first) {

        if (first) {
            return where += text;
        }
        return where += "," + text;
    }

    /**
     * A null start yields the clause alone, so the first term has no leading "or".
     */
    protected static String appendToQueryOr(String where, String clause) {

        if (where == null) {
            return clause;
        }
        return where += " or " + clause;
    }

    /**
     * The Vector is created on first add; the same listener added twice is notified twice.
     */
    @Override
    public void addChangeListener(StateChangeListener l) {

        if (_listeners == null) {
            _listeners = new Vector<StateChangeListener>(4);
        }
        _listeners.add(l);
    }

    @Override
    public void removeChangeListener(StateChangeListener l) {

        if (_listeners == null) {
            return;
        }
        _listeners.remove(l);
    }

    protected void notifyOfChange() {

        // Set before the listener check, so the filter is marked modified even when nobody is
        // listening.
        _modified = true;

        if (_listeners == null) {
            return;
        }
        for (StateChangeListener l : _listeners) {
            l.notifyOfChangeInState();
        }
    }

    /**
     * Restores the fields written by save. _pf, _route and _descriptionForUser are not read, so
     * they stay null; _startOffset stays 0 and _modified false. Any "where" element without a key
     * attribute is dropped.
     */
    public AssetQueryFilter(XmlElement xe) throws Throwable {

        _ac = (QueryableSetOfAssets) Persist.restore("set", xe);
        _deepSearch = xe.booleanValue("deep");
        _text = xe.value("text");
        _baseWhere = xe.value("base-where");
        List<XmlElement> wes = xe.elements("where");
        // If no "where" elements come back as a list, _otherWheres stays null and query() returns
        // null.
        if (wes != null) {
            _otherWheres = new HashMap<String, String>();
            for (XmlElement we : wes) {
                String key = we.value("@key");
                if (key != null) {
                    _otherWheres.put(key, we.value());
                }
            }
        }
        _searchMeta = xe.booleanValue("search-meta");
        _searchName = xe.booleanValue("search-name");
        _searchContent = xe.booleanValue("search-content");
        _searchAnnotations = xe.booleanValue("search-annotations");
        _searchNameText = xe.booleanValue("search-name-text");
        _searchDescription = xe.booleanValue("search-description");
        _mimeType = xe.value("mime-type");
        // Sort order is optional; without the element _sort stays null.
        XmlElement sort = xe.element("sort-order");
        if (sort != null) {
            _sort = new SortOrder(sort);
        }
    }

    /**
     * Writes elements in the order the XmlElement constructor reads them. The parent filter,
     * route, offset and user description are not written, so they do not survive a save and
     * restore.
     */
    public void save(XmlWriter w) {

        Persist.save("set", _ac, w);
        w.add("deep", _deepSearch);
        if (_text != null) {
            w.add("text", _text);
        }
        if (_baseWhere != null) {
            w.add("base-where", _baseWhere);
        }
        // One "where" element per map entry, with the map key as its key attribute, which the
        // restoring constructor reads back.
        if (_otherWheres != null) {
            for (Map.Entry<String, String> me : _otherWheres.entrySet()) {
                w.add("where", new String[] { "key", me.getKey() },
                        me.getValue());
            }
        }
        w.add("search-meta", _searchMeta);
        w.add("search-name", _searchName);
        w.add("search-content", _searchContent);
        w.add("search-annotations", _searchAnnotations);
        w.add("search-name-text", _searchNameText);
        w.add("search-description", _searchDescription);
        w.add("mime-type", _mimeType);
        if (_sort != null) {
            _sort.save(w);
        }
    }

    /**
     * Counts matching assets with the full where clause, text included. When where is null, no
     * where element is sent. The count is read from the response's value element.
     */
    public Future<Long> cadinality() {
        String where = where(true);
        XmlStringWriter w = new XmlStringWriter();
        if (where != null) {
            w.add("where", where);
        }
        w.add("action", "count");

        return AssetServices.ASSET_QUERY.call(w.document(),
                new ServiceTransform<Long>() {

                    @Override
                    public Long transform(XmlElement se, List<Output> outputs)
                            throws Throwable {
                        return se.longValue("value");
                    }
                });
    }

    /**
     * Sends the same count request as cadinality, but through Session.execute, and passes the
     * number to the given callback.
     */
    public ServiceRequest cardinality(final AssetQueryCardinalityResponse cr) {
        String where = where(true);
        XmlStringWriter w = new XmlStringWriter();
        if (where != null) {
            w.add("where", where);
        }
        w.add("action", "count");

        return Session.execute("asset.query", w.document(),
                new ServiceResponseHandler() {

                    @Override
                    public void processResponse(XmlElement xe,
                            List<Output> outputs) throws Throwable {
                        cr.cardinality(xe.longValue("value"));
                    }
                });
    }

    /**
     * Has three states. Once checked, the listener runs at once. While a request is outstanding,
     * the listener is queued and the method returns. Otherwise it queues the listener and sends
     * one request whose response fills the static index fields and runs every queued listener with
     * true.
     */
    public static void checkIndexes(final ActionListener al) {
        if (_checkedIndexes) {
            if (al != null) {
                al.executed(true);
            }
            return;
        }
        // The listener is queued before the in-progress test, so a caller arriving during the
        // request is still run when the response comes.
        if (al != null) {
            if (_checkIndexListeners == null) {
                _checkIndexListeners = new ArrayList<ActionListener>();
            }
            _checkIndexListeners.add(al);
        }
        if (_checkingIndexes) {
            return;
        }
        _checkingIndexes = true;

        // Asks about the six index types, one per static flag set in the response handler.
        XmlStringWriter w = new XmlStringWriter();
        w.add("type", "mtext");
        w.add("type", "name");
        w.add("type", "ntext");
        w.add("type", "atext");
        w.add("type", "ctext");
        w.add("type", "dtext");

        Session.execute("asset.index.exists", w.document(),
                new ServiceResponseHandler() {

                    @Override
                    public void processResponse(XmlElement xe,
                            List<Output> outputs) throws Throwable {

                        // Each flag is read from the exists element whose type attribute names
                        // that index.
                        _mtextIndex = xe.booleanValue("exists[@type='mtext']");
                        _nameIndex = xe.booleanValue("exists[@type='name']");
                        _ntextIndex = xe.booleanValue("exists[@type='ntext']");
                        _atextIndex = xe.booleanValue("exists[@type='atext']");
                        _ctextIndex = xe.booleanValue("exists[@type='ctext']");
                        _dtextIndex = xe.booleanValue("exists[@type='dtext']");

                        // Set before listeners run, so a listener that calls checkIndexes again is
                        // answered at once instead of being queued.
                        _checkedIndexes = true;
                        _checkingIndexes = false;
                        if (_checkIndexListeners != null) {
                            for (ActionListener l : _checkIndexListeners) {
                                l.executed(true);
                            }
                        }
                    }
                });
    }

    public static void disableSearchIfNoIndex(final AssetSetFilter f) {
        disableSearchIfNoIndex(f, null);
    }

    /**
     * Waits for the index check, then switches off each search flag whose index is missing. Every
     * toggle is guarded by the flag being on, so flags are only ever turned off, never on. al, if
     * given, runs after the flags are adjusted.
     */
    public static void disableSearchIfNoIndex(final AssetSetFilter f,
            final ActionListener al) {

        checkIndexes(new ActionListener() {

            @Override
            public void executed(boolean succeeded) {

                if (!_mtextIndex && f.searchMeta()) {
                    f.toggleSearchMeta();
                }
                if (!_nameIndex && f.searchName()) {
                    f.toggleSearchName();
                }
                if (!_ntextIndex && f.searchNameText()) {
                    f.toggleSearchNameText();
                }
                if (!_atextIndex && f.searchAnnotations()) {
                    f.toggleSearchAnnotations();
                }
                if (!_ctextIndex && f.searchContent()) {
                    f.toggleSearchContent();
                }
                if (!_dtextIndex && f.searchDescription()) {
                    f.toggleSearchDescription();
                }

                if (al != null) {
                    al.executed(true);
                }
            }
        });
    }

    /**
     * The route taken from the last container passed to setContainer, or copied by copyFrom; it is
     * null for a filter restored from XML.
     */
    public ServerRoute serverRoute() {

        return _route;
    }

    @Override
    public SortOrder sortOrder() {
        return _sort;
    }

    /**
     * Always true, even when no sort order has been set and sortOrder() returns null.
     */
    @Override
    public boolean shouldSort() {
        return true;
    }

}
