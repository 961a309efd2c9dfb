/*
 * Holds one locale's identity and its UI texts, plus an optional text-to-speech locale and region.
 * fromJson requires six string keys and throws JSONException if any is missing. assistText and
 * ttsInfo are optional. toJsonArray writes only the identity fields back out, and getLocaleKey
 * joins the TTS locale and region into one key.
 */
package app.assist.config;

import java.util.List;
import java.util.Map;

import app.ui.tracking.JsonUtils;
import app.ui.tracking.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocaleInfo {
    public final String localeId;
    public final String localeName;
    public final String localeScript;
    public final String assistText;
    public final String muteText;
    public final String repeatText;
    public final String changeLanguageText;
    public final String ttsLocale;
    public final String ttsRegion;

    /**
     * The localeNameXlate and countryCode parameters are stored as ttsLocale and ttsRegion.
     */
    public LocaleInfo(String localeId, String localeName, String localeScript,
                       String assistText, String muteText, String repeatText,
                       String changeLanguageText, String localeNameXlate, String countryCode) {
        this.localeId = localeId;
        this.localeName = localeName;
        this.localeScript = localeScript;
        this.assistText = assistText;
        this.muteText = muteText;
        this.repeatText = repeatText;
        this.changeLanguageText = changeLanguageText;
        this.ttsLocale = localeNameXlate;
        this.ttsRegion = countryCode;
    }

    public static LocaleInfo fromJson(JSONObject json) throws JSONException {
        String localeId = json.getString("localeId");
        String localeName = json.getString("localeName");
        String localeScript = json.getString("localeScript");
        String muteText = json.getString("muteText");
        String repeatText = json.getString("repeatText");
        String changeLanguageText = json.getString("changeLanguageText");
        // Optional: optString gives "" when "assistText" is absent.
        String assistText = json.optString("assistText");
        Map<String, String> ttsInfoMap = JsonUtils.toStringMap(json.optJSONObject("ttsInfo"));
        // Defaults apply when ttsInfo is absent or lacks a key: ttsLocale is null and ttsRegion is
        // "". For example, ttsInfo {"ttsLocale":"hi"} gives the locale key "hi_".
        String ttsLocale = null, ttsRegion = "";
        if(ttsInfoMap != null) {
            if(ttsInfoMap.containsKey("ttsLocale"))
                ttsLocale = ttsInfoMap.get("ttsLocale");
            if(ttsInfoMap.containsKey("ttsRegion"))
                ttsRegion = ttsInfoMap.get("ttsRegion");
        }
        return new LocaleInfo(localeId, localeName, localeScript, assistText, muteText, repeatText, changeLanguageText, ttsLocale, ttsRegion);
    }

    /**
     * Emits only localeId, localeName and localeScript per entry. A JSONException from put makes
     * the method return null rather than a partial array. A null list throws NullPointerException
     * from the loop.
     */
    public static JSONArray toJsonArray(List<LocaleInfo> localeInfoList) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (LocaleInfo localeInfo : localeInfoList) {
                JSONObject json = new JSONObject();
                json.put("localeId", localeInfo.localeId);
                json.put("localeName", localeInfo.localeName);
                json.put("localeScript", localeInfo.localeScript);
                jsonArray.put(json);
            }
            return jsonArray;
        } catch (JSONException ignored) {

        }
        return null;
    }

    public String getLocaleKey() {
        // Returns null when there is no TTS locale. Otherwise it returns ttsLocale, an underscore,
        // then ttsRegion.
        return StringUtils.isEmpty(ttsLocale) ? null : ttsLocale + "_" + ttsRegion;
    }
}
