/*
 * Shows a tree of local directories, from LocalDirectoryTree, and reports the chosen DTIDirectory
 * to a listener. The constructor wraps an ObjectNavigator whose selection callback records the
 * directory and forwards it. The static showAt overloads all funnel into the last one, which
 * stacks an optional title, the picker and a button bar, then shows them as an auto-hiding popup
 * or, when the options ask for it, a window. With no select label, the caller's listener fires on
 * every selection; with one, it fires only when that button is pressed, after the popup or window
 * is closed.
 */
package arc.mf.gui.input;

import arc.gui.gwt.colour.RGB;
import arc.gui.gwt.object.ObjectEventHandler;
import arc.gui.gwt.object.ObjectNavigator;
import arc.gui.gwt.object.ObjectNavigatorSelectionHandler;
import arc.gui.gwt.style.Style;
import arc.gui.gwt.style.StyleRegistry;
import arc.gui.gwt.widget.ContainerWidget;
import arc.gui.gwt.widget.button.Button;
import arc.gui.gwt.widget.button.ButtonBar;
import arc.gui.gwt.widget.label.Label;
import arc.gui.gwt.widget.panel.AbsolutePanel;
import arc.gui.gwt.widget.panel.ResizeHandle;
import arc.gui.gwt.widget.panel.VerticalPanel;
import arc.gui.gwt.widget.popup.PopupPanel;
import arc.gui.window.Window;
import arc.gui.window.WindowProperties;
import arc.mf.client.dti.file.DTIDirectory;
import arc.mf.model.file.tree.LocalDirectoryTree;
import arc.mf.object.tree.Node;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

public class DirectoryPicker extends ContainerWidget {

	public static final int MIN_POPUP_WIDTH = 200;
	public static final int MIN_POPUP_HEIGHT = 300;

	public static interface DirectorySelectListener {

		public void selected(DTIDirectory dir);
	}

	/**
	 * Last directory chosen in the navigator; null until the first selection, and read by the
	 * select button's handler through selected().
	 */
	private DTIDirectory _selected;

	public DirectoryPicker(final DirectorySelectListener l) {
		ObjectNavigator nav = new ObjectNavigator(new LocalDirectoryTree(), new ObjectNavigatorSelectionHandler() {

			@Override
			public void addedObject(Node parent, Object o, boolean isRoot) {
				// Do nothing
			}

			@Override
			public void clickedObject(Node parent, Object o, boolean isRoot) {
				// Do nothing
			}

			@Override
			public void selectedObject(Node parent, Object o, boolean isRoot) {
				// The cast relies on the tree yielding DTIDirectory objects; the field is set
				// before the listener runs, so selected() already returns the new directory inside
				// the callback.
				_selected = (DTIDirectory) o;
				if (l != null) {
					l.selected(_selected);
				}

			}

			@Override
			public void deselectedObject(Node parent, Object o) {
				// Do nothing
			}

		}, new ObjectEventHandler() {

			@Override
			public void added(Object parent) {
				// Do nothing
			}

			@Override
			public void removed(Object parent) {
				// Do nothing
			}

			@Override
			public void changeInMembers(Object parent) {
				// Do nothing
			}

			@Override
			public void modified(Object o) {
				// Do nothing
			}

		});

		nav.setShowToolTip(true);
		nav.setDisplayObjectOn(ObjectNavigator.DisplayOn.CLICK_OR_SELECT);
		// With the root hidden and the context menu off, the navigator only browses and selects.
		nav.setShowRoot(false);
		nav.setContextMenuEnabled(false);
		initWidget(nav);
		fitToParent();
	}

	public DTIDirectory selected() {
		return _selected;
	}

	public static void showAt(Window w, final DirectorySelectListener l) {
		showAt(w, (DirectoryPickerOptions) null, l);
	}

	/**
	 * Centres the popup over w: with w at x 100 and width 800 and the default 200-wide popup, x =
	 * 100 + (800 - 200) / 2 = 400; a popup larger than the window gives a negative offset, so it
	 * starts left of or above w.
	 */
	public static void showAt(Window w, DirectoryPickerOptions ops, final DirectorySelectListener l) {
		int wx = w.x();
		int wy = w.y();
		int ww = w.width();
		int wh = w.height();
		int pw = (ops == null) ? MIN_POPUP_WIDTH : ops.width;
		int ph = (ops == null) ? MIN_POPUP_HEIGHT : ops.height;
		int x = wx + ((ww - pw) / 2);
		int y = wy + ((wh - ph) / 2);
		showAt(w, x, y, pw, ph, ops, l);
	}

	public static void showAt(int x, int y, final DirectorySelectListener l) {
		showAt(x, y, MIN_POPUP_WIDTH, MIN_POPUP_HEIGHT, l);
	}

	public static void showAt(int x, int y, DirectoryPickerOptions ops, final DirectorySelectListener l) {
		int w = (ops == null) ? MIN_POPUP_WIDTH : ops.width;
		int h = (ops == null) ? MIN_POPUP_HEIGHT : ops.height;
		showAt(x, y, w, h, ops, l);
	}

	public static void showAt(int x, int y, int width, int height, final DirectorySelectListener l) {
		showAt(x, y, width, height, (DirectoryPickerOptions) null, l);
	}

	public static void showAt(int x, int y, int width, int height, DirectoryPickerOptions ops,
			final DirectorySelectListener l) {
		showAt(null, x, y, width, height, ops, l);
	}

	/**
	 * Every other overload ends here; owner is null unless a Window-based overload was used, and
	 * only window mode reads it.
	 */
	public static void showAt(Window owner, final int x, final int y, int width, int height,
			DirectoryPickerOptions ops, final DirectorySelectListener l) {

		final VerticalPanel vp = new DirectoryPanel();

		String dismissLabel = (ops != null && ops.dismissButtonLabel != null) ? ops.dismissButtonLabel
				: DirectoryPickerOptions.DEFAULT_DISMISS_LABEL;

		String selectLabel = null;

		final boolean selectOnClick;

		if (ops == null) {

			selectOnClick = true;

		} else {

			// In window mode the title goes to the window's title bar, so it is added as a label
			// only in popup mode.
			if (!ops.asWindow && ops.title != null) {
				vp.add(new Title(ops.title));
			}

			// A select label switches from select-on-click to confirm-by-button.
			if (ops.selectButtonLabel != null) {

				selectLabel = ops.selectButtonLabel;
				selectOnClick = false;

			} else {

				selectOnClick = true;
			}

		}

		vp.fitToParent();

		final Button select;

		if (selectLabel == null) {

			select = null;

		} else {

			select = new Button(selectLabel);
			// Starts disabled and is enabled by the first selection, so the button cannot report
			// before a directory has been picked.
			select.disable();
		}

		final DirectoryPicker picker = new DirectoryPicker(new DirectorySelectListener() {

			@Override
			public void selected(DTIDirectory dir) {
				if (select != null) {
					select.enable();
				}

				// In select-on-click mode the caller hears of each selection; this path hides
				// nothing, so the popup or window stays open.
				if (selectOnClick) {
					l.selected(dir);
				}

			}
		});

		vp.add(picker);

		ButtonBar bb = new ButtonBar(ButtonBar.Alignment.CENTER);

		final Button dismiss = new Button(dismissLabel);
		bb.add(dismiss);

		if (select != null) {
			bb.add(select);
		}

		vp.add(bb);

		// Popup mode covers null options or asWindow false; sizes below the minimums are raised,
		// so 150 by 100 becomes 200 by 300, while window mode uses width and height unchanged.
		if (ops == null || ops.asWindow == false) {

			final PopupPanel pp = new PopupPanel();
			pp.setAutoHideEnabled(true);
			pp.setWidth(width < MIN_POPUP_WIDTH ? MIN_POPUP_WIDTH : width);
			pp.setHeight(height < MIN_POPUP_HEIGHT ? MIN_POPUP_HEIGHT : height);

			AbsolutePanel ap = new AbsolutePanel();
			ap.fitToParent();
			ap.add(vp);
			ap.add(new ResizeHandle(pp, 15));

			pp.setContent(ap);

			// The callback ignores the measured offsets and places the popup at the requested x
			// and y.
			pp.setPopupPositionAndShow(new com.google.gwt.user.client.ui.PopupPanel.PositionCallback() {

				@Override
				public void setPosition(int offsetWidth, int offsetHeight) {
					pp.setPopupPosition(x, y);
				}
			});

			dismiss.addClickHandler(new ClickHandler() {

				@Override
				public void onClick(ClickEvent event) {
					pp.hide();
				}
			});

			if (select != null) {
				select.addClickHandler(new ClickHandler() {

					@Override
					public void onClick(ClickEvent event) {
						// Hides first, then reports picker.selected(), the last directory chosen.
						pp.hide();
						l.selected(picker.selected());
					}
				});
			}

			pp.show();

		} else {

			WindowProperties wp = new WindowProperties();
			if (ops != null) {
				wp.setTitle(ops.title);
			}

			wp.setOwnerWindow(owner);
			wp.setSize(width, height);
			// With no close control on the window, the dismiss and select buttons are the ways
			// shown here to close it.
			wp.setCanBeClosed(false);
			wp.setShadow(true);
			wp.setContent(vp);
			final arc.gui.gwt.widget.window.Window win = arc.gui.gwt.widget.window.Window.create(wp);

			dismiss.addClickHandler(new ClickHandler() {

				@Override
				public void onClick(ClickEvent event) {
					win.close();
				}
			});

			if (select != null) {
				select.addClickHandler(new ClickHandler() {

					@Override
					public void onClick(ClickEvent event) {
						win.close();
						l.selected(picker.selected());
					}
				});
			}

			win.setPosition(x, y);
			win.show();

		}

	}

	/**
	 * Adds nothing to VerticalPanel; its own class gives the static block a key for the white,
	 * bordered panel style.
	 */
	private static class DirectoryPanel extends VerticalPanel {

	}

	static {

		// Registers class-keyed styles when the class loads: a bottom margin for the picker, plus
		// related styles for the panel and the bold title label.
		Style s = StyleRegistry.register(DirectoryPicker.class).setMarginBottom(10);

		s.relate(StyleRegistry.register(DirectoryPanel.class).setBackgroundColour(RGB.WHITE)
				.setBorder(1, new RGB(160, 160, 128)).setBorderRadius(3)
				.setOverflow(com.google.gwt.dom.client.Style.Overflow.HIDDEN));

		s.relate(StyleRegistry.register(Title.class).setForegroundColour(RGB.GREY_222)
				.setFontWeight(com.google.gwt.dom.client.Style.FontWeight.BOLD)
				.setFontSize(12).setFontFamily("Helvetica").setTextShadow(0, 1, 1, RGB.GREY_EEE).setMargin(4));

	}

	private static class Title extends Label {

		public Title(String title) {
			super(title);
		}

	}

}
