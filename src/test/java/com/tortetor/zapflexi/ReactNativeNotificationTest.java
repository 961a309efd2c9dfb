/*
 * Calls the notification module directly and inspects what Robolectric's NotificationManager
 * shadow recorded. Notifications posted under ids 7 and 8 must both remain. Each must keep its
 * title, text, small icon and auto-cancel flag, and an intent that opens the named activity in a
 * fresh task with the tripId extra. An activity name that names no class must throw before
 * anything is posted.
 */
package com.tortetor.zapflexi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tortetor.amigo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReactNativeNotificationTest {
  private ReactNativeNotification module;
  private NotificationManager manager;

  @Before
  public void startApp() throws Exception {
    LaunchedApp.launch();
    module = LaunchedApp.reactContext().getNativeModule(ReactNativeNotification.class);
    manager = (NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
  }

  @Test
  public void showsEachNotificationUnderItsIdOpeningTheNamedActivityWithItsExtra() throws Exception {
    module.showLocalNotification("Car locked", "Your car is locked", MainActivity.class.getName(), "trips", 7, trip("41"));
    module.showLocalNotification("Trip ends soon", "Return the car by 6 pm", MainActivity.class.getName(), "trips", 8, trip("42"));

    // Two entries show that the second id did not replace the first; notifying again with an equal
    // id would replace it.
    assertEquals(2, shadowOf(manager).size());
    assertShown(7, "Car locked", "Your car is locked", "41");
    assertShown(8, "Trip ends soon", "Return the car by 6 pm", "42");
  }

  private static WritableMap trip(String tripId) {
    WritableMap extra = Arguments.createMap();
    extra.putString("tripId", tripId);
    return extra;
  }

  @Test
  public void activityNameThatNamesNoClassThrowsAndPostsNothing() {
    // ClassNotFoundException comes straight out of showLocalNotification, and the zero count below
    // shows the class is resolved before anything is posted.
    assertThrows(ClassNotFoundException.class, () -> module.showLocalNotification(
        "Car locked", "Your car is locked", "com.tortetor.zapflexi.NoSuchActivity", "trips", 7, null));

    assertEquals(0, shadowOf(manager).size());
  }

  private void assertShown(int id, String title, String text, String tripId) {
    Notification notification = shadowOf(manager).getNotification(id);
    assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(R.mipmap.ic_notification, notification.getSmallIcon().getResId());
    assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    // getSavedIntent returns the Intent the PendingIntent was built from, so its flags and extras
    // can be checked without firing it.
    Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    // Flags are compared exactly, so any further flag on the intent fails this check.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opened.getFlags());
    assertEquals(tripId, opened.getStringExtra("tripId"));
  }
}
