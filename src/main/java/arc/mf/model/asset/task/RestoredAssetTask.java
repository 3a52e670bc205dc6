package arc.mf.model.asset.task;

import arc.mf.client.dti.task.DTITask;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;

/**
 * An asset task of a type that has no task class of its own, rebuilt from the transfer agent's
 * description: its type, a user name and its progress. It is never submitted.
 */
class RestoredAssetTask extends DTITask {

    private String _type;
    private String _userType;

    RestoredAssetTask(String type, String userType, long id, State state, XmlElement te) throws Throwable {
        super(id, state, te);
        _type = type;
        _userType = userType;
        setProgress(te.doubleValue("progress/percent", 0));
    }

    @Override
    public String type() {
        return _type;
    }

    @Override
    public String userFriendlyTypeName() {
        return _userType;
    }

    @Override
    public String description() {
        return _userType;
    }

    @Override
    protected String createServiceName() {
        return null;
    }

    @Override
    protected void createServiceArgs(XmlWriter w) {
    }
}
