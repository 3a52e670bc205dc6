package arc.example;

import arc.gui.gwt.data.DataLoadAction;
import arc.gui.gwt.widget.BaseWidget;
import arc.gui.gwt.widget.grid.TileGrid;
import arc.gui.gwt.widget.image.Image;
import arc.gui.gwt.widget.label.Label;
import arc.gui.gwt.widget.panel.HorizontalPanel;
import arc.gui.gwt.widget.panel.VerticalPanel;
import arc.mf.client.ServerRoute;
import arc.mf.client.util.StringUtil;
import arc.mf.gui.input.NamespaceBox;
import arc.mf.model.Model;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetIdRefFactory;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetSetRef;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.model.server.ServerRef;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's example: the server's identity, a namespace box whose ".." opens the namespace
 * picker, and the assets in the chosen namespace (at any depth) as tiles; a click on a tile shows
 * the asset's details.
 */
public class Example implements EntryPoint {

    /** The identity of the server that serves the page (the stand-in's). */
    private static final String SERVER = "1001";

    private AssetQueryFilter _filter = new AssetQueryFilter();
    private AssetSetRef<AssetRef> _assets = new AssetSetRef<AssetRef>(_filter, AssetIdRefFactory.INSTANCE);
    private VerticalPanel _details = new VerticalPanel();

    @Override
    public void onModuleLoad() {

        Model.initialize();

        final Label server = new Label("Server: ...");
        new ServerRef(ServerRoute.create(SERVER), null).resolve(s -> server.setText("Server: " + s.name() + ", "
                + s.organisation() + " (" + s.uuid() + ")"));

        // The grid pages through the set: entries [start, end) of those it has resolved.
        final TileGrid<AssetRef> grid = new TileGrid<AssetRef>((f, start, end, h) -> _assets.resolve(start, end, es -> {
            List<AssetRef> page = es.subList((int) Math.min(start, es.size()), (int) Math.min(end, es.size()));
            h.loaded(start, start + page.size(), _assets.total(), new ArrayList<AssetRef>(page), DataLoadAction.REPLACE);
        }), (w, h, a) -> tile(w, h, a), TileGrid.DEFAULT_TILE_SPACING);
        grid.setSize(560, 360);
        grid.setTileClickHandler((a, e) -> a.resolve(this::details));

        NamespaceBox ns = new NamespaceBox();
        ns.setWidth(300);
        ns.addChangeListener(b -> {
            show(b.value());
            grid.refresh();
        });
        ns.setValue("/");

        HorizontalPanel row = new HorizontalPanel();
        row.setSpacing(4);
        row.add(new Label("Namespace:"), ns);
        HorizontalPanel body = new HorizontalPanel();
        body.setSpacing(8);
        body.add(grid, _details);
        VerticalPanel page = new VerticalPanel();
        page.setSpacing(6);
        // Below the grid: the picker opens above the box.
        page.add(server, body, row);
        RootPanel.get().add(page);
    }

    /** The set holds the assets in the namespace path and those below it. */
    private void show(String path) {

        _filter.setQuery("namespace>='" + StringUtil.escapeQuotes(path, "\\", '\'') + "'");
    }

    /** The asset's icon, and its name once resolved. */
    private static BaseWidget tile(int width, int height, AssetRef a) {

        VerticalPanel vp = new VerticalPanel();
        vp.setSize(width, height);
        final Label name = new Label(a.idToString());
        vp.add(new Image(a.iconURL(32), 32, 32), name);
        a.resolve(asset -> name.setText(asset.name()));
        return vp;
    }

    private void details(Asset a) {

        _details.removeAll();
        _details.add(new Label("Name: " + a.name()), new Label("Id: " + a.id() + ", version " + a.version()),
                new Label("Namespace: " + a.namespace().path()), new Label("Type: " + a.type()),
                new Label("Description: " + a.description()));
        if (a.content() != null) {
            _details.add(new Label("Content: " + a.content().type() + ", " + a.content().size() + " bytes"));
        }
        if (a.meta() != null) {
            _details.add(new Label("Metadata: " + a.meta()));
        }
    }
}
