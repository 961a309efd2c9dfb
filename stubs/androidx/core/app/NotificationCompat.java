// Stand-in for androidx.core's NotificationCompat (androidx isn't served here). The builder hands
// each call on to the platform's Notification.Builder.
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

    public Builder setSmallIcon(int icon) {
      builder.setSmallIcon(icon);
      return this;
    }

    public Builder setContentTitle(CharSequence title) {
      builder.setContentTitle(title);
      return this;
    }

    public Builder setContentText(CharSequence text) {
      builder.setContentText(text);
      return this;
    }

    public Builder setStyle(BigTextStyle style) {
      builder.setStyle(style.style);
      return this;
    }

    public Builder setPriority(int priority) {
      builder.setPriority(priority);
      return this;
    }

    /** Intent sent when the notification is tapped. */
    public Builder setContentIntent(PendingIntent intent) {
      builder.setContentIntent(intent);
      return this;
    }

    /** Whether a tap dismisses the notification. */
    public Builder setAutoCancel(boolean autoCancel) {
      builder.setAutoCancel(autoCancel);
      return this;
    }

    public Notification build() {
      return builder.build();
    }
  }

  /**
   * Has no bigText setter in this stub, so the style carries no text, unlike androidx, whose
   * BigTextStyle takes its text through bigText.
   */
  public static class BigTextStyle {
    private final Notification.Style style = new Notification.BigTextStyle();
  }
}
