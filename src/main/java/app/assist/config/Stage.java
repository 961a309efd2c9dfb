/*
 * Parses a stage within a page, a TourItem with a type, a show frequency, an optional instruction,
 * a success flag and a page transition. fromJson checks the required keys and the identifier
 * lists. It parses the instruction with the stage's type. It then adds the instruction's own
 * identifier to the web or native list according to its isWeb flag, skipping duplicates. The
 * remaining fields are parsed by their own classes, and the weight is clamped to at least 1.
 * isActionable combines the type checks with the instruction's timing check.
 */
package app.assist.config;

import java.util.ArrayList;
import java.util.List;

import app.ui.tracking.JsonUtils;
import app.ui.tracking.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Stage extends TourItem {
    public final String type; // e.g. SEQUENCE or MANUAL_SEQUENCE
    public final ShowCaps frequency;
    public final TourStep instruction;
    public final boolean isSuccess;
    public final PageLinks transition;

    private static final String[] REQUIRED_KEYS = {"id", "name", "type"};


    public Stage(int id, String name, String type,
                 ShowCaps frequency,
                 List<String> nativeIds, List<String> webIds,
                 TourStep step,
                 boolean isSuccess, int weight, TaggedEvents taggedEvents,
                 boolean isCheckpoint, Trigger schedule, PageLinks transition, String uniqueID) {
        super(id, name, nativeIds, webIds, weight, taggedEvents, isCheckpoint, schedule, uniqueID, null);
        this.type = type;
        this.frequency = frequency;
        this.instruction = step;
        this.isSuccess = isSuccess;
        this.transition = transition;
    }

    public static Stage fromJson(JSONObject json) throws JSONException {
        JsonUtils.requireKeys(json, REQUIRED_KEYS);

        int id = json.getInt("id");
        String name = json.getString("name");
        String type = json.getString("type");

        List<String> nativeIds = JsonUtils.getStringList(json, "nativeIdentifiers", true);
        List<String> webIds = JsonUtils.getStringList(json, "webIdentifiers", true);
        // This check runs before the instruction's identifier is merged in. A stage whose only
        // identifier comes from its instruction therefore still throws.
        if(nativeIds == null && webIds == null) {
            throw new JSONException("Invalid Stage Object. Must have a native_identifiers or web_identifiers");
        }

        // The stage type is passed along, so the step is parsed according to SEQUENCE or
        // MANUAL_SEQUENCE.
        TourStep instruction = TourStep.fromJson(json.optJSONObject("instruction"), type);
        if(instruction != null && instruction.assistInfo!=null)
        {
            // Example: identifier "btn" with isWeb false and nativeIds ["a"] gives ["a","btn"].
            // With nativeIds null, it gives a new list ["btn"]. An identifier already in the list
            // is not added again.
            String backupId = instruction.assistInfo.identifier;
            if(StringUtils.isNotEmpty(backupId)) {

                // The step's identifier belongs to a web view
                if(instruction.assistInfo.isWeb) {
                    if(webIds == null)
                        webIds = new ArrayList<>();
                    if(!webIds.contains(backupId))
                        webIds.add(backupId);
                }
                else {

                    if(nativeIds == null)
                        nativeIds = new ArrayList<>();
                    if(!nativeIds.contains(backupId))
                        nativeIds.add(backupId);
                }
            }
        }

        // optBoolean without a default gives false for a missing key.
        boolean isSuccess = json.optBoolean("isSuccess");
        // Non-positive and absent weights become 1, as in PageConfig and FlowDiscovery.
        int weight = json.optInt("weight", 1);
        if (weight <= 0) {
            weight = 1;
        }

        ShowCaps showCaps = ShowCaps.parse(json.optJSONObject("frequency"));
        TaggedEvents taggedEvents = TaggedEvents.fromJson(json.optJSONObject("tagged_events"));
        boolean isCheckpoint = json.optBoolean("checkpoint", false);
        Trigger schedule = Trigger.fromJson(json.optJSONObject("trigger"));
        PageLinks transition = PageLinks.fromJson(json.optJSONObject("transition"));
        String uniqueID = json.optString("uniqueID");

        return new Stage(id, name, type, showCaps, nativeIds, webIds, instruction, isSuccess, weight, taggedEvents, isCheckpoint, schedule, transition, uniqueID);
    }


    public boolean isActionable() {
        // True only for a SEQUENCE or MANUAL_SEQUENCE stage whose instruction exists and reports
        // timing. Any other type is never actionable.
        return ((isSequence() || isManualSequence()) && instruction != null && instruction.hasTiming());
    }

    public boolean isSequence() {
        return "SEQUENCE".equals(type);
    }

    public boolean isManualSequence() {
        return "MANUAL_SEQUENCE".equals(type);
    }

}
