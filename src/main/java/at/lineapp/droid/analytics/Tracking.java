/*
 * Fans every analytics call out to each registered tracker, using one shared static list and one
 * enabled flag read from the Environment when the class loads. init must run first: until it adds
 * the Mixpanel tracker, the list is empty and every other method loops over nothing. When tracking
 * is disabled, every method returns at once, so init never adds a tracker. In debug mode, queue,
 * timed, user and track all flush right after handing off.
 */
package at.lineapp.droid.analytics;

import android.content.Context;

import at.lineapp.droid.analytics.tracker.BaseTracker;
import at.lineapp.droid.analytics.tracker.MixpanelTracker;
import at.lineapp.droid.config.environments.Environment;

import java.util.ArrayList;

public class Tracking {
    private static ArrayList<BaseTracker> trackers = new ArrayList<>();
    private static boolean enabled = Environment.instance().trackingEnabled;

    public static void init(Context context) {
        if (!enabled)
            return;

        // Each call appends another tracker and then re-inits the whole list, so a second init
        // leaves two Mixpanel trackers.
        trackers.add(new MixpanelTracker(context));
        for (BaseTracker t : trackers) {
            t.init();
        }
    }

    public static void identify(String identity) {
        if (!enabled)
            return;

        for (BaseTracker t : trackers) {
            t.identify(identity);
        }
    }

    public static void queue(Event e) {
        if (!enabled)
            return;

        // Milliseconds divided by 1000 gives whole seconds, e.g. 1700000000999 ms becomes
        // 1700000000. The time goes on a copy, so each queued use of a shared event keeps its own.
        Event queued = new Event(e.name(), e.properties().toArray(new Property[0]));
        queued.properties().add(new Property(Property.TIME, System.currentTimeMillis() / 1000));
        for (BaseTracker t : trackers) {
            t.queue(queued);
        }

        if (Environment.instance().debugMode) {
            flush();
        }
    }

    public static void timed(Event e) {
        if (!enabled)
            return;

        for (BaseTracker t : trackers) {
            t.timed(e);
        }

        if (Environment.instance().debugMode) {
            flush();
        }
    }

    public static void user(Property p) {
        user(p, false);
    }

    /**
     * once is passed through unchanged; only userRegistered sets it to true.
     */
    public static void user(Property p, boolean once) {
        if (!enabled)
            return;

        for (BaseTracker t : trackers) {
            t.user(p, once);
        }

        if (Environment.instance().debugMode) {
            flush();
        }
    }

    public static void track(Event e) {
        if (!enabled)
            return;

        for (BaseTracker t : trackers) {
            t.track(e);
        }

        if (Environment.instance().debugMode) {
            flush();
        }
    }

    public static void flush() {
        if (!enabled)
            return;

        for (BaseTracker t : trackers) {
            t.flush();
        }
    }
}
