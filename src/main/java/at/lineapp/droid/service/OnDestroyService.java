package at.lineapp.droid.service;

import android.app.IntentService;
import android.content.Intent;

import at.lineapp.droid.analytics.Tracking;
import at.lineapp.droid.analytics.TrackingEvents;

/**
 * An {@link IntentService} that ends the app duration tracking and flushes
 * the tracking data on a separate handler thread.
 */
public class OnDestroyService extends IntentService {

	public OnDestroyService() {
		super("OnDestroyService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			TrackingEvents.general_appDuration_end();
			Tracking.flush();
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}
}
