/*
 * Native module, exposed to JS as "ZAnalyticsManager", that forwards analytics calls to one
 * AnalyticsManager instance. configure() has to run first: it stores the instance from getOrCreate
 * in mAnalytics, which the other calls use, so calling them earlier fails with a
 * NullPointerException, except setScreen when no activity is current. CLEVERTAP events, SEGMENT
 * events, identity traits and screens are each passed on with the application context or the
 * current activity.
 */
package com.tortetor.zapflexi;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import app.analytics.AnalyticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ZAnalyticsManager extends ReactContextBaseJavaModule {
  /**
   * Stays null until configure(); reset() calls shutdown() on it but does not clear the field.
   */
  private AnalyticsManager mAnalytics = null;

  public ZAnalyticsManager(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "ZAnalyticsManager";
  }

  @ReactMethod()
  public void configure() {
    mAnalytics = AnalyticsManager.Companion.getOrCreate(getReactApplicationContext().getApplicationContext(), AnalyticsManager.AppType.HOST);
  }

  @ReactMethod()
  public void reset() {
    mAnalytics.shutdown();
  }

  @ReactMethod()
  public void sendEventCleverTap(String event, ReadableMap properties) {
    List<AnalyticsManager.Platform> platforms = new ArrayList<>();
    platforms.add(AnalyticsManager.Platform.CLEVERTAP);
    mAnalytics.track(getReactApplicationContext().getApplicationContext(), event, properties.toHashMap(), platforms);
  }

  @ReactMethod()
  public void sendEventSegment(String event, ReadableMap properties) {
    List<AnalyticsManager.Platform> platforms = new ArrayList<>();
    platforms.add(AnalyticsManager.Platform.SEGMENT);
    mAnalytics.track(getReactApplicationContext().getApplicationContext(), event, properties.toHashMap(), platforms);
  }

  @ReactMethod()
  public void sendIdentityEvent(ReadableMap properties) {
    Map<String, String> traits = new HashMap<>();
    for (Map.Entry<String, Object> entry : properties.toHashMap().entrySet()) {
      // Each value is reduced to its toString(), so a JS number 3 arrives through toHashMap as a
      // Double and is stored as "3.0".
      traits.put(entry.getKey(), entry.getValue().toString());
    }
    mAnalytics.identify(getReactApplicationContext().getApplicationContext(), traits);
  }

  @ReactMethod()
  public void setScreen(String name) {
    List<AnalyticsManager.Platform> platforms = new ArrayList<>();
    platforms.add(AnalyticsManager.Platform.CLEVERTAP);
    platforms.add(AnalyticsManager.Platform.SEGMENT);

    Activity mainActivity = getReactApplicationContext().getCurrentActivity() ;
    // When no activity is current, no screen is recorded and nothing is reported back to JS.
    if (mainActivity != null) {
      mAnalytics.screen(mainActivity, name, null, new HashMap<>(), platforms);
    }
  }
}
