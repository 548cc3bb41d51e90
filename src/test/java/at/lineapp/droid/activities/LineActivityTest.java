/*
 * Launches the main screen with its service through AppHost and drives it with Wi-Fi broadcasts,
 * call states, touches, search text and bus events. Some tests also start second phones as
 * separate processes that the app discovers, then poll the line list or radar until they show.
 * Each test launches first, since the rest reads the launched screen, and close() ends the phone
 * processes and the host.
 */
package at.lineapp.droid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import at.lineapp.droid.AppHost;
import at.lineapp.droid.R;
import at.lineapp.droid.SecondPhones;
import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.config.base.Config;
import at.lineapp.droid.config.base.ConfigFeature;
import at.lineapp.droid.events.BadgeUpdateEvent;
import at.lineapp.droid.events.UpdateSettingsEvent;
import at.lineapp.droid.service.LineappMainService;
import at.lineapp.droid.ui.client.list.LineListAdapter;
import at.lineapp.droid.utils.bus.UserInterfaceBus;
import at.lineapp.lineapplib.bus.ClientBus;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.statemachine.ConnectionState;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen as the app starts it, with its service. */
@RunWith(RobolectricTestRunner.class)
public class LineActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * The phone processes started by phone(), destroyed after each test.
     */
    private final List<Process> phones = new ArrayList<>();
    private LineActivity line;

    private void launch() throws Exception {
        line = (LineActivity) host.launch(new Intent(app, LineActivity.class));
        // Runs the host for 300 ms so that the startup work queued by the launch gets done.
        host.run(300);
    }

    @After
    public void close() {
        for (Process phone : phones) phone.destroy();
        host.close();
    }

    @Test
    public void wifiChangeReachesTheSettingsRowAndTheRadar() throws Exception {
        launch();
        TextView ssid = line.findViewById(R.id.settings_wifi);
        View radar = line.findViewById(R.id.radar), spinner = line.findViewById(R.id.radar_spinner);
        String notConnected = line.getString(R.string.settings_wifi_not_connected);

        // With Wi-Fi down, both the radar and its spinner are hidden.
        wifi(false);
        assertEquals(notConnected, ssid.getText().toString());
        assertEquals(View.GONE, radar.getVisibility());
        assertEquals(View.GONE, spinner.getVisibility());

        wifi(true);
        assertNotEquals(notConnected, ssid.getText().toString());
        assertEquals(View.VISIBLE, radar.getVisibility());
        assertEquals(View.VISIBLE, spinner.getVisibility());
    }

    /**
     * As Android ends a screen: destroyed, then its window goes. The screen, its settings and its
     * radar leave the buses: a later badge count or Wi-Fi change does not reach them.
     */
    @Test
    public void aDestroyedScreenAndItsRadarTakeNoMoreEvents() throws Exception {
        launch();
        wifi(true);
        View radar = line.findViewById(R.id.radar);
        TextView ssid = line.findViewById(R.id.settings_wifi);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause, stop and destroy run in the order Android uses, and the window is removed
        // afterwards as Android does.
        instrumentation.callActivityOnPause(line);
        instrumentation.callActivityOnStop(line);
        instrumentation.callActivityOnDestroy(line);
        line.getWindowManager().removeViewImmediate(line.getWindow().getDecorView());
        // A count of 2 would show the badge if the destroyed screen still listened.
        ClientBus.instance().post(new BadgeUpdateEvent(2));
        wifi(false);
        assertEquals(View.GONE, line.findViewById(R.id.txt_badge_requesting_lines).getVisibility());
        // The text stays as it was before, so the Wi-Fi broadcast no longer reached the settings
        // row.
        assertNotEquals(line.getString(R.string.settings_wifi_not_connected), ssid.getText().toString());
        assertEquals(View.VISIBLE, radar.getVisibility());
    }

    private void wifi(boolean connected) throws Exception {
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, connected));
        host.run(50);
    }

    /** Also the theme: line_mute_on is configured, line_mute_off keeps the screen's own colour. */
    @Test
    public void aCallTurnsTheMicrophoneOffUntilItEnds() throws Exception {
        // Round-trips the config through JSON, replacing its empty colours list with a
        // line_mute_on colour. This needs the JSON to hold exactly "colours":[] for the colour to
        // take effect.
        Config.replace(Config.instance().fromJson(Config.instance().toJson()
                .replace("\"colours\":[]", "\"colours\":[{\"key\":\"line_mute_on\",\"colour\":\"#123456\"}]")));
        launch();
        LineappMainService service = LineActivity.getMainService();
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // The microphone is switched on first, so that the call visibly turns it off.
        service.toggleMicrophone(true);

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(service.isMicrophoneOn());
        // Once the call is answered the microphone stays off.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(service.isMicrophoneOn());
        // While muted, the mute-on icon takes the configured colour.
        assertEquals(Color.parseColor("#123456"), backgroundAfterResume(R.id.line_mute_on));

        // When the call ends the microphone comes back on.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(service.isMicrophoneOn());
        assertEquals(line.getResources().getColor(R.color.air_green), backgroundAfterResume(R.id.line_mute_off));
    }

    /** The colour the screen gives the view when it comes back (it then syncs the mute icon). */
    private int backgroundAfterResume(int id) {
        View view = line.findViewById(id);
        // Painting the view black first ensures that the colour read below is the one that resume
        // set.
        view.setBackgroundColor(Color.BLACK);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(line);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(line);
        assertEquals(View.VISIBLE, view.getVisibility());
        // The cast assumes resume set a plain colour background.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** With its service gone, a double tap on the microphone changes nothing. */
    @Test
    public void aDoubleTapOnTheMicrophoneWithoutTheServiceChangesNothing() throws Exception {
        launch();
        // Calls the activity's own disconnect callback, as if the service had gone.
        line.onServiceDisconnected(new ComponentName(app, LineappMainService.class));
        View mic = line.findViewById(R.id.line_mute_off);
        long now = SystemClock.uptimeMillis();
        for (long at : new long[] {0, 30, 100, 130}) {
            // For the times 0, 30, 100 and 130, at % 100 == 0 picks DOWN at 0 and 100 and UP at 30
            // and 130. That makes two taps 100 ms apart, a double tap at (1, 1).
            MotionEvent event = MotionEvent.obtain(now, now + at, at % 100 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 1, 1, 0);
            mic.dispatchTouchEvent(event);
            event.recycle();
        }
        assertEquals(View.VISIBLE, mic.getVisibility());
    }

    @Test
    public void typingANameLeavesOnlyTheMatchingLines() throws Exception {
        launch();
        phone("Anna Berger");
        phone("Bert Huber");
        ListView list = line.findViewById(R.id.lv_linelist);
        // Waits up to 100 rounds of 100 ms for both phones to be listed.
        for (int i = 0; i < 100 && names(list).size() < 2; i++) host.run(100);
        List<String> all = names(list);
        assertEquals(2, all.size());

        ((EditText) line.findViewById(R.id.et_search_text)).setText("ann");
        // The lowercase ann keeps Anna Berger, so the filter matches here regardless of case.
        host.run(50);
        List<String> left = names(list);
        assertEquals(1, left.size());
        assertEquals("Anna Berger", left.get(0));

        // A search that leaves only the top line, cleared: each line comes back to its place.
        ((EditText) line.findViewById(R.id.et_search_text)).setText(all.get(0));
        host.run(50);
        ((EditText) line.findViewById(R.id.et_search_text)).setText("");
        host.run(50);
        assertEquals(all, names(list));
    }

    /** The points blink and go: each one the radar shows is recorded. Wi-Fi comes up first. */
    @Test
    public void aPhoneFoundAskingToPairBlinksOnTheRadar() throws Exception {
        launch();
        wifi(true);
        final List<View> points = new ArrayList<>();
        ((ViewGroup) line.findViewById(R.id.radar_bg)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                points.add(child);
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // The --pair argument makes this phone ask to pair.
        phone("Anna Berger", "--pair");
        for (int i = 0; i < 100 && points.isEmpty(); i++) host.run(100);
        assertFalse(points.isEmpty());
    }

    /** Free: one line. A search that hides the paired line still counts it. */
    @Test
    public void aSearchHidingTheActiveLineKeepsTheLineLimit() throws Exception {
        launch();
        phone("Anna Berger", "--pair");
        phone("Bert Huber");
        ListView list = line.findViewById(R.id.lv_linelist);
        LineListAdapter lines = (LineListAdapter) list.getAdapter();
        // Waits until Bert Huber is listed and one line (Anna Berger, asking to pair) is active.
        for (int i = 0; i < 100 && !(names(list).contains("Bert Huber") && lines.getActiveClientsCount() == 1); i++) host.run(100);

        ((EditText) line.findViewById(R.id.et_search_text)).setText("huber");
        host.run(50);
        assertEquals(Arrays.asList("Bert Huber"), names(list));
        // The last adapter position is Bert Huber's row. Clicking its add button tries to pair a
        // second line.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.btn_line_add).performClick();
        // Gives the pairing attempt 2 s to raise the free-version dialog.
        host.run(2000);
        assertEquals(line.getString(R.string.dialog_free_version_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_title)).getText().toString());
        // The limit blocked the pairing, so the line is not PAIRED.
        assertNotEquals(ConnectionState.PAIRED, state("Bert Huber"));
    }

    private static ConnectionState state(String name) {
        // Returns the state of the first client with this name, or null if no client has it.
        for (Client c : LineappMainService.getClientProvider().getAllClients()) if (name.equals(c.getName())) return c.getState();
        return null;
    }

    /** A second phone on this machine: the stand-in in stubs/, in its own JVM. */
    private void phone(String name, String... more) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("--name", name));
        args.addAll(Arrays.asList(more));
        // Each phone writes its log to a temp file named after it. The arguments are --name, the
        // name, and any extras.
        phones.add(SecondPhones.start(new File(System.getProperty("java.io.tmpdir"), "lineapp-" + name + ".log"), args.toArray(new String[0])));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView builds a fresh row for every position. Rows without a name view,
            // such as other row kinds, are skipped.
            TextView name = adapter.getView(i, null, list).findViewById(R.id.txt_line_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    @Test
    public void settingsRowsAreBuiltOnceAndRebuiltWithoutDoubles() throws Exception {
        launch();
        ViewGroup rows = (ViewGroup) ((ViewGroup) line.findViewById(R.id.sv_settings)).getChildAt(0);
        // The Wi-Fi row is the parent of the SSID text.
        View wifiRow = (View) line.findViewById(R.id.settings_wifi).getParent();
        int visibleFeatures = 0;
        for (ConfigFeature<?> f : FeatureManager.instance().getFeatures()) if (f.isVisible()) visibleFeatures++;
        // The Wi-Fi row, three headers, four fixed rows, a row per visible feature, the version.
        int expected = 1 + 3 + 4 + visibleFeatures + 1;
        assertEquals(expected, rows.getChildCount());

        // A settings update rebuilds the rows. The count must stay the same, and the very same
        // Wi-Fi row object must stay first.
        UserInterfaceBus.instance().post(new UpdateSettingsEvent());
        host.run(100);
        assertEquals(expected, rows.getChildCount());
        assertSame(wifiRow, rows.getChildAt(0));
    }
}
