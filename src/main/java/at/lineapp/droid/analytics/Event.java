/*
 * Defines the analytics events the app reports, each a name plus an ordered list of Property
 * entries. Every predefined constant starts with one "Component" property naming its app area. The
 * constants are single shared instances whose property lists stay mutable, so anything added to
 * one is carried by every later use of that constant.
 */
package at.lineapp.droid.analytics;

import java.util.ArrayList;
import java.util.List;

public class Event {
    private static final String COMPONENT_PROFILE = "Profile";
    private static final String COMPONENT_MAIN = "Main";
    private static final String COMPONENT_CAROLINE = "CaroLINE";
    private static final String COMPONENT_SETTINGS = "Settings";
    private static final String COMPONENT_LINE = "Line";
    private static final String COMPONENT_GENERAL = "General";

    /**
     * The COMPONENT_ strings are compile-time constants, so their values are already in place when
     * these static initializers call the helpers.
     */
    public static final Event PROFILE_PHOTO_TAKEN = profile("Photo Taken");
    public static final Event PROFILE_GALLERY_USED = profile("Gallery Used");
    public static final Event PROFILE_SETUP_DURATION = profile("Setup Duration");

    public static final Event MAIN_VIEW_DURATION = main("Main View Seen");
    public static final Event MAIN_MGMT_CLICK = main("Management Menu Discovered");

    public static final Event CAROLINE_COMPLETED = caro("CaroLINE Completed");
    public static final Event CAROLINE_CANCELlED = caro("CaroLINE Cancelled");


    public static final Event SETTINGS_GETMORELINES = settings("Get More Lines Pressed");
    public static final Event SETTINGS_SCAN_QR = settings("Scan QR Code Pressed");
    public static final Event SETTINGS_LINEAPP_ACC = settings("LINEAPP Accessories Pressed");
    public static final Event SETTINGS_MANUAL = settings("LINEAPP Manual Pressed");
    public static final Event SETTINGS_FAQ = settings("FAQ Pressed");

    public static final Event MGMT_LINE_CHANGED = line("Line Changed");
    public static final Event MGMT_PERMA_DURATION = line("Permanent Used");
    public static final Event MGMT_PTT_DURATION = line("PTT Used");


    public static final Event GENERAL_APP_STARTED = general("App Started");
    public static final Event GENERAL_APP_DURATION = general("App Duration");


    private String event;
    /**
     * Each instance gets its own new list; the single-argument constructor leaves it empty.
     */
    private ArrayList<Property> props = new ArrayList<>();

    public Event(String event) {
        this.event = event;
    }

    /**
     * Adds the given properties in order and drops null entries, e.g. (a, null, b) stores a and b.
     * Building an event from another one's toArray therefore gives a copy that can be extended
     * without changing the source.
     */
    public Event(String event, Property... properties) {
        this(event);
        for (Property p : properties) {
            if (p != null)
                props.add(p);
        }
    }

    public String name() {
        return event;
    }

    /**
     * Returns the backing list itself, not a copy. TrackingEvents adds to it directly; Tracking.queue
     * copies it first.
     */
    public List<Property> properties() {
        return props;
    }

    /**
     * Every predefined constant gets its Component property here, e.g. profile("Photo Taken")
     * yields name "Photo Taken" with Component = "Profile".
     */
    private static Event create(String name, String value) {
        return new Event(name, new Property("Component", value));
    }

    private static Event profile(String name) {
        return create(name, COMPONENT_PROFILE);
    }

    private static Event main(String name) {
        return create(name, COMPONENT_MAIN);
    }

    private static Event caro(String name) {
        return create(name, COMPONENT_CAROLINE);
    }

    private static Event settings(String name) {
        return create(name, COMPONENT_SETTINGS);
    }

    private static Event line(String name) {
        return create(name, COMPONENT_LINE);
    }

    private static Event general(String name) {
        return create(name, COMPONENT_GENERAL);
    }
}
