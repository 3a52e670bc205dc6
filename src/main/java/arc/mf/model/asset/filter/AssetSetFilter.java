/*
 * Declares the filter state of an asset set: container, query, text, start offset, deep-search
 * flag and several per-field text-search flags. Each field flag has its own getter and toggle, and
 * enableAllTextSearches and disableAllTextSearches switch them all together. Setters for
 * container, text and query report a boolean, while the offset and deep-search setters do not.
 * Change listeners can be added and removed.
 */
package arc.mf.model.asset.filter;

import arc.mf.client.util.StateChangeListener;

/**
 * The filter of an asset set: where clause, container, text search flags and start offset.
 */
public interface AssetSetFilter {

    Object container();

    boolean setContainer(Object o);

    boolean haveQueryableSet();

    boolean deepSearch();

    void setDeepSearch(boolean deep);

    boolean hasText();

    String text();

    boolean setText(String text);

    long startOffset();

    void setStartOffset(long offset);

    String query();

    boolean setQuery(String key, String query);

    String where(boolean includeText);

    void addChangeListener(StateChangeListener l);

    void removeChangeListener(StateChangeListener l);

    void enableAllTextSearches();

    void disableAllTextSearches();

    boolean searchMeta();

    void toggleSearchMeta();

    boolean searchName();

    void toggleSearchName();

    boolean searchNameText();

    void toggleSearchNameText();

    boolean searchAnnotations();

    void toggleSearchAnnotations();

    boolean searchContent();

    void toggleSearchContent();

    boolean searchDescription();

    void toggleSearchDescription();
}
