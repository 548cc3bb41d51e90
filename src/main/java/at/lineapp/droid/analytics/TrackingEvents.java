/*
 * Maps app moments to Tracking calls, reading stored settings and scan data where a report needs
 * them. Events go out in three ways. Tracking.queue handles app start and profile photos, adding a
 * timestamp to a copy. Tracking.track handles button presses and the end of paired actions.
 * Tracking.timed handles the start of a pair, and the matching _end method passes the same shared
 * Event constant to track. The remaining methods set user properties through Tracking.user.
 */
package at.lineapp.droid.analytics;

import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.service.LineappMainService;
import at.lineapp.droid.utils.qr.QRScan;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

public class TrackingEvents {

    /*--------------*/
    /*    General   */
    /*--------------*/

    public static void general_appStarted() {
        Tracking.queue(Event.GENERAL_APP_STARTED);
    }

    public static void general_appDuration_start() {
        // App Open
    }

    public static void general_appDuration_end() {
        // App Close
    }

    public static void general_appStarted_time(Calendar calendar) {
        // %tF gives the calendar's date as year-month-day and %<tR reuses the same calendar for
        // hour:minute, while T and Z are literal text. The result has the shape yyyy-MM-ddTHH:mmZ,
        // with the fields taken from the calendar as passed in.
        String utcISODate = String.format("%tFT%<tRZ", calendar);
        Tracking.user(new Property(Property.LAST_STARTED, utcISODate));
    }

    public static void general_appLanguage() {
        // The value is the default Locale object itself, not a language tag; turning it into text
        // is left to the trackers.
        Tracking.user(new Property(Property.CURRENT_LANG, Locale.getDefault()));
    }

    /*--------------*/
    /*     Setup    */
    /*--------------*/

    public static void profile_identifyUser() {
        // Fetch user data
        String email = LineappSettings.preferences.getString("email");
        String name = LineappSettings.preferences.getString("name");
        String role = LineappSettings.preferences.getString("role");

        // Replace nulls
        email = email == null ? "" : email.trim();
        name = name == null ? "" : name.trim();
        role = role == null ? "" : role.trim();

        // The device UUID is always sent as a user property. It also becomes the identity whenever
        // the trimmed email is empty, e.g. a stored "  " trims to "" and falls back to it.
        String UUID = LineappMainService.myUUID().toString();

        // Identify user, falling back to the device UUID when no email is set
        Tracking.identify(email.isEmpty() ? UUID : email);

        // User Properties
        Tracking.user(new Property(Property.EMAIL, email));
        // A missing email, name or role is still sent, as an empty string.
        Tracking.user(new Property(Property.NAME, name));
        Tracking.user(new Property(Property.ROLE, role));
        Tracking.user(new Property(Property.UUID, UUID));

        // Flushes once, after the identity and all four properties have been handed over.
        Tracking.flush();
    }

    public static void profile_photoTaken() {
        Tracking.queue(Event.PROFILE_PHOTO_TAKEN);
    }

    public static void profile_galleryUsed() {
        Tracking.queue(Event.PROFILE_GALLERY_USED);
    }

    /*--------------*/
    /*   Settings   */
    /*--------------*/

    public static void settings_getMoreLinesPressed() {
        Tracking.track(Event.SETTINGS_GETMORELINES);
    }

    public static void settings_scanQrPressed() {
        Tracking.track(Event.SETTINGS_SCAN_QR);
    }

    public static void settings_accessoriesPressed() {
        Tracking.track(Event.SETTINGS_LINEAPP_ACC);
    }

    public static void settings_manualPressed() {
        Tracking.track(Event.SETTINGS_MANUAL);
    }

    public static void settings_faqPressed() {
        Tracking.track(Event.SETTINGS_FAQ);
    }

    /*--------------*/
    /*    CaroLINE  */
    /*--------------*/

    public static void caroline_cancelled() {
        Tracking.track(Event.CAROLINE_CANCELlED);
    }

    public static void caroline_completed_start() {
        // The start hands CAROLINE_COMPLETED to timed, and caroline_completed_end tracks that same
        // constant. caroline_cancelled tracks CAROLINE_CANCELlED instead.
        Tracking.timed(Event.CAROLINE_COMPLETED);
    }

    public static void caroline_completed_end() {
        Tracking.track(Event.CAROLINE_COMPLETED);
    }

    /*--------------*/
    /*     Main     */
    /*--------------*/

    public static void main_mgmt_click_start() {
        Tracking.timed(Event.MAIN_MGMT_CLICK);
    }

    public static void main_mgmt_click_end() {
        Tracking.track(Event.MAIN_MGMT_CLICK);
    }

    public static void main_screenDuration_start() {
        Tracking.timed(Event.MAIN_VIEW_DURATION);
    }

    public static void main_screenDuration_end() {
        Tracking.track(Event.MAIN_VIEW_DURATION);
    }

    /*--------------*/
    /* Management   */
    /*--------------*/

    public static void mgmt_ptt_start() {
        Tracking.timed(Event.MGMT_PTT_DURATION);
    }

    public static void mgmt_ptt_end() {
        Tracking.track(Event.MGMT_PTT_DURATION);
    }

    public static void mgmt_perma_start(boolean listenOnly) {
        Event e = Event.MGMT_PERMA_DURATION;
        // Sets the flag on the shared MGMT_PERMA_DURATION instance, so mgmt_perma_end, which
        // tracks that same instance, sends it too. The flag of an earlier start is dropped first.
        for (Iterator<Property> it = e.properties().iterator(); it.hasNext(); ) {
            if (Property.PERMA_LISTEN_ONLY.equals(it.next().key()))
                it.remove();
        }
        e.properties().add(new Property(Property.PERMA_LISTEN_ONLY, listenOnly));
        Tracking.timed(e);
    }

    public static void mgmt_perma_end() {
        // Tracks the shared instance with whatever Listen Only flag the last mgmt_perma_start left
        // on it; if no start ran, it carries only its Component property.
        Tracking.track(Event.MGMT_PERMA_DURATION);
    }

    public static void mgmt_lineChanged(int noOfLines) {
        Event e = new Event(Event.MGMT_LINE_CHANGED.name(), Event.MGMT_LINE_CHANGED.properties().toArray(new Property[0]));
        // Adds to a copy of the shared MGMT_LINE_CHANGED instance, so each report carries only its
        // own count.
        e.properties().add(new Property(Property.LINECOUNT, noOfLines));
        Tracking.track(e);
    }

    /*--------------*/
    /*      QR      */
    /*--------------*/

    public static void settings_qrScanned(QRScan qr) {
        // A null scan sends nothing at all; otherwise all six properties are sent, even when the
        // booking fields could not be read.
        if (qr != null) {
            int version = qr.getVersion();
            int lineCount = qr.getLineCount();

            String bookingID = "";
            String bookingDevice = "";
            String from = "";
            String to = "";

            try {
                // The booking ID splits on "-" into ID and device: "A-B" gives A and B, and
                // "A-B-C" keeps only A and B. "A" alone sets bookingID to A before splt[1] throws,
                // leaving the device and both dates as "". A null ID or any other failure keeps
                // the fields set so far and leaves the rest as empty strings.
                String splt[] = qr.getBookingID().split("-");
                bookingID = splt[0];
                bookingDevice = splt[1];
                from = String.format("%tFT%<tRZ", qr.getStartDate());
                to = String.format("%tFT%<tRZ", qr.getEndDate());
            } catch (Exception ignore) {
            }

            settings_qrScanned(version, bookingID, bookingDevice, lineCount, from, to);
        }
    }

    /**
     * Each value goes out as its own user property, in this order, followed by one flush.
     */
    public static void settings_qrScanned(int version, String bookingID, String bookingDevice, int lineCount, String from, String to) {
        Tracking.user(new Property(Property.QR_VERSION, version));
        Tracking.user(new Property(Property.QR_BOOKINGID, bookingID));
        Tracking.user(new Property(Property.QR_BOOKINGDEVICE, bookingDevice));
        Tracking.user(new Property(Property.QR_LINECOUNT, lineCount));
        Tracking.user(new Property(Property.QR_VALIDFROM, from));
        Tracking.user(new Property(Property.QR_VALIDUNTIL, to));
        Tracking.flush();
    }

    public static void userRegistered(Calendar calendar) {
        String utcISODate = String.format("%tFT%<tRZ", calendar);
        // once is true only here, so the registration time is the one user property in this class
        // sent with that flag.
        Tracking.user(new Property(Property.REGISTERED, utcISODate), true);
    }

    public static void settings_audioAssisstent(boolean on) {
        Tracking.user(new Property(Property.AUDIO_ASSISTANT, on));
    }

    public static void settings_lockScreeen(boolean on) {
        Tracking.user(new Property(Property.LOCKSCREEN, on));
    }

    public static void settings_listenOnly(boolean on) {
        Tracking.user(new Property(Property.LISTENONLY, on));        
    }

    public static void iap_boughtMonthly(boolean result) {
        Tracking.user(new Property(Property.IAP_MONTHLY, result));
    }

    public static void how_many_launches(int launches) {
        // Launch count, in-app store starts and test-version lines are sent as the raw int the
        // caller passes.
        Tracking.user(new Property(Property.LAUNCHES, launches));
    }

    public static void settings_inappOpened(int inAppStoreStarted) {
        Tracking.user(new Property(Property.INAPP, inAppStoreStarted));
    }

    public static void test_version(int testVersionLines) {
        Tracking.user(new Property(Property.TESTVERSION_LINES, testVersionLines));
    }
}
