// Stand-in for the HTTP client's ResponseStream (xUtils 2 style): the answer of a synchronous
// send; a() reads the whole body as UTF-8 text and closes the connection.
package com.c.a.c;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class e {

    private final HttpURLConnection connection;

    public e(HttpURLConnection connection) {
        this.connection = connection;
    }

    public String a() throws IOException {
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
            connection.disconnect();
        }
    }
}
