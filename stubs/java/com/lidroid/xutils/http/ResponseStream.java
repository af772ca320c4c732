// Stand-in for xUtils 2's ResponseStream: the answer of a synchronous
// send; readString() reads the whole body as UTF-8 text and closes the connection.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class ResponseStream {

    private final HttpURLConnection connection;

    public ResponseStream(HttpURLConnection connection) {
        this.connection = connection;
    }

    public String readString() throws IOException {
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
