// Stand-in for Firebase Analytics (not served here): it sends nothing and keeps the events it is
// given, in order, where a caller can read it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
  private static FirebaseAnalytics instance;

  private final List<Map.Entry<String, Bundle>> loggedEvents = new CopyOnWriteArrayList<>();

  public static synchronized FirebaseAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new FirebaseAnalytics();
    }
    return instance;
  }

  public void logEvent(String name, Bundle params) {
    // Any name is kept in this stub, unlike Firebase, which drops events whose names break its
    // naming rules.
    loggedEvents.add(new AbstractMap.SimpleImmutableEntry<>(name, params));
  }

  public List<Map.Entry<String, Bundle>> getLoggedEvents() {
    return new ArrayList<>(loggedEvents);
  }

  public static class Event {
    public static final String SCREEN_VIEW = "screen_view";
  }

  public static class Param {
    public static final String SCREEN_NAME = "screen_name";
  }
}
