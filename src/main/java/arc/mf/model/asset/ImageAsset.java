/*
 * Reads image width, height and an inline content URL from an asset's mf-image metadata, with -1
 * marking an unknown size. isImageAsset accepts an asset with content whose MIME type is an image,
 * or whose metadata has an mf-image element.
 */
package arc.mf.model.asset;

import arc.gui.image.Image;
import arc.mf.client.xml.XmlElement;
import arc.mf.model.type.MimeTypeRef;

/**
 * Simple built-in data structure providing direct access to image characteristics.
 * 
 * 
 */
public class ImageAsset {

	public static final String IMAGE_META = "mf-image";
	public static final String IMAGE_MIME_TYPE = "image";

	
	private Asset _a;
	private String _url;
	private int _w;
	private int _h;

	public ImageAsset(Asset a) {

		_a = a;

		AssetContent ac = a.content();
		if (ac == null) {
			_w = -1;
			_h = -1;
		} else {
			XmlElement me = a.meta();
			if (me == null) {
				_w = -1;
				_h = -1;
			} else {
				// Any failure while reading sets both sizes to -1. The URL is set only when all
				// three reads succeed.
				try {
					_w = me.intValue(IMAGE_META + "/width", -1);
					_h = me.intValue(IMAGE_META + "/height", -1);
					_url = a.inlineContentURL();
				} catch (Throwable t) {
					_w = -1;
					_h = -1;
				}
			}
		}
	}

	public static boolean isImageAsset(Asset a) {
		AssetContent ac = a.content();
		if (ac == null) {
			return false;
		}
		MimeTypeRef mt = ac.type();
		if (mt != null && mt.isA(IMAGE_MIME_TYPE)) {
			return true;
		}
		XmlElement me = a.meta();
		if(me==null) {
			return false;
		}
		try {
			if (me.element(IMAGE_META)!=null) {
				return true;
			}
			return false;
		} catch (Throwable t) {
			return false;
		}
	}

	public Asset asset() {
		return _a;
	}
	
	public int width() {
		return _w;
	}	
	
	public int height() {
		return _h;
	}
	
	public String contentURL() {
		return _url;
	}
	
	/**
	 * Built from the stored values, so the URL may be null and the sizes -1 when content or
	 * metadata was missing.
	 */
	public Image image() {
		return new Image(_url, _w, _h);
	}
}
