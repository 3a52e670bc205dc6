/*
 * Spatial filter that matches assets against the geometry of one reference asset, given by its id.
 * It builds server query text of the form "geoshape <match> <boundary> asset id <n>". It saves
 * itself as a single "asset" element, which the XmlElement constructor reads back. It can also
 * fetch the reference asset's bounding box from the asset.geo.bounding.box service.
 */
package arc.mf.model.asset.geo;

import arc.mf.client.Output;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.Future;
import arc.mf.client.util.ObjectUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.geo.GeoMatch;
import arc.mf.model.geo.GeoRectangle;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;

import java.util.List;

public class GeoAssetSpatialFilter implements GeoSpatialFilter {

    public static final ServiceRef ASSET_GEO_BOUNDING_BOX = new ServiceRef("asset.geo.bounding.box");

    public static final String TYPE = "asset";

    private AssetRef _a;

    /**
     * Cached bounding box, filled by the first service reply that includes bounds; save() does not
     * write it.
     */
    private GeoRectangle _bb;

    public GeoAssetSpatialFilter(AssetRef a) {

	_a = a;
    }

    public GeoAssetSpatialFilter(XmlElement xe) throws Throwable {

	_a = new AssetRef(xe.longValue("asset"));
    }

    @Override
    public String type() {
	return TYPE;
    }

    @Override
    public boolean equals(GeoSpatialFilter filter) {
	if (filter instanceof GeoAssetSpatialFilter) {
	    if (ObjectUtil.equals(_a, ((GeoAssetSpatialFilter) filter)._a)) {
		return true;
	    }
	}
	return false;
    }

    @Override
    public boolean canComputeBoundingBox() {
	return true;
    }

    @Override
    public Future<GeoRectangle> boundingBox() {
	// A cached box is returned at once without another service call. A reply without asset/bounds
	// yields null and leaves the cache empty, so the next call asks the service again.
	if (_bb != null) {
	    return new CompletedFuture<GeoRectangle>(_bb);
	}
	XmlStringWriter w = new XmlStringWriter();
	w.add("id", _a.id());
	return ASSET_GEO_BOUNDING_BOX.call(w.document(), new ServiceTransform<GeoRectangle>() {
	    @Override
	    public GeoRectangle transform(XmlElement se, List<Output> outputs) throws Throwable {
		XmlElement be = se.element("asset/bounds");
		if (be == null) {
		    return null;
		}
		_bb = GeoRectangle.bounds(be);
		return _bb;
	    }
	});
    }

    @Override
    public String query(GeoMatch match, boolean inclusive, long margin) {

    	String where = queryForShape(_a, match, inclusive);
    	// A margin of zero adds nothing; for margin 500 the text ends with " margin 500".
    	if (margin != 0) {
    	    where += " margin " + margin;
    	}
		
		return where;
    }
    
    private static String queryForShape(AssetRef a, GeoMatch match, boolean inclusive) {

    	return "geoshape " + match.toString().toLowerCase() + " " + (inclusive ? GeoQueryUtil.Boundary.INCLUSIVE : GeoQueryUtil.Boundary.EXCLUSIVE).queryValue()
        	+ " asset id " + a.id();
        
    }

    @Override
    public void save(XmlWriter w) {
	w.add("asset", _a.id());
    }

    @Override
    public boolean isServerSide() {
	return true;
    }

}
