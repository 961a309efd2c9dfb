// Stand-in for androidx.core's NotificationCompat (androidx isn't served here). The builder keeps
// the obfuscated member names the app calls and hands each on to the platform's
// Notification.Builder; c_2 is the big-text style.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

  public static class Builder {
    private final Notification.Builder builder;

    public Builder(Context context, String channelId) {
      builder = new Notification.Builder(context, channelId);
    }

    /** Small icon. */
    public Builder D(int icon) {
      builder.setSmallIcon(icon);
      return this;
    }

    /** Title. */
    public Builder o(CharSequence title) {
      builder.setContentTitle(title);
      return this;
    }

    /** Text. */
    public Builder n(CharSequence text) {
      builder.setContentText(text);
      return this;
    }

    /** Style. */
    public Builder F(c_2 style) {
      builder.setStyle(style.style);
      return this;
    }

    /** Priority. */
    public Builder A(int priority) {
      builder.setPriority(priority);
      return this;
    }

    /** Intent sent when the notification is tapped. */
    public Builder m(PendingIntent intent) {
      builder.setContentIntent(intent);
      return this;
    }

    /** Whether a tap dismisses the notification. */
    public Builder g(boolean autoCancel) {
      builder.setAutoCancel(autoCancel);
      return this;
    }

    /** Builds the notification. */
    public Notification c() {
      return builder.build();
    }
  }

  /** The big-text style. */
  public static class c_2 {
    private final Notification.Style style = new Notification.BigTextStyle();
  }
}
