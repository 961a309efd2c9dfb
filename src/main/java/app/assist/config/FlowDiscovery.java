/*
 * Parses a flow-discovery entry, a TourItem that decides how and when a flow is offered, from
 * JSON. fromJson checks the required keys and that at least one identifier list is present. It
 * then derives enableIcon and highlight clickability from the instruction and trigger, and
 * collects the targetIds from flowCheckList into uniqueIds. The project's priority is passed to
 * the superclass. flowRef and strings stay mutable and are attached after parsing through setters.
 * The flowRef getters return null until setFlowRef is called and again after clearFlowRef.
 */
package app.assist.config;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.ui.tracking.JsonUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowDiscovery extends TourItem {
    public final String triggerMode;
    public final boolean autoStart;
    public final boolean enableIcon;
    public final boolean hideKeyboard;
    public final Integer flowId;
    public final DismissCaps flowTerminationFrequency;
    public final SessionScope triggerFrequency;
    /**
     * Set only through setFlowRef and cleared by clearFlowRef. getFlowRefName, getFlowRefTitle and
     * getFlowRefId read name, description and targetId from it.
     */
    private ConfigLink flowRef;
    public final List<String> localeCodes;
    private Map<String, String> strings;
    public final WebContent languageOption;
    public final Set<String> uniqueIds;
    public TourStep instruction;

    private static final String[] REQUIRED_KEYS = {"id", "name", "triggerMode"};

    public FlowDiscovery(int id, String name, String triggerMode,
                          List<String> nativeIds, List<String> webIds, boolean autoStart,
                          TourStep step, DismissCaps flowTerminationFrequency, Trigger schedule,
                          Integer flowId, int weight, TaggedEvents taggedEvents,
                          SessionScope triggerFrequency, boolean enableIcon, List<String> localeCodes, boolean hideKeyboard, WebContent languageOption, Set<String> uniqueIds, String uniqueID, Integer projectPriority) {
        super(id, name, nativeIds, webIds, weight, taggedEvents, false, schedule, uniqueID, projectPriority);
        this.triggerMode = triggerMode;
        this.autoStart = autoStart;
        this.instruction = step;
        this.flowTerminationFrequency = flowTerminationFrequency;
        this.flowId = flowId;
        this.triggerFrequency = triggerFrequency;
        this.enableIcon = enableIcon;
        this.localeCodes = localeCodes;
        this.hideKeyboard = hideKeyboard;
        this.languageOption = languageOption;
        this.uniqueIds = uniqueIds;
    }

    /**
     * projectConfig must be non-null, because getPriority is called on it unconditionally. When
     * areTourIdsNoOp is true, both frequency objects are skipped and stay null.
     */
    public static FlowDiscovery fromJson(JSONObject json, List<ConfigLink> flowCheckList, boolean areTourIdsNoOp, ProjectEntry projectConfig) throws JSONException {
        JsonUtils.requireKeys(json, REQUIRED_KEYS);
        int id = json.getInt("id");
        String name = json.getString("name");
        String triggerMode = json.getString("triggerMode");

        List<String> nativeIds = JsonUtils.getStringList(json, "nativeIdentifiers", true);
        List<String> webIds = JsonUtils.getStringList(json, "webIdentifiers", true);
        // Throws only when both lists are null. One present list, even an empty one, passes this
        // check.
        if(nativeIds == null && webIds == null) {
            throw new JSONException("Invalid LeapFlowDiscovery Object. Must have native identifiers or web identifiers");
        }
        boolean autoStart = json.optBoolean("autoStart", false);

        // A PING instruction always enables the icon
        boolean enableIcon = json.optBoolean("enableIcon", false);
        // optJSONObject returns null when "instruction" is absent or is not an object, and the
        // step then stays null.
        JSONObject stepJson = json.optJSONObject("instruction");
        TourStep step = null;
        if (stepJson != null) {
            step = TourStep.fromJson(stepJson, "MANUAL_SEQUENCE");
            // The PING override runs after the JSON flag is read, so a PING step turns enableIcon
            // on even when "enableIcon" is false.
            if (step != null && step.assistInfo != null && "PING".equals(step.assistInfo.type)) {
                enableIcon = true;
            }
        }

        SessionScope triggerFrequency = areTourIdsNoOp ? null : SessionScope.fromJson(json.optJSONObject("triggerFrequency"));
        DismissCaps flowTerminationFrequency = areTourIdsNoOp ? null : DismissCaps.parseDismissCaps(json.optJSONObject("flowTerminationFrequency"));
        // optInt returns 0 for a missing key, so a parsed flow never has a null flowId. getFlowId
        // returns -1 only for objects built directly with null.
        Integer flowId = json.optInt("flowId");
        Trigger schedule = Trigger.fromJson(json.optJSONObject("trigger"));
        // Non-positive weights are clamped. For example, 0 or -3 both become 1, and an absent key
        // gives 1.
        int weight = json.optInt("weight", 1);
        if (weight <= 0) {
            weight = 1;
        }
        TaggedEvents taggedEvents = TaggedEvents.fromJson(json.optJSONObject("tagged_events"));
        List<String> localeCodes = JsonUtils.getStringList(json, "localeCodes", true);

        // Opt-in triggers make the highlight clickable
        if (schedule != null && schedule.isOptIn() && step != null && step.assistInfo != null) {
            step.assistInfo.highlightClickable = true;
        }
        boolean hideKeyboard = json.optBoolean("hideKeyboard", false);
        WebContent languageOption = WebContent.fromJson(json.optJSONObject("languageOption"));

        String uniqueID = json.optString("uniqueID");

        // Always a non-null set, even when flowCheckList is null or empty. Repeated targetIds
        // collapse into one entry.
        Set<String> uniqueIds = new HashSet<>();

        if(flowCheckList != null && !flowCheckList.isEmpty())
            for (ConfigLink flow: flowCheckList) {
                uniqueIds.add(flow.targetId);
            }

        return new FlowDiscovery(id, name, triggerMode, nativeIds, webIds, autoStart, step,
                flowTerminationFrequency, schedule, flowId, weight, taggedEvents, triggerFrequency, enableIcon, localeCodes, hideKeyboard,
                languageOption, uniqueIds, uniqueID, projectConfig.getPriority());
    }


    @Override
    public boolean isOptional() {
        // schedule is the Trigger passed to the superclass. A flow without a trigger is never
        // optional.
        return schedule != null && schedule.isDelayOrInstant();
    }

    @Override
    public boolean hasTags() {
        return tags != null && !tags.isEmpty();
    }

    public void setFlowRef(ConfigLink flowRef) {
        this.flowRef = flowRef;
    }

    public void setStrings(Map<String, String> strings) {
        this.strings = strings;
    }

    public String getFlowRefName() {
        return flowRef == null ? null : flowRef.name;
    }

    public Map<String, String> getStrings() {
        return strings;
    }

    public int getFlowId() {
        // Unboxes flowId, with -1 standing in for null.
        return flowId == null ? -1 : flowId;
    }

    public String getFlowRefTitle() {
        return flowRef == null ? null : flowRef.description;
    }

    public String getFlowRefId() {
        return flowRef == null ? null : flowRef.targetId;
    }

    public String getTriggerFrequencyName() {
        return triggerFrequency == null ? null : triggerFrequency.type;
    }

    public boolean isFlowMenuTrigger() {
        return "FLOW_MENU_TRIGGER".equals(triggerMode);
    }

    public boolean hasMultipleLocales() {
        // True only for two or more locale codes. A null list or a single code gives false.
        return localeCodes != null && localeCodes.size() > 1;
    }

    public boolean hasFlowRef() {
        return flowRef != null;
    }

    public void clearFlowRef() {
        this.flowRef = null;
    }
}
