/*
 * Answer to whether the client holds one permission on a resource.
 */
package arc.mf.access;

public interface AccessToken {

    boolean haveAccess();

    Permission permission();
}
