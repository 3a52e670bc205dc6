package arc.mf.model.asset.model;

/**
 * The kind of device a layout is made for. Layouts name it in any case; LayoutRef sends it
 * lower-cased.
 */
public enum ModelDevice {
	DESKTOP, TABLET, PHONE
}
