/*
 * Parses an assist entry from JSON into a TourItem holding its type string, an instruction step, a
 * termination rule and a locale. fromJson requires id, name, type and localeCode, and at least one
 * of the native or web identifier lists. It then adds the instruction's own identifier to the web
 * or native list, chosen by AssistInfo.isWeb, so that identifier appears in the item's lists.
 * Priority comes from the supplied ProjectEntry, not the JSON. The type predicates compare against
 * fixed strings, so an unrecognised type answers false to all three.
 */
package app.assist.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.tracking.JsonUtils;
import app.ui.tracking.StringUtils;

public class AssistAction extends TourItem {
    private static final String[] REQUIRED_KEYS = {"id", "name", "type"};

    public final String type;
    /**
     * Not final, unlike the other fields, so it can be replaced after construction.
     */
    public TourStep instruction;
    public final TerminationFrequency termination;
    public final String localeCode;

    public AssistAction(int id, String name, String type, List<String> nativeIdentifiers,
                        List<String> webIdentifiers,
                        TourStep instruction, int weight,
                        Trigger trigger, TaggedEvents taggedEvents, TerminationFrequency termination,
                        String localeCode, String uniqueId, Integer priority) {
        super(id, name, nativeIdentifiers, webIdentifiers, weight, taggedEvents, false, trigger, uniqueId, priority);
        this.type = type;
        this.instruction = instruction;
        this.termination = termination;
        this.localeCode = localeCode;
    }

    /**
     * When mergeTermination is true, the JSON's terminationFrequency is ignored and termination
     * stays null. projectConfig must be non-null because its priority is read at the end.
     */
    public static AssistAction fromJson(JSONObject json, boolean mergeTermination, ProjectEntry projectConfig) throws JSONException {
        JsonUtils.requireKeys(json, REQUIRED_KEYS);
        int id = json.getInt("id");
        String name = json.getString("name");
        String type = json.getString("type");

        List<String> nativeIdentifier = JsonUtils.getStringList(json, "nativeIdentifiers", true);
        List<String> webIdentifiers = JsonUtils.getStringList(json, "webIdentifiers", true);
        // Only the case where both lists are null throws; one list on its own is enough.
        if (nativeIdentifier == null && webIdentifiers == null) {
            throw new JSONException("Invalid Assist Object. Must have a native_identifiers or web_identifiers");
        }

        TourStep tourStep = TourStep.fromJson(json.optJSONObject("instruction"), type);

        // Register the instruction's identifier in the matching identifier list
        if (tourStep != null && tourStep.assistInfo != null) {
            AssistInfo assistInfo = tourStep.assistInfo;
            String uniqueId = assistInfo.identifier;
            if (StringUtils.isNotEmpty(uniqueId)) {
                if (assistInfo.isWeb) {
                    // Creating the list here lets an entry that had only native identifiers gain a
                    // web list from its instruction, and the reverse in the else branch. The
                    // contains check keeps each identifier once: "btn_1" already listed is not
                    // added again.
                    if (webIdentifiers == null) webIdentifiers = new ArrayList<String>();
                    if (!webIdentifiers.contains(uniqueId)) {
                        webIdentifiers.add(uniqueId);
                    }
                } else {
                    if (nativeIdentifier == null) nativeIdentifier = new ArrayList<>();
                    if (!nativeIdentifier.contains(uniqueId)) {
                        nativeIdentifier.add(uniqueId);
                    }
                }
            }
        }


        // Missing, zero and negative weights all become 1; for example, weight -3 is stored as 1.
        int weight = json.optInt("weight", 1);
        if (weight <= 0) weight = 1;
        Trigger trigger = Trigger.fromJson(json.optJSONObject("trigger"));
        TaggedEvents taggedEvents = TaggedEvents.fromJson(json.optJSONObject("tagged_events"));
        TerminationFrequency termination = mergeTermination ? null : TerminationFrequency.fromJson(json.optJSONObject("terminationFrequency"));
        // localeCode is not in REQUIRED_KEYS, but getString still throws when it is absent.
        // uniqueID is optional, and optString returns an empty string when it is absent.
        String localeCode = json.getString("localeCode");
        String uniqueId = json.optString("uniqueID");

        return new AssistAction(id, name, type, nativeIdentifier, webIdentifiers, tourStep, weight, trigger, taggedEvents, termination, localeCode, uniqueId, projectConfig.getPriority());
    }

    @Override
    public boolean isOptional() {
        // Optional only when the inherited schedule reports a delay or instant type; with no
        // schedule the item is not optional.
        return schedule != null && schedule.isDelayOrInstant();
    }

    /**
     * True only for SEQUENCE or MANUAL_SEQUENCE items whose instruction exists and reports timing;
     * a NORMAL item gives false.
     */
    public boolean isSequenceWithInstruction() {
        if (isSequence() || isManualSequence()) {
            return instruction != null && instruction.hasTiming();
        }
        return false;
    }

    public boolean isSequence() {
        return "SEQUENCE".equals(type);
    }

    public boolean isManualSequence() {
        return "MANUAL_SEQUENCE".equals(type);
    }

    public boolean isNormal() {
        return "NORMAL".equals(type);
    }
}
