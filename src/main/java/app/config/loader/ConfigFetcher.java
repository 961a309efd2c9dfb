/*
 * Fetches configuration from the server with a PUT whose JSON body is the cached session data and
 * whose headers depend on the requested key, then reacts to the HTTP status. load serves one
 * FragmentedId: a 200 response is stored, parsed and applied to ConfigCache, a 304 or a server
 * error falls back to the stored config via getConfig, and a 404 or 401 reports a key change.
 * loadForKeys serves a batch of keys and stores a per-key slice of the response. The static
 * anyConfigLoaded flag and loadedKeys map are shared by every instance and decide whether a
 * repeated 304 is reported as loaded or rejected.
 */
package app.config.loader;

import android.content.res.Resources;

import app.sdk.core.AppHolder;
import app.core.ActivityTracker;
import app.core.Logger;
import app.sdk.core.internal.config.ConfigCache;
import app.assist.config.ConfigPayload;
import app.assist.config.FragmentedId;
import app.assist.config.ProjectConfig;
import app.assist.config.ProjectEntry;
import app.assist.config.filter.ViewFilterConfig;
import leap.network.http.BaseApiRequest;
import leap.network.http.NetworkRequest;
import leap.network.http.NetworkResponse;
import leap.network.http.PriorityDispatcher;
import leap.network.http.ResponseCallback;
import app.ui.tracking.JsonUtils;
import app.ui.tracking.StringUtils;

import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetcher extends BaseApiRequest implements ConfigLoader {
    /**
     * Set to true once the keyless default config has been applied from the network, the store or
     * a server-error fallback; as a private field it is only ever set, never reset, so later
     * keyless 304 responses return without notifying.
     */
    private static boolean anyConfigLoaded = false;
    /**
     * Records each key that has been loaded in this process; only true is ever stored, and a
     * missing key counts as not loaded in isKeyLoaded.
     */
    private static Map<String, Boolean> loadedKeys = new HashMap<>();
    private final PriorityDispatcher httpContext;

    public ConfigFetcher(Resources resources, PriorityDispatcher httpContext) {
        this.httpContext = httpContext;
    }

    /**
     * Its result tells ConfigCache.setGroupVisible whether the key's group is a visited link
     * config; a null id counts as not visited.
     */
    public boolean isLinkConfig(FragmentedId fragmentedId) {
        return fragmentedId != null && fragmentedId.isVisited();
    }

    @Override
    public void load(final ConfigListener listener, final FragmentedId fragmentedId) {
        // A null id gives a null key, which the helpers below treat as a request for the default,
        // keyless config.
        final String key = keyToString(fragmentedId);
        final Map<String, String> headers = buildQueryParams(key);

        new NetworkRequest("PUT")
                .setUrl(configUrl(ConfigCache.userId))
                .setLogEnabled(ConfigCache.tracking)
                .addHeaders(headers)
                .setJsonBody(buildRequestBody())
                .execute(httpContext, new ResponseCallback() {
                    @Override
                    public void onSuccess(NetworkRequest request, NetworkResponse response) {
                        Logger.logConfig("Config URL HTTP Status: " + response.statusCode);

                        // Statuses not listed here, such as 403 or 503, are only logged and the
                        // listener is never called.
                        switch (response.statusCode) {
                            case HttpURLConnection.HTTP_OK:
                                handleConfigResponse(response, fragmentedId, listener);
                                break;

                            case HttpURLConnection.HTTP_NOT_MODIFIED:
                                handleNotModified(fragmentedId, listener);
                                break;

                            case HttpURLConnection.HTTP_NOT_FOUND:
                            case HttpURLConnection.HTTP_UNAUTHORIZED:
                                notifyKeyChanged(fragmentedId, listener);
                                break;

                            // A server error falls back to the stored config in passive mode, the
                            // same path an unknown host takes below.
                            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                handleServerError(fragmentedId, listener);
                                break;
                        }
                    }

                    @Override
                    public void onFailure(NetworkRequest request, NetworkResponse response, Exception err) {
                        // Only a DNS failure falls back to the stored config; any other exception
                        // ends the request with no listener callback.
                        if (err instanceof UnknownHostException) {
                            handleServerError(fragmentedId, listener);
                        }
                    }
                });
    }

    /**
     * Returns null when the session maps cannot be converted to JSON, so setJsonBody then receives
     * null.
     */
    private JSONObject buildRequestBody() {
        JSONObject requestJson = null;
        try {
            Map<String, Object> body = collectRequestParams();
            requestJson = JsonUtils.toJsonObject(body);

        } catch (JSONException ignore) {
        }
        return requestJson;
    }

    private String keyToString(FragmentedId fragmentedId) {
        return fragmentedId == null ? null : fragmentedId.getBaseName();
    }

    /**
     * Normalizes a blank key to null so listeners see null for every keyless or empty request.
     */
    private void notifyKeyChanged(FragmentedId fragmentedId, ConfigListener listener) {
        String key = keyToString(fragmentedId);
        if (StringUtils.isBlank(key)) {
            listener.onKeyChanged(null);
            return;
        }
        listener.onKeyChanged(key);
    }

    /**
     * Fallback for 500 and unknown-host errors: getConfig(true) rebuilds only the stored parts
     * that isConfigCached accepts and loads them into ConfigCache; if none remain, the listener is
     * not called. Unlike the 304 path, a key that was already loaded is still reported through
     * onConfigLoaded.
     */
    private void handleServerError(FragmentedId fragmentedId, ConfigListener listener) {
        ConfigPayload configPayload = getConfig(true);
        if (configPayload == null) return;

        String key = keyToString(fragmentedId);
        if (StringUtils.isNotBlank(key)) {
            ConfigCache.setGroupVisible(isLinkConfig(fragmentedId), key);
            ConfigCache.moveToFront(key);

            if (!isKeyLoaded(key))
                loadedKeys.put(key, true);
        } else if (!anyConfigLoaded) {
            anyConfigLoaded = true;
        }

        if (listener != null)
            listener.onConfigLoaded(fragmentedId);
    }

    /**
     * Null-safe lookup: an absent key yields false instead of failing on unboxing a null Boolean.
     */
    private boolean isKeyLoaded(String key) {
        return loadedKeys.get(key) != null && loadedKeys.get(key);
    }

    /**
     * A 304 reuses the stored config without the isConfigCached filter. The first 304 for a key
     * marks it loaded and reports onConfigLoaded; a repeat is reported as onConfigRejected. For
     * key "home": the first 304 stores home=true and notifies loaded, the second notifies
     * rejected. A keyless 304 notifies only while no keyless config has been loaded yet.
     */
    private void handleNotModified(FragmentedId fragmentedId, ConfigListener listener) {
        ConfigPayload configPayload = getConfig(false);
        if (configPayload == null) return;

        String key = keyToString(fragmentedId);
        if (StringUtils.isNotBlank(key)) {
            ConfigCache.setGroupVisible(isLinkConfig(fragmentedId), key);
            ConfigCache.moveToFront(key);

            if (!isKeyLoaded(key)) {
                loadedKeys.put(key, true);
            } else {
                if (listener != null) {
                    listener.onConfigRejected(fragmentedId);
                }
                return;
            }

        } else {
            if (anyConfigLoaded)
                return;

            anyConfigLoaded = true;
        }

        if (listener != null) {
            listener.onConfigLoaded(fragmentedId);
        }
    }

    /**
     * Handles a 200: records the response headers, marks the key loaded, persists the raw JSON,
     * applies it to ConfigCache, saves each deployment and finally reports onConfigLoaded. Any
     * exception along the way is logged and no further listener callback is made.
     */
    private void handleConfigResponse(NetworkResponse response,
                                      FragmentedId fragmentedId,
                                      ConfigListener listener) {
        String key = keyToString(fragmentedId);

        try {
            Map<String, List<String>> headers = response.headers;
            AppHolder appInfoHolder = ActivityTracker.getAppHolder();

            if (StringUtils.isNotBlank(key)) {
                // This local list shadows the static loadedKeys field, which is why the update
                // below names it as ConfigFetcher.loadedKeys.
                List<String> loadedKeys = appInfoHolder != null ? appInfoHolder.getLoadedKeys() : null;
                // Headers for a key the AppHolder already lists as loaded are merged into the
                // last-updated values; otherwise they are saved under the key itself.
                if (loadedKeys != null && loadedKeys.contains(key)) {

                    mergeLastUpdated(headers);
                } else {
                    saveHeaders(key, headers);
                }

                if (!isKeyLoaded(key))
                    ConfigFetcher.loadedKeys.put(key, true);
            } else {
                persistResponseHeaders(headers);

                if (!anyConfigLoaded)
                    anyConfigLoaded = true;
            }

            boolean isCompressed = isCompressed(headers);
            JSONObject originalConfig = response.toJsonObject();
            // The compression flag is added before the JSON is both stored and parsed, so the
            // stored copy later read by loadConfig carries the same flag.
            originalConfig.put("isCompressed", isCompressed);

            if (!StringUtils.isBlank(key)) {
                if (appInfoHolder != null) {
                    appInfoHolder.saveConfig(key, originalConfig.toString());
                }
                ConfigCache.shownKeys.add(key);
            } else {
                if (appInfoHolder != null) {
                    appInfoHolder.saveDefaultConfig(originalConfig.toString());
                }
            }

            ConfigPayload configPayload = ConfigPayload.fromJson(originalConfig);

            // applyConfig may call onSourceChanged on the listener before onConfigLoaded is sent
            // below.
            applyConfig(configPayload, key, listener);

            ProjectConfig projectConfig = configPayload.toConfig();
            saveProjectConfigs(projectConfig);

            if (StringUtils.isNotBlank(key)) {
                ConfigCache.setGroupVisible(isLinkConfig(fragmentedId), key);
            }
            listener.onConfigLoaded(fragmentedId);
        } catch (JSONException jsonErr) {
            Logger.logConfigError("handleConfigOkResponse() : " + jsonErr.getMessage());
        } catch (Exception ex) {
            Logger.logConfigException("handleConfigOkResponse() : Invalid config", ex);
        }
    }

    /**
     * Copies the payload's params and, when present, its view filters into ConfigCache; if feature
     * is null the previous filters stay. An auto-advance config is merged into the cache and its
     * key moved to the front, reported as source LINK; any other config goes to ConfigCache.load
     * and is reported as DEFAULT, offline only when some entry is flagged.
     */
    private void applyConfig(
            ConfigPayload payload,
            String key,
            ConfigListener listener
    ) {
        if (payload == null) {
            return;
        }

        ProjectConfig projectConfig = payload.toConfig();
        if (projectConfig == null) {
            return;
        }

        ConfigCache.settings = payload.getParams();
        ViewFilterConfig viewFilterConfig = payload.feature;
        if (viewFilterConfig != null) {
            ConfigCache.opaqueViewFilter = viewFilterConfig.opaqueViewFilter;
            ConfigCache.noHideDescendantsFilter = viewFilterConfig.noHideDescendantsFilter;
            ConfigCache.doNotFilter = viewFilterConfig.doNotFilter;
        }

        if (projectConfig.isAutoAdvance()) {
            if (listener != null) {
                listener.onSourceChanged(false, "LINK");
            }
            ConfigCache.mergeConfig(projectConfig);
            ConfigCache.moveToFront(key);
        } else {
            boolean isOffline = hasDirectLink(projectConfig);
            if (listener != null) {
                listener.onSourceChanged(isOffline, "DEFAULT");
            }
            ConfigCache.load(projectConfig);
        }
    }

    /**
     * Handles a 200 for loadForKeys: saves the deployments, hands sounds and base URLs to
     * onDataReady, then stores for each tag a payload holding only that tag's path with the full
     * params and feature, so loadConfig can later merge it as a per-key override. For tags ["a",
     * "b"] two configs are saved, under "a" and "b". Errors are logged and end processing.
     */
    private void handleOfflineResponse(
            NetworkResponse response,
            ConfigListener configListener,
            List<String> tagValues
    ) {
        try {
            Map<String, List<String>> headerValues = response.headers;
            persistConfigHeaders(headerValues);

            boolean isCompressed = isCompressed(headerValues);
            JSONObject config = response.toJsonObject();
            config.put("isCompressed", isCompressed);
            ConfigPayload payload = ConfigPayload.fromJson(config);

            ProjectConfig projectConfig = payload.toConfig();
            saveProjectConfigs(projectConfig);
            configListener.onDataReady(
                    projectConfig.getSounds(),
                    ConfigCache.getBaseUrlMap(projectConfig.auiContent)
            );

            if (tagValues != null && !tagValues.isEmpty()) {
                for (String tagValue : tagValues) {
                    List<String> pathResult = payload.findPath(tagValue);

                    ConfigPayload subsetPayload =
                            new ConfigPayload(
                                    pathResult,
                                    payload.params,
                                    payload.feature
                            );
                    subsetPayload.setCompressed(payload.isCompressed());

                    JSONObject subsetConfig = ConfigPayload.toJson(subsetPayload);

                    ActivityTracker.getAppHolder()
                            .saveConfig(tagValue, subsetConfig.toString());
                }
            }


            ConfigCache.mergeConfig(projectConfig);
            ConfigCache.disableWidgets(tagValues);
        } catch (JSONException jsonErr) {
            Logger.logConfigError("handleOfflineConfigOkResponse() : " + jsonErr.getMessage());
        } catch (Exception ex) {
            Logger.logConfigException("handleOfflineConfigOkResponse() : Invalid config", ex);
        }
    }

    /**
     * Flushes the session first so the session maps are current, then combines four maps; on a
     * shared key the later map wins, so a value in sessionLongs replaces the same key from
     * timingData.
     */
    public static Map<String, Object> collectRequestParams() {
        Map<String, Object> bodyParams = new HashMap<>();

        ConfigCache.flushSession();

        bodyParams.putAll(ConfigCache.timingData);
        bodyParams.putAll(ConfigCache.stringData);
        bodyParams.putAll(ConfigCache.sessionStrings);
        bodyParams.putAll(ConfigCache.sessionLongs);

        return bodyParams;
    }

    /**
     * Builds request headers. A blank key uses the stored default config headers; otherwise the
     * key's deployment headers are built on the default headers when the AppHolder already lists
     * the key as loaded, or on the key's own stored headers when it does not.
     */
    private Map<String, String> buildQueryParams(String key) {
        Map<String, String> configHeaders;
        if (StringUtils.isBlank(key)) {
            configHeaders = loadConfigHeaders();
        } else {
            List<String> pendingKeys = new ArrayList<>();
            pendingKeys.add(key);

            AppHolder appHolder = AppHolder.getInstance();
            List<String> loadedKeys = appHolder.getLoadedKeys();
            configHeaders = buildDeploymentHeaders(pendingKeys,
                    loadedKeys != null
                            && loadedKeys.contains(key)
                            ? appHolder.getDefaultHeaders()
                            : appHolder.getHeadersForKey(key));
        }

        return buildRequestHeaders(configHeaders);
    }

    /**
     * True as soon as one non-null entry is flagged; a null or empty parameter map, or only null
     * entries, gives false.
     */
    private boolean hasDirectLink(ProjectConfig projectConfig) {
        Map<String, ProjectEntry> linkParams = projectConfig.projectParameters;
        if (linkParams == null || linkParams.isEmpty()) return false;
        for (Map.Entry<String, ProjectEntry> entry : linkParams.entrySet()) {

            ProjectEntry entryContent = entry.getValue();
            if (entryContent == null) continue;

            if (entryContent.flagged)
                return true;
        }
        return false;
    }

    @Override
    public void loadForKeys(final ConfigListener configListener, final List<String> tagValues) {
        AppHolder appHolder = AppHolder.getInstance();
        appHolder.setPendingKeys(tagValues);

        Map<String, String> configHeaders = appHolder.getDefaultHeaders();
        configHeaders = buildDeploymentHeaders(tagValues, configHeaders);

        Map<String, String> headers = buildRequestHeaders(configHeaders);

        new NetworkRequest("PUT")
                .setUrl(configUrl(ConfigCache.userId))
                .setLogEnabled(ConfigCache.tracking)
                .addHeaders(headers)
                .setJsonBody(buildRequestBody())
                .execute(httpContext, new ResponseCallback() {
                    @Override
                    public void onSuccess(NetworkRequest request, NetworkResponse response) {
                        Logger.logConfig("Config URL HTTP Status: " + response.statusCode);

                        switch (response.statusCode) {
                            case HttpURLConnection.HTTP_OK:
                                handleOfflineResponse(response, configListener, tagValues);
                                break;

                            case HttpURLConnection.HTTP_NOT_MODIFIED:
                                notifyOfflineConfig(configListener);
                                break;

                            case HttpURLConnection.HTTP_NOT_FOUND:
                            case HttpURLConnection.HTTP_UNAUTHORIZED:
                                ActivityTracker.resetConfig();
                                break;

                            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                Logger.logConfig("Doing Nothing");
                                break;
                        }
                    }

                    @Override
                    public void onFailure(NetworkRequest request, NetworkResponse response, Exception err) {
                    }
                });
    }

    @Override
    public boolean isEventQueued(String triggerId) {
        // A blank id is never queued; otherwise the answer is whether ConfigCache.shownKeys holds
        // it, which this class fills when a keyed 200 response is stored.
        if (StringUtils.isBlank(triggerId)) return false;

        return ConfigCache.shownKeys.contains(triggerId);
    }

    /**
     * getConfig(false) also reloads ConfigCache from storage as a side effect before onDataReady
     * is called; nothing is sent if no config is stored.
     */
    private void notifyOfflineConfig(ConfigListener configListener) {
        ConfigPayload configPayload = getConfig(false);
        if (configPayload == null) return;

        ProjectConfig projectConfig = configPayload.toConfig();
        if (projectConfig == null) return;

        configListener.onDataReady(projectConfig.getSounds(),
                ConfigCache.getBaseUrlMap(projectConfig.auiContent));
    }

    @Override
    public ConfigPayload getConfig(boolean isPassive) {
        ConfigPayload configPayload;

        try {
            configPayload = loadConfig(isPassive);
        } catch (JSONException e) {
            Logger.logCore("JSON Exception : Invalid Cache config");
            configPayload = null;
        }

        if (configPayload == null) return null;

        ProjectConfig projectConfig = configPayload.toConfig();
        if (projectConfig == null) return null;

        ConfigCache.load(projectConfig);
        List<String> loadedKeys = AppHolder.getInstance().getLoadedKeys();
        if (loadedKeys != null && !loadedKeys.isEmpty()) {
            ConfigCache.disableWidgets(loadedKeys);
        }

        return configPayload;
    }

    /**
     * Starts from the stored default config and merges in the stored override of each pending key
     * that has one. When silently is set, parts rejected by isConfigCached are skipped, so merge
     * can receive a null base: with an uncached default and a cached override for "a", the result
     * is merge(null, a).
     */
    private ConfigPayload loadConfig(boolean silently) throws JSONException {
        AppHolder appHolder = ActivityTracker.getAppHolder();
        JSONObject baseJson = appHolder != null ? appHolder.getConfigJson() : null;

        ConfigPayload baseConfig =
                baseJson != null
                        ? ConfigPayload.fromJson(baseJson)
                        : null;
        if (baseConfig != null && silently) {

            if (!isConfigCached(baseConfig)) {
                baseConfig = null;
            }
        }

        Set<String> pendingKeys = getPendingKeys();
        for (String key : pendingKeys) {
            JSONObject overrideJson =
                    appHolder != null
                            ? appHolder.getConfigForKey(key)
                            : null;
            if (overrideJson == null) continue;

            ConfigPayload overrideConfig =
                    ConfigPayload.fromJson(overrideJson);
            if (silently && !isConfigCached(overrideConfig)) continue;

            baseConfig = ConfigPayload.merge(baseConfig, overrideConfig);
        }

        return baseConfig;
    }

    /**
     * When visibleKeys is non-null, the returned set is ConfigCache.visibleKeys itself, so adding
     * deployment keys also changes that cached set. With neither, the set is empty.
     */
    private Set<String> getPendingKeys() {
        Set<String> visibleKeys = ConfigCache.visibleKeys;
        AppHolder appHolder = ActivityTracker.getAppHolder();
        List<String> deploymentKeys =
                appHolder == null
                        ? new ArrayList<String>()
                        : appHolder.getLoadedKeys();

        Set<String> keys = visibleKeys;
        if (deploymentKeys != null && !deploymentKeys.isEmpty()) {
            if (keys == null) keys = new HashSet<>();

            keys.addAll(deploymentKeys);
        }
        return keys != null ? keys : new HashSet<String>();
    }

    private void saveProjectConfigs(ProjectConfig projectConfig) {
        // A config without a parameter map has nothing to save, as in hasDirectLink.
        if (projectConfig.projectParameters == null) return;
        for (String key : projectConfig.projectParameters.keySet()) {
            ProjectEntry projectParam = projectConfig.projectParameters.get(key);
            if (projectParam == null) continue;
            AppHolder.getInstance().saveDeployment(projectParam.deploymentId, projectParam.toJson());
        }
    }
}
