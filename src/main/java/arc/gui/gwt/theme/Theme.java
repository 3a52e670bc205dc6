package arc.gui.gwt.theme;

import arc.gui.gwt.style.Style;

/**
 * The looks shared by the controls.
 */
public interface Theme {

    /**
     * The look of a list or tree row under the pointer.
     */
    Style listRollover();

    /**
     * The look of a selected row.
     */
    Style listSelect();

    /**
     * The background of a wizard's tab strip.
     */
    Style wizardNavigationBackground();
}
