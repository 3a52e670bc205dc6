/*
 * A mutable holder for the asset reference, display name and query path of one layout tree node.
 * The template nodes return it from `object()`.
 */
package arc.mf.model.asset.collection.template;

import arc.mf.model.asset.AssetRef;

public class LayoutNode {
	
	 public static final String OBJECT_TYPE = "Node";
	 
	 private AssetRef _ar;
	 private String _name;
	 private String _path;

	
	/**
	 * The constructor assigns the fields through the setters.
	 */
	public LayoutNode(AssetRef ar,String name, String path) {
		 setAsset(ar);
		 setName(name);
		 setPath(path);
	}
	
	public String path() {
	    return _path;
	}
	
	public void setPath(String path) {
		_path = path;
	}
	
	public String name() {
	    return _name;
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	 public AssetRef asset() {
	        return _ar;
	    }
	    
	    public void setAsset(AssetRef ar) {
	        _ar = ar;
	    }

}
