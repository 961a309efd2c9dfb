/*
 * Holds optional view property conditions parsed from JSON: boolean state flags, a text match
 * mode, text and hint string maps, a background colour and a class name. The flags are boxed
 * Booleans, so an absent key stays null, which is distinct from false.
 */
package app.assist.config;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.tracking.JsonUtils;

public class ViewProps {
    public final Boolean isSelected;
    public final Boolean isEnabled;
    public final Boolean isFocused;
    public final Boolean isChecked;
    public final Boolean checkError;
    public final String textMatch;   // textRegex || textEquals
    public final Map<String, String> text;
    public final Map<String, String> hint;
    public final RgbaColor backgroundColor;
    public final String className;

    public ViewProps(Boolean isSelected, Boolean isEnabled, Boolean isFocused, Boolean isChecked,
                     Boolean checkError, Map<String, String> text, Map<String, String> hint,
                     String textMatch, Integer alphaGte, RgbaColor backgroundColor, String className) {
        this.isSelected = isSelected;
        this.isEnabled = isEnabled;
        this.isFocused = isFocused;
        this.isChecked = isChecked;
        this.checkError = checkError;
        this.text = text;
        this.hint = hint;
        this.textMatch = textMatch;
        this.backgroundColor = backgroundColor;
        this.className = className;
    }

    public static ViewProps fromJson(JSONObject props, List<String> filterKeys) throws JSONException {
        if (props == null) return null;
        final Boolean isSelected = JsonUtils.getOptionalBoolean(props, "isSelected");
        final Boolean isEnabled = JsonUtils.getOptionalBoolean(props, "isEnabled");
        final Boolean isFocused = JsonUtils.getOptionalBoolean(props, "isFocused");
        final Boolean isChecked = JsonUtils.getOptionalBoolean(props, "isChecked");
        final Boolean checkError = JsonUtils.getOptionalBoolean(props, "checkError");
        final String useRegex = JsonUtils.getOptionalString(props, "textRegex");
        // textMatch holds either the literal "textEquals" or the textRegex value itself. For
        // example, {"textRegex":"^Pay.*"} gives "^Pay.*", while a missing or empty textRegex gives
        // "textEquals".
        String textMatch = "textEquals"; // default to textEquals
        if (useRegex != null && !useRegex.isEmpty()) {
            textMatch = useRegex;
        }

        // optJSONObject gives null when "bgColor" is absent.
        final RgbaColor backgroundColor = RgbaColor.fromJson(props.optJSONObject("bgColor"));
        final String className = JsonUtils.getOptionalString(props, "className");
        Integer alphaGte = JsonUtils.getOptionalInt(props, "alphaGte");

        final Map<String, String> text = JsonUtils.getStringMap(props, "text");
        final Map<String, String> hint = JsonUtils.getStringMap(props, "hint");

        // filter properties which are not  matching
        if (text != null && filterKeys != null) {
            Iterator<String> textKeys = text.keySet().iterator();
            while (textKeys.hasNext()) {
                if (filterKeys.contains(textKeys.next())) continue;
                textKeys.remove();
            }
        }

        return new ViewProps(isSelected, isEnabled, isFocused, isChecked, checkError, text, hint, textMatch, alphaGte, backgroundColor, className);
    }
}
