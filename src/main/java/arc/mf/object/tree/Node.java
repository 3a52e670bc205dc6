package arc.mf.object.tree;

import arc.gui.gwt.widget.BaseWidget;
import arc.gui.image.Image;
import arc.mf.client.util.DynamicBoolean;

import java.util.List;

/**
 * A node of a tree that a tree view shows. object() is the identity the view matches on.
 */
public interface Node {

    String type();

    Image icon();

    String name();

    String path();

    void description(TreeNodeDescriptionHandler h);

    List<BaseWidget> adornments();

    Object object();

    boolean readOnly();

    /**
     * Returns a key for unsubscribe, or null when there is no subscription.
     */
    Object subscribe(DynamicBoolean descend, NodeListener l);

    void unsubscribe(Object key);

    void discard();
}
