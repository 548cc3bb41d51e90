/*
 * Drives the app's screens under Robolectric and checks that the analytics events they cause
 * appear in the Mixpanel SDK's on-disk queue. Each test launches an activity through AppHost,
 * clicks views, and then calls queued. queued polls the SDK's "mixpanel" database, read only,
 * until a row with the wanted event name appears. close releases the host after every test.
 */
package at.lineapp.droid.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.EditText;

import at.lineapp.droid.AppHost;
import at.lineapp.droid.R;
import at.lineapp.droid.activities.LineActivity;
import at.lineapp.droid.activities.MainActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the user does reaches the Mixpanel SDK, whose queue is its own database until a flush gets through. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets its own host, and close releases
     * it.
     */
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void openingTheLineListIsQueuedWithItsProperties() throws Exception {
        LineActivity line = (LineActivity) host.launch(new Intent(app, LineActivity.class));
        line.findViewById(R.id.line_open_list).performClick();

        // queued waits up to about 10 s, so the click's event does not have to be written before
        // performClick returns.
        JSONObject properties = queued("Management Menu Discovered").getJSONObject("properties");
        assertEquals("Main", properties.getString("Component"));
        // Timed from the screen's start (main_mgmt_click_start).
        assertTrue(properties.toString(), properties.has("$duration"));
    }

    @Test
    public void eachPhotoPickedOnTheProfileStepIsReportedAtItsOwnTime() throws Exception {
        // Launches through the package's launcher intent; the cast throws if the activity that
        // starts is not MainActivity.
        MainActivity main = (MainActivity) host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        main.findViewById(R.id.main_email_skip).performClick();
        host.run(50);
        ((EditText) main.findViewById(R.id.txt_user)).setText("Anna");
        for (int photo = 0; photo < 2; photo++) {
            // The second photo is picked a second after the first.
            host.run(photo * 1100);
            main.findViewById(R.id.main_start_loadFoto).performClick();
            // Answers the picker intent that the click started with RESULT_OK and a file URI in
            // the cache dir (0.png, then 1.png). The test never creates these files; it passes
            // only their URIs.
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), photo + ".png"))));
        }
        main.findViewById(R.id.frag_start_go).performClick();

        // Occurrences 0 and 1 of Gallery Used, in row order. The time properties must strictly
        // increase, and the 1100 ms gap between picks keeps them apart even at one-second
        // resolution.
        long first = queued("Gallery Used", 0).getJSONObject("properties").getLong("time");
        long second = queued("Gallery Used", 1).getJSONObject("properties").getLong("time");
        assertTrue(first + " then " + second, second > first);
    }

    private JSONObject queued(String event) throws Exception {
        // Shorthand for the first matching event.
        return queued(event, 0);
    }

    /** The event queued after so many others of its name. */
    private JSONObject queued(String event, int after) throws Exception {
        // The SDK creates this file on its first write, so it may not exist on early tries.
        File db = app.getDatabasePath("mixpanel");
        // Up to 100 tries 100 ms apart, about 10 s. It sleeps before each read so the SDK's
        // background thread has time to write.
        for (int tries = 0; tries < 100; tries++) {
            Thread.sleep(100);
            if (!db.exists()) continue;
            // Opened read-only and closed in finally on every pass, so no connection stays open
            // between tries and each pass sees what has been written since the last one.
            SQLiteDatabase read = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor rows = read.rawQuery("SELECT data FROM events", null)) {
                for (int seen = 0; rows.moveToNext(); ) {
                    JSONObject queued = new JSONObject(rows.getString(0));
                    // seen counts only rows whose name matches, because && stops before seen++
                    // otherwise. With after 1, the first match is skipped and the second is
                    // returned.
                    if (event.equals(queued.getString("event")) && seen++ == after) return queued;
                }
            } finally {
                read.close();
            }
        }
        // fail throws, so the return below only satisfies the method's return type.
        fail(event + " not in Mixpanel's queue");
        return null;
    }
}
