/*
 * Starts the app with settings that should trigger one of its self-shown dialogs, then checks the
 * title of the latest dialog Robolectric recorded. The offline reminder is set up by backdating
 * the last-online date and removing the active network; the rating prompt is set up by raising the
 * launch count.
 */
package at.lineapp.droid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import at.lineapp.droid.AppHost;
import at.lineapp.droid.R;
import at.lineapp.droid.config.LineappSettings;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The reminders the app shows on its own: offline for long (launcher), rate it (main screen). */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void offlineForMoreThanTwoWeeksTheLauncherShowsTheReminder() throws Exception {
        // 15 × 24 × 3600 × 1000 = 1,296,000,000 ms, one day past two weeks; the L keeps the
        // arithmetic in long.
        long fifteenDays = 15L * 24 * 3600 * 1000;
        // Written as text with a millisecond and zone-offset pattern in the US locale, so the
        // digits are never localised.
        LineappSettings.preferences.putString(LineappSettings.sp_lastOnlineDate,
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(System.currentTimeMillis() - fifteenDays));
        // No active network, so the app sees itself as offline at launch.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(app.getString(R.string.dialog_lastOnline_title), latestDialogTitle());
    }

    @Test
    public void theSeventhLaunchAsksForARating() throws Exception {
        // This start is counted already (LineappApplication); six came before it.
        LineappSettings.preferences.putInt(LineappSettings.sp_launches, LineappSettings.preferences.getInt(LineappSettings.sp_launches) + 6);

        host.launch(new Intent(app, LineActivity.class));
        assertEquals(app.getString(R.string.dialog_ask_for_rating), latestDialogTitle());
    }

    private static String latestDialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails with a clear message when no dialog was shown, rather than with a null pointer on
        // the title lookup.
        assertNotNull("no dialog shown", dialog);
        return ((TextView) dialog.findViewById(R.id.dlg_title)).getText().toString();
    }
}
