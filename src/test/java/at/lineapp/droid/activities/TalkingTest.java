/*
 * Runs LineActivity against a second phone process that pairs under a fixed name and logs its talk
 * states and received audio to a file. Real touch, key and drag events are dispatched through the
 * window, and the log is polled until the phone reports the expected state. Shared fields carry
 * the screen, the phone process and its log from the helpers into the tests and teardown. Group
 * tests unlock groups by faking ownership of the full subscription; assistant tests reset the
 * text-to-speech singleton and switch the assistant on from the settings list. Teardown undoes
 * what a new process would not carry over.
 */
package at.lineapp.droid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.widget.DrawerLayout;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import at.lineapp.droid.AppHost;
import at.lineapp.droid.R;
import at.lineapp.droid.SecondPhones;
import at.lineapp.droid.client.storage.GroupDAO;
import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.iap.ProductManager;
import at.lineapp.droid.service.LineappMainService;
import at.lineapp.droid.utils.ui.TTSUtils;

import com.anjlab.android.iab.v3.BillingProcessor;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

/**
 * Talking from the main screen to the second phone of stubs/ (its own JVM, on the loopback
 * interface), and the audio assistant speaking.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkingTest {

    private static final String NAME = "Dora Second";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private Process phone;
    /**
     * The phone's log, read by heard(); it stays null in tests that start no phone.
     */
    private File log;
    /**
     * The screen under test, set by start(), addGroup() or a test directly, and stopped in
     * teardown.
     */
    private LineActivity line;

    @Before
    public void microphone() {
        // The host's microphone answers at once; a sound card gives a buffer once it is recorded.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 2 * 1000L / record.getSampleRate());
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the recording thread can still see it.
                    Thread.currentThread().interrupt();
                }
                // Always reports the full buffer as read, leaving its bytes as they were.
                return size;
            }
        });
    }

    @After
    public void close() throws Exception {
        // Kills the phone and waits up to 10 seconds, so its process is gone before the next test
        // starts another.
        if (phone != null) phone.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        // The screen ends with the test, as it would on a device.
        if (line != null) InstrumentationRegistry.getInstrumentation().callActivityOnStop(line);
        host.close();
        // The groups' database ends with the process too, so the next test starts without groups.
        GroupDAO.getGroupDAO(app).close();
        // Undoes the subscription faked by the group tests, in the billing fake and the
        // preferences, then recomputes the features from it.
        BillingProcessor.setOwnedForTest(ProductManager.subscription_all, false);
        LineappSettings.preferences.putBoolean(ProductManager.subscription_all + "_inapp", false);
        FeatureManager.instance().update();
    }

    @Test
    public void holdingATileSendsAudioToThePhone() throws Exception {
        View tile = start();
        // Holding the tile down is push-to-talk: the phone must log itself in PTT with the app
        // idle, and bytes received after that.
        touch(tile, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
        await("the phone hears the app", () -> hears("local IDLE remote PTT"));
        touch(tile, MotionEvent.ACTION_UP, SystemClock.uptimeMillis());
        // After the finger lifts, the last talk line must show both sides idle.
        await("the app stops talking", () -> lastTalk().endsWith("local IDLE remote IDLE"));
    }

    @Test
    public void aDoubleTapEstablishesAPermanentLine() throws Exception {
        View tile = start();
        // Two taps 100 ms apart, each held 30 ms, all timed from one base so that they form a
        // double tap.
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            touch(tile, MotionEvent.ACTION_DOWN, now + 100 * i);
            touch(tile, MotionEvent.ACTION_UP, now + 100 * i + 30);
        }
        await("a permanent line", () -> hears("local PERMANENT_ESTABLISHED remote PERMANENT_ESTABLISHED"));
    }

    @Test
    public void headsetButtonSelectsTheNextLineAndTalksToIt() throws Exception {
        View tile = start();
        // Two presses select the next line; the single press after that talks to the selected
        // line.
        press(2);
        await("the tile is selected", () -> tile.findViewById(R.id.grid_selected).getVisibility() == View.VISIBLE);
        press(1);
        await("the phone hears the app", () -> hears("local IDLE remote PTT"));
    }

    @Test
    @Config(shadows = CopyingBitmap.class)
    public void aLineDroppedIntoANewGroupIsTalkedToThroughTheGroupAtItsVolumeAndKept() throws Exception {
        BillingProcessor.setOwnedForTest(ProductManager.subscription_all, true);
        // Ownership is faked first, and the screen opens only once the feature manager reports
        // groups as unlocked.
        await("groups unlocked", () -> FeatureManager.instance().isFeatureUnlocked(FeatureManager.Features.GROUPS));
        start();
        line.findViewById(R.id.groups_add_newGroup).performClick();
        // The new group's default name is read from the name field and then used to find its tile.
        String name = ((TextView) line.findViewById(R.id.txt_group_name)).getText().toString();
        // The group's bar is lowered before the line joins it.
        View bar = tile(name).findViewById(R.id.grid_volumeSeekBar);
        touch(bar, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
        touch(bar, MotionEvent.ACTION_UP, SystemClock.uptimeMillis());
        DrawerLayout drawers = line.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer's rows are in place after one short run.
        drawers.openDrawer(Gravity.START, false);
        host.run(100);

        ViewGroup drawer = line.findViewById(R.id.groulists);
        // The group's entry is the first child of the drawer list; line entries are the children
        // tagged with their client UUID.
        View group = drawer.getChildAt(0), item = null;
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView itemName = drawer.getChildAt(i).findViewById(R.id.txt_line_name);
            if (drawer.getChildAt(i).getTag() instanceof UUID && NAME.contentEquals(itemName.getText())) item = drawer.getChildAt(i);
        }
        // A long press starts the drag, and Robolectric keeps its clip data for the drop below.
        item.performLongClick();
        drag(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED), group);
        // DRAG_STARTED and then DROP over the group's entry, carrying the clip data from the long
        // press, puts the line into the group.
        drag(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setClipData(ShadowWindowManagerGlobal.getLastDragClipData()), group);

        drawers.closeDrawer(Gravity.START, false);
        View tile = tile(name);
        touch(tile, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
        await("the phone hears the group", () -> hears("local IDLE remote PTT"));
        touch(tile, MotionEvent.ACTION_UP, SystemClock.uptimeMillis());
        // The group stored in the database lists the line's UUID as text.
        assertTrue(name, GroupDAO.getGroupDAO(app).getGroup(name).getClients().contains(item.getTag().toString()));
        // The private groupVolume of the line's audio is read by reflection; it must equal the
        // stored group volume exactly and be below full.
        float volume = ReflectionHelpers.getField(LineappMainService.getClientProvider().getClient((UUID) item.getTag()).getAudioLine(), "groupVolume");
        assertEquals("the member plays at the group's volume", GroupDAO.getGroupDAO(app).getGroup(name).getVolume(), volume, 0f);
        assertTrue("the group's volume is lowered: " + volume, volume < 1f);
    }

    @Test
    public void aGroupRenamedToTheNextDefaultNameKeepsItsMembersWhenAGroupIsAdded() throws Exception {
        // For a name ending in -3, prefix is everything up to and including the last dash, and
        // next ends in -4.
        String first = addGroup(), prefix = first.substring(0, first.lastIndexOf('-') + 1);
        String next = prefix + (Integer.parseInt(first.substring(prefix.length())) + 1);
        TextView field = line.findViewById(R.id.txt_group_name);
        field.setText(next);
        // IME_ACTION_DONE commits the rename the way the keyboard's done key does.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        String member = UUID.randomUUID().toString();
        GroupDAO.getGroupDAO(app).saveClientInGroup(next, member);
        // The added group comes up with the name the renamed group now has, and the renamed
        // group's member must still be there afterwards.
        assertEquals(next, addGroup());
        assertTrue(GroupDAO.getGroupDAO(app).getGroup(next).getClients().contains(member));
    }

    @Test
    public void aGroupAddedAfterADeletedOneHasNoneOfItsMembers() throws Exception {
        // A random UUID is saved as a member of a fresh group, which is then deleted from the
        // screen.
        GroupDAO.getGroupDAO(app).saveClientInGroup(addGroup(), UUID.randomUUID());
        line.findViewById(R.id.btn_group_delete).performClick();
        // The next group added must start with no members, none of the deleted group's among them.
        assertEquals(0, GroupDAO.getGroupDAO(app).getGroup(addGroup()).getClients().size());
    }

    /** Adds a group on the main screen, which opens first with groups unlocked; returns its name. */
    private String addGroup() throws Exception {
        // Launches the screen only on the first call, so later calls add groups on the same
        // screen.
        if (line == null) {
            BillingProcessor.setOwnedForTest(ProductManager.subscription_all, true);
            await("groups unlocked", () -> FeatureManager.instance().isFeatureUnlocked(FeatureManager.Features.GROUPS));
            line = (LineActivity) host.launch(new Intent(app, LineActivity.class));
            host.run(300);
        }
        line.findViewById(R.id.groups_add_newGroup).performClick();
        return ((TextView) line.findViewById(R.id.txt_group_name)).getText().toString();
    }

    @Test
    public void theAudioAssistantSaysThatWifiIsLost() throws Exception {
        // A new process starts without the voice an earlier test in this JVM left behind.
        ReflectionHelpers.setStaticField(TTSUtils.class, "singleton", null);
        // Declares UK English available on the shadowed speech engine before the screen creates
        // it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        line = (LineActivity) host.launch(new Intent(app, LineActivity.class));
        host.run(300);
        TextToSpeech voice = assistant();
        // A supplicant disconnection broadcast, as sent when Wi-Fi drops.
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false));
        host.run(100);
        // The spoken list serves as the failure message, showing what was said instead.
        assertTrue(shadowOf(voice).getSpokenTextList().toString(),
                shadowOf(voice).getSpokenTextList().contains(line.getString(R.string.audioWifiLost)));
    }

    @Test
    public void theAudioAssistantSaysEachTimeALostLineIsBack() throws Exception {
        ReflectionHelpers.setStaticField(TTSUtils.class, "singleton", null);
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        start();
        TextToSpeech voice = assistant();
        // Both announcements, each formatted with the phone's name.
        String lost = String.format(line.getString(R.string.audioLineDisabled), NAME), back = String.format(line.getString(R.string.audioReconnect), NAME);
        for (int times = 1; times <= 2; times++) {
            // A final copy of the round number for the lambdas; the expected counts grow by one
            // per round.
            int said = times;
            // Killing the phone loses the line; a new process with the same log and arguments
            // brings it back.
            phone.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
            await("the line is lost", () -> Collections.frequency(shadowOf(voice).getSpokenTextList(), lost) == said);
            phone = SecondPhones.start(log, "--pair", "--name", NAME);
            await("the line is back " + said + " times", () -> Collections.frequency(shadowOf(voice).getSpokenTextList(), back) == said);
        }
    }

    /** The voice of the line screen's audio assistant, switched on in the settings. */
    private TextToSpeech assistant() {
        // The engine the screen created most recently; onInit is fired by hand so the assistant
        // sees a ready engine.
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ViewGroup rows = (ViewGroup) ((ViewGroup) line.findViewById(R.id.sv_settings)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.settings_item_text);
            // Toggles only the row whose text matches the audio assistant setting.
            if (text != null && line.getString(R.string.settings_audioAssistant).contentEquals(text.getText()))
                rows.getChildAt(i).findViewById(R.id.btn_toggle).performClick();
        }
        return voice;
    }

    /** LineActivity and a phone that pairs with it; returns the phone's tile once it is on the grid. */
    private View start() throws Exception {
        line = (LineActivity) host.launch(new Intent(app, LineActivity.class));
        // The log goes two directories above the place where robolectric.properties is found on
        // the test classpath; heard() reads it later.
        log = new File(new File(getClass().getResource("/robolectric.properties").toURI()).getParentFile().getParentFile(), "talking-phone.txt");
        phone = SecondPhones.start(log, "--pair", "--name", NAME);
        return tile(NAME);
    }

    /** The grid's tile of that name, once it is there. */
    private View tile(String name) throws Exception {
        ViewGroup grid = line.findViewById(R.id.grid_lineGridView);
        // A one-slot array lets the polling lambda hand back the tile; a later matching child
        // overwrites an earlier one.
        View[] tile = new View[1];
        await(name + "'s tile", () -> {
            for (int i = 0; i < grid.getChildCount(); i++)
                if (name.contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.grid_tv_name)).getText())) tile[0] = grid.getChildAt(i);
            return tile[0] != null;
        });
        return tile[0];
    }

    private String heard() throws Exception {
        // The whole log as UTF-8, read again on every poll; empty when no phone was started.
        return log == null ? "" : new String(Files.readAllBytes(log.toPath()), "UTF-8");
    }

    /** The phone's last line on the two phones' talk states. */
    private String lastTalk() throws Exception {
        String seen = heard();
        // The index just after the newline before the last talk line; -1 + 1 = 0 when there is
        // none, and the result is then empty.
        int talk = seen.lastIndexOf("\ntalk ") + 1;
        // Runs to the next newline; until that newline is written, indexOf gives -1, Math.max
        // keeps the end at the start, and the result is empty.
        return talk == 0 ? "" : seen.substring(talk, Math.max(talk, seen.indexOf('\n', talk)));
    }

    /** Whether the phone's talk states are these and it has received the app's audio since. */
    private boolean hears(String states) throws Exception {
        String seen = heard();
        // Received audio counts only when its line comes after the latest talk line, so bytes from
        // an earlier state don't satisfy the check.
        return lastTalk().endsWith(states) && seen.indexOf("bytes received", seen.lastIndexOf("\ntalk ")) > 0;
    }

    private void await(String what, Callable<Boolean> done) throws Exception {
        // Up to 200 rounds of host.run(100); the last check is repeated in the assertion, whose
        // message carries the whole phone log.
        for (int i = 0; i < 200 && !done.call(); i++) host.run(100);
        assertTrue(what + "; the phone saw:\n" + heard(), done.call());
    }

    /** A finger on the middle of the view at the given time, as the window delivers it. */
    private void touch(View view, int action, long time) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Down time and event time are equal, and the coordinates are the view's centre in window
        // terms, because the event enters at the decor view.
        MotionEvent event = MotionEvent.obtain(time, time, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
        line.getWindow().getDecorView().dispatchTouchEvent(event);
        // Returns the event to the pool it was obtained from.
        event.recycle();
    }

    /** A drag event over the middle of the view, as the window hands it out. */
    private void drag(DragEventBuilder event, View over) throws Exception {
        int[] at = new int[2];
        over.getLocationInWindow(at);
        // The event enters at the decor view over the centre of the target; a short run follows so
        // work posted by the drag takes effect.
        line.getWindow().getDecorView().dispatchDragEvent(event.setX(at[0] + over.getWidth() / 2f).setY(at[1] + over.getHeight() / 2f).build());
        host.run(50);
    }

    /** Android's Bitmap.createBitmap copies a whole bitmap that is mutable; the host's hands back the same one. */
    @Implements(Bitmap.class)
    public static class CopyingBitmap extends ShadowLegacyBitmap {
        @Implementation
        protected static Bitmap createBitmap(Bitmap src, int x, int y, int width, int height, Matrix m, boolean filter) {
            // Only a whole-area copy of a mutable bitmap with no matrix is handled here; any other
            // call goes to the legacy shadow.
            if (src.isMutable() && x == 0 && y == 0 && width == src.getWidth() && height == src.getHeight() && m == null)
                return src.copy(src.getConfig(), false);
            return ShadowLegacyBitmap.createBitmap(src, x, y, width, height, m, filter);
        }
    }

    /** The headset's button pressed so many times in a row, as Android hands it to the activity in front. */
    private void press(int times) throws Exception {
        for (int i = 0; i < times; i++)
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
                line.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
        host.run(50);
    }
}
