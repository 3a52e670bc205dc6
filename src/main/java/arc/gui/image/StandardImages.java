/*
 * Shared image constants; BLANK is a 16 by 16 transparent image.
 */
package arc.gui.image;

public class StandardImages {

    /**
     * A transparent image.
     */
    public static final Image BLANK = new Image("resources/images/blank.png", 16, 16);
}
