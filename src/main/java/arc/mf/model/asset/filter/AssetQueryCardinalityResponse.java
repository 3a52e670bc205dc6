/*
 * Declares a single callback, cardinality, that receives a count as a long.
 */
package arc.mf.model.asset.filter;

public interface AssetQueryCardinalityResponse {

    void cardinality(long count);
}
