package arc.stub;

import arc.mf.client.xml.XmlElement;

import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Stands in for the server's web front: serves a folder of static files (the compiled example)
 * and the stand-in server under the same paths as the test module, on localhost.
 * Arguments: the static folder, and the port (8080 when absent). The transfer agent's stand-in is
 * under dti/, with its local files under the folder -Darc.dti.root names. The stand-in starts with
 * the seed of seed.xml beside this file.
 */
public class StubLauncher {

    public static void main(String[] args) throws Throwable {
        XmlElement seed = XmlElement.parse(new String(StubServer.read(StubLauncher.class.getResourceAsStream("seed.xml")),
                StandardCharsets.UTF_8));
        for (XmlElement se : seed.elements("service")) {
            String name = se.value("@name");
            StubServer.get(name).execute(new StubServer.Call(0, name, null, se, new StubServer.Task(), ""));
        }
        Server server = new Server(new java.net.InetSocketAddress("localhost", args.length > 1 ? Integer.parseInt(args[1]) : 8080));
        ServletContextHandler ctx = new ServletContextHandler();
        ctx.setResourceBase(args[0]);
        ctx.setWelcomeFiles(new String[] { "index.html" });
        for (String path : new String[] { "/service", "/output/*", "/content/*", "/icon/*" }) {
            ctx.addServlet(StubServer.class, path);
        }
        ctx.addServlet(DtiStandIn.class, "/dti/*");
        ctx.addServlet(new ServletHolder(new DefaultServlet()), "/");
        server.setHandler(ctx);
        server.start();
        System.out.println("Stand-in server on " + server.getURI());
        server.join();
    }
}
