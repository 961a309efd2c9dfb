/*
 * Starts the app through the manifest's launcher intent, then reads the React context created by
 * the application's React Native host. The application class is cast to ReactApplication, so any
 * test using reactContext depends on that. awaitEvent lets tests wait for events emitted from
 * threads other than the main one.
 */
package com.tortetor.zapflexi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.function.Predicate;

/** Starts the app as the launcher does and reads what its host holds. */
public final class LaunchedApp {
  private LaunchedApp() {}

  /** Launches the manifest's launcher activity through create, start and resume. */
  public static Activity launch() throws ClassNotFoundException {
    Context app = RuntimeEnvironment.getApplication();
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // Class.forName throws ClassNotFoundException when the launcher names no loadable class, and
    // asSubclass throws ClassCastException when that class is not an Activity.
    Class<? extends Activity> activityClass =
        Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
    return Robolectric.buildActivity(activityClass, launcher).setup().get();
  }

  public static ReactContext reactContext() {
    return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
        .getReactInstanceManager().getCurrentReactContext();
  }

  /** Runs the main looper, letting other threads post to it, until an emitted event matches. */
  public static void awaitEvent(Predicate<Map.Entry<String, Object>> matches) throws InterruptedException {
    // Up to 500 polls 10 ms apart, so the wait gives up after about five seconds plus idle time
    // and fails with the full event list.
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (reactContext().getEmittedEvents().stream().anyMatch(matches)) {
        return;
      }
      Thread.sleep(10);
    }
    throw new AssertionError("no matching event in " + reactContext().getEmittedEvents());
  }
}
