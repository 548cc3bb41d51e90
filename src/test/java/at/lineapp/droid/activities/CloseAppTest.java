/*
 * Drives quitting the main screen through the back key and the Yes button of the close dialog. It
 * checks that the main service stops and the activity finishes, and that the sticky notification
 * switched on in settings is gone. The app's call to System.exit is turned into a
 * SecurityException so that the test survives it and can check the exit status.
 */
package at.lineapp.droid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import at.lineapp.droid.AppHost;
import at.lineapp.droid.R;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.service.LineappMainService;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Quitting from the main screen, and the lock-screen notification that quitting takes away. */
@RunWith(RobolectricTestRunner.class)
public class CloseAppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * Set by each test before the helpers use it.
     */
    private LineActivity line;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void backThenYesStopsTheServiceAndFinishes() throws Exception {
        line = (LineActivity) host.launch(new Intent(app, LineActivity.class));
        LineappMainService service = LineActivity.getMainService();
        assertTrue(service.getManager().isRunning());

        quit();
        // The service ended itself through stopSelf rather than being stopped from outside.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(service.getManager().isRunning());
        assertTrue(line.isFinishing());
    }

    @Test
    public void theLockScreenNotificationIsPostedWhenSwitchedOnAndGoesOnQuitting() throws Exception {
        line = (LineActivity) host.launch(new Intent(app, LineActivity.class));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Opens the list panel and then its settings view, so that the settings rows exist to be
        // searched.
        line.findViewById(R.id.line_open_list).performClick();
        line.findViewById(R.id.btn_settings).performClick();
        ToggleButton lockScreen = settingsToggle(app.getString(R.string.settings_LockScreenInfo));
        assertTrue(lockScreen.isEnabled());

        lockScreen.performClick();
        // The notification is looked up by the app's fixed sticky id.
        assertNotNull(shadowOf(notifications).getNotification(LineappSettings.notificationStickyId));
        quit();
        assertNull(shadowOf(notifications).getNotification(LineappSettings.notificationStickyId));
    }

    private ToggleButton settingsToggle(String label) {
        // The rows sit in the first child of the settings scroll view. A row matches when its
        // settings_item_text equals the label, and that row's btn_toggle is returned.
        ViewGroup rows = (ViewGroup) ((ViewGroup) line.findViewById(R.id.sv_settings)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.settings_item_text);
            // contentEquals compares characters whatever the CharSequence type, so styled text
            // still matches.
            if (text != null && label.contentEquals(text.getText())) return rows.getChildAt(i).findViewById(R.id.btn_toggle);
        }
        // Fails as an assertion error, naming the label, when no row matches.
        throw new AssertionError("no settings row " + label);
    }

    /** Back, then Yes; the app's System.exit is refused as the end of the process it asks for. */
    private void quit() {
        // A down and an up event make one full back press.
        line.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        line.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_close_app_title), ((TextView) dialog.findViewById(R.id.dlg_title)).getText().toString());
        Button yes = null;
        ViewGroup buttons = dialog.findViewById(R.id.dlg_lay);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i).findViewById(R.id.dlg_button);
            // Looks through every button row of the dialog and keeps the one whose text is the Yes
            // string.
            if (button != null && app.getString(R.string.dialog_yes).contentEquals(((Button) button).getText())) yes = (Button) button;
        }
        // Allows every permission so that nothing else is blocked, including removing this manager
        // again in the finally block. Only exit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message, so the catch below can check that the app
                // asked for status 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            yes.performClick();
            // Reached only if the click returned normally, meaning the app never asked to exit.
            fail("the app did not end");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removed in every case, so later tests run without it.
            System.setSecurityManager(null);
        }
    }
}
