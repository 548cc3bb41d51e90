package at.lineapp.droid.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import at.lineapp.droid.AppHost;
import at.lineapp.droid.R;
import at.lineapp.droid.activities.LineActivity;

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
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void openingTheLineListIsQueuedWithItsProperties() throws Exception {
        LineActivity line = (LineActivity) host.launch(new Intent(app, LineActivity.class));
        line.findViewById(R.id.line_open_list).performClick();

        JSONObject properties = queued("Management Menu Discovered").getJSONObject("properties");
        assertEquals("Main", properties.getString("Component"));
        // Timed from the screen's start (main_mgmt_click_start).
        assertTrue(properties.toString(), properties.has("$duration"));
    }

    private JSONObject queued(String event) throws Exception {
        File db = app.getDatabasePath("mixpanel");
        for (int tries = 0; tries < 100; tries++) {
            Thread.sleep(100);
            if (!db.exists()) continue;
            SQLiteDatabase read = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor rows = read.rawQuery("SELECT data FROM events", null)) {
                while (rows.moveToNext()) {
                    JSONObject queued = new JSONObject(rows.getString(0));
                    if (event.equals(queued.getString("event"))) return queued;
                }
            } finally {
                read.close();
            }
        }
        fail(event + " not in Mixpanel's queue");
        return null;
    }
}
