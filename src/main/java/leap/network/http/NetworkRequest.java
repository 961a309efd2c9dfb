/*
 * Builder for one HTTP call: setters fill the URL, headers, body and logging flag, then execute
 * wraps the request in an HttpTask and posts it to a PriorityDispatcher. The HttpTask reads these
 * package-private fields on its worker thread and reports back through notifyProgress and
 * notifyResult, which forward to the optional listener and callback on that same thread.
 */
package leap.network.http;

import android.content.res.Resources;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class NetworkRequest {
    final String method;
    final Map<String, String> headers = new HashMap<>();
    boolean sslPinned;
    public Resources resources;
    byte[] body;
    boolean logEnabled;
    private ResponseCallback callback;
    String url;
    private ProgressListener progressListener;
    private final Map<String, String> queryParams = new HashMap<>();

    public NetworkRequest(String method) {
        this.method = method;
    }

    /**
     * The percentage is completed over total times 100, truncated: 2048 of 4096 gives 50. A total
     * of 0 with 0 completed gives 0, since 0/0 is NaN and casting NaN to int gives 0.
     */
    final void notifyProgress(int completed, int total) {
        if (progressListener == null) {
            return;
        }

        int percentage = (int) ((((float) completed) / total) * 100);

        progressListener.onProgress(this, completed, total, percentage);
    }

    /**
     * Returns an empty string when there are no parameters; otherwise "?" followed by each
     * URL-encoded key=value in HashMap iteration order, with any encoding error ignored.
     */
    final String buildQueryString() {
        if (queryParams.isEmpty()) {
            return "";
        }
        StringBuilder queryString = new StringBuilder("?");
        String encodedQueryParam;
        for (Map.Entry<String, String> param : queryParams.entrySet()) {
            try {
                encodedQueryParam = URLEncoder.encode(param.getKey(), "UTF-8");
                queryString.append(encodedQueryParam);
                queryString.append("=");
                encodedQueryParam = URLEncoder.encode(param.getValue(), "UTF-8");
                queryString.append(encodedQueryParam);
            } catch (Exception ignored) {
            }
        }
        return queryString.toString();
    }

    /**
     * A null text clears the body without touching the headers; otherwise Content-Type becomes
     * text/plain and the body holds the UTF-8 bytes.
     */
    public NetworkRequest setTextBody(final String text) {
        if (text == null) {
            this.body = null;
            return this;
        }
        addHeader("Content-Type", "text/plain");

        try {
            this.body = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Fall thru without body
        }
        return this;
    }

    public NetworkRequest setJsonArrayBody(final List<JSONObject> json) {

        setTextBody(json.toString());
        // Content-Type is set after setTextBody so that application/json replaces the text/plain
        // that setTextBody writes.
        addHeader("Content-Type", "application/json");
        return this;
    }

    public NetworkRequest setJsonBody(JSONObject json) {
        setTextBody(json.toString());
        addHeader("Content-Type", "application/json");
        return this;
    }

    public NetworkRequest setLogEnabled(boolean isLogEnabled) {
        logEnabled = isLogEnabled;
        return this;
    }

    public void execute(PriorityDispatcher dispatcher) {
        Runnable task = new HttpTask(NetworkRequest.this);
        dispatcher.post(task);
    }

    public void execute(PriorityDispatcher dispatcher, ResponseCallback callback) {
        // The callback is stored before the task is posted so the worker thread sees it; with no
        // callback, failures are only printed.
        this.callback = callback;
        execute(dispatcher);
    }

    public NetworkRequest addHeader(final String key, final String value) {
        headers.put(key, value);
        return this;
    }

    public NetworkRequest addHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
        return this;
    }

    void notifyResult(NetworkResponse response, Exception exception) {

        if (this.callback != null) {
            if (exception != null) {
                this.callback.onFailure(this, response, exception);
            } else {
                this.callback.onSuccess(this, response);
            }
        } else if (exception != null) {
            exception.printStackTrace();
        }
    }

    public NetworkRequest setUrl(final String url) {
        this.url = url;
        return this;
    }
}
