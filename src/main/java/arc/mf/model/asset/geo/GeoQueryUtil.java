/*
 * Turns a match operator, a boundary mode and a client-side shape into geoshape query text. A
 * simple shape becomes one clause, "geoshape <match> <boundary> <shape>". A compound shape
 * recurses over its parts and joins their clauses with "and" or "or", depending on the operator. A
 * null shape gives the empty string.
 */
package arc.mf.model.asset.geo;

import arc.mf.model.geo.GeoCompound;
import arc.mf.model.geo.GeoMatch;
import arc.mf.model.geo.GeoPoint;
import arc.mf.model.geo.GeoPolygon;
import arc.mf.model.geo.GeoPolyline;
import arc.mf.model.geo.GeoRectangle;
import arc.mf.model.geo.GeoShape;

public class GeoQueryUtil {
    
    public static enum Boundary {
        INCLUSIVE , EXCLUSIVE;
        public String queryValue() {
            // Any value other than EXCLUSIVE falls to the default and reads as inclusive.
            switch (this) {
            case EXCLUSIVE:
                return "exclusive";
            case INCLUSIVE:
            default:
                return "inclusive";
            }
        }
    }

    
    public static String convertToQuery(GeoMatch op, Boundary b, GeoShape gs) {
	
	String query = "";
	if (gs!= null) {
	    
	  if (gs.shapeType() == GeoShape.Type.COMPOUND) {
	      GeoCompound gsc = (GeoCompound) gs;
	      String expOp;
	      if (op == GeoMatch.COVERS || op == GeoMatch.OUTSIDE) {
		  // Conjunctive: for an asset to be returned all its shapes need to cover or be outside of the polygon.
	          expOp = "and"; 
	      } else if (op == GeoMatch.INTERSECTS || op == GeoMatch.INSIDE) {
		  // Disjunctive: for an asset to be returned one of its shapes needs
		  // to intersect or be inside of the polygon.
		  expOp = "or";
	      } else {
		  // Unsupported match for compound shapes
		  return "";
	      }  
	      
	      // For a compound of two points with INTERSECTS and INCLUSIVE, the result is "geoshape
	      // intersects inclusive point (1.0,2.0) or geoshape intersects inclusive point
	      // (3.0,4.0)". A compound with no parts leaves the empty string.
	      boolean first = true;
	      for (GeoShape s : gsc.shapes()) {
		  if (first) {
		      query = convertToQuery(op, b ,s);
		      first = false;
		  } else {
		      query = query + " " + expOp +  " " + convertToQuery(op, b, s);
		  }
	      }
	  
	  } else {	      
	      query = "geoshape " + queryValue(op) + " " + b.queryValue() + " " + convertToShapeQuery(gs, op); 	  
	  }
		
	}
	
	return query; 
	
    }
    
    private static String queryValue(GeoMatch m) {
	
	// Matches other than the four named ones are written as intersects.
	switch (m) {
	  case INSIDE: return "inside";
	  case OUTSIDE: return "outside";
	  case INTERSECTS: return "intersects";
	  case COVERS: return "covers";
	  default: return "intersects";
	}
    }
 
    private static String convertToShapeQuery(GeoShape s, GeoMatch op) {
	
	 String query = null;
	 
	 switch (s.shapeType()) {
	    case POINT:
	        GeoPoint gp = (GeoPoint) s;
	        query = "point (" + gp.latitude() + "," + gp.longitude() + ")";
	        break;
	    case RECTANGLE:
	        GeoRectangle gr = (GeoRectangle) s;
	        // Corners are written south-west first, then north-east, each as (latitude,longitude).
	        query = "rectangle [(" + gr.south() + "," + gr.west() + "),(" + gr.north() + "," + gr.east() + ")]";
	        break;
	    
	    case POLYGON:
		GeoPolygon g = (GeoPolygon) s;
		// The first vertex is read directly, so the polygon must have at least one point; each
		// later vertex is appended after a comma.
		String vertex = "(" + g.points()[0].latitude() + "," + g.points()[0].longitude() + ")";
		for (int i = 1; i < g.points().length; i++) {
		  vertex += ",(" + g.points()[i].latitude() + "," + g.points()[i].longitude() + ")";
		}
		query = "polygon [" + vertex + "]";
		break;
        case POLYLINE:
        GeoPolyline g2 = (GeoPolyline) s;
        // Uses the same vertex layout as the polygon case, under the polyline keyword.
        String vertex2 = "(" + g2.points()[0].latitude() + "," + g2.points()[0].longitude() + ")";
        for (int i = 1; i < g2.points().length; i++) {
          vertex2 += ",(" + g2.points()[i].latitude() + "," + g2.points()[i].longitude() + ")";
        }
        query = "polyline [" + vertex2 + "]";
        break;
        default:
	}
	 
	 return query;
	
    }

}
