package arc.gui.gwt.object;

/**
 * Told of changes to the objects an ObjectNavigator shows.
 */
public interface ObjectEventHandler {

    void added(Object o);

    void removed(Object o);

    void changeInMembers(Object o);

    void modified(Object o);
}
