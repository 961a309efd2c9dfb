/*
 * Runnable that performs one NetworkRequest on the dispatcher thread that runs it. openConnection
 * applies optional certificate pinning, headers and body; readResponse then reads the whole body
 * into memory while reporting progress and hands a NetworkResponse to the request. Success and
 * HTTP error statuses both reach notifyResult with no exception; only an IOException from
 * connecting or reading is reported as a failure, with a null response.
 */
package leap.network.http;

import app.core.Logger;
import app.ui.tracking.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

class HttpTask implements Runnable {

    private final NetworkRequest request;
    /**
     * Applied only as the connect timeout, in milliseconds.
     */
    private final int timeoutMillis = 10000;

    public HttpTask(NetworkRequest request) {
        this.request = request;
    }

    private void readResponse(HttpURLConnection conn) throws IOException {

        InputStream input = null;
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();

            int statusCode = conn.getResponseCode();
            if (request.logEnabled) {
                Logger.logCore("Http : Response Status Code : " + statusCode + " for URL: " + conn.getURL());
            }
            String statusMessage = conn.getResponseMessage();

            // The TreeMap makes later lookups such as Content-Length ignore case.
            // HttpURLConnection keys the status line under null, and a case-insensitive TreeMap
            // throws on a null key, so that entry is removed from a copy first.
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            Map<String, List<String>> connHeaders = new HashMap<>(conn.getHeaderFields());
            connHeaders.remove(null);
            headers.putAll(connHeaders);

            // 3xx counts as success. getInputStream throws for 4xx and 5xx, so those bodies come
            // from the error stream, which is null when the error has no body.
            boolean isOK = statusCode >= 200 && statusCode < 400;
            if (isOK) {
                input = conn.getInputStream();
            } else {
                input = conn.getErrorStream();
            }

            int contentLength;
            if (headers.containsKey("Content-Length")) {
                // Only the first Content-Length value is read; without the header, -1 turns off
                // every progress call.
                contentLength = Integer.parseInt(headers.get("Content-Length").get(0));
            } else {
                contentLength = -1;
            }

            if (contentLength != -1) {
                request.notifyProgress(0, contentLength);
            }

            // Reads in chunks of up to 4096 bytes. For a 10000-byte body read in full chunks,
            // progress goes 0, 4096, 8192, 10000, then a final 10000 of 10000. A null error stream
            // leaves the body empty.
            byte[] bytes = new byte[4096];
            int sum = 0;
            int read;
            while (input != null && (read = input.read(bytes)) != -1) {
                output.write(bytes, 0, read);

                sum += read;
                if (contentLength != -1) {
                    request.notifyProgress(sum, contentLength);
                }
            }

            if (contentLength != -1) {
                request.notifyProgress(contentLength, contentLength);
            }

            NetworkResponse response = new NetworkResponse(output.toByteArray(), statusCode, statusMessage, headers);

            // When logging is on, the body is logged only for statuses outside 200 to 399.
            if (request.logEnabled && !isOK) {
                Logger.logCore("Http : Response Body : " + response.getBodyString());
            }

            request.notifyResult(response, null);
        } finally {
            conn.disconnect();
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
        }
    }

    private HttpURLConnection openConnection() throws IOException {
        String finalUrl = request.url + request.buildQueryString();
        java.net.URL url = new URL(finalUrl);
        // The cast requires an https URL; any other scheme throws ClassCastException, which run
        // does not catch.
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        String method = request.method;

        // Pinning applies only when the request asks for it and its URL, without the query string,
        // is https on a host matching this pattern. If no SSL context can be built, the default
        // socket factory stays in place.
        boolean sslPinned = request.sslPinned && request.url.matches("^https://.*\\.vendor\\.example.*$");
        if (sslPinned) {
            SSLContext sslContext = SslContextFactory.getSslContext(request.resources);

            if (sslContext != null) {
                SSLSocketFactory sslSocketFactory = null;
                try {
                    sslSocketFactory = sslContext.getSocketFactory();
                } catch (IllegalStateException ignored) {
                }
                if (sslSocketFactory != null) {
                    conn.setSSLSocketFactory(sslSocketFactory);
                }
            }
        }

        conn.setRequestMethod(method);
        conn.setConnectTimeout(timeoutMillis);
        conn.setDoInput(true);
        if (request.logEnabled) {
            Logger.logCore("Http : URL : " + url.toString());
            Logger.logCore("Http : Method : " + method);
            Logger.logCore("Http : Headers : " + this.request.headers.toString());
            if (this.request.body != null) {
                Logger.logCore("Http : Request Body : " + AppUtils.bytesToString(this.request.body));
            }
        }

        // Headers must be set before the output stream is opened, because the connection is
        // established at that point and later request properties are rejected.
        for (Map.Entry<String, String> header : this.request.headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }

        if (this.request.body != null) {
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(this.request.body);
            os.close();
        }

        conn.connect();
        return conn;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = openConnection();
            readResponse(conn);
        } catch (IOException e) {
            request.notifyResult(null, e);
            e.printStackTrace();
        }
    }
}
