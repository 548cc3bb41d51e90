/*
 * Holds one key/value pair that is either attached to an event or set on the user, together with
 * the key strings that TrackingEvents uses. The value is an untyped Object: callers pass Strings,
 * Integers, Booleans and a Locale, and the trackers receive it as given.
 */
package at.lineapp.droid.analytics;

public class Property {
    /**
     * These keys are static but not final, so reassigning one changes the key used by every later
     * call that reads it.
     */
    public static String EMAIL = "$email";
    public static String NAME = "$name";
    public static String ROLE = "Role";
    public static String TIME = "time";
    public static String UUID = "Unique Id";
    public static String DURATION = "$duration";
    public static String REGISTERED = "Registered";
    public static String LINECOUNT = "Active Lines Count";
    public static String AUDIO_ASSISTANT =  "Audio Assistant";
    public static String LOCKSCREEN = "Lock Screen Info";
    public static String LISTENONLY = "Listen Only";
    public static String QR_VERSION = "QR Code Version";
    public static String QR_LINECOUNT = "QR Code Line Count";
    public static String QR_BOOKINGID = "QR Code Booking Id";
    public static String QR_BOOKINGDEVICE = "QR Code Booking Device";
    public static String QR_VALIDFROM = "QR Code Valid From";
    public static String QR_VALIDUNTIL = "QR Code Valid Until";
    /**
     * Holds the same text as LISTENONLY, so the two keys compare equal. mgmt_perma_start removes
     * entries matching this text from the event's own list, not from the user properties.
     */
    public static String PERMA_LISTEN_ONLY = "Listen Only";
    public static String IAP_MONTHLY = "IAP Subscription";
    public static String LAST_STARTED = "Last Started";
    public static String CURRENT_LANG = "Current Language";
    public static String LAUNCHES = "Launches";
    public static String INAPP = "InAppStoreStarted";
    public static String TESTVERSION_LINES = "How many lines by test version?";

    private String key;
    private Object value;


    public Property(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String key() {
        return this.key;
    }

    public Object value() {
        return this.value;
    }
}
