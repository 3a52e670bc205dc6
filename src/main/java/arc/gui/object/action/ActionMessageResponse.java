package arc.gui.object.action;

import arc.mf.client.util.ActionListener;
import arc.mf.object.ObjectMessageResponse;

/**
 * Turns a message reply into an ActionListener call: a Boolean reply is passed on, any other
 * reply means success, and a failure means false.
 */
public class ActionMessageResponse<T> implements ObjectMessageResponse<T> {

    private ActionListener _l;

    public ActionMessageResponse(ActionListener l) {
        _l = l;
    }

    @Override
    public void responded(T r) {
        if (_l != null)
            _l.executed(r instanceof Boolean ? (Boolean) r : true);
    }

    @Override
    public void failed(Throwable e) {
        if (_l != null)
            _l.executed(false);
    }
}
