package arc.gui.gwt.style;

/**
 * Runs its style declaration when created, so a static field of this type declares its owner's
 * styles at the owner's class initialisation.
 */
public abstract class StyleDeclaration {

    protected StyleDeclaration() {
        declaration();
    }

    protected abstract void declaration();
}
