/*
 * Represents a flow of steps parsed from JSON. parse requires id and name and copies the flowText
 * object into a map. It then parses each entry of the pages array and sends it to specialSteps
 * when the item has extras, or to regularSteps otherwise; pages order is kept within each list.
 * The copy constructor copies both step lists item by item but shares name, type and the flowText
 * map.
 */
package app.assist.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.tracking.JsonUtils;

public class Flow {
	private static final String[] requiredKeys = { "id", "name"};

	public final int flowId;
	public final String name;
	public final String type;
	public final Map<String, String> flowText;
	public List<PageConfig> regularSteps;
	public List<PageConfig> specialSteps;

	public final String firstStep;

	public Flow(int id, String name, String type, Map<String, String> flowText, List<PageConfig> regularSteps, List<PageConfig> specialSteps, String firstStep) {
		this.flowId = id;
		this.name = name;
		this.type = type;
		this.flowText = flowText;
		this.regularSteps = regularSteps;
		this.specialSteps = specialSteps;
		this.firstStep = firstStep;
	}

	/**
	 * Null entries are dropped from the copied lists. Each remaining item goes through
	 * PageConfig's copy constructor rather than being shared, and a null source list stays null.
	 */
	public Flow(Flow other) {
		this.flowId = other.flowId;
		this.name = other.name;
		this.type = other.type;
		this.flowText = other.flowText;
		this.firstStep = other.firstStep;

		if (other.regularSteps != null) {
			this.regularSteps = new ArrayList<>();
			for (PageConfig item : other.regularSteps) if (item != null) this.regularSteps.add(new PageConfig(item));
		}
		if (other.specialSteps != null) {
			this.specialSteps = new ArrayList<>();
			for (PageConfig item : other.specialSteps) if (item != null) this.specialSteps.add(new PageConfig(item));
		}
	}

	public static Flow parse(JSONObject json) throws JSONException {
		JsonUtils.requireKeys(json, requiredKeys);

		int flowId = json.getInt("id");
		String name = json.getString("name");

		// optString gives an empty string for a missing key, so type, and firstStep below, are
		// never null after parsing.
		String type = json.optString("type");
		Map<String, String> flowText = new HashMap<>();
		JSONObject flowTextObj = json.optJSONObject("flowText");
		if (flowTextObj != null) {
			for (Iterator<String> it = flowTextObj.keys(); it.hasNext();) {
				String key = it.next();
				flowText.put(key, flowTextObj.getString(key));
			}
		}

		// Both lists stay null when pages is absent. They are empty lists when pages is present
		// but empty, so callers can tell the two cases apart.
		List<PageConfig> regularSteps = null;
		List<PageConfig> specialSteps = null;
		JSONArray steps = json.optJSONArray("pages");
		if (steps != null) {
			regularSteps = new ArrayList<>();
			specialSteps = new ArrayList<>();
			for (int i = 0; i < steps.length(); i++) {
				JSONObject stepObj = steps.getJSONObject(i);
				TourItem tourItem = PageConfig.fromJson(stepObj);
				if (tourItem.hasExtras)
					specialSteps.add(tourItem);
				else
					regularSteps.add(tourItem);
			}
		}

		String firstStep = json.optString("firstStep");

		return new Flow(flowId, name, type, flowText, regularSteps, specialSteps, firstStep);
	}
}
