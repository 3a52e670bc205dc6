/*
 * Describes one directory inside a named server folder, read from the attributes of a directory
 * element and its cursor total. path() joins the folder name and directory path with a colon, the
 * same "folder:/path" form that ServerFolderRef builds, and ServerFolderRef copies its name, path
 * and flags from here.
 */
package arc.mf.model.server.folders;

import arc.mf.client.xml.XmlElement;

public class ServerFolder {
    
    public static final String RESOURCE_TYPE = "serverfolder";
    /**
     * Serves both as the path separator and as the path of a folder's top directory.
     */
    public static final String ROOT_PATH = "/";

    private String _folder;
    private String _description;
    private String _name;
    private String _path;

    private boolean _writeable = false;
    private boolean _accessible = false;
    private boolean _administer = false;
    private boolean _base = false;
    private boolean _root = false;
    private int _count = 0;



    public ServerFolder(XmlElement e) throws Throwable
    {
        //<directory folder="folder1" base="false" root="true" writeable="false"
        //                   accessible="true" administer="false" path="/path/dir"
        //                   name="Cool Dir"  description="A description" >
        //<cursor>
        //   <total>4</total>
        //</cursor>
        //</directory>
        _folder = e.stringValue("@folder");
        _name = e.stringValue("@name");
        _path = e.stringValue("@path");
        _description = e.stringValue("@description");
        _base = e.booleanValue("@base",false);
        _root = e.booleanValue("@root",false);
        // Writeable and accessible default to true when the attribute is missing, while base, root
        // and administer default to false.
        _writeable = e.booleanValue("@writeable", true);
        _accessible = e.booleanValue("@accessible", true);
        _administer = e.booleanValue("@administer", false);
        // cursor/total is taken as the directory count and reads 0 when there is no cursor, so
        // hasDirectories() is then false.
        _count = e.intValue("cursor/total", 0);
    }


    public String folderName() {
        return _folder;
    }

    public String description() {
        return _description;
    }

    public String directoryName(){
        return _name;
    }

    public String directoryPath(){
        return _path;
    }

    public String path(){
        // Folder "folder1" with path "/path/dir" gives "folder1:/path/dir".
        return folderName()+":"+directoryPath();

    }

    public boolean isBase() { return _base; }
    public boolean isRoot() { return _root; }

    public boolean isWriteable() { return _writeable; }
    public boolean isAccessible() {return _accessible; }
    public boolean canAdminister(){ return _administer; }

    public boolean hasDirectories(){ return (_count > 0); }
    public int directoryCount(){ return _count; }

}
