/*
 * Immutable holder for a finished HTTP response built by HttpTask, with helpers that read the body
 * as text or as JSON.
 */
package leap.network.http;

import app.ui.tracking.AppUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "WeakerAccess"})
public class NetworkResponse {

    public final byte[] body;
    public final int statusCode;
    public final Map<String, List<String>> headers;
    public final String statusMessage;

    public NetworkResponse(byte[] body, int statusCode,String statusMessage, Map<String, List<String>> headers) {
        this.body = body;
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.headers = headers;
    }

    // An empty body yields an empty JSONObject instead of a parse error; any other non-JSON body
    // throws JSONException.
    public JSONObject toJsonObject() throws JSONException {
        String bodyString = getBodyString();
        return bodyString.isEmpty() ? new JSONObject() : new JSONObject(bodyString);
    }

    public String getBodyString() {
        return AppUtils.bytesToString(body);
    }
}
