/*
 * Static holder of the URLs, preference keys, ids and timing numbers shared across the app. It
 * also holds the preference store and the notification helper that other classes reach through it.
 * Nothing here initialises preferences or notifications; both stay null until something assigns
 * them. FeatureManager already reads preferences while its own class is initialised.
 */
package at.lineapp.droid.config;

import at.lineapp.droid.utils.ui.NotificationUtils;
import at.lineapp.lineapplib.utils.ISharedPreferences;

import java.util.ArrayList;

/**
 * Provides access to all necessary static settings for convenient access
 */
public class LineappSettings {
    public static final String urlContact = "http://vendor.example/contact";
    /**
     * urlBookingStart and urlBookingStartCheckout are built from this base by concatenation at
     * class initialisation, so changing it moves both.
     */
    public static final String urlBookingBase = "https://booking.vendor.example";

    // create a new booking
    public static final String urlBookingStart = urlBookingBase + "/step-one/?restart";

    // if we start from the checkout page
    public static final String urlBookingStartCheckout = urlBookingBase + "/step-four";

    public static final String internalUrlBase = "http://lineapp-custom-url/";

    /**
     * A fixed id, so posting a notification again with it replaces the sticky notification instead
     * of adding another.
     */
    public static final int notificationStickyId = 666;
    public static final int avatarSize = 220;
    public static final String sharedPreferences = "LINEAPP";

    // global constants
    public static String versionNumber = "";
    /**
     * The sp_ constants are preference keys, and their string values are what gets stored.
     * Changing a value leaves data saved under the old key unread; renaming the constant itself
     * changes nothing stored.
     */
    public static final String sp_UUID = "uuid";
    public static final String sp_Email = "email";
    public static final String sp_TosAccepted = "tos";
    public static final String sp_testversion = "Test Version";
    public static final String sp_testversion_lines = "Configuration (free lines  limit)";
    public static final String sp_Name = "name";
    public static final String sp_Role = "role";
    public static final String sp_IsLineAppPhoto = "isLineappPhoto";
    public static final String sp_Avatar = "avatar";
    public static final String sp_Avatar_temp = "avatar_temp";
    /**
     * A resource id from the Android framework's R class, not from the app's own resources.
     */
    public static final int defaultAvatarId = android.R.drawable.ic_menu_gallery;
    /**
     * The feature_ keys also serve as ConfigFeature names in AndroidConfig, and the matching
     * purchase flag lives under the same key plus _inapp.
     */
    public static final String sp_AudioFeedbackEnabled = "feature_audioassistant";
    /**
     * The sp_Old keys keep the earlier setting names next to the current feature_ keys.
     */
    public static final String sp_OldAudioFeedbackEnabled = "setting_audio_feedback";
    public static final String sp_LockScreenEnabled = "feature_lockscreen";
    public static final String sp_OldLockScreenEnabled = "settings_show_username";
    public static final String sp_PushToTalk = "feature_pushToTalk";
    public static final String sp_ListenOnlyEnabled = "feature_listenonly";
    public static final String sp_OldListenOnlyEnabled = "settings_audio_listenonly";
    public static final String sp_echoClientEnabled = "settings_echo";
    public static final String sp_AutoAcceptPermaConnections = "feature_auto_perma";
    public static final String sp_OldAutoAcceptPermaConnections = "settings_autoaccept_perma";
    public static final String sp_AutoAcceptConnections = "feature_auto_connections";
    public static final String sp_RemoteTogglePermanent = "feature_remoteTogglePermanent";
    public static final String sp_OldAutoAcceptConnections = "settings_autoaccept_connections";
    public static final String sp_ServiceVersion = "serviceversion";
    public static final String sp_QRCode = "qrcode";
    public static final String sp_QRCodeBookingId = "qrcode_bookingid";
    public static final String sp_AdFree = "feature_adfree";
    /**
     * The key begins with a tab character, which is part of the stored name.
     */
    public static final String sp_InAppStoreStart = "\tIn_App_Store_Started";
    public static final String sp_trackFirstLaunch = "track-first";
    public static final String sp_launches = "launches";
    public static final String sp_lastOnlineDate = "lastOnlineDate";
    public static final String sp_userHasRated = "userRated";
    public static final String sp_pairedLines = "connections_uuid_list";
    public static final String sp_AudioProgressSeekBar = "setting_audio_progress";

    /**
     * sp_config holds the current config JSON and sp_config_signature its signature;
     * FeatureManager.load accepts the pair only when they verify together.
     */
    public static final String sp_config = "sp_config";
    public static final String sp_config_signature = "sp_config_signature";

    // capabilitys from service
    public static final String capability_avatar = "avatar";
    public static final String capability_ptt = "ptt";
    public static final String capability_management = "management";
    public final static String capability_permanent = "permanent";

    /**
     * Used statically by every config class; it must be assigned before FeatureManager or
     * ConfigDownloader run, or their reads throw NullPointerException.
     */
    public static ISharedPreferences preferences;
    public static NotificationUtils notifications;
    public static final long standardVibrationTime = 500;
    public final static int defaultRatingLaunches = 7;

    // all languages the App can handle
    public static final ArrayList<String> supportedLanguages = new ArrayList<String>() {
        {
            // These are three-letter ISO 639 codes, so any comparison must use the same form, for
            // example Locale.getISO3Language, rather than the two-letter codes.
            add("eng");
            add("deu");
        }
    };

    public static final int repeatRequestingClientsTTSTime = 1000 * 10;
}
