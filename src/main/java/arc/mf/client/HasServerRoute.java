/*
 * Implemented by objects that report the server route they belong to.
 */
package arc.mf.client;

public interface HasServerRoute {

    ServerRoute serverRoute();
}
