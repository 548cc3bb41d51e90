/*
 * Decides which features and limits apply by combining the current Config with the plus state,
 * which comes from a QR code, an in-app purchase or a debug flag. load picks the stored JSON
 * config if its signature checks out, and the built-in AndroidConfig otherwise; downloadConfig
 * fetches a newer config and loads it the same way. Loading writes the config and its signature to
 * preferences and may reset every feature toggle to its default. It posts a
 * SettingToggleChangedEvent per feature on the service bus and an UpdateSettingsEvent on the UI
 * bus. The static plus flags are refreshed by update and by a QRCodeUnlockedEvent, which also
 * starts a new download.
 */
package at.lineapp.droid.config;

import android.content.Context;
import android.graphics.Color;

import at.lineapp.droid.R;
import at.lineapp.droid.config.base.Config;
import at.lineapp.droid.config.base.ConfigColor;
import at.lineapp.droid.config.base.ConfigFeature;
import at.lineapp.droid.config.base.ConfigGroups;
import at.lineapp.droid.config.base.ConfigImage;
import at.lineapp.droid.config.environments.Environment;
import at.lineapp.droid.events.NewApiConfigEvent;
import at.lineapp.droid.events.QRCodeUnlockedEvent;
import at.lineapp.droid.events.SettingToggleChangedEvent;
import at.lineapp.droid.events.UpdateSettingsEvent;
import at.lineapp.droid.utils.bus.UserInterfaceBus;
import at.lineapp.droid.utils.images.ImageLoader;
import at.lineapp.droid.utils.qr.QRScan;
import at.lineapp.droid.utils.qr.QRScanActiveState;
import at.lineapp.droid.utils.qr.SignatureHandler;
import at.lineapp.droid.utils.threading.ThreadUtils;
import at.lineapp.lineapplib.bus.ServiceBus;

import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The FeatureManager holds all functionality to handle the QRCode based feature access
 */
public class FeatureManager {

    /**
     * The signatures for other config that are still valid
     */
    private ArrayList<String> oldSignatures;

    /**
     * Determines that the current application uses the paid version of the application
     */
    private static boolean isPlusVersionFromQrCode = false;

    /**
     * Read once when the class is initialised, so LineappSettings.preferences must be set before
     * FeatureManager is first touched; update and the QR unlock handler read it again.
     */
    private static boolean isPlusVersionFromIap = LineappSettings.preferences.getBoolean("sub_all_new_price_inapp");

    /**
     * Contains all available features the application has access to
     */
    public enum Features {
        /**
         * These ids link each constant to a ConfigFeature through Config.getFeature, and
         * AndroidConfig stores the same ids when it builds the defaults.
         */
        GROUPS(1),
        AUDIO_ASIST(2),
        LOCK_SCREEN(3),
        LISTEN_ONLY(4),
        AUTO_PERM(5),
        AUTO_CONNECTION(6),
        UNLIMTED_LINES(7),
        NO_ADS_FEATURE(8),
        PUSH_TO_TALK_ON(9),
        REMOTE_TOGGLE_PERMANENT(10);

        private int id;

        private Features(int id) {
            this.id = id;
        }

        /**
         * Gets the ID of the Feature
         *
         * @return The id
         */
        public int getId() {
            return id;
        }
    }

    private static FeatureManager instance;

    /**
     * Lazily created on first call; the constructor registers the instance on the UI bus so that
     * it receives QRCodeUnlockedEvent.
     */
    public static FeatureManager instance() {
        if (instance == null) {
            instance = new FeatureManager();
        }

        return instance;
    }

    public FeatureManager() {
        UserInterfaceBus.instance().register(this);

        // Filled through an anonymous subclass initialiser; isValidConfig checks the config text
        // as given against each of these.
        oldSignatures = new ArrayList<String>() {
            {
                add("EVxW3nNbYW3MBa2xXst+HvZbB1NAmjAd36S6u7/5DRVk2HwdJzUkkqOKJxZxOD2CgzbA/Ahft840+GAPDEUZukQc/dR/ASE/GwhNdnCeXr/Y90HkUdnc6JBXElQuVxVkgbqrs54cZ0p9/VxFytM0kGoP+OjA4lIQ6Agc27Hn9Fg=");
                add("e5HUmOIcm/9+arI1JJTJ5wAWQGcuOpfbhI+GmUro9b5OCZs4GaaQz7W/jiHIX4MQyQjba6yz8p2YsC0+DSi369eQB4E7EMm2kw7VU1hcUk1ihFY6evqnVb+ymb50Kk3DHbNVzk/WzMPSq+p0KCx9sDOsVeK4Ym9MPpajJ2jP3c4=");
            }
        };
    }

    /**
     * Loads the stored configuration, or the default configuration if none is stored or it is not valid
     */
    public void load() {
        // With nothing stored, the built-in default is built and saved.
        if (LineappSettings.preferences.getString(LineappSettings.sp_config) == null) {
            loadDefaultConfig();
        } else {
            String jsonConfig = LineappSettings.preferences.getString(LineappSettings.sp_config);
            String sig = LineappSettings.preferences.getString(LineappSettings.sp_config_signature);

            // The stored JSON is used only if the stored signature validates it; otherwise the
            // default replaces it, and save also overwrites sp_config.
            if (isValidConfig(jsonConfig, sig)) {
                Config.replace(Config.instance().fromJson(jsonConfig));
            } else {
                loadDefaultConfig();
            }
        }
    }

    /**
     * Loads the given configuration
     *
     * @param config The configuration to use
     */
    public void load(Config config) {
        load(config, true);
    }

    /**
     * For config objects built in code: replaces the current config, stores that object's own
     * signature and its JSON, then writes every feature default into preferences and notifies both
     * buses.
     */
    public void load(Config config, boolean postEvent) {
        Config.replace(config);

        // The signature is written before save so that the sp_config and sp_config_signature pair
        // matches on the next load().
        LineappSettings.preferences.putString(LineappSettings.sp_config_signature, config.getSignature());
        save();
        forceDefaultValues(true);
        UserInterfaceBus.instance().post(new UpdateSettingsEvent());
    }

    /**
     * For downloaded JSON: unlike load(Config), it stores neither the signature nor the JSON,
     * because ConfigDownloader and downloadConfig have already written both.
     */
    public void load(String config) {
        Config.replace(Config.instance().fromJson(config));
        forceDefaultValues(true);
        UserInterfaceBus.instance().post(new UpdateSettingsEvent());
    }

    /**
     * The current signature is checked against the config's characters sorted into order, so "bca"
     * is verified as "abc"; the signatures in oldSignatures are tried against the text as given.
     * Returns false only when none match, and a null config throws from toCharArray.
     */
    public boolean isValidConfig(String config, String sig) {
        char[] arrayToSort = config.toCharArray();
        Arrays.sort(arrayToSort);
        String newConfig = new String(arrayToSort);

        if (SignatureHandler.isValidSignature(newConfig, sig)) {
            return true;
        }

        for (String oldSign: oldSignatures) {
            if (SignatureHandler.isValidSignature(config, oldSign)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds AndroidConfig with the current plus state and migrates the old purchase flags once.
     * It then announces each feature without overwriting the user's toggles, and finally stores
     * the signature and the JSON so that the next load() accepts them.
     */
    private void loadDefaultConfig() {
        AndroidConfig defaultConfig = new AndroidConfig(isPremium());
        Config.replace(defaultConfig);

        upgradePreferences();
        forceDefaultValues(false);

        LineappSettings.preferences.putString(LineappSettings.sp_config_signature, defaultConfig.getSignature());
        save();
    }

    /**
     * With storeDefaults true, each feature's preference is overwritten with its default,
     * discarding the user's choice; with false, values stay and only the change events are posted.
     * The cast throws ClassCastException for any default that is not a Boolean.
     */
    private void forceDefaultValues(boolean storeDefaults) {
        for (ConfigFeature<?> feature : getFeatures()) {
            String featureName = feature.getName();

            if (storeDefaults) {
                LineappSettings.preferences.putBoolean(featureName, (Boolean) feature.getDefaultValue());
            }

            ServiceBus.instance().post(new SettingToggleChangedEvent(featureName));
        }
    }

    /**
     * If starting the download throws, nothing is loaded and the current config stays in place.
     */
    public void downloadConfig() {
        try {
            ConfigDownloader.instance().get(new ConfigDownloaderCompletedListener() {
                @Override
                public void onCompleted(ConfigDownloader.ConfigDownloadResult result) {

                    if (result.isValid()) {
                        // Runs on the download thread: the JSON is saved first and then read back
                        // from preferences to load it, and only the event is moved to the UI
                        // thread.
                        LineappSettings.preferences.putString(LineappSettings.sp_config, result.getJson());
                        // Images come from the config's image list, so the cache is cleared before
                        // the new config takes effect.
                        ImageLoader.instance().clearCache();
                        FeatureManager.this.load(LineappSettings.preferences.getString(LineappSettings.sp_config));
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UserInterfaceBus.instance().post(new NewApiConfigEvent());
                            }
                        });
                    }
                }
            });

        } catch (Exception ex) {
        }
    }

    /**
     * Method to save the config into the preference-storage
     */
    public void save() {
        // Serialises whatever Config currently holds; the callers store the matching signature
        // separately.
        String json = Config.instance().toJson();
        LineappSettings.preferences.putString(LineappSettings.sp_config, json);
    }

    /**
     * Gets the Group Limit
     *
     * @return The limit of groups you can create
     */
    public int getGroupLimit() {
        return Config.instance().getGroups().getLimit();
    }

    /**
     * Gets the Line Limit
     *
     * @return The limit of lines you can add as a contact
     */
    public int getLineLimit() {
        return Config.instance().getLines().getLimit();
    }

    /**
     * Checks if a Feature is unlocked
     *
     * @param f The Feature to check
     * @return true if is unlocked, false otherwise
     */
    public boolean isFeatureUnlocked(FeatureManager.Features f) {
        // A feature counts as unlocked if the plus version is active, if it was bought in-app
        // under its name plus _inapp, or if the config marks it unlocked.
        ConfigFeature<?> cf = Config.instance().getFeature(f.getId());
        return isPremium() || isFeatureFromInApp(cf) || (cf.isUnlocked());
    }

    public boolean isFeatureUnlocked(ConfigFeature<?> cf) {
        return isPremium() || isFeatureFromInApp(cf) || (cf.isUnlocked());
    }

    /**
     * Gets a List of Features
     *
     * @return A List of Features
     */
    public ArrayList<ConfigFeature<?>> getFeatures() {
        return Config.instance().getFeatures();
    }

    /**
     * Gets the name of user that uses this application
     *
     * @return The user's name
     */
    public String getName() {
        return Config.instance().getUser().getName();
    }

    /**
     * Gets the role of the user that uses this application
     *
     * @return The user's role
     */
    public String getRole() {
        return Config.instance().getUser().getRole();
    }

    /**
     * Gets the email address of the user that uses this application
     *
     * @return The user's email address
     */
    public String getEmail() {
        return Config.instance().getUser().getEmail();
    }

    /**
     * Gets all available groups
     *
     * @return A List of groups
     */
    public ConfigGroups getAllGroups() {
        return Config.instance().getGroups();
    }

    /**
     * Check if 'specific' feature has been enabled via in-app purchase
     */
    private boolean isFeatureFromInApp(ConfigFeature<?> cf) {
        // For example, a feature named feature_adfree is checked under feature_adfree_inapp, which
        // is the key migrateInApp writes.
        return LineappSettings.preferences.getBoolean(cf.getName() + "_inapp");
    }

    /**
     * Check if the plus version is active (debug flag, QR code or in-app purchase)
     *
     * @return true if the plus version is active, false otherwise
     */
    public boolean isPremium() {
        // Any one of the three sources is enough; none of them is saved here.
        return Environment.instance().debugForcePlus || isPlusVersionFromQrCode || isPlusVersionFromIap;
    }

    /**
     * Reloads the plus version state from the QR code and the in-app purchase
     */
    public void update() {
        // The QR state is reloaded before isPremium is read, so Environment.isPlus reflects both
        // refreshed flags.
        loadIsPlusVersionFromQrCode();
        isPlusVersionFromIap = LineappSettings.preferences.getBoolean("sub_all_new_price_inapp");
        Environment.instance().isPlus = isPremium();
    }

    /**
     * The last QR licence parsed; it is kept when the licence is invalid or not yet active, so
     * getVersionInfoText can still show its dates.
     */
    private static QRScan qrScan = null;

    /**
     * Loads the qrScan object from the stored qrcode and sets isPlusVersionFromQrCode
     * if the qrcode has a valid signature and is active now.
     * isPlusVersionFromQrCode is set to false if there is no qrcode, the signature is
     * invalid or the qrcode could not be read.
     * <p>
     * Attention: This method is not Thread-safe
     */
    private void loadIsPlusVersionFromQrCode() {
        try {
            // The same qrcode key whose value ConfigDownloader sends to the API.
            String qrCode = LineappSettings.preferences.getString("qrcode");
            if ((qrCode != null) && (qrCode.length() > 0)) {
                // if there is already a qrcode in the settings we create a new qrcode object from qrScan
                qrScan = QRScan.createFromLicenceString(qrCode);

                if (qrScan.isSignatureValid()) {
                    // now we have the valid qrcode and check if it is active
                    QRScanActiveState state = qrScan.getActiveState();

                    if (state == QRScanActiveState.IS_ACTIVE_NOW) {
                        isPlusVersionFromQrCode = true;
                    }
                } else {
                    isPlusVersionFromQrCode = false;
                }
            } else {
                isPlusVersionFromQrCode = false;
            }
        } catch (Exception e) {
            isPlusVersionFromQrCode = false;
        }
    }

    /**
     * This method returns a Whitelist of Colors that will allow to change the Colour of certain field
     *
     * @return A List with Fields that all hold a ConfigColor object
     */
    public ArrayList<ConfigColor> getColors() {
        return Config.instance().getColors();
    }

    /**
     * This method returns a Whitelist of Fields that all hold a ConfigImage object
     *
     * @return A List of Fields that hold an ConfigImage object
     */
    public ArrayList<ConfigImage> getImages() {
        return Config.instance().getImages();
    }

    /**
     * Gets a readable version information
     *
     * @return The Version Information
     */
    public String getVersionInfoText(Context context) {
        // Later checks override earlier ones: free first, then debug, then in-app, and any parsed
        // QR code wins. An active code shows its end date; otherwise the start date is shown.
        String info = context.getString(R.string.free_version);

        if (Environment.instance().debugForcePlus) {
            info = "DEBUG PLUS VERSION"; // Don't add the date here
        }

        if (isPlusVersionFromIap) {
            info = context.getString(R.string.plus_version);
        }

        if (qrScan != null) {
            int resourceId;
            Calendar date;

            if (isPlusVersionFromQrCode) {
                resourceId = R.string.qr_code_valid_date_until;
                date = qrScan.getEndDate();
            } else {
                resourceId = R.string.qr_code_valid_date_before;
                date = qrScan.getStartDate();
            }

            // The chosen string resource serves as a format pattern, with the readable date as its
            // single argument.
            info = String.format(context.getString(resourceId), QRScan.getHumanReadableDateTime(date));
        }

        return info;
    }

    /**
     * Event for handling the QRCode unlock event
     *
     * @param event The event that has been sent
     */
    @Subscribe
    public void QRCodeUnlockedEventReceived(QRCodeUnlockedEvent event) throws UnsupportedEncodingException, MalformedURLException {
        // Does the same refresh as update(), then tells the UI to redraw the settings, downloads
        // the config for the newly unlocked code and reloads the images.
        loadIsPlusVersionFromQrCode();
        isPlusVersionFromIap = LineappSettings.preferences.getBoolean("sub_all_new_price_inapp");
        Environment.instance().isPlus = isPremium();
        UserInterfaceBus.instance().post(new UpdateSettingsEvent());
        downloadConfig();
        ImageLoader.instance().reload();
    }

    /**
     * Returns the first colour whose key matches, parsed by Color.parseColor (for example
     * "#FF0000"), or 0, which is fully transparent black, when no key matches. A malformed colour
     * string makes parseColor throw IllegalArgumentException.
     */
    public int loadColour(String key) {
        int colour = 0;

        for (ConfigColor cf : getColors()) {
            if (cf.getKey().equals(key)) {
                colour = Color.parseColor(cf.getColour());
                break;
            }
        }

        return colour;
    }

    /**
     * Returns the first image with a matching key, or null when none matches, so callers must
     * handle null.
     */
    public ConfigImage loadImage(String key) {
        ConfigImage image = null;

        for (ConfigImage i : getImages()) {
            if (i.getKey().equals(key)) {
                image = i;
                break;
            }
        }

        return image;
    }

    /**
     * Runs once per install, because upgrade_310 is set after copying and later calls skip the
     * block. Each key's current boolean is copied to key_inapp, which isFeatureFromInApp and the
     * sub_all_new_price_inapp plus check read.
     */
    private void upgradePreferences() {
        if (!LineappSettings.preferences.getBoolean("upgrade_310")) {
            migrateInApp(LineappSettings.sp_AudioFeedbackEnabled);
            migrateInApp(LineappSettings.sp_ListenOnlyEnabled);
            migrateInApp(LineappSettings.sp_LockScreenEnabled);
            migrateInApp(LineappSettings.sp_AutoAcceptConnections);
            migrateInApp(LineappSettings.sp_AutoAcceptPermaConnections);
            migrateInApp(LineappSettings.sp_AdFree);
            migrateInApp("sub_all_new_price");

            LineappSettings.preferences.putBoolean("upgrade_310", true);
        }
    }

    private void migrateInApp(String key) {
        LineappSettings.preferences.putBoolean(key + "_inapp", LineappSettings.preferences.getBoolean(key));
    }

    private void migrateSettings(String oldKey, String newKey) {
        LineappSettings.preferences.putBoolean(newKey, LineappSettings.preferences.getBoolean(oldKey));
    }
}
