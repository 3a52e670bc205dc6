/*
 * Implemented by objects that can be destroyed; the caller passes an ActionListener along with the
 * request.
 */
package arc.mf.object;

import arc.mf.client.util.ActionListener;

public interface CanBeDestroyed {

    void destroy(ActionListener l);
}
