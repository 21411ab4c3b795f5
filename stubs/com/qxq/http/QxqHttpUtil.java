// Stand-in for the com.qxq helper library's HTTP client, which no registry serves.
package com.qxq.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs paths relative to the app's server off the main thread and answers on the main thread.
 * The server's base address is the system property qxq.http.base, on this machine by default.
 */
public class QxqHttpUtil {
    public static final String BASE_PROPERTY = "qxq.http.base";
    private static final QxqHttpUtil instance = new QxqHttpUtil();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static QxqHttpUtil getInstance() {
        return instance;
    }

    public void get(final String url, final OnHttpCallBackListener listener) {
        final String address = System.getProperty(BASE_PROPERTY, "http://127.0.0.1:8080/") + url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int code = connection.getResponseCode();
                    if (code < 400) {
                        body = read(connection.getInputStream());
                    } else {
                        error = "HTTP " + code;
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    error = e.toString();
                }
                final String result = body;
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onComplete(result);
                        } else {
                            listener.onError(message);
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
