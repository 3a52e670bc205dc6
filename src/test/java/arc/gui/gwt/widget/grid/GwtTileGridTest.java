package arc.gui.gwt.widget.grid;

import arc.gui.gwt.data.DataLoadAction;
import arc.gui.gwt.data.DataLoadHandler;
import arc.gui.gwt.data.DataSource;
import arc.gui.gwt.data.filter.Filter;
import arc.gui.gwt.dnd.DragWidget;
import arc.gui.gwt.dnd.DropCheck;
import arc.gui.gwt.dnd.DropHandler;
import arc.gui.gwt.dnd.DropListener;
import arc.gui.gwt.widget.BaseWidget;
import arc.gui.gwt.widget.WidgetTestCase;
import arc.gui.gwt.widget.label.Label;
import arc.gui.gwt.widget.panel.SimplePanel;
import arc.gui.object.register.ObjectGUI;
import arc.gui.object.register.ObjectGUIRegistry;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.user.client.Timer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tile grid attached to the page, over a list of items: layout, selection, events, drag and
 * drop, and decoration.
 */
public class GwtTileGridTest extends WidgetTestCase {

    private static List<String> items(int n) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < n; i++)
            l.add("i" + i);
        return l;
    }

    /** A grid over ds showing each item as a label; a drag focus on a tile is heard. */
    private TileGrid<String> grid(DataSource<String> ds) {
        return new TileGrid<String>(ds, new TileGUIFactory<String>() {
            @Override
            public BaseWidget tile(int width, int height, String data) {
                Label l = new Label(data);
                l.setSize(width, height);
                return l;
            }
        }, TileGrid.DEFAULT_TILE_SPACING) {
            @Override protected void dragFocusOn(BaseWidget w, String data) { _heard.add("focus " + data); }
        };
    }

    /** A grid 500 x 300 on the page, over data. */
    private TileGrid<String> grid(List<String> data) {
        TileGrid<String> g = attach(grid((DataSource<String>) null));
        g.setWidth(500);
        g.setHeight(300);
        g.setData(data);
        return g;
    }

    /** The tiles' texts, row by row, with "|" between rows. */
    private static String layout(TileGrid<String> g) {
        StringBuilder sb = new StringBuilder();
        NodeList<Element> rows = g.getElement().getElementsByTagName("tr");
        for (int r = 0; r < rows.getLength(); r++) {
            NodeList<Element> cells = rows.getItem(r).getElementsByTagName("td");
            sb.append(r > 0 ? "|" : "");
            for (int c = 0; c < cells.getLength(); c++)
                sb.append(c > 0 ? "," : "").append(cells.getItem(c).getInnerText());
        }
        return sb.toString();
    }

    private static void click(Tile<String> t, boolean shift) { t.getElement().dispatchEvent(Document.get().createClickEvent(1, 0, 0, 0, 0, false, false, shift, false)); }

    private static void over(Tile<String> t, boolean in) {
        NativeEvent e = in ? Document.get().createMouseOverEvent(1, 0, 0, 0, 0, false, false, false, false, 0, null)
                : Document.get().createMouseOutEvent(1, 0, 0, 0, 0, false, false, false, false, 0, null);
        t.getElement().dispatchEvent(e);
    }

    private static boolean looks(Tile<String> t, String theme) { return t.getElement().hasClassName("theme-list-" + theme); }

    private TileSelectHandler<String> selectHandler() {
        return new TileSelectHandler<String>() {
            @Override public void selected(String data) { _heard.add("+" + data); }
            @Override public void deselected(String data) { _heard.add("-" + data); }
        };
    }

    private DropHandler dropHandler(final String name) {
        return new DropHandler() {
            @Override public DropCheck checkCanDrop(Object data) { return DropCheck.CAN; }
            @Override public void drop(BaseWidget target, List<Object> data, DropListener l) { _heard.add(name + " " + data); }
        };
    }

    /** A drag from one element to another: the first move is over the first. */
    private static void drag(Element from, Element to) {
        mouse("down", from, from.getAbsoluteLeft() + 2, from.getAbsoluteTop() + 2);
        mouse("move", from, from.getAbsoluteLeft() + 4, from.getAbsoluteTop() + 4);
        mouse("move", to, to.getAbsoluteLeft() + 10, to.getAbsoluteTop() + 10);
        mouse("up", to, to.getAbsoluteLeft() + 10, to.getAbsoluteTop() + 10);
    }

    /**
     * 9.1, 9.2: items as tiles in rows and columns from the width, never fewer than one column, and
     * the sizes; a column count that changes with the size builds the rows again; a filtered refresh.
     */
    public void testShowsItemsAsTiles() {
        TileGrid<String> g = grid(items(10));
        assertEquals("i0,i1,i2,i3|i4,i5,i6,i7|i8,i9", layout(g));
        assertEquals(346, g.viewHeight());
        // HtmlUnit lays out no table: the cells' padding, which the row arithmetic counts as none, is read instead.
        assertEquals("0", g.getElement().getElementsByTagName("table").getItem(0).getAttribute("cellPadding"));
        assertEquals(474, g.widthForNbColumns(4));
        assertEquals(228, g.heightForNbCells(2));
        Tile<String> t = g.tileFor("i5");
        assertEquals("100px", t.getElement().getStyle().getWidth());
        assertEquals(94, t.widget().width());

        // 150 px tiles: 5 rows of 2 need the bar, which leaves 486 px, room for 2 cells of 164.
        g.setTileSize(150);
        assertEquals("i0,i1|i2,i3|i4,i5|i6,i7|i8,i9", layout(g));
        g.clear();
        assertEquals("", layout(g));
        assertEquals(0, g.viewHeight());

        // Data set before the width is known is shown once it is, here in the one column that fits.
        TileGrid<String> n = grid((DataSource<String>) null);
        n.setData(items(3));
        n.setWidth(200);
        attach(n);
        assertEquals("i0|i1|i2", layout(n));

        // A filter given to a refresh reaches the data source.
        final Filter only = new Filter() {
        };
        TileGrid<String> f = attach(grid((fl, start, end, h) -> _heard.add(fl == only ? "only" : "all")));
        f.setWidth(300);
        f.refresh(only, false);
        assertEquals("only", _heard.get(_heard.size() - 1));

        // A load answered after a later refresh is dropped.
        final List<DataLoadHandler<String>> hs = new ArrayList<DataLoadHandler<String>>();
        TileGrid<String> late = attach(grid((fl, start, end, h) -> hs.add(h)));
        late.setWidth(300);
        late.refresh();
        hs.get(hs.size() - 1).loaded(0, 2, 2, items(2), DataLoadAction.REPLACE);
        hs.get(0).loaded(0, 1, 1, Arrays.asList("old"), DataLoadAction.REPLACE);
        assertEquals("i0,i1", layout(late));
    }

    /**
     * 9.1, 9.3: a cursor builds only the rows near the viewport, and a scroll builds those it
     * shows; the batch load drops a selection outside it, look included.
     */
    public void testBuildsVisibleRowsOnScroll() {
        final TileGrid<String> g = grid(items(40));
        g.setCursorSize(2);
        g.setTileSelectHandler(selectHandler());
        g.refresh();
        assertEquals("i0,i1,i2,i3|i4,i5,i6,i7", layout(g));
        assertEquals(10 * 114 + 4, g.viewHeight());
        final Tile<String> t = g.tileFor("i1");
        click(t, false);
        assertTrue(looks(t, "select"));

        // Scrolled one step at once after the refresh: rows 0 to 3 show, so rows 2 and 3 are built.
        press(Element.as(g.getElement().getChild(1).getChild(2)));
        delayTestFinish(5000);
        new Timer() {
            @Override
            public void run() {
                assertEquals("i0,i1,i2,i3|i4,i5,i6,i7|i8,i9,i10,i11|i12,i13,i14,i15", layout(g));
                assertEquals("[+i1, -i1]", _heard.toString());
                assertNull(g.selections());
                assertFalse(looks(t, "select"));
                finishTest();
            }
        }.schedule(400);
    }

    /** 9.3: one selection, several with the modifier, a refresh that keeps its position, clearing. */
    public void testSelectsTiles() {
        TileGrid<String> g = grid(items(10));
        g.setTileSelectHandler(selectHandler());
        click(g.tileFor("i1"), false);
        click(g.tileFor("i2"), false);
        click(g.tileFor("i2"), false);
        assertEquals("[+i1, -i1, +i2]", _heard.toString());
        assertFalse(looks(g.tileFor("i1"), "select"));
        assertTrue(looks(g.tileFor("i2"), "select"));

        g.setMultiSelect(true);
        click(g.tileFor("i3"), true);
        click(g.tileFor("i2"), true);
        assertEquals(Arrays.asList("i3"), g.selections());
        click(g.tileFor("i5"), true);
        click(g.tileFor("i7"), false);
        assertEquals("[+i1, -i1, +i2, +i3, -i2, +i5, -i3, -i5, +i7]", _heard.toString());
        assertEquals(Arrays.asList(g.tileFor("i7")), g.selectedTiles());

        // A refresh that keeps the position loads again and selects again what it shows.
        _heard.clear();
        g.refresh(true);
        assertEquals("[-i7, +i7]", _heard.toString());
        assertTrue(g.isSelected("i7"));
        assertTrue(looks(g.tileFor("i7"), "select"));

        g.clearSelections();
        assertNull(g.selections());
        assertFalse(looks(g.tileFor("i7"), "select"));
        g.setCanSelect(false);
        click(g.tileFor("i0"), false);
        assertNull(g.selections());
    }

    /** 9.4: clicks, double clicks and menus reach their handlers; focus and hover follow the pointer. */
    public void testReactsToTiles() {
        final TileGrid<String> g = grid(items(2));
        g.setTileClickHandler(new TileClickHandler<String>() {
            @Override public void clicked(String data, ClickEvent event) { _heard.add("click " + data + " " + g.isSelected(data)); }
        });
        g.setTileDoubleClickHandler(new TileDoubleClickHandler<String>() {
            @Override public void doubleClicked(String data, DoubleClickEvent event) { _heard.add("double " + data); }
        });
        g.setTileContextMenuHandler(new TileContextMenuHandler<String>() {
            @Override public void show(String data, ContextMenuEvent event) { _heard.add("menu " + data); }
        });
        g.setContextMenuHandler(new TileGridContextMenuHandler() {
            @Override public void show(ContextMenuEvent event) { _heard.add("grid menu"); }
        });
        g.setTileFocusHandler(new TileFocusHandler<String>() {
            @Override public void focusOn(Tile<String> tile) { _heard.add("on " + tile.data()); }
            @Override public void focusOff(Tile<String> tile) { _heard.add("off " + tile.data()); }
        });
        Tile<String> a = g.tileFor("i0");
        Tile<String> b = g.tileFor("i1");
        click(a, false);
        a.getElement().dispatchEvent(Document.get().createDblClickEvent(1, 0, 0, 0, 0, false, false, false, false));
        b.getElement().dispatchEvent(Document.get().createHtmlEvent("contextmenu", true, true));
        g.getElement().dispatchEvent(Document.get().createHtmlEvent("contextmenu", true, true));
        g.setShowContextMenu(false);
        b.getElement().dispatchEvent(Document.get().createHtmlEvent("contextmenu", true, true));
        assertEquals("[click i0 false, double i0, menu i1, grid menu]", _heard.toString());

        _heard.clear();
        over(a, true);
        assertTrue(looks(a, "rollover"));
        over(b, true);
        assertFalse(looks(a, "rollover"));
        assertTrue(looks(b, "rollover"));
        over(b, false);
        assertFalse(looks(b, "rollover"));
        assertEquals("[on i0, on i1, off i1]", _heard.toString());
    }

    /** 9.5, 9.6: tiles dragged out carry the selection; drops go to a tile's own handler or the grid's. */
    public void testDragsAndDrops() {
        TileGrid<String> src = grid(items(4));
        src.setMultiSelect(true);
        src.enableTileDrag();
        SimplePanel out = attach(new SimplePanel());
        out.setSize(100, 100);
        out.makeDropTarget(dropHandler("out"));
        drag(src.tileFor("i2").getElement(), out.getElement());
        assertTrue(src.isSelected("i2"));
        click(src.tileFor("i3"), true);
        drag(src.tileFor("i3").getElement(), out.getElement());
        assertEquals("[out [i2], out [i2, i3]]", _heard.toString());

        _heard.clear();
        TileGrid<String> g = grid(Arrays.asList("a", "b"));
        ObjectGUIRegistry reg = new ObjectGUIRegistry();
        reg.register(String.class, new ObjectGUI() {
            @Override public DragWidget dragWidget(Object o) { return null; }
            @Override public String idToString(Object o) { return (String) o; }
            @Override public DropHandler dropHandler(Object o) { return o.equals("a") ? GwtTileGridTest.this.dropHandler("on a") : null; }
        });
        g.setObjectRegistry(reg);
        g.setDropHandler(dropHandler("grid"));
        g.enableDropTarget(true);
        src.clearSelections();
        drag(src.tileFor("i0").getElement(), g.tileFor("a").getElement());
        drag(src.tileFor("i1").getElement(), g.tileFor("b").getElement());
        assertEquals("[focus a, on a [i0], grid [i1]]", _heard.toString());
        g.disableDropTarget();
        drag(src.tileFor("i1").getElement(), g.tileFor("b").getElement());
        assertEquals(3, _heard.size());
    }

    /** 9.7: adornments and a styler decorate the tiles given data. */
    public void testDecoratesTiles() {
        TileGrid<String> g = attach(grid((DataSource<String>) null));
        g.setWidth(500);
        g.setAdorner(new TileAdorner<String>() {
            @Override public List<BaseWidget> adornments(String data) { return data.equals("i1") ? Arrays.<BaseWidget>asList(new Label("!")) : null; }
        });
        g.setStyler(new TileStyler<String>() {
            @Override public void styleTile(Tile<String> tile) { tile.setTitle("about " + tile.data()); }
        });
        g.setData(items(2));
        assertTrue(g.tileFor("i1").getElement().getInnerText().contains("!"));
        assertFalse(g.tileFor("i0").getElement().getInnerText().contains("!"));
        assertEquals("about i0", g.tileFor("i0").getTitle());
    }
}
