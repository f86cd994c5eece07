/*
 * Performs one HTTP call built from a base and a scheme:rest path, sending the body as a POST when
 * there is one, then reports the response text to its listener. Only an HTTP 200 body is read and
 * decoded as UTF-8. Any other status or error leaves the text empty, and the listener is called in
 * every case after the connection is closed.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP pseudo-URL request: "scheme:rest" becomes
 * http://<Server-Address>/scheme/rest plus sid=<sessionToken>.
 */
public class ServerRequest {
    private final String url;
    private final byte[] body;
    private final ResponseListener listener;

    public ServerRequest(String base, String url, byte[] body, ResponseListener listener) {
        this.url = base + url;
        this.body = body;
        this.listener = listener;
    }

    public void run() {
        String text = "";
        HttpConnection http = null;
        try {
            int colon = url.indexOf(':');
            String rest = url.substring(colon + 1);
            http = (HttpConnection) Connector.open("http://" + MORANGE.app.getProperty("Server-Address", "")
                    + "/" + url.substring(0, colon) + "/" + rest + (rest.indexOf('?') < 0 ? "?" : "&")
                    + "sid=" + MORANGE.connection.sessionToken);
            if (body != null) {
                http.setRequestMethod(HttpConnection.POST);
                OutputStream out = http.openOutputStream();
                out.write(body);
                out.close();
            }
            if (http.getResponseCode() == HttpConnection.HTTP_OK) {
                InputStream in = http.openInputStream();
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                // The body is copied one byte at a time until read returns -1.
                for (int c; (c = in.read()) >= 0;) {
                    b.write(c);
                }
                in.close();
                text = StringUtil.fromUtf8(b.toByteArray());
            }
        } catch (Exception e) {
            MORANGE.log("SR: " + e);
        }
        // http is null when open failed; the catch absorbs that, so close is always attempted
        // before the listener runs.
        try { http.close(); } catch (Exception e) { }
        listener.onResponse(text);
    }
}
