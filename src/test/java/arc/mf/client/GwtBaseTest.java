/*
 * Runs the base layer as GWT-translated code in the browser: XML path lookups, a server date round
 * trip, type filtering, then a chained future. The chain reads a number from the parsed reply in a
 * deferred task, doubles it in a derivative future, and the test ends only when the last handler
 * gets the string.
 */
package arc.mf.client;

import java.util.Arrays;
import java.util.Date;

import arc.mf.client.future.DerivativeFuture;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResult;
import arc.mf.client.util.DateTime;
import arc.mf.client.util.Execute;
import arc.mf.client.util.Transform;
import arc.mf.client.xml.XmlElement;

import com.google.gwt.junit.client.GWTTestCase;

/**
 * The base layer as translated by GWT, in the browser.
 */
public class GwtBaseTest extends GWTTestCase {

    @Override
    public String getModuleName() {
        // GWTTestCase compiles and loads this module to run the tests.
        return "arc.ArcTest";
    }

    public void testReplyAndDeferredFutureChain() throws Throwable {
        final XmlElement r = XmlElement.parse("<response><asset id=\"7\"><n>12</n><meta>"
                + "<doc t=\"x\">hi &amp; bye</doc></meta></asset></response>");
        assertEquals("hi & bye", r.value("asset/meta/doc[@t='x']"));
        assertEquals("7", r.value("asset/@id"));

        Date d = new Date(1709622489045L);
        assertEquals(d, DateTime.parseServerDate(DateTime.dateTimeAsServerString(d, true, true)));
        // Only instances of Number pass, so "a" is dropped while 1 and 2L keep their order.
        assertEquals(Arrays.<Number>asList(1, 2L), Transform.filter(Arrays.<Object>asList(1, "a", 2L), Number.class));

        Future<Long> f = new Future<Long>() {
            protected void doFutureWork() {
                Execute.async(new Runnable() {
                    public void run() {
                        try {
                            // Any lookup failure goes to setError, so the chain sees an error
                            // instead of hanging.
                            setResult(r.longValue("asset/n"));
                        } catch (Throwable t) {
                            setError(t);
                        }
                    }
                });
            }
        };
        // Called before chaining, so the test waits up to five seconds for finishTest.
        delayTestFinish(5000);
        f.then(new DerivativeFuture<Long, String>() {
            protected void doFutureWork() throws Throwable {
                // past() is f; its 12 doubled gives "24".
                setResult(String.valueOf(past().result() * 2));
            }
        }).then(new FutureResult<String>() {
            public void result(String s) {
                assertEquals("24", s);
                finishTest();
            }
        });
        // Just after chaining, f still has no result, which shows its work runs later.
        assertNull(f.result());
    }
}
