/*
 * Bound service whose only job is to react when the app's task is removed: it cancels the sticky
 * notification by its id through LineappSettings and then stops itself.
 */
package at.lineapp.droid.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import at.lineapp.droid.config.LineappSettings;

/**
 * Started and bound by LineActivity so it lives as long as the app's task; when the task goes
 * away it takes the sticky notification with it.
 */
public class KillNotificationService extends Service {

	/**
	 * Exposes the running service to the binding client through the binder that onBind returns.
	 */
	public class KillBinder extends Binder {
		public final Service service;

		public KillBinder(Service service) {
			this.service = service;
		}
	}

	private final IBinder binder = new KillBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		LineappSettings.notifications.cancelSticky(LineappSettings.notificationStickyId);
		stopSelf();
		super.onTaskRemoved(rootIntent);
	}
}
