/*
 * Parses a view description made of a required idParams object and optional viewProps, passing the
 * same filterKeys to both parsers; a null or empty object gives null instead of throwing.
 */
package app.assist.config;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.tracking.JsonUtils;

public class ViewSpec {
    private static final String[] ID_PARAMS_KEY = {"idParams"};

    public final ElementId idParams;
    public final ViewProps viewProps;

    private ViewSpec(ElementId idParams, ViewProps viewProps) {
        this.idParams = idParams;
        this.viewProps = viewProps;
    }

    public static ViewSpec fromJson(JSONObject page, List<String> filterKeys) throws JSONException {
        if (page == null || page.length() == 0) return null;
        // requireKeys ensures "idParams" exists, and getJSONObject below still throws if its value
        // is not an object.
        JsonUtils.requireKeys(page, ID_PARAMS_KEY);

        ElementId idParams = ElementId.parse(page.getJSONObject("idParams"), filterKeys);
        // viewProps ends up null when absent, because ViewProps.fromJson returns null for a null
        // object.
        ViewProps viewProps = ViewProps.fromJson(page.optJSONObject("viewProps"), filterKeys);


        return new ViewSpec(idParams, viewProps);
    }
}
