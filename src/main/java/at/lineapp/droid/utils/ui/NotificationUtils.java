/*
 * Shows and removes an ongoing notification that opens LineActivity when tapped. The constructor
 * keeps the context and looks up the system notification manager once; createSticky and
 * cancelSticky both address the notification by the id the caller passes, so the same id must be
 * used to remove it.
 */
package at.lineapp.droid.utils.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import at.lineapp.droid.R;
import at.lineapp.droid.activities.LineActivity;
import at.lineapp.droid.utils.LogUtils;

import org.slf4j.Logger;

public class NotificationUtils {

  private static Logger Log = LogUtils.create(NotificationUtils.class);

  private Context context;
  private NotificationManager manager;

  public NotificationUtils(Context context) {
    this.context = context;
    manager = (NotificationManager) this.context
        .getSystemService(Context.NOTIFICATION_SERVICE);
  }

  public void createSticky(int id, String userName) {
    try {
      // Inserts userName into the localized description through String.format, so the resource
      // string must contain a matching format specifier.
      String description = String.format(context
          .getString(R.string.notification_main_service_desc), userName);
      Intent openLineActivity = new Intent(context, LineActivity.class);
      // CLEAR_TOP with SINGLE_TOP brings back a LineActivity already on the task instead of
      // stacking a new copy.
      openLineActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
          | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // Request code 0 and flags 0: calls from this class get a matching PendingIntent each time.
      PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
          openLineActivity, 0);

      Notification notification = new Notification.Builder(context)
          .setContentTitle(
              context.getString(R.string.notification_main_service))
          .setContentText(description)
          .setSmallIcon(R.drawable.ic_notification)
          .setContentIntent(contentIntent).setAutoCancel(true).build();
      // Assignment replaces every flag the builder set, including the auto-cancel flag, leaving
      // only the ongoing flag.
      notification.flags = Notification.FLAG_ONGOING_EVENT;
      // Posting again with the same id replaces the notification already shown.
      manager.notify(id, notification);
    } catch (Exception e) {
      // Any failure, such as a bad format string, is logged and no notification is posted.
      Log.error("Could not create sticky notification", e);
    }
  }

  public void cancelSticky(int id) {
    manager.cancel(id);
  }

}
