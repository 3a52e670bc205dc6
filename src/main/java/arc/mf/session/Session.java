/*
 * execute wraps the service name and arguments in a request envelope, posts it, and passes the
 * HTTP response to reply. reply turns HTTP errors, parse failures and error replies into fail
 * calls, and passes a successful result to the handler. Both paths skip handlers whose request was
 * aborted. The base URL is resolved lazily, and request ids come from one static counter.
 */
package arc.mf.session;

import arc.mf.client.Output;
import arc.mf.client.ResponseHandler;
import arc.mf.client.ServerRoute;
import arc.mf.client.ServiceRequest;
import arc.mf.client.file.LocalFile;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The one transport to the server: each call is POSTed as XML to <base>/service, where the base URL
 * is the host page's unless set.
 */
public class Session {

    private static String _baseUrl;
    /**
     * Pre-incremented in execute, so the first request id is 1.
     */
    private static long _lastId = 0;

    public static void setBaseUrl(String url) {
        _baseUrl = url;
    }

    public static String baseUrl() {
        if (_baseUrl == null) {
            // Cached on first use; after that only setBaseUrl changes it.
            _baseUrl = GWT.getHostPageBaseURL();
        }
        return _baseUrl;
    }

    /**
     * The URL of a path under the base URL.
     */
    public static String url(String path) {
        String b = baseUrl();
        // Example: a base of "/app" or "/app/" both give "/app/service".
        return b.endsWith("/") ? b + path : b + "/" + path;
    }

    public static ServiceRequest execute(String service, String args, ResponseHandler rh) {
        // No route, no inputs, no outputs, and failures go to processError.
        return execute(null, service, args, null, 0, rh, false);
    }

    /**
     * With nullReplyOnError, a failure reaches processResponse(null, null) instead of processError.
     * With inputs, the body is multipart/form-data: the request, then one part per input with its
     * name and size (a local file gives no content here).
     */
    public static ServiceRequest execute(ServerRoute route, String service, String args, List<LocalFile> inputs,
            int nbOutputs, final ResponseHandler rh, final boolean nullReplyOnError) {
        // Each request gets a new id, which is sent in the envelope and also used in the multipart
        // boundary.
        final ServiceRequest sr = new ServiceRequest(++_lastId, service);
        XmlStringWriter w = new XmlStringWriter();
        w.push("request", new String[] { "id", String.valueOf(sr.id()) });
        // The route attribute is null without a route, and the outputs attribute is null when
        // nbOutputs is 0 or less.
        w.push("service", new String[] { "name", service, "route", route == null ? null : route.toString(),
                "outputs", nbOutputs > 0 ? String.valueOf(nbOutputs) : null });
        // Arguments that are already one args element go in as they are; anything else is wrapped.
        // Example: "<name>x</name>" becomes "<args><name>x</name></args>", and null becomes
        // "<args></args>".
        w.appValue(isArgsDocument(args) ? args : "<args>" + (args == null ? "" : args) + "</args>");
        RequestBuilder rb = new RequestBuilder(RequestBuilder.POST, url("service"));
        String body = w.document();
        if (inputs == null || inputs.isEmpty()) {
            rb.setHeader("Content-Type", "text/xml; charset=utf-8");
        } else {
            // The boundary combines the request id and the current time.
            String b = "arc-" + sr.id() + "-" + System.currentTimeMillis();
            rb.setHeader("Content-Type", "multipart/form-data; boundary=" + b);
            body = "--" + b + "\r\nContent-Disposition: form-data; name=\"request\"\r\nContent-Type: text/xml; charset=utf-8\r\n\r\n"
                    + body + "\r\n";
            for (int i = 0; i < inputs.size(); i++) {
                LocalFile f = inputs.get(i);
                // Input parts are numbered from 1, so the first file is sent as input-1.
                body += "--" + b + "\r\nContent-Disposition: form-data; name=\"input-" + (i + 1) + "\"; filename=\"" + f.name()
                        + "\"; size=" + f.length() + "\r\nContent-Type: application/octet-stream\r\n\r\n\r\n";
            }
            body += "--" + b + "--\r\n";
        }
        try {
            // Both callbacks skip an aborted request or a null handler.
            sr.setRequest(rb.sendRequest(body, new RequestCallback() {
                public void onResponseReceived(Request r, Response resp) {
                    if (!sr.aborted() && rh != null) {
                        reply(sr, resp, rh, nullReplyOnError);
                    }
                }

                public void onError(Request r, Throwable e) {
                    if (!sr.aborted() && rh != null) {
                        fail(rh, e, nullReplyOnError);
                    }
                }
            }));
        } catch (Throwable e) {
            // A failure to send reaches the handler synchronously, before execute returns.
            if (rh != null) {
                fail(rh, e, nullReplyOnError);
            }
        }
        // The request is returned even when sending failed.
        return sr;
    }

    private static boolean isArgsDocument(String args) {
        // The length test keeps charAt(5) in range; "<args" alone gives false.
        if (args == null || !args.startsWith("<args") || args.length() < 6) {
            return false;
        }
        // Example: "<args>", "<args/>" and "<args id=..." pass, while "<argsx>" fails and is
        // wrapped.
        char c = args.charAt(5);
        return c == '>' || c == '/' || c == ' ';
    }

    private static void reply(ServiceRequest sr, Response resp, ResponseHandler rh, boolean nullReplyOnError) {
        XmlElement result;
        List<Output> outputs = null;
        try {
            // Any status other than 200 becomes a failure, as does an error element in the reply
            // or any exception while parsing.
            if (resp.getStatusCode() != Response.SC_OK) {
                throw new Exception(sr.service() + ": HTTP " + resp.getStatusCode() + " " + resp.getStatusText());
            }
            XmlElement re = XmlElement.parse(resp.getText()).element("reply");
            if (re.element("error") != null) {
                throw new Exception(sr.service() + ": " + re.value("error"));
            }
            // result is null when the reply has no result element, and outputs stays null when no
            // output list is found.
            result = re.element("result");
            List<XmlElement> oes = re.elements("outputs/output");
            if (oes != null) {
                outputs = new ArrayList<Output>();
                for (XmlElement oe : oes) {
                    outputs.add(new Output(oe));
                }
            }
        } catch (Throwable e) {
            fail(rh, e, nullReplyOnError);
            return;
        }
        // Kept separate from the first try so that an exception thrown by the handler goes
        // straight to processError, instead of fail re-calling processResponse(null, null).
        try {
            rh.processResponse(result, outputs);
        } catch (Throwable e) {
            rh.processError(e);
        }
    }

    private static void fail(ResponseHandler rh, Throwable e, boolean nullReplyOnError) {
        if (!nullReplyOnError) {
            rh.processError(e);
            return;
        }
        // If the null reply itself throws, the exception still reaches processError.
        try {
            rh.processResponse(null, null);
        } catch (Throwable t) {
            rh.processError(t);
        }
    }
}
