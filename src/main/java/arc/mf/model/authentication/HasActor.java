/*
 * Declares a single accessor through which an implementing object supplies its Actor.
 */
package arc.mf.model.authentication;

import arc.mf.access.Actor;

public interface HasActor {

    public Actor actor();
}
