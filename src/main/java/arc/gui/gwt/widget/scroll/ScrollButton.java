package arc.gui.gwt.widget.scroll;

import arc.gui.gwt.widget.BaseWidget;

import com.google.gwt.user.client.ui.Image;

/**
 * An arrow button at the end of a scroll bar.
 */
public class ScrollButton extends BaseWidget {

    public enum Direction {
        UP, DOWN, LEFT, RIGHT
    }

    public ScrollButton(Direction d) {
        initWidget(new Image("resources/images/scroll/Scroll-" + d.name().toLowerCase() + ".png"));
    }
}
