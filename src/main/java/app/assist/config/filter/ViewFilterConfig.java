/*
 * Groups three optional view filters and maps them to and from one JSON object, handing each
 * nested object to that filter's own fromJson or toJson. The JSON keys differ from the field
 * names: "filterByOpaqueViews", "filterByNoHideDescendants" and "doNotFilter".
 */
package app.assist.config.filter;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewFilterConfig {
    public final OpacityFilter opaqueViewFilter;
    public final NoHideDescendantsFilter noHideDescendantsFilter;
    public final ClassNameFilter doNotFilter;

    private ViewFilterConfig(OpacityFilter opaqueViewFilter, NoHideDescendantsFilter noHideDescendantsFilter, ClassNameFilter doNotFilter) {
        this.opaqueViewFilter = opaqueViewFilter;
        this.noHideDescendantsFilter = noHideDescendantsFilter;
        this.doNotFilter = doNotFilter;
    }

    public static ViewFilterConfig fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // optJSONObject returns null for an absent or non-object key, and each filter's fromJson
        // turns null into null, so any of the three fields may be null.
        OpacityFilter opacityFilter = OpacityFilter.fromJson(jsonObject.optJSONObject("filterByOpaqueViews"));
        NoHideDescendantsFilter descendantsFilter = NoHideDescendantsFilter.fromJson(jsonObject.optJSONObject("filterByNoHideDescendants"));
        ClassNameFilter classNameFilter = ClassNameFilter.fromJson(jsonObject.optJSONObject("doNotFilter"));
        return new ViewFilterConfig(opacityFilter, descendantsFilter, classNameFilter);
    }

    public static JSONObject toJson(ViewFilterConfig config) throws JSONException {
        if (config == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        // putOpt skips null values, so a null filter is left out of the output rather than written
        // as JSON null, and reading it back gives null again.
        jsonObject.putOpt("filterByOpaqueViews", OpacityFilter.toJson(config.opaqueViewFilter));
        jsonObject.putOpt("filterByNoHideDescendants", NoHideDescendantsFilter.toJson(config.noHideDescendantsFilter));
        jsonObject.putOpt("doNotFilter", ClassNameFilter.toJson(config.doNotFilter));
        return jsonObject;
    }
}
