/*
 * Converts between org.json values and Java collections. The optional getters return null for a
 * null parent or a missing key, but throw JSONException when a present value cannot be read as the
 * requested type. The string list and set readers drop null, empty and "null" elements through
 * isNullString. mergeToString uses toMap and toJsonObject to overlay a map onto an object, and
 * falls back to the original object's text if that fails.
 */
package app.ui.tracking;

import android.util.SparseBooleanArray;

import androidx.annotation.Nullable;

import app.core.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Malformed JSON is logged and gives null instead of an exception.
     */
    public static JSONObject parseJsonObject(String jsonStr) {
        if (StringUtils.isNullOrEmpty(jsonStr)) {
            return null;
        }
        try {
            return new JSONObject(jsonStr);
        } catch (JSONException e) {
            Logger.logCoreError(e.getMessage());
            return null;
        }
    }

    /**
     * getString returns numbers and booleans as text; getInt and getBoolean throw when the present
     * value cannot be coerced.
     */
    public static String getOptionalString(JSONObject parent, String key) throws JSONException {
        if (parent != null && parent.has(key)) {
            return parent.getString(key);
        }
        return null;
    }

    public static Integer getOptionalInt(JSONObject parent, String key) throws JSONException {
        if (parent != null && parent.has(key)) {
            return parent.getInt(key);
        }
        return null;
    }

    public static Boolean getOptionalBoolean(JSONObject parent, String key) throws JSONException {
        if (parent != null && parent.has(key)) {
            return parent.getBoolean(key);
        }
        return null;
    }

    /**
     * A null or empty map gives null, not an empty object; putOpt skips entries whose key or value
     * is null.
     */
    public static JSONObject toJsonObject(Map<String, Object> map) throws JSONException {
        if (map == null || map.isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> item : map.entrySet()) {
            json.putOpt(item.getKey(), item.getValue());
        }
        return json;
    }

    /**
     * Only String, Integer, Long, Boolean and Double values are copied, and each is re-read with
     * its typed getter. Nested objects, arrays and JSON nulls are left out. Example:
     * {"a":1,"b":[2]} gives {a=1}.
     */
    public static Map<String, Object> toMap(@Nullable JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        final Map<String, Object> map = new HashMap<>();

        final Iterator<String> keysItr = jsonObject.keys();
        while (keysItr.hasNext()) {
            final String key = keysItr.next();
            final Object value = jsonObject.get(key);

            if (value instanceof String) {
                map.put(key, jsonObject.getString(key));
            }

            if (value instanceof Integer) {
                map.put(key, jsonObject.getInt(key));
            }

            if (value instanceof Long) {
                map.put(key, jsonObject.getLong(key));
            }

            if (value instanceof Boolean) {
                map.put(key, jsonObject.getBoolean(key));
            }

            if (value instanceof Double) {
                map.put(key, jsonObject.getDouble(key));
            }
        }
        return map;
    }

    /**
     * Both output maps must be non-null unless the object is null or empty. Only values already
     * stored as Long or String are split out; values stored as Integer, Double or Boolean fall
     * through and are skipped.
     */
    public static void splitLongsAndStrings(JSONObject jsonObject,
                                            Map<String, Long> longHashMap,
                                            Map<String, String> stringHashMap) throws JSONException {
        if (jsonObject == null || jsonObject.length() == 0) {
            return;
        }

        final Iterator<String> keysItr = jsonObject.keys();

        while (keysItr.hasNext()) {
            final String key = keysItr.next();
            Object value = jsonObject.get(key);

            if (value instanceof Long) {
                longHashMap.put(key, (Long) value);
                continue;
            }

            if (value instanceof String) {
                stringHashMap.put(key, String.valueOf(value));
                continue;
            }
        }
    }

    /**
     * A null or empty set gives null, not an empty array; element order follows the set's
     * iteration order.
     */
    public static JSONArray toJsonArray(Set<String> userRoles) {
        if (userRoles == null || userRoles.isEmpty()) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (String role : userRoles) {
            jsonArray.put(role);
        }
        return jsonArray;
    }

    /**
     * With acceptMissingKey true, a missing key or a value that is not an array gives null; with
     * false, getJSONArray throws JSONException. Duplicate elements collapse, and null-like strings
     * are skipped.
     */
    public static Set<String> getStringSet(JSONObject parentJson, String key, boolean acceptMissingKey)
            throws JSONException {

        JSONArray jsonArray = acceptMissingKey ? parentJson.optJSONArray(key)
                : parentJson.getJSONArray(key);

        Set<String> stringSet = null;
        if (jsonArray != null) {

            stringSet = new HashSet<>();
            String value;
            for (int idx = 0; idx < jsonArray.length(); idx++) {

                value = jsonArray.getString(idx);

                if (isNullString(value)) {
                    continue;
                }

                stringSet.add(value);
            }
        }
        return stringSet;
    }

    /**
     * Uses the same missing-key rule as getStringSet, then filters the elements through
     * toStringList.
     */
    public static List<String> getStringList(JSONObject parentJson, String key, boolean acceptMissingKey)
            throws JSONException {
        JSONArray jsonArray = acceptMissingKey ? parentJson.optJSONArray(key)
                : parentJson.getJSONArray(key);
        return toStringList(jsonArray);
    }

    /**
     * Keeps order and duplicates but skips null, empty and "null" elements; a null array gives
     * null.
     */
    public static List<String> toStringList(JSONArray jsonArray) throws JSONException {
        List<String> stringList = null;
        if (jsonArray != null) {

            stringList = new ArrayList<>();
            String value;
            for (int idx = 0; idx < jsonArray.length(); idx++) {

                value = jsonArray.getString(idx);

                if (isNullString(value)) {
                    continue;
                }

                stringList.add(value);
            }
        }
        return stringList;
    }

    /**
     * Elements are not filtered, and any element that getInt cannot coerce makes the call throw.
     */
    public static List<Integer> getIntegerList(JSONObject parentJson, String key, boolean acceptMissingKey)
            throws JSONException {

        JSONArray jsonArray = acceptMissingKey ? parentJson.optJSONArray(key)
                : parentJson.getJSONArray(key);

        List<Integer> integerList = null;
        if (jsonArray != null) {

            integerList = new ArrayList<>();
            for (int idx = 0; idx < jsonArray.length(); idx++) {

                integerList.add(jsonArray.getInt(idx));
            }
        }
        return integerList;
    }

    /**
     * With a null key, the parent object itself is read. With a key, the nested object is read,
     * and the result is null if that object is missing, not an object, or empty. Note that an
     * empty parent read with a null key gives an empty map. Values are converted with getString.
     */
    public static Map<String, String> getStringMap(JSONObject parentJsonObject, String key)
            throws JSONException {

        if (parentJsonObject == null) {
            return null;
        }

        final Map<String, String> map = new HashMap<>();

        JSONObject jsonObject = parentJsonObject;
        if (key != null) {
            jsonObject = parentJsonObject.optJSONObject(key);
            if (jsonObject == null || jsonObject.length() == 0) {
                return null;
            }
        }

        final Iterator<String> keysItr = jsonObject.keys();
        while (keysItr.hasNext()) {
            final String mapKey = keysItr.next();
            map.put(mapKey, jsonObject.getString(mapKey));
        }

        return map;
    }

    /**
     * Equivalent to getStringMap with a null key, so an empty object gives an empty map rather
     * than null.
     */
    public static Map<String, String> toStringMap(JSONObject parentJsonObject)
            throws JSONException {
        if (parentJsonObject == null) {
            return null;
        }
        return getStringMap(parentJsonObject, null);
    }

    /**
     * A null object gives an empty map rather than null; any value that getBoolean cannot read
     * makes the call throw.
     */
    public static Map<String, Boolean> getBooleanMap(JSONObject parentJsonObject)
            throws JSONException {

        final Map<String, Boolean> map = new HashMap<>();

        if (parentJsonObject == null) {
            return map;
        }

        final Iterator<String> keysItr = parentJsonObject.keys();
        while (keysItr.hasNext()) {
            final String mapKey = keysItr.next();
            map.put(mapKey, parentJsonObject.getBoolean(mapKey));
        }

        return map;
    }

    /**
     * Does nothing for a null object or an empty key list. Otherwise it throws on the first
     * missing key and names that key in the message; a key whose value is JSON null still counts
     * as present.
     */
    public static void requireKeys(JSONObject json, String[] keys) throws JSONException {
        if (json == null || keys == null || keys.length == 0) {
            return;
        }

        for (String key : keys) {

            if (!json.has(key)) {

                throw new JSONException("Missing Mandatory key " + key);
            }
        }
    }

    /**
     * Entries from the map override existing keys. Because toMap drops nested objects, arrays and
     * nulls, those keys from existingJSON are lost whenever there are additional properties.
     * Example: {"a":1,"n":{}} merged with {b=2} gives {"a":1,"b":2}. An empty result gives null.
     */
    public static String mergeToString(JSONObject existingJSON, Map<String, Object> additionalProperties) {

        if (additionalProperties == null || additionalProperties.isEmpty()) {

            return toJsonStringOrNull(existingJSON);
        }

        JSONObject resultJSON = null;

        try {

            Map<String, Object> mergedMap = null;

            if (existingJSON == null) {
                mergedMap = new HashMap<>();
            } else {
                mergedMap = JsonUtils.toMap(existingJSON);
            }

            Iterator<Map.Entry<String, Object>> iterator = additionalProperties.entrySet().iterator();

            Map.Entry<String, Object> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();

                mergedMap.put(entry.getKey(), entry.getValue());
            }

            resultJSON = toJsonObject(mergedMap);

        } catch (JSONException e) {
            e.printStackTrace();
            return toJsonStringOrNull(existingJSON);
        }
        return toJsonStringOrNull(resultJSON);
    }

    /**
     * An empty object gives null rather than "{}".
     */
    private static String toJsonStringOrNull(JSONObject jsonObject) {
        return (jsonObject == null || jsonObject.length() == 0) ? null : jsonObject.toString();
    }

    /**
     * Every key must be a decimal integer string, otherwise parseInt throws NumberFormatException,
     * which is not a JSONException. Example: {"3":true} sets key 3 to true.
     */
    public static SparseBooleanArray toSparseBooleanArray(JSONObject jsonObject) throws JSONException {

        SparseBooleanArray booleanSparseArray = new SparseBooleanArray();

        if (jsonObject == null) {
            return booleanSparseArray;
        }

        final Iterator<String> keysItr = jsonObject.keys();
        while (keysItr.hasNext()) {
            final String mapKey = keysItr.next();
            boolean value = jsonObject.getBoolean(mapKey);
            int key = Integer.parseInt(mapKey);
            booleanSparseArray.put(key, value);
        }

        return booleanSparseArray;
    }

    /**
     * The literal text "null" is treated as missing, the same as null or empty.
     */
    private static boolean isNullString(String value) {
        return value == null || value.isEmpty() || "null".equals(value);
    }
}
