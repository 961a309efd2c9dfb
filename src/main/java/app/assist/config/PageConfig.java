/*
 * Parses a page of a tour, a TourItem with an optional previous-page link and an ordered list of
 * stages. fromJson checks the required keys and that at least one identifier list exists. It
 * parses each stage through Stage.fromJson and clamps the weight. Pages built here never have
 * tagged events, a schedule or a project priority. The copy constructor duplicates the stage list
 * but shares the Stage objects.
 */
package app.assist.config;

import java.util.ArrayList;
import java.util.List;

import app.ui.tracking.JsonUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageConfig extends TourItem {
    public final Integer prevId;
    public final Boolean mustHavePrevPage;
    public final List<Stage> stages;

    private static final String[] REQUIRED_KEYS = {"id", "name"};

    public PageConfig(int id, String name, Integer prevId, Boolean mustHavePrevPage, List<String> webIds, List<String> nativeIds, List<Stage> screenStagesList, int weight, TaggedEvents taggedEvents, boolean isCheckpoint, String uniqueID) {
        // Passes null for both the schedule and the project priority, so pages carry neither.
        super(id, name, nativeIds, webIds, weight, taggedEvents, isCheckpoint, null, uniqueID, null);
        this.prevId     = prevId;
        this.mustHavePrevPage = mustHavePrevPage;
        this.stages = screenStagesList;

    }

    /**
     * Copies the stage list, so adding or removing stages leaves the source alone. The Stage
     * objects themselves are shared. A page with no stage list copies as one with none.
     */
    public PageConfig(PageConfig page) {
        super(page);
        this.prevId = page.prevId;
        this.mustHavePrevPage = page.mustHavePrevPage;
        this.stages = page.stages == null ? null : new ArrayList<>(page.stages);
    }

    public static PageConfig fromJson(JSONObject json) throws JSONException {
        JsonUtils.requireKeys(json, REQUIRED_KEYS);

        int id = json.getInt("id");
        String name = json.getString("name");
        // Both optional values may be null when their keys are absent, which is why boxed types
        // are used.
        Integer prevId = JsonUtils.getOptionalInt(json, "prevId");
        Boolean mustHavePrevPage = JsonUtils.getOptionalBoolean(json, "mustHavePrevPage");

        List<String> webIds = JsonUtils.getStringList(json, "webIdentifiers", true);
        List<String> nativeIds = JsonUtils.getStringList(json, "nativeIdentifiers", true);
        if (nativeIds == null && webIds == null) {
            throw new JSONException("Invalid Page Object. Must have a native_identifiers or web_identifiers");
        }

        String uniqueID = json.optString("uniqueID");

        List<Stage> stages = null;
        // An absent "stages" key leaves stages null, while an empty array gives an empty list.
        // Callers can tell the two cases apart.
        JSONArray stagesJson = json.optJSONArray("stages");
        if(stagesJson!= null){
            stages = new ArrayList<>();
            for (int i =0; i <stagesJson.length() ; i++) {
                // getJSONObject throws if an element is not an object. Errors from Stage.fromJson
                // propagate too, so one bad stage makes the whole page fail to parse.
                stages.add(Stage.fromJson(stagesJson.getJSONObject(i)));
            }
        }
        int weight = json.optInt("weight", 1);
        if (weight <= 0) {
            weight = 1;
        }
        boolean isCheckpoint = json.optBoolean("checkpoint", false);
        // A null is passed for taggedEvents, so any "tagged_events" key on a page is ignored.
        return new PageConfig(id, name, prevId, mustHavePrevPage, webIds, nativeIds, stages,  weight, null, isCheckpoint, uniqueID);
    }
}
