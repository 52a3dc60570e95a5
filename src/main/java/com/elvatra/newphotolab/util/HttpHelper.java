/*
 * Builds the address from ApiConfig.serverUrl, path and query in that order. It blocks until the
 * reply is read, takes the whole body as UTF-8 text and reports exactly one of onSuccess or
 * onFailure, both on the same thread.
 */
package com.elvatra.newphotolab.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET against ApiConfig.serverUrl, run on the calling thread.
 */
public class HttpHelper {

    public interface HttpCallback {
        void onSuccess(int statusCode, String response);

        void onFailure(int statusCode, String response);
    }

    /**
     * GETs serverUrl + path + query. A 2xx answer goes to onSuccess, any other to onFailure with
     * its body; no answer at all goes to onFailure with status 0 and the error's message.
     */
    public static void get(String query, String path, boolean useCaches, HttpCallback callback) {
        int code;
        String body;
        try {
            // The parts are joined as plain strings with nothing added between them, so query must
            // carry its own leading "?" if it needs one.
            HttpURLConnection connection = (HttpURLConnection) new URL(ApiConfig.serverUrl + path + query).openConnection();
            connection.setUseCaches(useCaches);
            code = connection.getResponseCode();
            // The body of a non-2xx reply is taken from the error stream. That stream is null when
            // there is no body, and the body then becomes an empty string.
            InputStream in = code / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            body = in == null ? "" : readAll(in);
            connection.disconnect();
        } catch (IOException e) {
            callback.onFailure(0, e.getMessage());
            return;
        }
        // The callbacks run outside the try, so an exception thrown inside onSuccess or onFailure
        // goes to the caller rather than being reported as status 0.
        if (code / 100 == 2) {
            callback.onSuccess(code, body);
        } else {
            callback.onFailure(code, body);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads in 8 KB chunks until the end of the stream. Text is decoded only once all bytes
        // are in, so a multi-byte character split across two chunks stays whole.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
