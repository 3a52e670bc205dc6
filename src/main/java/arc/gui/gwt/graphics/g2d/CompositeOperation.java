package arc.gui.gwt.graphics.g2d;

/**
 * How drawn shapes combine with what is already drawn.
 */
public enum CompositeOperation {
    SOURCE_OVER("source-over"),
    SOURCE_IN("source-in"),
    SOURCE_OUT("source-out"),
    SOURCE_ATOP("source-atop"),
    DESTINATION_OVER("destination-over"),
    DESTINATION_IN("destination-in"),
    DESTINATION_OUT("destination-out"),
    DESTINATION_ATOP("destination-atop"),
    LIGHTER("lighter"),
    COPY("copy"),
    XOR("xor");

    private String _html;

    private CompositeOperation(String html) {
        _html = html;
    }

    /**
     * The canvas globalCompositeOperation keyword.
     */
    public String htmlValue() {
        return _html;
    }
}
