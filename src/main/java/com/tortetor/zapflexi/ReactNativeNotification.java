/*
 * Native module, exposed to JS as "ReactNativeNotificationModule", that posts a local
 * notification. showLocalNotification turns activityName into a class with Class.forName, builds
 * an intent for it carrying any extra map as bundle extras, wraps that in a PendingIntent whose
 * request code is the notification id, and posts a notification on channelId that opens the
 * activity when tapped and then clears itself.
 */
package com.tortetor.zapflexi;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.tortetor.amigo.R;

import org.json.JSONException;

public class ReactNativeNotification extends ReactContextBaseJavaModule {
    ReactNativeNotification(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "ReactNativeNotificationModule";
    }

    /**
     * activityName must be a fully qualified class name; otherwise Class.forName throws
     * ClassNotFoundException before anything is posted.
     */
    @ReactMethod
    public void showLocalNotification
            (String title,
             String message,
             String activityName,
             String channelId,
             int id,
             ReadableMap extra) throws ClassNotFoundException, JSONException {
        ReactApplicationContext context = getReactApplicationContext();
        // Intent for the activity named by activityName.
        Intent otherActivity = new Intent(context , Class.forName(activityName));
        // NEW_TASK lets this non-activity context start the activity, and CLEAR_TASK clears any
        // existing task first, so the target opens as the task's only activity.
        otherActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The extra data goes to the opened screen as the intent's extras.
        if (extra != null) {
            otherActivity.putExtras(Arguments.toBundle(extra));
        }

        // The notification id is the request code, so each notification keeps its own intent;
        // FLAG_UPDATE_CURRENT gives a repost under the same id its newest intent.
        PendingIntent pi = PendingIntent.getActivity(context , id,otherActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notification =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle())
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setContentIntent(pi)
                        .setAutoCancel(true);

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Posting again with the same id replaces the notification on screen instead of adding a
        // second one.
        manager.notify(id, notification.build());
    }
}
