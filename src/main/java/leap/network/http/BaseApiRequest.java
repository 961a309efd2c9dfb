/*
 * Shared helpers for API requests: building endpoint URLs and outgoing header maps from
 * ConfigFlags and CoreCache, checking that a cached config's files exist on disk, and saving
 * response headers through the AppHolder singleton. Incoming headers pass through headersToJson,
 * which keeps only "x-jiny" keys, before they are stored. mergeLastUpdated folds a response's
 * per-id "x-jiny-last-updated-at" values into the stored config headers, and
 * buildDeploymentHeaders reads that kind of map back out.
 */
package leap.network.http;

import sdk.assist.core.AppHolder;
import app.core.Logger;
import app.config.ConfigFlags;
import sdk.assist.core.internal.config.CoreCache;
import app.assist.config.ConfigPayload;
import sdk.assist.core.internal.config.model.DeploymentConfig;
import app.assist.config.LinkedText;
import app.assist.config.LocaleInfo;
import app.assist.config.ProjectConfig;
import app.analytics.impl.DeviceInfo;
import app.ui.tracking.AppUtils;
import app.ui.tracking.FileUtils;
import app.ui.tracking.JsonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApiRequest {
    /**
     * Returns the first value only, or null when the key is absent or has an empty list.
     */
    private String getHeaderValue(Map<String, List<String>> headers, String key) {
        List<String> strings = headers.get(key);
        if (strings == null || strings.size() < 1) {
            return null;
        }
        return strings.get(0);
    }

    /**
     * Each value is a file path; a null or empty map passes, and the first missing file returns
     * false.
     */
    protected boolean allFilesExist(Map<String, String> splitUrlMap) {
        if (splitUrlMap == null || splitUrlMap.isEmpty()) {
            return true;
        }
        for (Map.Entry<String, String> entry : splitUrlMap.entrySet()) {
            String path = entry.getValue();
            if (!new File(path).exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null or empty headers save nothing; otherwise the "x-jiny" subset, possibly empty, goes to
     * AppHolder under id.
     */
    protected void saveHeaders(String id, Map<String, List<String>> headers) {
        JSONObject jsonObject = headersToJson(headers);
        if (jsonObject == null) {
            return;
        }
        AppHolder.getInstance().saveHeaders(id, jsonObject);
    }

    protected void persistResponseHeaders(Map<String, List<String>> headers) {
        JSONObject jsonObject = headersToJson(headers);
        if (jsonObject == null) {
            return;
        }
        AppHolder.getInstance().saveResponseHeaders(jsonObject);
    }

    protected void persistConfigHeaders(Map<String, List<String>> headers) {
        JSONObject jsonObject = headersToJson(headers);
        if (jsonObject == null) {
            return;
        }
        AppHolder.getInstance().saveConfigHeaders(jsonObject);
    }

    /**
     * Falls back to a new empty map when nothing is stored or the conversion throws.
     */
    protected Map<String, String> loadConfigHeaders() {
        JSONObject header = AppHolder.getInstance().getConfigHeaders();
        if (header != null) {
            try {
                return JsonUtils.toStringMap(header);
            } catch (JSONException e) {
                // pass
            }
        }
        return new HashMap<>();
    }

    /**
     * True only when every base URL path exists and, for each sound key, the storage directory
     * exists and every non-empty tooltip path in its list exists.
     */
    protected boolean isConfigCached(ConfigPayload payload) {
        if (payload == null) {
            return false;
        }
        ProjectConfig config = payload.toConfig();
        Map<String, String> baseUrlMap = CoreCache.getBaseUrlMap(config.auiContent);
        if (!allFilesExist(baseUrlMap)) {
            return false;
        }
        Map<String, List<LinkedText>> sounds = config.getSounds();
        return allFilesAvailable(sounds.keySet(), sounds);
    }

    protected boolean areFilesAvailable(List<LinkedText> files) {
        String basePath = FileUtils.getStorageDirectory();
        return filesExist(basePath, files);
    }

    /**
     * Needs the header to be present with a first value that Boolean.parseBoolean accepts; that
     * parse ignores case, so "TRUE" counts and anything else is false.
     */
    protected boolean isCompressed(Map<String, List<String>> headers) {
        if (headers == null || headers.isEmpty()) {
            return false;
        }
        if (!headers.containsKey("x-config-compressed")) {
            return false;
        }
        String value = getHeaderValue(headers, "x-config-compressed");
        if (value == null || value.isEmpty()) {
            return false;
        }
        return Boolean.parseBoolean(value);
    }

    /**
     * Stops at the first failing key; a key missing from sounds yields a null list, which passes
     * if the storage directory exists.
     */
    protected boolean allFilesAvailable(Set<String> keys, Map<String, List<LinkedText>> sounds) {
        for (String key : keys) {
            List<LinkedText> files = sounds.get(key);
            if (!areFilesAvailable(files)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The storage directory must exist even when the list is empty. Each tooltip is checked as a
     * complete path, not joined to basePath; null entries and null or empty paths are skipped.
     */
    private boolean filesExist(String basePath, List<LinkedText> files) {
        File baseFile = new File(basePath);
        if (!baseFile.exists()) {
            return false;
        }
        if (files == null || files.isEmpty()) {
            return true;
        }
        for (LinkedText linkedText : files) {
            if (linkedText == null) {
                continue;
            }
            String filePath = linkedText.tooltip;
            if (filePath != null && !filePath.isEmpty() && !new File(filePath).exists()) {
                return false;
            }
        }
        return true;
    }

    protected String analyticsUrl(String project) {
        return buildUrl("odin/api/v1/analytics", project);
    }

    protected String analyticsV2Url(String project) {
        return buildUrl("odin/api/v2/analytics", project);
    }

    /**
     * With the flags initialized and offline mode on, ConfigFlags.appId itself is returned as the
     * whole URL, without buildUrl or the endpoint.
     */
    protected String configUrl(String project) {
        String apiKey = ConfigFlags.appId;
        if (ConfigFlags.initialized && ConfigFlags.offlineEnabled) {
            Logger.logCore("Router Active: Config Url: " + apiKey);
            return apiKey;
        } else {
            return buildUrl("odin/api/v1/config/fetch", project);
        }
    }

    protected String exceptionUrl(String project) {
        return buildUrl("odin/api/v1/exception", project);
    }

    /**
     * With the flags initialized and logging on, ConfigFlags.apiKey is the base and the endpoint
     * is appended with no separator, so that base must end in a slash. Otherwise a fixed host is
     * used, and when suggestedBaseUrl contains a colon the text returned by
     * AppUtils.getPrefixBeforeColon is inserted into the host name.
     */
    private String buildUrl(String endpoint, String suggestedBaseUrl) {
        if (ConfigFlags.initialized && ConfigFlags.loggingEnabled) {
            String baseUrl = ConfigFlags.apiKey;
            Logger.logCore("Router Active : BaseUrl: " + baseUrl + " :API: " + endpoint);
            return baseUrl + endpoint;
        }

        if (AppUtils.containsColon(suggestedBaseUrl)) {
            String prefix = AppUtils.getPrefixBeforeColon(suggestedBaseUrl);
            return "https://vendor-api-" + prefix + ".platform.example/" + endpoint;
        } else {
            return "https://vendor-api.platform.example/" + endpoint;
        }
    }

    /**
     * Starts with the compression flag and, when present, the first cached locale's id. If
     * buildDeviceHeaders returns nothing, the method stops here, so extra and the default headers
     * are added only alongside at least one device header. Later putAll calls overwrite earlier
     * keys, so default headers replace same-named entries from extra.
     */
    public Map<String, String> buildRequestHeaders(Map<String, String> extra) {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-config-compressed", "true");
        List<LocaleInfo> projects = CoreCache.locales;
        if (projects != null && !projects.isEmpty()) {
            String userLanguage = projects.get(0).localeId;
            if (userLanguage != null && !userLanguage.isEmpty()) {
                headers.put("x-jiny-user-language", userLanguage);
            }
        }
        Map<String, String> deviceHeaders = buildDeviceHeaders();
        if (deviceHeaders.isEmpty()) {
            return headers;
        }
        headers.putAll(deviceHeaders);
        if (extra != null) {
            headers.putAll(extra);
        }
        Map<String, String> defaultHeaders = buildDefaultHeaders();
        headers.putAll(defaultHeaders);
        return headers;
    }

    /**
     * Content-Type and the client id are set unconditionally, the id even when CoreCache.userId is
     * null; the other values are added only when non-null and non-empty.
     */
    private Map<String, String> buildDefaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("x-jiny-client-id", CoreCache.userId);
        DeviceInfo deviceInfo = CoreCache.deviceInfo;
        if (deviceInfo != null) {
            String brand = deviceInfo.brand;
            if (brand != null && !brand.isEmpty()) {
                headers.put("x-app-version-code", brand);
            }
            String device = deviceInfo.device;
            if (device != null && !device.isEmpty()) {
                headers.put("x-app-version-name", device);
            }
        }
        headers.put("x-jiny-sdk-version-name", "1.6.2");
        String pilotConfig = CoreCache.currentPage;
        if (pilotConfig != null && !pilotConfig.isEmpty()) {
            headers.put("x-pilot-config-version", pilotConfig);
        }
        String userId = CoreCache.vendorId;
        if (userId != null && !userId.isEmpty()) {
            headers.put("x-leap-id", userId);
        }
        String deviceId = CoreCache.deviceId;
        if (deviceId != null && !deviceId.isEmpty()) {
            headers.put("x-session-id", deviceId);
        }
        return headers;
    }

    /**
     * Empty when CoreCache.deviceInfo is null or has neither a model nor an OS version, which
     * buildRequestHeaders treats as a stop.
     */
    private Map<String, String> buildDeviceHeaders() {
        Map<String, String> headers = new HashMap<>();
        DeviceInfo deviceInfo = CoreCache.deviceInfo;
        if (deviceInfo == null) {
            return headers;
        }
        String model = deviceInfo.model;
        if (model != null && !model.isEmpty()) {
            headers.put("x-device", model);
        }
        String osVersion = deviceInfo.osVersion;
        if (osVersion != null && !osVersion.isEmpty()) {
            headers.put("x-api-level", osVersion);
        }
        return headers;
    }

    protected Map<String, String> buildBaseHeaders(String userId, String vendorId) {
        Map<String, String> headers = new HashMap<>();

        String content = "application/json";
        headers.put("Content-Type", content);
        headers.put("x-jiny-client-id", userId);
        headers.put("x-leap-id", vendorId);

        return headers;
    }

    // Deployment Based API
    public Map<String, String> buildDeploymentHeaders(List<String> deploymentIds, JSONObject lastUpdatedAt) {

        // Every id is added to the ids array. For an id with a stored deployment, its config id is
        // looked up in lastUpdatedAt and the timestamp is copied; a missing key or a parse error
        // skips only that id. Both headers are rewritten on each pass, so after ids a and b the
        // ids header holds both, and an empty id list gives an empty map.
        JSONArray json = new JSONArray();
        JSONObject lastUpdatedAtJson = new JSONObject();
        Map<String, String> headers = new HashMap<>();

        AppHolder holder = AppHolder.getInstance();
        for (String id : deploymentIds) {
            json.put(id);
            JSONObject deploymentConfig = holder.getDeployment(id);
            if (deploymentConfig != null && lastUpdatedAt != null) {
                try {
                    String cardId = DeploymentConfig.getConfigId(deploymentConfig);
                    if (cardId != null) {
                        // The value under "x-jiny-last-updated-at" is a JSON object encoded as a
                        // string, mapping config ids to timestamps, so it is parsed again here.
                        JSONObject lastUpdatedAtMap = new JSONObject(lastUpdatedAt.getString("x-jiny-last-updated-at"));
                        String updatedAt = lastUpdatedAtMap.getString(cardId);
                        lastUpdatedAtJson.put(cardId, updatedAt);
                    }
                } catch (JSONException e) {
                    // pass
                }
            }
            headers.put("x-jiny-deployment-ids", json.toString());
            if (lastUpdatedAtJson.keys().hasNext()) {
                headers.put("x-jiny-last-updated-at", lastUpdatedAtJson.toString());
            }
        }
        return headers;
    }

    /**
     * Overlays each id from the response header onto the cached id-to-timestamp map and stores the
     * merged map back. With no such response header, or if either side fails to parse, updatesMap
     * is saved unchanged.
     */
    protected void mergeLastUpdated(Map<String, List<String>> headers) {
        AppHolder holder = AppHolder.getInstance();
        JSONObject updatesMap = holder.getLastUpdatedHeaders();
        try {
            String lastUpdated = getHeaderValue(headers, "x-jiny-last-updated-at");
            if (lastUpdated != null) {
                JSONObject messageStatusJson = new JSONObject(lastUpdated);
                JSONObject cachedMessageStatusJson = new JSONObject(updatesMap.getString("x-jiny-last-updated-at"));
                for (Iterator<String> it = messageStatusJson.keys(); it.hasNext(); ) {
                    String msgId = it.next();
                    cachedMessageStatusJson.put(msgId, messageStatusJson.getString(msgId));
                }
                updatesMap.put("x-jiny-last-updated-at", cachedMessageStatusJson);
            }
        } catch (JSONException e) {
            // pass
        }
        holder.saveConfigHeaders(updatesMap);
    }

    /**
     * Keeps only keys with the case-sensitive prefix "x-jiny", each with its first value. Null or
     * empty input gives null, but input with no matching key gives an empty object, which the save
     * methods still store.
     */
    public JSONObject headersToJson(Map<String, List<String>> headers) {
        if (headers == null || headers.isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject();

        for (String key : headers.keySet()) {
            boolean isSdkHeader = key.startsWith("x-jiny");
            if (!isSdkHeader) {
                continue;
            }
            String value = getHeaderValue(headers, key);
            try {
                json.put(key, value);
            } catch (JSONException ignore) {
            }
        }
        return json;
    }
}
