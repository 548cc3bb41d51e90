/*
 * Drives the settings drawer of the main line screen. The constructor registers on the UI and
 * service buses, fills the drawer header from stored preferences, builds the settings list and
 * loads the slide, fade and rotate animations. init then wires the settings button, shows the
 * Wi-Fi state, and creates and starts the radar. Bus events rebuild the list, pass audio toggles
 * and volume to the TTS manager, show or cancel the sticky notification, and refresh the Wi-Fi
 * row. unregister detaches from both buses and stops the radar when the screen is destroyed.
 */
package at.lineapp.droid.ui.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import at.lineapp.droid.R;
import at.lineapp.droid.activities.InAppPurchasesActivity;
import at.lineapp.droid.activities.LineActivity;
import at.lineapp.droid.activities.QRScanActivity;
import at.lineapp.droid.analytics.TrackingEvents;
import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.config.base.ConfigFeature;
import at.lineapp.droid.events.AudioAssisstantSeekBarChangedEvent;
import at.lineapp.droid.events.SettingToggleChangedEvent;
import at.lineapp.droid.events.UpdateSettingsEvent;
import at.lineapp.droid.service.LineappMainService;
import at.lineapp.droid.ui.controls.CircularImageView;
import at.lineapp.droid.ui.controls.RadarSpinnerView;
import at.lineapp.droid.ui.controls.RadarView;
import at.lineapp.droid.ui.controls.StickyScrollView;
import at.lineapp.droid.utils.LogUtils;
import at.lineapp.droid.utils.bus.UserInterfaceBus;
import at.lineapp.droid.utils.images.ImageUtils;
import at.lineapp.droid.utils.network.NetworkUtils;
import at.lineapp.droid.utils.threading.ThreadUtils;
import at.lineapp.droid.utils.ui.TTSUtils;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;
import at.lineapp.droid.utils.wifi.WifiChangedReceiver;
import at.lineapp.lineapplib.bus.ServiceBus;
import at.lineapp.lineapplib.events.NetworkChangedEvent;

import com.squareup.otto.Subscribe;

import org.slf4j.Logger;

public class AppSettings {
    ToggleButton debugForcePlus = null;
    /**
     * Keeps the header avatar currently shown so that it can be recycled before a new one is
     * loaded.
     */
    private Bitmap headerAvatar;

    private TTSUtils ttsManager;
    private LineappMainService lineappMainService;
    private static Logger Log = LogUtils.create(AppSettings.class);
    private LineActivity context;

    /**
     * Needs the activity's layout in place, since every step looks up views by id. svSettings must
     * be assigned before addSettings and the touch listener use it.
     */
    public AppSettings(LineActivity activity) {

        UserInterfaceBus.instance().register(this);
        ServiceBus.instance().register(this);

        context = activity;

        setDrawerHeaderInfo();

        svSettings = ((StickyScrollView) context.findViewById(R.id.sv_settings));
        addSettings();

        context.loadColors();
        context.loadImages();

        // swallow touches on the settings list while the settings are open
        svSettings.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility") @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return settingsOpened;
            }
        });

        lvLinelist = context.findViewById(R.id.lv_linelistcontainer);
        lvLines = (ListView) context.findViewById(R.id.lv_linelist);
        UserInterfaceUtils.addItemSnapping(lvLines);

        animSlideUp = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.slide_up);
        animSlideDown = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.slide_down);
        animFadeIn = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.fade_in);
        animFadeOut = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.fade_out);
        animRotateClockwise = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.rotate_clockwise);
        animRotateAntiClockwise = AnimationUtils.loadAnimation(context.getApplicationContext(),
                R.anim.rotate_anti_clockwise);

        animSlideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Adds rows in a fixed order: the upgrade header with business and QR rows, the help header
     * with manual and FAQ rows, the plus header with one row per visible feature, then the version
     * row. onUpdateSettingsEvent removes the old rows before calling this again.
     */
    private void addSettings() {

        svSettings.addSettings(new HeaderView(context, R.string.settings_header_upgrade));
        svSettings.addSettings(new SettingView(context, "setting_business", R.string.settings_business,
                R.drawable.setting_business));
        svSettings.addSettings(new SettingView(context, "setting_qr_scan", R.string.settings_qr_code_scan,
                R.drawable.qrcode));

        svSettings.addSettings(new HeaderView(context, R.string.settings_header_help));
        svSettings.addSettings(new SettingView(context, "setting_manual", R.string.settings_manual,
                R.drawable.setting_help));
        svSettings.addSettings(new SettingView(context, "setting_faq", R.string.settings_faq, R.drawable.setting_web));

        svSettings.addSettings(new HeaderView(context, R.string.settings_header_lineappPlus));

        // Features in FeatureManager order; hidden ones get no row, and visibility is checked
        // again on every rebuild.
        for (ConfigFeature<?> f : FeatureManager.instance().getFeatures()) {
            if (f.isVisible()) {
                svSettings.addSettings(new SettingView(context, f));
            }
        }

        svSettings.addSettings(new VersionView(context, LineappSettings.versionNumber));
    }

    @Subscribe
    public void onUpdateSettingsEvent(UpdateSettingsEvent event) {
        // Rebuilding touches views, so it runs on the UI thread whichever thread posted the event.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                svSettings.removeSettings();
                addSettings();
            }
        });
    }

    /**
     * Call after the constructor, once LineActivity.getMainService returns a service, because the
     * TTS manager is read from it. Repeated calls replace the click and touch listeners and reuse
     * the existing radar.
     */
    public void init() {
        addOnClickListeners();
        addOnTouchListeners();

        toggleWifiState(WifiChangedReceiver.isEnabled());

        if (lineappMainService == null) {
            lineappMainService = LineActivity.getMainService();
        }

        if (ttsManager == null) {
            ttsManager = lineappMainService.getTTSManager();
        }

        // The first init call creates the RadarView; every call sets it up and starts it.
        if (radar == null) {
            radar = new RadarView(context);
        }
        radar.setViews(((RelativeLayout) context.findViewById(R.id.radar_bg)),
                ((RadarSpinnerView) context.findViewById(R.id.radar_spinner)));
        radar.start();
    }

    /**
     * For the screen's destroy: the buses let go of these settings, their radar and the screen.
     */
    public void unregister() {
        UserInterfaceBus.instance().unregister(this);
        ServiceBus.instance().unregister(this);
        if (radar != null) {
            radar.stop();
            ServiceBus.instance().unregister(radar);
        }
    }

    @Subscribe
    public void onSettingToggleChanged(SettingToggleChangedEvent event) {
        // Toggle events that arrive before init has set ttsManager are ignored, including their
        // tracking and the sticky notification change.
        if (ttsManager != null) {
            switch (event.get()) {
                case "feature_audioassistant":
                    TrackingEvents.settings_audioAssisstent(
                            LineappSettings.preferences.getBoolean("feature_audioassistant"));
                    ttsManager
                            .setAudiofeedbackEnabled(LineappSettings.preferences.getBoolean("feature_audioassistant"));
                    break;
                case "feature_lockscreen":
                    TrackingEvents.settings_lockScreeen(LineappSettings.preferences.getBoolean("feature_lockscreen"));

                    // The sticky notification shows the stored name under the fixed id from
                    // LineappSettings, and cancelSticky removes it by that same id.
                    if (LineappSettings.preferences.getBoolean("feature_lockscreen")) {
                        LineappSettings.notifications.createSticky(LineappSettings.notificationStickyId, LineappSettings.preferences.getString("name"));
                    } else {
                        LineappSettings.notifications.cancelSticky(LineappSettings.notificationStickyId);
                    }
                    TrackingEvents.settings_listenOnly(LineappSettings.preferences.getBoolean("feature_listenonly"));
                    break;
                case "feature_listenonly":
                    TrackingEvents.settings_listenOnly(LineappSettings.preferences.getBoolean("feature_listenonly"));
                    break;
            }
        }
    }

    /**
     * Its visibility is the drawer state the settings button reads: VISIBLE means open.
     */
    View lvLinelist;
    ListView lvLines;
    StickyScrollView svSettings;
    /**
     * Starts true, so the scroll view swallows touches until the settings button first closes the
     * drawer.
     */
    private boolean settingsOpened = true;
    Animation animSlideUp;
    Animation animSlideDown;
    Animation animFadeIn;
    Animation animFadeOut;
    Animation animRotateClockwise;
    Animation animRotateAntiClockwise;

    RadarView radar;

    /**
     * Counts store openings in preferences, tracks the new count and starts the purchase screen.
     * Example: a stored count of 2 is saved and reported as 3. context must be an Activity or the
     * cast throws.
     */
    public static void startInAppStore(Context context) {
        int appStoreStarted = LineappSettings.preferences.getInt("\tIn_App_Store_Started", 0);
        LineappSettings.preferences.putInt("\tIn_App_Store_Started", appStoreStarted + 1);
        TrackingEvents.settings_inappOpened(LineappSettings.preferences.getInt("\tIn_App_Store_Started"));
        Intent intent = new Intent(context, InAppPurchasesActivity.class);
        ((Activity) context).startActivity(intent);
    }

    /**
     * Started for a result with LineActivity.QR_CODE_SCAN_ACTIVITY_ID as request code, so the scan
     * comes back to the activity's onActivityResult; context must be an Activity.
     */
    public static void startQRCodeScan(Context context) {
        TrackingEvents.settings_scanQrPressed();
        Intent intent = new Intent(context, QRScanActivity.class);
        ((Activity) context).startActivityForResult(intent, LineActivity.QR_CODE_SCAN_ACTIVITY_ID);
    }

    public void addOnClickListeners() {
        context.findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Visibility is read once, so the two branches below cannot both run in one click;
                // any other state, such as INVISIBLE, does nothing.
                int status = lvLinelist.getVisibility();

                if (status == View.GONE) {
                    setSettingsOpened(true);
                    view.startAnimation(animRotateAntiClockwise);

                    lvLinelist.startAnimation(animSlideUp);
                    lvLinelist.setVisibility(View.VISIBLE);
                }

                if (status == View.VISIBLE) {
                    setSettingsOpened(false);
                    view.startAnimation(animRotateClockwise);

                    lvLinelist.startAnimation(animSlideDown);
                    lvLinelist.setVisibility(View.GONE);
                }

            }
        });
    }

    public void addOnTouchListeners() {
        context.findViewById(R.id.grid_lineGridView).setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Returning false leaves each touch to the grid's own handling.
                return false;
            }
        });
    }

    /**
     * All lookups and the avatar load share one try block, so any failure is logged at debug level
     * and the steps after it are skipped.
     */
    private void setDrawerHeaderInfo() {
        try {
            ((TextView) context.findViewById(R.id.settings_user_name))
                    .setText(LineappSettings.preferences.getString("name"));

            TextView role = ((TextView) context.findViewById(R.id.settings_user_role));
            String r = LineappSettings.preferences.getString("role");
            // A missing or empty role hides the role line instead of showing blank text.
            if (r == null || r.length() <= 0) {
                role.setVisibility(View.GONE);
            } else {
                role.setText(r);
            }

            CircularImageView headerImage = (CircularImageView) context.findViewById(R.id.img_header_img);
            // The previous avatar is recycled first, so repeated calls do not hold two header
            // bitmaps.
            if (headerAvatar != null && !headerAvatar.isRecycled()) {
                headerAvatar.recycle();
            }

            // The stored avatar string is parsed as a URI and decoded at avatarSize on both sides.
            headerAvatar = ImageUtils.loadBitmap(context,
                    Uri.parse(LineappSettings.preferences.getString("avatar")), LineappSettings.avatarSize, LineappSettings.avatarSize);
            if (headerAvatar != null) {
                headerImage.setImageBitmap(headerAvatar);
            }

        } catch (Exception ex) {
            Log.debug("error setting drawer header", ex);
        }
    }

    @Subscribe
    public void onAudioAssisstantSeekBarChanged(AudioAssisstantSeekBarChangedEvent event) {

        // Volume events before init are dropped; otherwise each release of the seek bar sets the
        // volume and speaks a short phrase at once so the level can be heard.
        if (ttsManager != null) {
            ttsManager.setVolume(event.get());
            ttsManager.sayStringNow("test");
        }
    }

    public void hideSettings() {
        lvLinelist.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onWifiChanged(NetworkChangedEvent wifi) {
        toggleWifiState(wifi.get());
    }

    /**
     * Besides storing the flag, this scrolls the settings to the top and the line list to its
     * first item, so each open or close starts from the top.
     */
    public void setSettingsOpened(boolean settingsOpened) {
        this.settingsOpened = settingsOpened;
        svSettings.fullScroll(View.FOCUS_UP);
        lvLines.smoothScrollToPosition(0);
    }

    /**
     * When connected, shows the trimmed SSID and the Wi-Fi-on icon; otherwise shows the
     * not-connected text and the off icon. The background image key follows the same state.
     */
    private void toggleWifiState(boolean connected) {

        TextView ssid = (TextView) context.findViewById(R.id.settings_wifi);
        ImageView wifi = (ImageView) context.findViewById(R.id.setting_wifi_on);

        if (connected) {
            ssid.setText(NetworkUtils.getSSIDName(context).trim());
            wifi.setImageResource(R.drawable.setting_wifi);
            UserInterfaceUtils.setBackgroundImage("setting_wifi_on", wifi);
        } else {
            ssid.setText(context.getString(R.string.settings_wifi_not_connected));
            wifi.setImageResource(R.drawable.setting_wifi_off);
            UserInterfaceUtils.setBackgroundImage("setting_wifi_off", wifi);
        }
    }
}
