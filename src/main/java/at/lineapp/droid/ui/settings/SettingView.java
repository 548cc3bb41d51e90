/*
 * Builds one row of the settings list and wires its label, icon, optional toggle, optional child
 * view and click behaviour. A row is either backed by a ConfigFeature, with a toggle bound to a
 * boolean preference of the same name and controls disabled while the feature is locked, or it is
 * an action row built from a plain name whose click runs that name's action. The string
 * featureName drives every lookup: label, icon, action and child view are all chosen by switching
 * on it. The constructors only gather these parts, and onInflate applies them to the inflated
 * layout.
 */
package at.lineapp.droid.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import at.lineapp.droid.R;
import at.lineapp.droid.activities.HelpActivity;
import at.lineapp.droid.activities.InAppPurchasesActivity;
import at.lineapp.droid.activities.LineActivity;
import at.lineapp.droid.activities.QRScanActivity;
import at.lineapp.droid.analytics.TrackingEvents;
import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.config.base.ConfigFeature;
import at.lineapp.droid.events.SettingToggleChangedEvent;
import at.lineapp.droid.ui.dialogs.DialogHandler;
import at.lineapp.droid.utils.LogUtils;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;
import at.lineapp.lineapplib.bus.ServiceBus;

public class SettingView extends BaseSettingView {

    private static org.slf4j.Logger Log = LogUtils.create(SettingView.class);

    private View.OnClickListener clickListener;
    private BaseSettingView child;
    private String featureName;
    /**
     * Set in init to true while the feature is locked; it stays false for action rows, so those
     * are never disabled or blocked.
     */
    private boolean isFeatureUnlocked = false;
    private SeekBar audioFeedbackSeekbar = null;
    private ConfigFeature<?> feature = null;
    private ToggleButton toggleButton = null;
    /**
     * Used only when no value is stored yet for featureName.
     */
    private boolean defaultValue = false;
    /**
     * Null for action rows, so onInflate shows no toggle for them.
     */
    private CompoundButton.OnCheckedChangeListener toggle;
    private Drawable displayImage;
    private String displayName;

    public SettingView(Context context, ConfigFeature<?> feature) {
        super(context, R.layout.setting_item);

        init(feature);
    }

    /**
     * Builds an action row, where a resId of 0 gives an empty label and an icon of 0 gives no
     * image. There is no feature, toggle or child, and a click runs the action that
     * getFeatureRunnable picks for featureName.
     */
    public SettingView(Context context, String featureName, int resId, int icon) {
        super(context, R.layout.setting_item);
        this.featureName = featureName;
        this.displayName = resId == 0 ? "" : context.getString(resId);
        this.displayImage = icon == 0 ? null : context.getResources().getDrawable(icon);
        clickListener = getOnClickListener();

    }

    /**
     * feature and featureName must be set first, because getDisplayName, getDisplayImage and
     * getChildView all switch on featureName.
     */
    private void init(ConfigFeature<?> feature) {
        this.feature = feature;
        featureName = feature.getName();
        displayName = getDisplayName();
        toggle = getCheckChangedListener();
        clickListener = getUnlockedClickListener();
        displayImage = getDisplayImage();
        child = getChildView();
        // true when the feature is still locked
        isFeatureUnlocked = !FeatureManager.instance().isFeatureUnlocked(feature);
        // The feature's default must be a non-null Boolean, or this cast or its unboxing throws.
        defaultValue = (Boolean)feature.getDefaultValue();

    }

    /**
     * isChecked is ignored here. For feature names the action falls to the default case and flips
     * the stored preference.
     */
    private CompoundButton.OnCheckedChangeListener getCheckChangedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Runnable action = getFeatureRunnable();
                if (action != null) action.run();
            }
        };
    }


    @Override
    public void onInflate(ViewGroup view) {

        TextView textView = (TextView) (view.findViewById(R.id.settings_item_text));
        textView.setText(displayName);
        UserInterfaceUtils.setTextColor("settings_item_text",textView);

        // A theme image named after the feature wins, and the built-in drawable is used only when
        // none is set.
        if(!UserInterfaceUtils.setBackgroundImage(featureName, (ImageView) (view.findViewById(R.id.image)))){
            ((ImageView) (view.findViewById(R.id.image))).setImageDrawable(displayImage);
        }

        // For feature rows this listener only shows the locked dialog, so turning the setting on
        // or off goes through the toggle button.
        if (clickListener != null) view.setOnClickListener(clickListener);
        if (toggle != null) {
            toggleButton = ((ToggleButton) (view.findViewById(R.id.btn_toggle)));
            ((ToggleButton) (view.findViewById(R.id.btn_toggle))).setVisibility(View.VISIBLE);
            // This runs before the listener is attached, so setting the initial state does not
            // fire the toggle and flip the preference.
            toggleSetChecked();
            ((ToggleButton) (view.findViewById(R.id.btn_toggle))).setOnCheckedChangeListener(toggle);
        }
        // Only the audio assistant row has a child, a seek bar appended under it.
        if (child != null)
            view.addView(child.inflate());

        // Controls are enabled only when the feature is unlocked.
        UserInterfaceUtils.disableEnableControls(!isFeatureUnlocked, view);
    }

    /**
     * An unknown feature name shows the label "not found".
     */
    private String getDisplayName() {
        switch (featureName) {
            case "feature_audioassistant":
                return getString(R.string.settings_audioAssistant);
            case "feature_auto_connections":
                return getString(R.string.settings_autoaccept_connections);
            case "feature_auto_perma":
                return getString(R.string.settings_autoaccept_perma);
            case "feature_listenonly":
                return getString(R.string.settings_ListenOnlyFunction);
            case "feature_pushToTalk":
                return getString(R.string.settings_pushToTalk);
            case "feature_lockscreen":
                return getString(R.string.settings_LockScreenInfo);
            case "feature_remoteTogglePermanent":
                return getString(R.string.settings_remoteTogglePermanent);
            default:
                return "not found";
        }
    }


    /**
     * Returns null for unknown names, which leaves the icon empty unless a theme image was set.
     */
    private Drawable getDisplayImage() {
        switch (featureName) {
            case "feature_audioassistant":
                return context.getResources().getDrawable(R.drawable.setting_talk);
            case "feature_auto_connections":
                return context.getResources().getDrawable(R.drawable.setting_connections);
            case "feature_auto_perma":
                return context.getResources().getDrawable(R.drawable.setting_perma);
            case "feature_listenonly":
                return context.getResources().getDrawable(R.drawable.setting_listen);
            case "feature_pushToTalk":
                return context.getResources().getDrawable(R.drawable.setting_connections);
            case "feature_lockscreen":
                return context.getResources().getDrawable(R.drawable.setting_contact);
            case "feature_remoteTogglePermanent":
                return context.getResources().getDrawable(R.drawable.setting_headphone);

            default:
                return null;

        }

    }

    private View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable action = getFeatureRunnable();
                if (action != null) action.run();
            }
        };
    }


    /**
     * Maps featureName to a click action. Any name not listed here, including every feature_ name,
     * falls to the default and flips the boolean preference of that name.
     */
    private Runnable getFeatureRunnable() {
        switch (featureName) {
            case "setting_qr_scan":
                return new Runnable() {
                    @Override
                    public void run() {
                        TrackingEvents.settings_scanQrPressed();
                        // The context must be an Activity. The scan result goes back to that
                        // activity's onActivityResult under this request code.
                        Intent scanQrCode = new Intent(context, QRScanActivity.class);
                        ((Activity) context).startActivityForResult(scanQrCode, LineActivity.QR_CODE_SCAN_ACTIVITY_ID);
                    }
                };
            case "setting_manual":
                return new Runnable() {
                    @Override
                    public void run() {

                        TrackingEvents.settings_manualPressed();
                        Intent help_activity = new Intent(context, HelpActivity.class);
                        context.startActivity(help_activity);
                    }
                };
            case "setting_iap":
                return new Runnable() {
                    @Override
                    public void run() {
                        Intent inAppPurchasesInfoActivity = new Intent(context, InAppPurchasesActivity.class);
                        context.startActivity(inAppPurchasesInfoActivity);
                    }
                };
            case "setting_qr_clear":
                return new Runnable() {
                    @Override
                    public void run() {
                    }
                };
            case "setting_faq":
                return new Runnable() {
                    @Override
                    public void run() {
                        UserInterfaceUtils.openUrl(context, context.getString(R.string.url_faq));
                    }
                };
            case "setting_business":
                return new Runnable() {
                    @Override
                    public void run() {
                        UserInterfaceUtils.openUrl(context, context.getString(R.string.url_business));
                    }
                };

            case "setting_toggle_plus":
                return new Runnable() {
                    @Override
                    public void run() {
                    }
                };
            default:
                return new Runnable() {
                    public void run() {
                        togglePreferencesValue(featureName);
                    }
                };
        }
    }

    /**
     * Flips the stored boolean, then posts an event on the bus so other parts can react. For
     * example, a stored true becomes false.
     */
    private void togglePreferencesValue(String featureName) {
        if (!LineappSettings.preferences.getBoolean(featureName))
            LineappSettings.preferences.putBoolean(featureName, true);
        else LineappSettings.preferences.putBoolean(featureName, false);
        ServiceBus.instance().post(new SettingToggleChangedEvent(this.featureName));
    }

    /**
     * Handles clicks on feature rows. While the feature is locked it shows the not-unlocked
     * dialog, and once unlocked it does nothing.
     */
    private View.OnClickListener getUnlockedClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFeatureUnlocked) {
                    DialogHandler.showFeatureNotUnlockedInfo(context);
                }
            }
        };
    }


    private BaseSettingView getChildView() {
        if (featureName.equals("feature_audioassistant"))
            return new SettingSeekBar(context);
        else
            return null;
    }

    /**
     * Writes the value back so a default that was only read becomes a stored value that later
     * reads without a default will see.
     */
    private void toggleSetChecked() {
        boolean checked = LineappSettings.preferences.getBoolean(featureName, defaultValue);
        toggleButton.setChecked(checked);
        LineappSettings.preferences.putBoolean(featureName, checked);
    }


}
