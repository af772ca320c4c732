// Stand-in for the HTTP client's HttpUtils (xUtils 2 style) over HttpURLConnection: a(int)/b(int)
// set the connect and read timeouts; requests run on a background thread and their callbacks on
// the main thread.
package com.c.a;

import android.os.Handler;
import android.os.Looper;

import com.c.a.b.b;
import com.c.a.c.a.d;
import com.c.a.c.b.b_2;
import com.c.a.c.c;
import com.c.a.c.e;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class a_2 {

    private int connectTimeout = 15000;
    private int readTimeout = 15000;

    public void a(int timeoutMillis) {
        connectTimeout = timeoutMillis;
    }

    public void b(int timeoutMillis) {
        readTimeout = timeoutMillis;
    }

    /** Sends the request in the background; callBack gets the body as text. */
    public void a(final b_2.a_2 method, final String url, final c params, final d<String> callBack) {
        start(callBack, new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(callBack, new e(open(method, url, params)).a(), null);
                } catch (b error) {
                    deliver(callBack, null, error);
                } catch (IOException error) {
                    deliver(callBack, null, new b(0, error.toString()));
                }
            }
        });
    }

    /** Sends the request on the calling thread. */
    public e a(b_2.a_2 method, String url) throws b {
        return new e(open(method, url, null));
    }

    /** Downloads url into the file target in the background, reporting progress on the way. */
    public void a(final String url, final String target, final d<File> callBack) {
        start(callBack, new Runnable() {
            @Override
            public void run() {
                File file = new File(target);
                try {
                    HttpURLConnection connection = open(b_2.a_2.GET, url, null);
                    final long total = connection.getContentLength();
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[16384];
                        long current = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            final long done = current;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onLoading(total, done, false);
                                }
                            });
                        }
                    } finally {
                        out.close();
                        in.close();
                        connection.disconnect();
                    }
                    deliver(callBack, file, null);
                } catch (b error) {
                    deliver(callBack, null, error);
                } catch (IOException error) {
                    file.delete();
                    deliver(callBack, null, new b(0, error.toString()));
                }
            }
        });
    }

    private HttpURLConnection open(b_2.a_2 method, String url, c params) throws b {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method.name());
            if (params != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", params.contentType());
                OutputStream out = connection.getOutputStream();
                try {
                    params.writeTo(out);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            if (status >= 300) {
                b error = new b(status, connection.getResponseMessage());
                connection.disconnect();
                throw error;
            }
            return connection;
        } catch (IOException error) {
            if (connection != null) {
                connection.disconnect();
            }
            throw new b(0, error.toString());
        }
    }

    private static void start(final d<?> callBack, Runnable work) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        Thread thread = new Thread(work, "http");
        thread.setDaemon(true);
        thread.start();
    }

    private static <T> void deliver(final d<T> callBack, final T result, final b error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callBack.onFailure(error, error.getMessage());
                } else {
                    callBack.onSuccess(new com.c.a.c.d<T>(result));
                }
            }
        });
    }
}
