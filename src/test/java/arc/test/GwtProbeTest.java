package arc.test;

import com.google.gwt.junit.client.GWTTestCase;

public class GwtProbeTest extends GWTTestCase {

    @Override
    public String getModuleName() {
        return "arc.ArcTest";
    }

    public void testRuns() {
        assertEquals(3, "abc".length());
    }
}
