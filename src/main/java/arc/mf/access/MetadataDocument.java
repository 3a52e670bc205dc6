/*
 * Identifies a metadata document type by an optional namespace and a type name, and can carry an
 * access control list built from XML elements. The qualified form "namespace:type" is split by
 * setQualifiedType and rebuilt by qualifiedType. Equality and hashing both work on these two
 * parts, ignoring case.
 */
package arc.mf.access;

import arc.mf.client.xml.XmlElement;
import arc.mf.model.asset.access.AccessControlList;

import java.util.List;

public class MetadataDocument {

    private String _namespace;
    private String _type;
    private AccessControlList _acl;

    public MetadataDocument(){
    }
    

    public MetadataDocument(String qualifiedType) throws Throwable {
        this();
        setQualifiedType(qualifiedType);
    }

    public MetadataDocument(String namespace, String type) throws Throwable {
        this(namespace, type, null);
    }

    public MetadataDocument(String namespace, String type, List<XmlElement> acls) throws Throwable {
        this();
        setNamespace(namespace);
        setType(type);
        setACL(acls);
    }

    public MetadataDocument(String qualifiedType, List<XmlElement> acls) throws Throwable {
        this();
        setQualifiedType(qualifiedType);
        setACL(acls);
    }

    private void setACL(List<XmlElement> acls) throws Throwable {
        // Replaces any earlier ACL. The single-string constructor never calls this and leaves the
        // ACL null, while the two-string constructor still calls it, with a null list.
        _acl = new AccessControlList(acls, true);
    }

    public String qualifiedType() {
        // With no namespace the bare type is returned, which may be null; with a namespace and no
        // type the result ends at the colon, e.g. "ns:".
        String qn = _type;
        if (_namespace != null) {
            qn = _namespace + ":" + (qn == null ? "" : qn);
        }
        return qn;
    }

    public MetadataDocument setQualifiedType(String qualifiedType) {
        String namespace = null;
        String type = null;
        // Splits at the first colon only: "a:b:c" gives namespace "a" and type "b:c", and "doc"
        // gives a null namespace. A null argument throws a NullPointerException here.
        int idx = qualifiedType.indexOf(':');
        if (idx != -1) {
            namespace = qualifiedType.substring(0, idx);
            type = qualifiedType.substring(idx + 1);
        } else {
            type = qualifiedType;
        }
        setNamespace(namespace);
        setType(type);
        return this;
    }

    public String namespace() {
        return _namespace;
    }

    public MetadataDocument setNamespace(String namespace) {
        _namespace = namespace;
        return this;
    }

    public String type() {
        return _type;
    }

    public MetadataDocument setType(String type) {
        _type = type;
        return this;
    }

    public AccessControlList acl() {
        return _acl;
    }

    public MetadataDocument setACL(AccessControlList acl) {
        _acl = acl;
        return this;
    }

    @Override
    public String toString() {
        return "MetadataDocument [namespace()=" + namespace() + ", type()=" + type() + ", acl()=" + acl() + "]";
    }
    
    @Override
    public boolean equals(Object object) {

        if (this == object) {
            return true;
        }

        if (!(object instanceof MetadataDocument)) {
            return false;
        }

        MetadataDocument other = (MetadataDocument) object;

        // Both comparisons are case-insensitive; a null namespace or type equals only null.
        if (equalsIgnoreCase(other.namespace(), namespace()) & equalsIgnoreCase(other.type(), type())) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        String qn = qualifiedType();
        // Lower-casing matches the case-insensitive equals, so "NS:Doc" and "ns:doc" hash alike; a
        // document with neither part set hashes to 0.
        return qn == null ? 0 : qn.toLowerCase().hashCode();
    }

    private static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
