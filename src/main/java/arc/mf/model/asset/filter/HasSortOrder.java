/*
 * Lets a filter expose a sort order and whether results should be sorted.
 */
package arc.mf.model.asset.filter;

public interface HasSortOrder {

    public SortOrder sortOrder();

    public boolean shouldSort();
}
