/*
 * Runs asynchronous GWT tests of the client core against the server that the arc.ArcTest module
 * runs with: server refs, service calls, messages, system events, access checks, paged collections
 * and request status. Each test calls delayTestFinish first and ends only when a nested callback
 * reaches finishTest, so assertions sit inside reply handlers and later steps start from earlier
 * replies. Event tests initialise their event types, add a Subscriber to SystemEventChannel,
 * trigger activity on the server and then call checkNow to poll for the event.
 */
package arc.mf.session;

import arc.mf.client.Output;
import arc.mf.client.ServerRoute;
import arc.mf.client.ServiceRequest;
import arc.mf.client.ServiceStatusHandler;
import arc.mf.client.ServiceTask;
import arc.mf.client.future.FutureResult;
import arc.mf.client.future.FutureResultOrError;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.event.Filter;
import arc.mf.event.Subscriber;
import arc.mf.event.SystemEvent;
import arc.mf.event.SystemEventChannel;
import arc.mf.model.authorization.AccessControlledResourceCache;
import arc.mf.model.authorization.Role;
import arc.mf.model.pkg.PackageServices;
import arc.mf.model.server.FederationRef;
import arc.mf.model.server.Server;
import arc.mf.model.server.ServerRef;
import arc.mf.model.server.events.BroadcastEvent;
import arc.mf.model.server.events.ServerEvents;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;
import arc.mf.model.service.events.BackgroundServiceEvent;
import arc.mf.model.service.events.BackgroundServiceEvents;
import arc.mf.model.service.messages.ResumeBackgroundService;
import arc.mf.object.CollectionResolveHandler;
import arc.mf.object.ObjectMessageResponse;
import arc.mf.object.ObjectRef;
import arc.mf.object.ObjectResolveAllHandler;
import arc.mf.object.ObjectResolveHandler;
import arc.mf.object.OrderedSetRef;

import com.google.gwt.core.client.GWT;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.Timer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The core against the stand-in mounted in the test module: Session, refs, messages, events.
 */
public class GwtCoreTest extends GWTTestCase {

    /**
     * GWTTestCase runs each test inside the module named here, so its configuration decides which
     * server the requests reach.
     */
    @Override
    public String getModuleName() {
        return "arc.ArcTest";
    }

    /**
     * Empty subclass so tests can write short anonymous ServiceResponseHandlers that supply only
     * processResponse.
     */
    private static abstract class Handler extends ServiceResponseHandler {
    }

    /**
     * Builds a Subscriber whose single Filter names one event type and passes each delivered event
     * to the handler; callers still match on fields such as a unique title or an id to pick out
     * their own event.
     */
    private static Subscriber subscriber(final String type, final ObjectResolveHandler<SystemEvent> h) {
        return new Subscriber() {
            public List<Filter> systemEventFilters() {
                return Collections.singletonList(new Filter(type));
            }

            public void process(SystemEvent se) {
                h.resolved(se);
            }
        };
    }

    /** 2.4: the identity is resolved once; a concurrent resolve shares the request, a later one answers from the cache. */
    public void testServerRefResolvesIdentity() {
        // Waits up to 20 seconds for finishTest before the test counts as failed; the same limit
        // is used by every test here.
        delayTestFinish(20000);
        // Route 1001 is the identity the assertions below expect as the uuid and as the route
        // target.
        final ServerRef ref = new ServerRef(ServerRoute.create("1001"), "stand-in");
        final Server[] first = new Server[1];
        ref.resolve(new ObjectResolveHandler<Server>() {
            public void resolved(Server s) {
                first[0] = s;
            }
        });
        // Issued before the first resolve has answered; assertSame against first[0] shows both
        // handlers received the same Server object, and it relies on the first handler having run
        // first.
        ref.resolve(new ObjectResolveHandler<Server>() {
            public void resolved(final Server s) {
                assertSame(first[0], s);
                assertEquals("stand-in", s.name());
                assertEquals("Arc Stand-in", s.organisation());
                assertEquals(1001, s.uuid());
                assertEquals("operator@localhost", s.contact().email());
                assertEquals("1001", s.route().target());
                // The one-element array carries the inner result out; asserting right after
                // resolve returns checks that an already resolved ref answers synchronously,
                // inside the call.
                final boolean[] now = { false };
                ref.resolve(new ObjectResolveHandler<Server>() {
                    public void resolved(Server again) {
                        now[0] = again == s;
                    }
                });
                assertTrue(now[0]);
                // resolveAll keeps input order: the federation root contributes null and the ref
                // its Server, so the list is [null, s].
                ObjectRef.resolveAll(Arrays.asList(FederationRef.ROOT, ref), new ObjectResolveAllHandler<Server>() {
                    public void resolved(List<Server> os) {
                        assertEquals(Arrays.asList(null, s), os);
                        finishTest();
                    }
                });
            }
        });
    }

    /** A service call starts when chained and completes with the transformed reply. */
    public void testServiceCallTransformsReply() {
        delayTestFinish(20000);
        // The argument is raw XML for server.identity, and the transform pulls the organization
        // element out of the reply, so the future yields a String.
        new ServiceRef("server.identity").call("<uuid>1001</uuid>", new ServiceTransform<String>() {
            public String transform(XmlElement xe, List<Output> outputs) {
                return xe.value("organization");
            }
        }).then(new FutureResult<String>() {
            public void result(String org) {
                assertEquals("Arc Stand-in", org);
                finishTest();
            }
        });
    }

    /** Failures: a ref's future takes the error path, a failing message reaches failed() and is reported. */
    public void testFailureReachesHandler() {
        delayTestFinish(20000);
        final Throwable[] reported = new Throwable[1];
        // Captures whatever reaches GWT's uncaught exception handler so the report of the failed
        // message can be checked; the handler stays installed after the test.
        GWT.setUncaughtExceptionHandler(new GWT.UncaughtExceptionHandler() {
            public void onUncaughtException(Throwable e) {
                reported[0] = e;
            }
        });
        // Route 999 names no server the module knows, so resolving fails and the error message
        // must include that id.
        new ServerRef(ServerRoute.create("999"), null).resolveInFuture().then(new FutureResultOrError<Server>() {
            public void result(Server s) {
                fail("resolved an unknown server");
            }

            public boolean error(Throwable e) {
                assertTrue(e.getMessage().contains("999"));
                // 987654 is an id the server has no background service for, so the message ends in
                // failed() rather than responded().
                new ResumeBackgroundService(987654).send(new ObjectMessageResponse<Void>() {
                    public void responded(Void r) {
                        fail("resumed an unknown service");
                    }

                    public void failed(Throwable e2) {
                        assertTrue(e2.getMessage().contains("987654"));
                        // A 1 ms Timer defers the check so the report, which lands on the uncaught
                        // exception handler outside this callback, has arrived before it is
                        // asserted.
                        new Timer() {
                            public void run() {
                                assertNotNull(reported[0]);
                                finishTest();
                            }
                        }.schedule(1);
                    }
                });
                return false;
            }
        });
    }

    /** 2.6: a broadcast queued at the server reaches the subscriber as a BroadcastEvent. */
    public void testBroadcastReachesSubscriber() {
        delayTestFinish(20000);
        // Initialised before subscribing; the cast to BroadcastEvent in the handler relies on
        // broadcast events arriving as that type.
        ServerEvents.initialize();
        // The timestamp makes this run's title unique, so other broadcasts delivered to the
        // subscriber are ignored.
        final String title = "Maintenance " + System.currentTimeMillis();
        SystemEventChannel.add(subscriber(BroadcastEvent.SYSTEM_EVENT_NAME, new ObjectResolveHandler<SystemEvent>() {
            public void resolved(SystemEvent se) {
                BroadcastEvent be = (BroadcastEvent) se;
                if (title.equals(be.title())) {
                    assertEquals(BroadcastEvent.Priority.WARNING, be.priority());
                    assertEquals(Arrays.asList("Down at noon", "Back at one"), be.messages());
                    assertEquals("manager", be.by().user());
                    assertNotNull(be.when());
                    finishTest();
                }
            }
        }));
        // The two message elements should come back from messages() in the same order; checkNow in
        // the reply polls the channel at once instead of waiting for the next poll.
        Session.execute("stub.broadcast", "<priority>warning</priority><title>" + title
                + "</title><message>Down at noon</message><message>Back at one</message>", new Handler() {
                    public void processResponse(XmlElement xe, List<Output> outputs) {
                        SystemEventChannel.checkNow();
                    }
                });
    }

    /** 2.8, 2.9: resuming sends the id, the reply is null, and the background.service event follows. */
    public void testResumeBackgroundService() {
        delayTestFinish(20000);
        BackgroundServiceEvents.initialize();
        // No arguments; the reply carries the id of the background service just added, which the
        // resume and the event filter both use.
        Session.execute("stub.background.add", null, new Handler() {
            public void processResponse(XmlElement xe, List<Output> outputs) throws Throwable {
                final long id = xe.longValue("id");
                SystemEventChannel.add(subscriber(BackgroundServiceEvent.SYSTEM_EVENT_NAME, new ObjectResolveHandler<SystemEvent>() {
                    public void resolved(SystemEvent se) {
                        BackgroundServiceEvent be = (BackgroundServiceEvent) se;
                        // Requires both the matching id and the CHANGED action, so other
                        // background service events do not end the test.
                        if (be.service().id() == id && be.action() == BackgroundServiceEvent.Action.CHANGED) {
                            finishTest();
                        }
                    }
                }));
                // The subscriber is added before the resume is sent, so the CHANGED event it
                // causes cannot be missed.
                new ResumeBackgroundService(id).send(new ObjectMessageResponse<Void>() {
                    public void responded(Void r) {
                        assertNull(r);
                        SystemEventChannel.checkNow();
                    }
                });
            }
        });
    }

    /** 2.11: access is assumed until the check answers, then the denied service is refused; undeclared ones stay allowed. */
    public void testAccessCheck() {
        delayTestFinish(20000);
        Session.execute("stub.deny", "<service>package.version</service>", new Handler() {
            public void processResponse(XmlElement xe, List<Output> outputs) {
                // Right after declaring, haveAccess still answers true although the server denies
                // package.version, because the check has not answered yet.
                PackageServices.declare();
                assertTrue(AccessControlledResourceCache.haveAccess(PackageServices.PACKAGE_VERSION));
                // Polls every 50 ms until the denial arrives and haveAccess turns false; only then
                // is a never declared service shown to stay allowed, and cancel stops the polling
                // before finishing.
                new Timer() {
                    public void run() {
                        if (!AccessControlledResourceCache.haveAccess(PackageServices.PACKAGE_VERSION)) {
                            assertTrue(AccessControlledResourceCache.haveAccess(new ServiceRef("never.declared")));
                            cancel();
                            finishTest();
                        }
                    }
                }.scheduleRepeating(50);
            }
        });
    }

    /** Paged reads: the first page of 2 gives the total, a read past it fetches the next page. */
    public void testPagedOrderedSetRef() {
        delayTestFinish(20000);
        final OrderedSetRef<Role> roles = new OrderedSetRef<Role>() {
            protected String resolveServiceName() {
                return "role.list";
            }

            protected void resolveServiceArgs(XmlStringWriter w, long start, int size, boolean count) {
                // start is zero-based while idx is sent one-based: start 0 is sent as idx 1.
                w.add("idx", start + 1);
                w.add("size", size);
                w.add("count", count);
            }

            protected String[] objectElementNames() {
                return new String[] { "role" };
            }

            protected Role instantiate(XmlElement re) {
                // Builds a Role from the name attribute, the description element and the scope
                // looked up by its display name.
                return new Role(re.value("@name"), re.value("description"), Role.Scope.scopeForDisplayName(re.value("@scope")));
            }

            protected String referentTypeName() {
                return "role";
            }

            // No contains check here: the service name is null and contains always answers false.
            protected String containsServiceName() {
                return null;
            }

            protected void containsServiceArgs(XmlStringWriter w, Role entry) {
            }

            protected boolean contains(XmlElement reply, Role entry) {
                return false;
            }

            public boolean supportsPaging() {
                return true;
            }

            public int defaultPagingSize() {
                return 2;
            }
        };
        // Asks for one item, but a whole page of defaultPagingSize 2 is fetched, so two roles come
        // back and the count in the reply gives a total of 3.
        roles.resolve(0, 1, new CollectionResolveHandler<Role>() {
            public void resolved(List<Role> page) {
                assertEquals(2, page.size());
                assertEquals(3, roles.total());
                // Index 2 lies past the first page of two, so this read fetches the next page; the
                // third role is "editor" with namespace scope.
                roles.resolve(0, 3, new CollectionResolveHandler<Role>() {
                    public void resolved(List<Role> all) {
                        assertEquals(3, all.size());
                        assertEquals("editor", all.get(2).name());
                        assertEquals(Role.Scope.NAMESPACE, all.get(2).scope());
                        finishTest();
                    }
                });
            }
        });
    }

    /** Request status and abort: an aborted request's handler is never called; a finished one shows finished, an unknown one null. */
    public void testRequestStatusAndAbort() {
        delayTestFinish(20000);
        // Aborted straight after execute, so processResponse must never run; fail() would report
        // it if it did.
        Session.execute("role.list", null, new Handler() {
            public void processResponse(XmlElement xe, List<Output> outputs) {
                fail("an aborted request was answered");
            }
        }).abort();
        final ServiceRequest[] sr = new ServiceRequest[1];
        // The array lets the handler reach its own request; status is asked only after the reply,
        // so the task shows finished and not failed.
        sr[0] = Session.execute("role.list", null, new Handler() {
            public void processResponse(XmlElement xe, List<Output> outputs) {
                sr[0].status(new ServiceStatusHandler() {
                    public void status(ServiceTask st) {
                        assertTrue(st.finished());
                        assertFalse(st.failed());
                        // Request id -5 matches no task, so the status handler receives null.
                        new ServiceRequest(-5, "none").status(new ServiceStatusHandler() {
                            public void status(ServiceTask gone) {
                                assertNull(gone);
                                finishTest();
                            }
                        });
                    }
                });
            }
        });
    }
}
