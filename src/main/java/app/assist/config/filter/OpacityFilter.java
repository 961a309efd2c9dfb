/*
 * Carries one integer opacity limit, parsed from the "filterByOpaqueViews" entry of
 * ViewFilterConfig and written back under the same "opacityLimit" key.
 */
package app.assist.config.filter;

import org.json.JSONException;
import org.json.JSONObject;

public class OpacityFilter {
    public final int opacityLimit;

    private OpacityFilter(int opacityLimit) {
        this.opacityLimit = opacityLimit;
    }

    static OpacityFilter fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        // optInt falls back to 240 when the key is absent or cannot be converted to an int, so an
        // empty object still yields a filter.
        int opacityLimit = json.optInt("opacityLimit", 240);
        return new OpacityFilter(opacityLimit);
    }

    static JSONObject toJson(OpacityFilter filter) throws JSONException {
        if (filter == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("opacityLimit", filter.opacityLimit);
        return json;
    }
}
