package arc.mf.client.dti;

import arc.mf.client.ResponseHandler;
import arc.mf.client.xml.XmlElement;

import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.Response;

/**
 * The transport to the desktop transfer agent, which runs transfer tasks on the user's machine:
 * each operation (task.create, task.list, directory.list) is POSTed as an XML argument document to
 * <base>/<operation>. The base URL is a setting; by default the host page's "dti/".
 */
public class DTI {

    private static String _baseUrl;

    public static void setBaseUrl(String url) {
        _baseUrl = url;
    }

    public static String baseUrl() {
        if (_baseUrl == null) {
            _baseUrl = GWT.getHostPageBaseURL() + "dti/";
        }
        return _baseUrl;
    }

    /**
     * rh gets the reply's result element, or the failure.
     */
    public static void execute(String operation, String args, final ResponseHandler rh) {
        String b = baseUrl();
        RequestBuilder rb = new RequestBuilder(RequestBuilder.POST, (b.endsWith("/") ? b : b + "/") + operation);
        rb.setHeader("Content-Type", "text/xml; charset=utf-8");
        try {
            rb.sendRequest(args == null ? "<args/>" : args, new RequestCallback() {
                public void onResponseReceived(Request r, Response resp) {
                    XmlElement result;
                    try {
                        if (resp.getStatusCode() != Response.SC_OK) {
                            throw new Exception("Transfer agent: HTTP " + resp.getStatusCode() + " " + resp.getStatusText());
                        }
                        XmlElement re = XmlElement.parse(resp.getText());
                        if (re.element("error") != null) {
                            throw new Exception("Transfer agent: " + re.value("error"));
                        }
                        result = re.element("result");
                    } catch (Throwable e) {
                        rh.processError(e);
                        return;
                    }
                    try {
                        rh.processResponse(result, null);
                    } catch (Throwable e) {
                        rh.processError(e);
                    }
                }

                public void onError(Request r, Throwable e) {
                    rh.processError(e);
                }
            });
        } catch (Throwable e) {
            rh.processError(e);
        }
    }
}
