package arc.mf.model.server;

import static org.junit.Assert.*;

import arc.mf.client.ServerRoute;

import org.junit.Test;

public class ServerRefTest {

    /** The federation root prints and answers null without a request (§5 mend); refs are equal and hash by route only. */
    @Test
    public void federationRootAndEquality() {
        assertEquals("federation", ServerRef.ROOT.idToString());
        assertTrue(FederationRef.ROOT.isFederationRoot());
        final Object[] got = { "none" };
        FederationRef.ROOT.resolve(s -> got[0] = s);
        assertNull(got[0]);
        ServerRef a = new ServerRef(ServerRoute.create("1.2"), "a");
        ServerRef b = new ServerRef(new ServerRoute("1.2"), "b");
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertEquals("2", a.serverRoute().serverIdentity());
        assertNull(ServerRoute.create(""));
    }
}
