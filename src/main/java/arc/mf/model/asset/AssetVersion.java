/*
 * Reads one version entry into its number, its modification time and the user who made it, all
 * taken at construction.
 */
package arc.mf.model.asset;

import arc.mf.client.xml.XmlElement;
import arc.mf.model.authentication.UserRef;

import java.util.Date;

/**
 * One version of an asset, as asset.versions lists it.
 */
public class AssetVersion {

    private int _version;
    private Date _mtime;
    private UserRef _modifier;

    public AssetVersion(XmlElement xe) throws Throwable {
        // The version number is an attribute of the element, while mtime and modifier are its
        // children.
        _version = xe.intValue("@version");
        _mtime = xe.dateValue("mtime");
        _modifier = UserRef.create(xe.element("modifier"));
    }

    public int version() {
        return _version;
    }

    public Date modifyTime() {
        return _mtime;
    }

    public UserRef modifiedBy() {
        return _modifier;
    }
}
