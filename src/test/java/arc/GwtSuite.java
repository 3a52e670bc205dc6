package arc;

import arc.gui.gwt.widget.GwtWidgetTest;
import arc.gui.gwt.widget.grid.GwtTileGridTest;
import arc.gui.gwt.widget.scroll.GwtScrollTest;
import arc.gui.gwt.widget.tree.GwtTreeTest;
import arc.gui.gwt.widget.wizard.GwtWizardTest;
import arc.mf.client.GwtBaseTest;
import arc.mf.session.GwtCoreTest;

import com.google.gwt.junit.tools.GWTTestSuite;

import junit.framework.Test;

/**
 * Every GWTTestCase, in one suite, so that GWT compiles the test module once.
 */
public class GwtSuite extends GWTTestSuite {

    public static Test suite() {
        GWTTestSuite suite = new GWTTestSuite("GWT tests, in HtmlUnit");
        suite.addTestSuite(GwtBaseTest.class);
        suite.addTestSuite(GwtCoreTest.class);
        suite.addTestSuite(GwtScrollTest.class);
        suite.addTestSuite(GwtWidgetTest.class);
        suite.addTestSuite(GwtTileGridTest.class);
        suite.addTestSuite(GwtTreeTest.class);
        suite.addTestSuite(GwtWizardTest.class);
        return suite;
    }
}
