/*
 * Stand-in for ksoap2's HTTP transport, under the shrunk name the app calls: posts the
 * envelope's request with its SOAPAction and reads the answer into the envelope.
 * The system property contest.server (such as http://127.0.0.1:8089), when set, takes the
 * place of the URL's scheme, host and port; the path stays.
 */
package org.a.b;

import org.a.a.j;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class a {

    private final String url;

    public a(String url) {
        this.url = url;
    }

    /** Posts the request and reads the answer; fails when there is none. */
    public void a(String soapAction, j envelope) throws Exception {
        URL target = new URL(url);
        // The contest.server override belongs only to this class; ksoap2's transport always posts
        // to the URL it was given.
        String server = System.getProperty("contest.server");
        if (server != null) {
            target = new URL(server + target.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(envelope.toXml().getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream answer = in) {
                envelope.parse(answer);
            }
        } finally {
            connection.disconnect();
        }
    }
}
