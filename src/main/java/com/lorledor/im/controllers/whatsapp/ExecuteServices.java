/*
 * Runs an HTTP GET on a new thread and reports the body or an error to a callback on that same
 * thread. The static get reads the whole response as UTF-8 and throws for any status outside 2xx.
 */
package com.lorledor.im.controllers.whatsapp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An HTTP GET off the main thread. The callback runs on that background thread.
 */
public class ExecuteServices {

    public interface OnServiceExecute {
        void onServiceExecutedResponse(String response);

        void onServiceExecutedFailed(String error);
    }

    public void execute(final String url, final OnServiceExecute onServiceExecute) {
        // One new thread per call; the callbacks run on it, so UI work has to be posted to the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = get(url);
                } catch (IOException e) {
                    // Gets the exception's toString, which includes its class name and message.
                    onServiceExecute.onServiceExecutedFailed(e.toString());
                    return;
                }
                onServiceExecute.onServiceExecutedResponse(body);
            }
        }).start();
    }

    static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 10000 ms for connecting and for each read; running out throws SocketTimeoutException, an
        // IOException, which ends in onServiceExecutedFailed.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            // Only 2xx passes: 204/100 = 2 is accepted, 404/100 = 4 fails, and -1 for an invalid
            // response also fails.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // Decoded as UTF-8 whatever charset the response declares.
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on success and on every failure.
            connection.disconnect();
        }
    }
}
