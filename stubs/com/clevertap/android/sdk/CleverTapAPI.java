// Stand-in for CleverTap's SDK (a service whose AAR isn't used here): it sends nothing and keeps
// what the app gives it, in order, where a caller can read it.
package com.clevertap.android.sdk;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CleverTapAPI {
  private static CleverTapAPI defaultInstance;

  private final List<Map.Entry<String, Map<String, Object>>> pushedEvents = new CopyOnWriteArrayList<>();
  private final List<String> recordedScreens = new CopyOnWriteArrayList<>();
  private final List<Map<String, Object>> loginProfiles = new CopyOnWriteArrayList<>();

  /**
   * The context is ignored and an instance always comes back in this stub, unlike CleverTap's SDK,
   * which gives null when no account is configured.
   */
  public static synchronized CleverTapAPI getDefaultInstance(Context context) {
    if (defaultInstance == null) {
      defaultInstance = new CleverTapAPI();
    }
    return defaultInstance;
  }

  public void pushEvent(String eventName, Map<String, Object> eventActions) {
    pushedEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, eventActions));
  }

  public void recordScreen(String screenName) {
    recordedScreens.add(screenName);
  }

  public void onUserLogin(Map<String, Object> profile) {
    loginProfiles.add(profile);
  }

  public List<Map.Entry<String, Map<String, Object>>> getPushedEvents() {
    return new ArrayList<>(pushedEvents);
  }

  public List<String> getRecordedScreens() {
    return new ArrayList<>(recordedScreens);
  }

  public List<Map<String, Object>> getLoginProfiles() {
    return new ArrayList<>(loginProfiles);
  }
}
