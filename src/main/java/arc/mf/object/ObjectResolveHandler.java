/*
 * Callback that receives one resolved object, or whatever the resolver passes.
 */
package arc.mf.object;

public interface ObjectResolveHandler<T> {

    void resolved(T o);
}
