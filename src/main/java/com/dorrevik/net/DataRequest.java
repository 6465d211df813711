/*
 * Fetches a Uri on its own background thread, parses the UTF-8 reply with ResTO.parse and reports
 * to the callback on the main thread. Every exception, from the connection, the read or the parse,
 * reaches onFailure, and any parsed reply reaches onSuccess, even when its errorCode is not 0.
 */
package com.dorrevik.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches a Uri of the account service on a background thread and hands the reply, parsed into a
 * ResTO, to its callback on the main thread.
 */
public class DataRequest {
    /**
     * Posts results to the main looper, so callbacks may update views.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private final Uri uri;
    private final DataCallback callback;

    public DataRequest(Uri uri, DataCallback callback) {
        this.uri = uri;
        this.callback = callback;
    }

    public void execute() {
        // Each execute starts a new thread; calling it twice sends two requests.
        new Thread() {
            @Override
            public void run() {
                Object result;
                try {
                    InputStream in = new URL(uri.toString()).openStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        bytes.write(buf, 0, n);
                    }
                    in.close();
                    result = ResTO.parse(bytes.toString("UTF-8"));
                } catch (Exception e) {
                    // The exception itself becomes the result, and the instanceof test below
                    // routes it to onFailure.
                    result = e;
                }
                final Object answer = result;
                handler.post(new Runnable() {
                    public void run() {
                        if (answer instanceof Throwable) {
                            callback.onFailure((Throwable) answer);
                        } else {
                            callback.onSuccess(answer);
                        }
                    }
                });
            }
        }.start();
    }
}
