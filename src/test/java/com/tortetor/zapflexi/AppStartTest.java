/*
 * Launches the app as the launcher would and checks three things: the launched activity is
 * MainActivity, the React context holds the Bluetooth, notification and analytics modules from
 * both packages, and the context's current activity is that same instance.
 */
package com.tortetor.zapflexi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.facebook.react.bridge.ReactContext;
import com.tortetor.rn.intellicar.RNRnIntellicarModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @Test
  public void launcherStartsMainActivityAndTheHostHoldsEveryPackagesModules() throws Exception {
    Activity activity = LaunchedApp.launch();

    ReactContext reactContext = LaunchedApp.reactContext();
    assertSame(MainActivity.class, activity.getClass());
    assertNotNull(reactContext.getNativeModule(RNRnIntellicarModule.class));
    assertNotNull(reactContext.getNativeModule(ReactNativeNotification.class));
    assertNotNull(reactContext.getNativeModule(ZAnalyticsManager.class));
    assertSame(activity, reactContext.getCurrentActivity());
  }
}
