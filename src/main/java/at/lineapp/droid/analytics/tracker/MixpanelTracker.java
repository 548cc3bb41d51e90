/*
 * Sends analytics to Mixpanel through a MixpanelAPI instance that init creates from the
 * environment key, so init must run before any other call except queue. Events given to queue wait
 * in a list until identify names the user; identify then tracks them in insertion order. track
 * sends at once, and user writes People properties, with setOnce when once is true.
 */
package at.lineapp.droid.analytics.tracker;

import android.content.Context;

import at.lineapp.droid.analytics.Event;
import at.lineapp.droid.analytics.Property;
import at.lineapp.droid.config.environments.Environment;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * provides the Mixpanel Analytics capabilities
 **/
public class MixpanelTracker extends BaseTracker {

	/**
	 * Events held here until identify runs; identify then sends every entry through track and
	 * empties it.
	 */
	private final ArrayList<Event> queue;
	private Context context;
	/**
	 * Null until init runs; every method except the constructor and queue dereferences it.
	 */
	private MixpanelAPI mp;

	/**
	 * constructor
	 *
	 * @param context Android {@link android.content.Context}
	 */
	public MixpanelTracker(Context context) {
		this.context = context;
		this.queue = new ArrayList<>();
	}

	@Override
	public void init() {
		this.mp = MixpanelAPI.getInstance(context, Environment.instance().trackingMixpanelKey);
		// setFlushInterval takes milliseconds, so the configured value is multiplied by 1000; for
		// example 60 becomes 60000.
		MixpanelAPI.setFlushInterval(context, Environment.instance().trackingFlushTime * 1000);
	}

	@Override
	public void identify(String id) {
		this.mp.identify(id);
		// The event stream and the People profile get the same id, so later track and user calls
		// refer to one user.
		this.mp.getPeople().identify(id);
		for (Event event : queue) {
			track(event);
		}
		// Cleared after the loop, because removing inside the for-each would throw
		// ConcurrentModificationException.
		queue.clear();
	}

	@Override
	public void alias(String original, String alias) {
		this.mp.alias(original, alias);
	}

	@Override
	public void queue(Event event) {
		this.queue.add(event);
	}

	@Override
	public void timed(Event event) {
		this.mp.timeEvent(event.name());
	}

	@Override
	public void user(Property property) {
		user(property, false);
	}

	@Override
	public void user(Property property, boolean once) {

		if (once) {
			this.mp.getPeople().setOnce(property.key(), property.value());
		} else {
			this.mp.getPeople().set(property.key(), property.value());
		}
	}

	@Override
	public void track(Event event) {
		JSONObject props = new JSONObject();
		try {
			// A later property with the same key overwrites an earlier one; if any put throws,
			// mp.track is skipped and the event is dropped.
			for (Property prop : event.properties()) {
				props.put(prop.key(), prop.value());
			}
			this.mp.track(event.name(), props);
		} catch (JSONException e) {
		}
	}

	@Override
	public void flush() {
		try {
			this.mp.flush();
		} catch (Exception ex) {
		}
	}
}
