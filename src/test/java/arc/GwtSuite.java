/*
 * Gathers the GWT browser test classes into one GWTTestSuite that suite() hands to the JUnit
 * runner. The classes run in the order they are added, and some rely on that order: a class that
 * needs services to be undeclared must come before the class that declares them.
 */
package arc;

import arc.gui.form.GwtFormTest;
import arc.gui.gwt.graphics.GwtCanvasTest;
import arc.gui.gwt.widget.GwtWidgetTest;
import arc.gui.gwt.widget.grid.GwtTileGridTest;
import arc.gui.gwt.widget.scroll.GwtScrollTest;
import arc.gui.gwt.widget.tree.GwtTreeTest;
import arc.gui.gwt.widget.wizard.GwtWizardTest;
import arc.mf.client.GwtBaseTest;
import arc.mf.client.dti.GwtServerFolderTreeTest;
import arc.mf.client.dti.GwtTransferImportTest;
import arc.mf.client.dti.GwtTransferTest;
import arc.mf.model.asset.GwtAssetTest;
import arc.mf.model.asset.document.GwtDocumentTest;
import arc.mf.model.asset.model.GwtModelTest;
import arc.mf.model.calendar.GwtCalendarTest;
import arc.mf.session.GwtCoreTest;

import com.google.gwt.junit.tools.GWTTestSuite;

import junit.framework.Test;

/**
 * Every GWTTestCase, in one suite, so that GWT compiles the test module once.
 */
public class GwtSuite extends GWTTestSuite {

    /**
     * JUnit 3 runners look for this public static suite() method and run whatever Test it returns
     * instead of scanning the class for test methods.
     */
    public static Test suite() {
        // The string is only the suite's display name in the runner's report.
        GWTTestSuite suite = new GWTTestSuite("GWT tests, in HtmlUnit");
        suite.addTestSuite(GwtBaseTest.class);
        suite.addTestSuite(GwtCoreTest.class);
        suite.addTestSuite(GwtCalendarTest.class);
        suite.addTestSuite(GwtScrollTest.class);
        suite.addTestSuite(GwtWidgetTest.class);
        suite.addTestSuite(GwtCanvasTest.class);
        // GwtDocumentTest denies services before they are declared: it runs before GwtAssetTest.
        suite.addTestSuite(GwtDocumentTest.class);
        // The transfer and folder tree classes sit between the document and asset classes, so
        // GwtAssetTest still runs after GwtDocumentTest as the note above requires.
        suite.addTestSuite(GwtTransferTest.class);
        suite.addTestSuite(GwtTransferImportTest.class);
        suite.addTestSuite(GwtServerFolderTreeTest.class);
        // Added after GwtDocumentTest, so the document test sees the services before this class
        // declares them.
        suite.addTestSuite(GwtAssetTest.class);
        suite.addTestSuite(GwtModelTest.class);
        suite.addTestSuite(GwtTileGridTest.class);
        suite.addTestSuite(GwtTreeTest.class);
        suite.addTestSuite(GwtWizardTest.class);
        suite.addTestSuite(GwtFormTest.class);
        // Any new GWTTestCase has to be added here to run inside the single compiled module.
        return suite;
    }
}
