package arc.mf.event;

import static org.junit.Assert.*;

import arc.mf.client.xml.XmlElement;
import arc.mf.model.server.events.BroadcastEvent;
import arc.mf.model.server.events.ServerEvents;
import arc.mf.model.service.events.BackgroundServiceEvent;
import arc.mf.model.service.events.BackgroundServiceEvents;

import java.util.Arrays;

import org.junit.Test;

public class EventsTest {

    /** 2.6: the broadcast factory reads priority in any case, the messages in order and the user; an unknown priority throws. */
    @Test
    public void broadcastFactory() throws Throwable {
        ServerEvents.initialize();
        BroadcastEvent be = (BroadcastEvent) SystemEventRegistry.instantiate("server.broadcast", XmlElement.parse(
                "<event><priority>Critical</priority><title>T</title><message>a</message><message>b</message>"
                        + "<when>2026-01-02 03:04:05.000</when><by id=\"4\" domain=\"d\" user=\"u\">U</by></event>"));
        assertEquals(BroadcastEvent.Priority.CRITICAL, be.priority());
        assertEquals("T", be.title());
        assertEquals(Arrays.asList("a", "b"), be.messages());
        assertNotNull(be.when());
        assertEquals("d:u", be.by().actorName());
        assertTrue(be.matches(new Filter("server.broadcast")));
        try {
            SystemEventRegistry.instantiate("server.broadcast", XmlElement.parse("<event><priority>urgent</priority><by/></event>"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /** 2.8: a filter on the type alone matches every background service, one with an id only that service; an unknown type gives null. */
    @Test
    public void backgroundServiceEvents() throws Throwable {
        BackgroundServiceEvents.initialize();
        BackgroundServiceEvent be = (BackgroundServiceEvent) SystemEventRegistry.instantiate("background.service",
                XmlElement.parse("<event><object>12</object><action>Destroyed</action></event>"));
        assertEquals(BackgroundServiceEvent.Action.DESTROYED, be.action());
        assertEquals(12, be.service().id());
        assertTrue(be.matches(new Filter("background.service")));
        assertTrue(be.matches(new Filter("background.service", "12", null)));
        assertFalse(be.matches(new Filter("background.service", "13", null)));
        assertNull(SystemEventRegistry.instantiate("no.such.event", XmlElement.parse("<event/>")));
    }

    /** The default rule: same type, and the filter names no object or this event's object. */
    @Test
    public void defaultMatch() {
        assertTrue(new SystemEvent("t", null).matches(new Filter("t")));
        assertFalse(new SystemEvent("t", null).matches(new Filter("t", "x", null)));
        assertTrue(new SystemEvent("t", "x").matches(new Filter("t", "x", null)));
        assertFalse(new SystemEvent("t", "x").matches(new Filter("u")));
    }
}
