// Stand-in for xUtils 2's HttpUtils over HttpURLConnection: configTimeout(int)/configSoTimeout(int)
// set the connect and read timeouts; requests run on a background thread and their callbacks on
// the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Each request opens an HttpURLConnection with the set connect and read timeouts (15 s each until
 * changed), writes any params as its body, and turns a status of 300 or more into an HttpException
 * carrying that status, and an IOException into code 0. send and download post onStart to the main
 * looper, work on a daemon thread named http, then post onSuccess or onFailure; download also
 * posts onLoading after each chunk of up to 16 KB, with total from the content length (-1 when
 * unknown), and deletes the target file on an IOException. onCancelled is never called.
 */
public class HttpUtils {

    private int connectTimeout = 15000;
    private int readTimeout = 15000;

    public void configTimeout(int timeoutMillis) {
        connectTimeout = timeoutMillis;
    }

    public void configSoTimeout(int timeoutMillis) {
        readTimeout = timeoutMillis;
    }

    /** Sends the request in the background; callBack gets the body as text. */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        start(callBack, new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(callBack, new ResponseStream(open(method, url, params)).readString(), null);
                } catch (HttpException error) {
                    deliver(callBack, null, error);
                } catch (IOException error) {
                    deliver(callBack, null, new HttpException(0, error.toString()));
                }
            }
        });
    }

    /** Sends the request on the calling thread. */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url) throws HttpException {
        return new ResponseStream(open(method, url, null));
    }

    /** Downloads url into the file target in the background, reporting progress on the way. */
    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        start(callBack, new Runnable() {
            @Override
            public void run() {
                File file = new File(target);
                try {
                    HttpURLConnection connection = open(HttpRequest.HttpMethod.GET, url, null);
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
                } catch (HttpException error) {
                    deliver(callBack, null, error);
                } catch (IOException error) {
                    file.delete();
                    deliver(callBack, null, new HttpException(0, error.toString()));
                }
            }
        });
    }

    private HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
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
                HttpException error = new HttpException(status, connection.getResponseMessage());
                connection.disconnect();
                throw error;
            }
            return connection;
        } catch (IOException error) {
            if (connection != null) {
                connection.disconnect();
            }
            throw new HttpException(0, error.toString());
        }
    }

    private static void start(final RequestCallBack<?> callBack, Runnable work) {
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

    private static <T> void deliver(final RequestCallBack<T> callBack, final T result,
            final HttpException error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callBack.onFailure(error, error.getMessage());
                } else {
                    callBack.onSuccess(new ResponseInfo<T>(result));
                }
            }
        });
    }
}
