/*
 * Wraps another asset filter and adds an explicit set of asset ids. Nearly every query,
 * text-search and container setting is passed straight through to the wrapped filter. The id set
 * is the only state kept here. add, remove and removeAll change it, and only when the set really
 * changes do they tell the listeners recorded in this object. When the set holds at least one id,
 * where() returns an id query built from it in place of the wrapped filter's clause. In that case
 * haveQueryableSet reports true whatever the wrapped filter holds.
 */
package arc.mf.model.asset.filter;

import arc.mf.client.util.StateChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A filter which combines another filter on assets with an explicit set of assets.
 * 
 */
public class AssetSetOrFilter implements AssetSetFilter, HasSortOrder {

    private AssetSetFilter _filter;
    /**
     * Ids are kept in a TreeSet, so they are unique and iterate in ascending order, which fixes
     * the order of terms in the id query.
     */
    private Set<Long> _assets;
    /**
     * Created on the first addChangeListener and null until then, which notifyOfChange treats as
     * having no listeners.
     */
    private List<StateChangeListener> _listeners;

    public AssetSetOrFilter(AssetSetFilter assetsFilter) {
	_filter = assetsFilter;
	_assets = new TreeSet<Long>();
	_listeners = null;
    }

    public Object container() {
	return _filter.container();
    }

    public boolean setContainer(Object o) {
	return _filter.setContainer(o);
    }

    public boolean deepSearch() {
	return _filter.deepSearch();
    }

    public void setDeepSearch(boolean on) {
	_filter.setDeepSearch(on);
    }

    public String text() {
	return _filter.text();
    }

    public boolean setText(String text) {
	return _filter.setText(text);
    }

    public long startOffset() {
	return _filter.startOffset();
    }

    public void setStartOffset(long offset) {
	_filter.setStartOffset(offset);
    }

    /**
     * Each listener is registered with the wrapped filter, for that filter's own changes, and also
     * locally, so it hears about changes to the id set too.
     */
    public void addChangeListener(StateChangeListener l) {
	_filter.addChangeListener(l);
	if (_listeners == null) {
	    _listeners = new ArrayList<StateChangeListener>();
	}
	_listeners.add(l);
    }

    public void removeChangeListener(StateChangeListener l) {
	_filter.removeChangeListener(l);
	if (_listeners != null) {
	    _listeners.remove(l);
	}
    }

    public boolean haveQueryableSet() {
	if (_assets.size() > 0) {
	    return true;
	}
	return _filter.haveQueryableSet();
    }

    public String query() {
	return _filter.query();
    }

    public boolean setQuery(String key, String query) {
	return _filter.setQuery(key, query);
    }

    /**
     * The id set takes precedence: when it is non-empty its query is returned, and neither the
     * wrapped filter's clause nor includeTextFilter is used.
     */
    public String where(boolean includeTextFilter) {
	String aq = assetQuery();
	if (aq == null) {
	    return _filter.where(includeTextFilter);
	} else {
	    return aq;
	}
    }

    /**
     * Builds a disjunction of id terms; for ids {3, 7} the loop yields "id=3" and then "id=3 or
     * id=7". Returns null for an empty set so where() can fall back to the wrapped filter.
     */
    private String assetQuery() {
	if (_assets.isEmpty()) {
	    return null;
	}
	String aq = null;
	for (Long id : _assets) {
	    if (aq == null) {
		aq = "id=" + id;
	    } else {
		aq += " or id=" + id;
	    }
	}
	return aq;
    }

    public void toggleSearchMeta() {
	_filter.toggleSearchMeta();
    }

    public boolean hasText() {
	return _filter.hasText();
    }

    @Override
    public boolean searchMeta() {
	return _filter.searchMeta();
    }

    @Override
    public void toggleSearchNameText() {
	_filter.toggleSearchNameText();
    }

    @Override
    public boolean searchNameText() {
	return _filter.searchNameText();
    }

    @Override
    public void toggleSearchDescription() {
	_filter.toggleSearchDescription();

    }

    @Override
    public boolean searchDescription() {
	return _filter.searchDescription();
    }

    @Override
    public void toggleSearchContent() {
	_filter.toggleSearchContent();
    }

    @Override
    public void toggleSearchAnnotations() {
	_filter.toggleSearchAnnotations();
    }

    @Override
    public boolean searchContent() {
	return _filter.searchContent();
    }

    @Override
    public boolean searchAnnotations() {
	return _filter.searchAnnotations();
    }

    /**
     * Returns true and notifies only if the id was not already present; adding a duplicate returns
     * false and notifies no one.
     */
    public boolean add(long id) {
	if (_assets.add(id)) {
	    notifyOfChange();
	    return true;
	}
	return false;
    }

    public boolean remove(long id) {
	if (_assets.remove(id)) {
	    notifyOfChange();
	    return true;
	}
	return false;
    }

    /**
     * Clearing an already empty set returns false without notifying.
     */
    public boolean removeAll() {
	if (_assets.isEmpty()) {
	    return false;
	}
	_assets.clear();
	notifyOfChange();
	return true;
    }

    private void notifyOfChange() {
	if (_listeners == null) {
	    return;
	}
	for (StateChangeListener l : _listeners) {
	    l.notifyOfChangeInState();
	}
    }

    @Override
    public void enableAllTextSearches() {
	_filter.enableAllTextSearches();
    }

    @Override
    public void disableAllTextSearches() {
	_filter.disableAllTextSearches();
    }

    @Override
    public void toggleSearchName() {
	_filter.toggleSearchName();
    }

    @Override
    public boolean searchName() {
	return _filter.searchName();
    }

    @Override
    public SortOrder sortOrder() {
	if (_filter instanceof HasSortOrder) {
	    return ((HasSortOrder) _filter).sortOrder();
	}
	return null;
    }

    /**
     * When the wrapped filter gives no sort information, sortOrder gives null but sorting is still
     * requested.
     */
    @Override
    public boolean shouldSort() {
	if (_filter instanceof HasSortOrder) {
	    return ((HasSortOrder) _filter).shouldSort();
	}
	return true;
    }
}
