/*
 * Shows the app's user messages: each static method builds a LineappDialog from the info or alert
 * factory, sets title and content from string resources or caller text, adds buttons with an
 * optional highlight color and a click action, and shows it. A null action adds a button with no
 * behaviour of its own. Some dialogs are marked not cancelable, so the user has to pick a button;
 * some buttons persist a preference, load a feature configuration or end the process. The class
 * holds no fields, so no state carries over between calls.
 */
package at.lineapp.droid.ui.dialogs;

import android.content.Context;
import android.view.View;

import at.lineapp.droid.R;
import at.lineapp.droid.analytics.TrackingEvents;
import at.lineapp.droid.config.AndroidConfig;
import at.lineapp.droid.config.ExtendedAndroidConfig;
import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.config.environments.Environment;
import at.lineapp.droid.ui.controls.LineappDialog;
import at.lineapp.droid.ui.settings.AppSettings;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;

public class DialogHandler {

    /**
     * The caller's yes action gets the dlg_action highlight; no has no action, so closing the app
     * is left wholly to the caller's listener.
     */
    public static void showCloseApp(final Context context, View.OnClickListener yes) {
        LineappDialog dlg = LineappDialog.info(context);
        dlg.setTitle(R.string.dialog_close_app_title);
        dlg.setContent(R.string.dialog_close_app_check);

        dlg.addButton(R.string.dialog_yes, R.color.dlg_action, yes);
        dlg.addButton(R.string.dialog_no, null);
        dlg.show();
    }

    /**
     * Offers two ways to unlock more lines, the in-app store and a QR code scan, plus a plain OK;
     * the same three buttons recur in showGroupFeatureNotAvailable and showFeatureNotUnlockedInfo.
     */
    public static void showNoMoreFreeLinesAvailable(final Context context) {
        LineappDialog dlg = LineappDialog.info(context);
        dlg.setTitle(R.string.dialog_free_version_title);
        dlg.setContent(R.string.dialog_free_version_message);

        dlg.addButton(R.string.iap_goto_yes, R.color.dlg_action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.startInAppStore(context);
            }
        });
        dlg.addButton(R.string.settings_qr_code_scan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.startQRCodeScan(context);
            }
        });
        dlg.addButton(R.string.dialog_ok, null);
        dlg.show();
    }

    public static void showNoMorePermaLinesAvailable(final Context context) {
        LineappDialog dlg = LineappDialog.alert(context);
        // The resource string is a format pattern whose placeholder receives Environment's
        // maxPerma value, so the limit shown follows the configured one; a placeholder that
        // doesn't fit that value's type makes String.format throw.
        String content = String.format(context.getString(R.string.dialog_perma_maximum_message), Environment.instance().maxPerma);
        dlg.setTitle(R.string.dialog_perma_maximum_title);
        dlg.setContent(content);

        dlg.addButton(R.string.dialog_ok, null);
        dlg.show();
    }

    /**
     * Plain notice with a single OK button that carries no action, like the other one-button
     * dialogs here.
     */
    public static void showNotConnectedToWifi(final Context context) {
        LineappDialog dlg = LineappDialog.alert(context);
        dlg.setTitle(R.string.main_establish_wifi_title);
        dlg.setContent(R.string.main_establish_wifi_connection);
        dlg.addButton(R.string.dialog_ok, null);
        dlg.show();
    }

    /**
     * errorMessage is shown as given, so the caller decides its wording and language.
     */
    public static void showBookingWebViewError(final Context context, String errorMessage) {
        LineappDialog dlg = LineappDialog.alert(context);

        dlg.setTitle(R.string.dialog_webview_error);
        dlg.setContent(errorMessage);
        dlg.addButton(R.string.dialog_ok, null);
        dlg.show();
    }

    public static void showBookingNoInternetError(final Context context) {
        LineappDialog dlg = LineappDialog.alert(context);
        dlg.setTitle(R.string.dialog_no_inet_title);
        dlg.setContent(R.string.dialog_no_inet_message);
        dlg.addButton(R.string.dialog_ok, null);
        dlg.show();
    }

    public static void showMulticastException(final Context context) {
        LineappDialog dlg = LineappDialog.info(context);
        dlg.setTitle(R.string.main_wifiErrorHeader);
        dlg.setContent(R.string.main_wifiErrorText);
        dlg.addButton(R.string.dialog_ok, null);
        dlg.show();
    }

    /**
     * Marked not cancelable and both buttons call System.exit(0), so once shown the only way on is
     * to end the process.
     */
    public static void showDeviceNotSupportedException(final Context context) {
        LineappDialog dlg = LineappDialog.alert(context);
        dlg.setTitle(R.string.main_deviceError);
        dlg.setContent(R.string.main_deviceErrorText);

        dlg.addButton(R.string.dialog_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(0);
            }
        });

        dlg.addButton(R.string.help_contactus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact URL is opened first and the exit follows right after.
                UserInterfaceUtils.openUrl(context, context.getString(R.string.url_contact));
                System.exit(0);
            }
        });

        dlg.setCancelable(false);
        dlg.show();
    }

    public static void showNewApiConfigNotification(final Context context) {
        LineappDialog dlg = LineappDialog.info(context);

        dlg.setTitle(R.string.dialog_new_config);
        dlg.setContent(R.string.dialog_config);
        // The label is a literal rather than a string resource, so it reads the same in every
        // locale; its listener does nothing.
        dlg.addButton("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dlg.setCancelable(true);
        dlg.show();
    }

    public static void showTakePictureError(final Context context) {
        LineappDialog dlg = LineappDialog.info(context);
        dlg.setTitle(R.string.main_avatar_error_title);
        dlg.setContent(R.string.main_avatar_error);
        dlg.addButton(R.string.dialog_ok, null);
        dlg.show();
    }

    /**
     * Both outcomes come from the caller, and with cancel turned off the user is steered to yes or
     * no rather than dismissing the dialog.
     */
    public static void showNotOnlineInForAWhile(final Context context, View.OnClickListener yes, View.OnClickListener no) {
        LineappDialog dlg = LineappDialog.info(context);
        dlg.setTitle(R.string.dialog_lastOnline_title);
        dlg.setContent(R.string.dialog_lastOnline_content);

        dlg.addButton(R.string.dialog_lastOnline_yes, R.color.dlg_action, yes);
        dlg.addButton(R.string.dialog_lastOnline_no, no);

        dlg.setCancelable(false);
        dlg.show();
    }

    public static void showUpdateDialog(final Context context, String version, View.OnClickListener yes) {
        LineappDialog dlg = LineappDialog.info(context);
        dlg.setTitle(R.string.dialog_update_title);
        // version is inserted into the dialog_update_content pattern with String.format; only yes
        // carries an action and the dialog cannot be cancelled.
        dlg.setContent(String.format(context.getString(R.string.dialog_update_content), version));

        dlg.addButton(R.string.dialog_update_yes, R.color.dlg_action, yes);
        dlg.addButton(R.string.dialog_update_no, null);

        dlg.setCancelable(false);
        dlg.show();
    }

    public static void showRatingDialog(final Context context, View.OnClickListener yes) {
        LineappDialog dlg = LineappDialog.info(context);
        dlg.setTitle(R.string.dialog_ask_for_rating);
        dlg.setContent(R.string.dialog_rating);

        dlg.addButton(R.string.dialog_rating_yes, R.color.dlg_action, yes);
        dlg.addButton(R.string.dialog_rating_later, null);
        // Only never writes state, storing userRated true in preferences; later stores nothing, so
        // code that checks that flag may ask again.
        dlg.addButton(R.string.dialog_rating_never, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LineappSettings.preferences.putBoolean("userRated", true);
            }
        });

        dlg.show();
    }

    /**
     * Both choices mark the install as a test version and record the chosen line count, then load
     * a different feature configuration: two lines loads ExtendedAndroidConfig, three lines loads
     * AndroidConfig built with false. Cancel is off, so one of them must be picked.
     */
    public static void showTestVersionDialog(final Context context) {
        LineappDialog dlg = LineappDialog.info(context);
        dlg.setTitle(R.string.dialog_choose_test_version);
        dlg.setContent(R.string.dialog_test_version);

        dlg.addButton(R.string.dialog_two_lines, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LineappSettings.preferences.putBoolean("Test Version", true);
                TrackingEvents.test_version(2);
                FeatureManager.instance().load(new ExtendedAndroidConfig());
            }
        });
        dlg.addButton(R.string.dialog_three_lines, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LineappSettings.preferences.putBoolean("Test Version", true);
                TrackingEvents.test_version(3);
                FeatureManager.instance().load(new AndroidConfig(false));
            }
        });

        dlg.setCancelable(false);
        dlg.show();
    }

    /**
     * Same store, QR scan and OK buttons as the free-lines dialog, with group-specific text.
     */
    public static void showGroupFeatureNotAvailable(final Context context) {
        LineappDialog dlg = LineappDialog.info(context);
        dlg.setTitle(R.string.main_free_groupsHeader);
        dlg.setContent(R.string.main_free_groupsText);

        dlg.addButton(R.string.iap_goto_yes, R.color.dlg_action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.startInAppStore(context);
            }
        });
        dlg.addButton(R.string.settings_qr_code_scan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.startQRCodeScan(context);
            }
        });
        dlg.addButton(R.string.dialog_ok, null);

        dlg.show();
    }

    /**
     * This and showGroupLimitPermanent differ only in their texts; neither button carries any
     * action.
     */
    public static void showGroupLimitAmount(final Context context) {
        LineappDialog dlg = LineappDialog.info(context);
        dlg.setTitle(R.string.management_group_limitAmount_title);
        dlg.setContent(R.string.management_group_limitAmount_desc);
        dlg.addButton(R.string.dialog_ok, null);
        dlg.show();
    }

    public static void showGroupLimitPermanent(final Context context) {
        LineappDialog dlg = LineappDialog.info(context);
        dlg.setTitle(R.string.management_group_limitPerma_title);
        dlg.setContent(R.string.management_group_limitPerma_desc);
        dlg.addButton(R.string.dialog_ok, null);
        dlg.show();
    }

    public static void showFeatureNotUnlockedInfo(final Context context) {
        LineappDialog dlg = LineappDialog.info(context);
        dlg.setTitle(R.string.settings_free_getProHeader);
        dlg.setContent(R.string.settings_free_getProText);
        dlg.addButton(R.string.iap_goto_yes, R.color.dlg_action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.startInAppStore(context);
            }
        });
        dlg.addButton(R.string.settings_qr_code_scan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.startQRCodeScan(context);
            }
        });
        dlg.addButton(R.string.dialog_ok, null);
        dlg.show();
    }

    /**
     * message is shown as passed in, under the in-app purchase title and in the alert style.
     */
    public static void showPurchaseError(final Context context, String message) {
        LineappDialog dlg = LineappDialog.alert(context);
        dlg.setTitle(R.string.iap_title);
        dlg.setContent(message);
        dlg.addButton(R.string.dialog_ok, null);
        dlg.show();

    }

    public static void showVersionInformation(final Context context) {
        LineappDialog dlg = LineappDialog.info(context);
        dlg.setTitle(R.string.current_version);
        // Content is LineappSettings.versionNumber, passed to setContent with a false second
        // argument.
        dlg.setContent(LineappSettings.versionNumber, false);
        dlg.addButton(R.string.dialog_ok, null);
        // Contact opens the contact URL but, unlike the unsupported-device dialog, leaves the app
        // running.
        dlg.addButton(R.string.help_contactus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInterfaceUtils.openUrl(context, context.getString(R.string.url_contact));
            }
        });
        dlg.show();
    }
}
