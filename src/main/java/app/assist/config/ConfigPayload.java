/*
 * Holds a list of serialized project config strings, compressed or plain JSON according to the
 * compressed flag, plus locale params and a view filter, and turns them into a ProjectConfig.
 * toConfig decompresses the strings when needed, parses each one and skips any that fail. It then
 * moves a config already flagged in LeapCoreCache.widgets to the front and merges them all.
 * findPath walks the stored configs by deployment id, then through their connected links, to
 * gather the raw strings of a chain. merge combines two payloads' data lists in place on the first
 * payload.
 */
package app.assist.config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.assist.config.filter.ViewFilterConfig;
import app.config.LeapCoreCache;
import app.core.Logger;
import app.ui.tracking.AppUtils;

public class ConfigPayload {
    /**
     * merge appends to this list directly, so the list passed to the constructor or setData is
     * changed as well.
     */
    private List<String> data;
    /**
     * Defaults to true; toConfig and findPath decode the strings only while it is set.
     */
    private boolean compressed = true;
    public final LocaleSettings params;
    public final ViewFilterConfig feature;

    public ConfigPayload(List<String> data, LocaleSettings params, ViewFilterConfig config) {
        this.data = data;
        this.params = params;
        this.feature = config;
    }

    /**
     * Returns nextConfig when config is null; otherwise it changes and returns config. If config
     * already has strings, nextConfig's strings are appended only when none of them is already
     * present: ["a"] merged with ["b","c"] gives ["a","b","c"], but merged with ["b","a"] it stays
     * ["a"]. nextConfig's compressed flag, params and feature are not carried over.
     */
    public static ConfigPayload merge(ConfigPayload config, ConfigPayload nextConfig) {
        if (config == null) return nextConfig;
        List<String> configList = config.data;
        List<String> nextConfigList = nextConfig.data;

        if (configList != null && !configList.isEmpty()) {
            boolean anyDuplicates = false;
            for (String str : nextConfigList) {
                if (configList.contains(str)) {
                    anyDuplicates = true;
                    break;
                }
            }

            if (!anyDuplicates) {
                configList.addAll(nextConfigList);
            }
        } else {
            // An existing empty list is reused; only a null list is replaced by a new one. setData
            // then stores whichever list was filled.
            if (configList == null) {
                configList = new ArrayList<>();
            }
            configList.addAll(nextConfigList);
            config.setData(configList);
        }
        return config;
    }

    public static ConfigPayload fromJson(JSONObject json) throws JSONException {
        String dataString = json.optString("data");
        // "data" holds a string containing a JSON array, which is parsed a second time here; any
        // element that is not a string makes getString fail the whole parse.
        JSONArray data = new JSONArray(dataString);
        LocaleSettings params = LocaleSettings.fromJson(json.optJSONObject("params"));

        List<String> dataList = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            dataList.add(data.getString(i));
        }

        ViewFilterConfig config = ViewFilterConfig.fromJson(json.optJSONObject("feature"));

        ConfigPayload payload = new ConfigPayload(dataList, params, config);
        // toJson writes the flag as "isCompressed"; without it the strings count as compressed.
        payload.setCompressed(json.optBoolean("isCompressed", true));
        return payload;
    }

    public static JSONObject toJson(ConfigPayload payload) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("isCompressed", payload.compressed);
        json.put("data", AppUtils.toJsonArray(payload.data));
        json.put("params", LocaleSettings.toJson(payload.params));
        json.putOpt("feature", ViewFilterConfig.toJson(payload.feature));
        return json;
    }

    // Flags the config's parameter when the cached parameter under the same key is flagged
    private boolean markSelected(ProjectConfig projectConfig, String configParam) {
        ProjectEntry initialConfig = null;
        if (!LeapCoreCache.widgets.containsKey(configParam)) return false;

        initialConfig = LeapCoreCache.widgets.get(configParam);
        if (initialConfig != null && initialConfig.flagged) {
            ProjectEntry selectedParam = projectConfig.projectParameters.get(configParam);
            if (selectedParam == null) return false;
            selectedParam.flagged = true;
            projectConfig.projectParameters.put(configParam, selectedParam);
            return true;
        }
        return false;
    }

    // Moves the first config whose parameter is flagged to the front of the list
    private List<ProjectConfig> prioritize(List<ProjectConfig> configList) {
        // Only each config's first key, in map iteration order, is checked, and the search stops
        // at the first match. For example, configs [A,B,C] where only B matches come back as
        // [B,A,C].
        Map<String, ProjectEntry> initialConfig = LeapCoreCache.widgets;
        if (initialConfig == null || initialConfig.isEmpty()) {
            // This is first time config pull
            Logger.logCore("Project Param map not set Config pulled for the first time");
            return configList;
        }

        ProjectConfig selectedConfig = null;
        for (ProjectConfig projectConfig : configList) {
            Map<String, ProjectEntry> projectParams = projectConfig.projectParameters;
            String firstKey = firstKey(projectParams);
            if (firstKey == null) continue;
            if (markSelected(projectConfig, firstKey)) {
                selectedConfig = projectConfig;
                break;
            }
        }

        if (selectedConfig == null) return configList;

        // Add that selected config as the first object in the project config List
        configList.remove(selectedConfig);
        List<ProjectConfig> newConfigList = new ArrayList<>();
        newConfigList.add(selectedConfig);
        newConfigList.addAll(configList);
        return newConfigList;
    }

    /**
     * Returns the first key in the map's iteration order, or null for a null or empty map.
     */
    public String firstKey(Map<String, ProjectEntry> map) {
        if (map == null || map.isEmpty()) return null;
        for (Map.Entry<String, ProjectEntry> entry : map.entrySet()) {
            return entry.getKey();
        }
        return null;
    }

    /**
     * Strings that fail to parse are logged with their index and skipped, so the result can be
     * shorter than the input, or empty.
     */
    private List<ProjectConfig> parseConfigs(List<String> data) {
        List<ProjectConfig> configList = new ArrayList<>();
        ProjectConfig projectConfig;
        for (int i = 0; i < data.size(); i++) {
            try {
                projectConfig = ProjectConfig.fromJson(new JSONObject(data.get(i)));
            } catch (JSONException e) {
                Logger.logCore("Invalid Config at index " + i + " , check logs : " + e.getMessage());
                continue;
            }
            configList.add(projectConfig);
        }
        return configList;
    }

    public List<String> getData() {
        return data;
    }

    // Linear search for the stored config holding the deployment, followed recursively by its connected configs
    public List<String> findPath(String deploymentId) {
        return findPath(deploymentId, new HashSet<>());
    }

    // A deployment already visited on this search gives null, so links that form a cycle end.
    private List<String> findPath(String deploymentId, Set<String> visited) {
        if (!visited.add(deploymentId)) return null;
        // Every stored string is decoded and parsed again on each call, including each recursive
        // one; strings that do not parse are skipped.
        for (String configString : getData()) {
            ProjectConfig config = null;

            String configJson = configString;
            if (isCompressed()) {
                configJson = AppUtils.decompress(AppUtils.decodeBase64(configString));
            }

            try {
                config = ProjectConfig.fromJson(new JSONObject(configJson));
            } catch (JSONException e) {
                continue;
            }

            if (config == null) continue;
            for (String key : config.projectParameters.keySet()) {
                ProjectEntry projectConfig = config.projectParameters.get(key);
                if (!deploymentId.equals(projectConfig.deploymentId)) continue;

                List<ConfigLink> connectedConfigIds = config.connectedProjects;
                List<String> configs = new ArrayList<>();
                // The result starts with the matching config's stored string, still compressed if
                // it was stored that way. The strings found for each linked target follow, depth
                // first. Links whose target is not found, or was already visited, add nothing. For
                // example, if config X (deployment "x") links to "y", and config Y links back to
                // "x", then findPath("x") returns [X, Y].
                configs.add(configString);
                if (connectedConfigIds == null || connectedConfigIds.isEmpty()) return configs;
                for (ConfigLink detail : connectedConfigIds) {
                    List<String> pathList = findPath(detail.targetId, visited);
                    if (pathList == null) continue;
                    configs.addAll(pathList);
                }
                return configs;
            }
        }

        // Null when no stored config has a parameter with this deployment id.
        return null;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public LocaleSettings getParams() {
        return params;
    }

    /**
     * Returns null when nothing decodes or nothing parses. Otherwise prioritize may set a flagged
     * field and reorder the list, and the result goes to ProjectConfig.merge.
     */
    public ProjectConfig toConfig() {
        List<String> dataList = null;
        if (isCompressed()) {
            dataList = AppUtils.decompressAll(getData());
        } else {
            dataList = getData();
        }

        if (dataList == null || dataList.isEmpty()) return null;
        List<ProjectConfig> configList = parseConfigs(dataList);
        if (configList.isEmpty()) return null;
        return ProjectConfig.merge(prioritize(configList));
    }
}
