package arc.mf.model.asset.model;

/**
 * A fragment that a metadata block embeds.
 */
public interface EmbeddedFragment {
}
