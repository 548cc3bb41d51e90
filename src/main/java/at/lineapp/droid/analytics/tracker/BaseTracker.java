package at.lineapp.droid.analytics.tracker;

import at.lineapp.droid.analytics.Event;
import at.lineapp.droid.analytics.Property;

/**
 * provides access to a basic api for different kinds of tracking-tools
 **/
public abstract class BaseTracker {
	/**
	 * init function<br />
	 * initializing all necessities for the requested tracking-tool
	 */
	public abstract void init();

	/**
	 * `identify` an user for the current session
	 *
	 * @param id unique ID for the user
	 */
	public abstract void identify(String id);

	/**
	 * Set an `alias` to a specific user
	 *
	 * @param original Currently set ID
	 * @param alias    new ID to which the event should be forwarded to
	 */
	public abstract void alias(String original, String alias);

	/**
	 * Queue an event for sending
	 * only sends when a identify is present
	 *
	 * @param event the event
	 */
	public abstract void queue(Event event);

	/**
	 * Start a timed event
	 *
	 * @param event the event
	 */
	public abstract void timed(Event event);

	/**
	 * Track a user update
	 *
	 * @param property the property
	 */
	public abstract void user(Property property);

	/**
	 * Track a user update
	 *
	 * @param property the property
	 * @param once     only do once
	 */
	public abstract void user(Property property, boolean once);

	/**
	 * Track an event
	 *
	 * @param event the event
	 */
	public abstract void track(Event event);

	/**
	 * Flushes pending data-packets immediately to the tracking-host
	 */
	public abstract void flush();
}
