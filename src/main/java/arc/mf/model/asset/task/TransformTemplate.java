package arc.mf.model.asset.task;

import arc.mf.model.asset.messages.ExplodeTransformTemplate;

/**
 * The export transform of a download to a file: a profile, a CSV template and a layout, each of
 * which may be null.
 */
public class TransformTemplate {

    private String _profile;
    private String _csvTemplate;
    private ExplodeTransformTemplate _layout;

    public TransformTemplate(String profile, String csvTemplate, ExplodeTransformTemplate layout) {
        _profile = profile;
        _csvTemplate = csvTemplate;
        _layout = layout;
    }

    public String profile() {
        return _profile;
    }

    public String csvTemplate() {
        return _csvTemplate;
    }

    public ExplodeTransformTemplate layout() {
        return _layout;
    }
}
