package com.renrafen.lib.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP over HttpURLConnection; call it from a worker thread. The parameters go into the
 * query string.
 */
public class NetManager {

    private static final int TIMEOUT_MILLIS = 15000;

    private static volatile NetManager sInstance;

    private NetManager() {
    }

    public static NetManager getInstance() {
        if (sInstance == null) {
            synchronized (NetManager.class) {
                if (sInstance == null) {
                    sInstance = new NetManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The body of a 2xx answer, or null when the request fails or the status is not 2xx.
     *
     * @param headers unused; every caller passes null
     */
    public String fastRequestString(Context context, String url, Method method, Map<String, String> headers, Params params) {
        Response response = execute(url, method, params);
        return response != null && response.isSuccessful() ? response.getBody().string() : null;
    }

    /**
     * The answer whatever its status, or null when no answer came (bad URL, refused, timeout).
     */
    public Response request(Context context, Request request) {
        return execute(request.getUrl(), request.getMethod(), request.getParams());
    }

    private Response execute(String url, Method method, Params params) {
        HttpURLConnection connection = null;
        try {
            String query = params == null ? "" : params.toString();
            if (!query.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            // Each timeout is 15 seconds. The read timeout applies to every single read, not to
            // the whole body.
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // This throws IOException when no answer comes, and execute then returns null.
            int code = connection.getResponseCode();
            // Error bodies come from the error stream, which may be null; read turns a null stream
            // into an empty body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new Response(code, connection.getResponseMessage(), read(in));
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                // This runs only after the body has been read in full, since a Response holds the
                // text, not the stream.
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
