package arc.mf.model.asset.model;

import arc.mf.client.util.CollectionUtil;
import arc.mf.client.xml.XmlElement;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class MetadataField {

	private String _label;

	private String _xpath;

	private boolean _readOnly;
	private boolean _excluded;

	public MetadataField(String xpath) {

		_xpath = xpath;
	}

	public MetadataField(String xpath, String label) {

		_xpath = xpath;
		_label = label;
	}

	public MetadataField(XmlElement fe) throws Throwable {

		_label = fe.value("label");
		// The element's own text takes precedence. The xpath value is used only when that text is
		// absent.
		_xpath = fe.value() == null ? fe.value("xpath") : fe.value();
		_readOnly = fe.booleanValue("read-only", false);
		_excluded = fe.booleanValue("exclude", false);
	}

	public String label() {

		return _label;
	}

	public void setLabel(String label) {

		_label = label;
	}

	public String xpath() {

		return _xpath;
	}

	public void setXpath(String xpath) {

		_xpath = xpath;
	}

	public boolean readOnly() {

		return _readOnly;
	}

	public boolean excluded() {

		return _excluded;
	}

	/**
	 * Returns the part before the first slash. For example "pdf/title" gives "pdf", and "pdf"
	 * gives "pdf". A null xpath throws NullPointerException.
	 */
	public String docType() {

		int i = _xpath.indexOf("/");
		if (i == -1) {
			return _xpath;
		}
		return _xpath.substring(0, i);
	}

	/**
	 * Returns the part after the first slash. For example "pdf/a/b" gives "a/b".
	 */
	public String elementPath() {

		int i = _xpath.indexOf("/");
		if (i == -1) {
			// it is a full doc.
			return null;
		}
		return _xpath.substring(i + 1);
	}

	public boolean isFullDoc() {

		return _xpath.indexOf("/") == -1;
	}
	
	

	/**
	 * Number of distinct document types referred to by the fields. Fields may
	 * all refer to elements of one doc type (e.g. pdf/title pdf/description)
	 * or to different doc types (e.g. pdf/title dicom/title).
	 * 
	 * @param fields
	 *            A list of metadata fields.
	 * @return the number of distinct document types, or 0 if there are no
	 *         fields.
	 */
	public static int countDocTypes(Collection<MetadataField> fields) {

		if (CollectionUtil.isEmpty(fields)) {
			return 0;
		}
		// Repeated doc types collapse in the set, so "pdf/title" and "pdf/description" count as 1.
		Set<String> docTypes = new HashSet<String>(fields.size());
		for (MetadataField f : fields) {
			docTypes.add(f.docType());
		}
		return docTypes.size();
	}
}
