/*
 * Pairs LineActivity with a second phone that SecondPhones runs as a separate process, then checks
 * the ad banner against the no-ads feature and what a restart of the app keeps. A test restarts by
 * closing the AppHost and creating a new one, which is why host is not final. Teardown ends both
 * the phone process and the current host. Tiles are found on the line grid by the name they show,
 * and the banner by the last URL its WebView shadow loaded.
 */
package at.lineapp.droid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import at.lineapp.droid.AppHost;
import at.lineapp.droid.R;
import at.lineapp.droid.SecondPhones;
import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.config.base.Config;
import at.lineapp.droid.events.RemoteControlActionEvent;
import at.lineapp.droid.utils.ui.RemoteControl;
import at.lineapp.lineapplib.bus.ClientBus;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A line paired with a second phone (the stand-in of stubs/, in its own JVM): the ad banner and a
 * restart. One phone for all: the app's line list outlives its screen in this JVM (on a device its
 * process ends), and another phone's line there would count against the free line limit.
 */
@RunWith(RobolectricTestRunner.class)
public class PairedLineTest {

    private static final String PHONE = "Anna Berger";

    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host = new AppHost();
    /**
     * The paired phone's process; null until launchAndPair runs.
     */
    private Process phone;

    @After
    public void close() {
        if (phone != null) phone.destroy();
        host.close();
    }

    @Test
    public void withNoAdsLockedAPairedLineLoadsTheBanner() throws Exception {
        // As a configuration that locks the feature gives it (the default one unlocks it).
        Config config = Config.instance().fromJson(Config.instance().toJson());
        // Locking the no-ads feature on the parsed copy and then installing that copy is what
        // makes the banner load.
        config.getFeature(FeatureManager.Features.NO_ADS_FEATURE.getId()).setisUnlocked(false);
        Config.replace(config);
        LineActivity line = launchAndPair();
        // Polls up to 20 times with host.run(100), stopping as soon as the banner's WebView has
        // loaded anything.
        for (int i = 0; i < 20 && lastUrl(line) == null; i++) host.run(100);
        assertEquals(line.getString(R.string.url_adBanner), lastUrl(line));
    }

    @Test
    public void withNoAdsUnlockedNoBannerLoads() throws Exception {
        LineActivity line = launchAndPair();
        // With the default config the banner gets a full second and must still have loaded
        // nothing.
        host.run(1000);
        assertNull(lastUrl(line));
    }

    @Test
    public void aPairedLineComesBackAfterARestartWithItsVolumeAndItsTile() throws Exception {
        LineActivity line = launchAndPair();
        ((SeekBar) tile(line, PHONE).findViewById(R.id.grid_volumeSeekBar)).setProgress(50);
        // The phone is gone before the restart, so it can't refresh the restored tile.
        phone.destroy();
        // The app is stopped (its service ends) and started again, the other phone out of reach.
        host.close();
        host = new AppHost();
        line = (LineActivity) host.launch(new Intent(app, LineActivity.class));
        host.run(500);

        // Storage keeps no name: the restored line's tile waits for the phone to be heard again.
        ViewGroup grid = line.findViewById(R.id.grid_lineGridView);
        // Exactly one tile: the restored line, with no duplicate added.
        assertEquals("tiles on the grid", 1, grid.getChildCount());
        assertEquals(50, ((SeekBar) grid.getChildAt(0).findViewById(R.id.grid_volumeSeekBar)).getProgress());
    }

    /** The only line is restored but not heard (disabled): the headset's "next line" finds none to select. */
    @Test
    public void theHeadsetsNextLineWithOnlyALineNotHeardSelectsNothing() throws Exception {
        launchAndPair();
        phone.destroy();
        host.close();
        host = new AppHost();
        LineActivity line = (LineActivity) host.launch(new Intent(app, LineActivity.class));
        host.run(500);
        assertEquals("tiles on the grid", 1, ((ViewGroup) line.findViewById(R.id.grid_lineGridView)).getChildCount());

        // What two presses of the headset's button post.
        ClientBus.instance().post(new RemoteControlActionEvent(RemoteControl.Type.NEXT));
        host.run(100);
        // The restored tile shows an empty name, so tile(line, "") finds it; its selection mark
        // staying invisible means NEXT selected nothing.
        assertEquals(View.INVISIBLE, tile(line, "").findViewById(R.id.grid_selected).getVisibility());
    }

    /** LineActivity with a second phone that asks to pair; returns once the line's tile is on the grid. */
    private LineActivity launchAndPair() throws Exception {
        LineActivity line = (LineActivity) host.launch(new Intent(app, LineActivity.class));
        // The phone's output goes to a log in the system temp directory named after the phone;
        // --pair makes it ask to pair once it starts.
        phone = SecondPhones.start(new File(System.getProperty("java.io.tmpdir"), "lineapp-" + PHONE + ".log"), "--pair", "--name", PHONE);
        // Waits up to 150 rounds of host.run(100) for the tile; the assertion after it names the
        // phone if the tile never appears.
        for (int i = 0; i < 150 && tile(line, PHONE) == null; i++) host.run(100);
        assertNotNull(PHONE + " has no tile", tile(line, PHONE));
        return line;
    }

    private static View tile(LineActivity line, String name) {
        ViewGroup grid = line.findViewById(R.id.grid_lineGridView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView shown = grid.getChildAt(i).findViewById(R.id.grid_tv_name);
            // contentEquals compares the shown CharSequence with the name; rows without a name
            // view are skipped, and the first match or null is returned.
            if (shown != null && name.contentEquals(shown.getText())) return grid.getChildAt(i);
        }
        return null;
    }

    private static String lastUrl(LineActivity line) {
        // The shadow's record of the last URL loaded into the banner placeholder, or null if none
        // was loaded.
        return shadowOf((WebView) line.findViewById(R.id.grid_ad_placeholder)).getLastLoadedUrl();
    }
}
