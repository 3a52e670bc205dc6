package arc.mf.client.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners to tell of a change in state.
 */
public class StateChangeListenerRegistry {

    private List<StateChangeListener> _ls = new ArrayList<StateChangeListener>();

    public StateChangeListenerRegistry() {
    }

    public void add(StateChangeListener l) {
        _ls.add(l);
    }

    public void remove(StateChangeListener l) {
        _ls.remove(l);
    }

    /**
     * Tells every listener; source is not passed on.
     */
    public void send(Object source) {
        for (StateChangeListener l : new ArrayList<StateChangeListener>(_ls)) {
            l.notifyOfChangeInState();
        }
    }

    public void changed() {
        send(null);
    }
}
