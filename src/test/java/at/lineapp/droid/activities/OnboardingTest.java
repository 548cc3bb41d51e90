/*
 * Drives the launcher's onboarding under Robolectric through an AppHost. Each test launches
 * MainActivity from the package's launch intent and clicks through the email and profile steps.
 * Between clicks it lets the host run, then checks which fragment fills the container, which
 * activity ends up on top and what the settings store. Every launched activity is kept in a list
 * so teardown can destroy what a test left alive before the host closes. The photo tests write a
 * PNG to the cache directory and answer the picker's request themselves, so no gallery app is
 * involved.
 */
package at.lineapp.droid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import at.lineapp.droid.AppHost;
import at.lineapp.droid.R;
import at.lineapp.droid.activities.onboarding.fragments.EmailFragment;
import at.lineapp.droid.activities.onboarding.fragments.StartFragment;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.config.base.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The onboarding of the launcher screen, as a new user goes through it. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * Every MainActivity launched here, in launch order; close() destroys those that are not yet
     * destroyed.
     */
    private final List<Activity> launched = new ArrayList<>();

    @After
    public void close() {
        // Activities the test already destroyed are skipped, so their lifecycle callbacks don't
        // run a second time before the host closes.
        for (Activity activity : launched) if (!activity.isDestroyed()) destroy(activity);
        host.close();
    }

    private MainActivity launcher() throws Exception {
        // The same intent a home screen sends, so the app picks its own launcher activity; the
        // cast fails if that activity is not MainActivity.
        MainActivity main = (MainActivity) host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        launched.add(main);
        return main;
    }

    /** What Android does with a finished activity; the host leaves it to the test. */
    private static void destroy(Activity activity) {
        // Pause, then stop, then destroy, in the order Android runs them, so each callback sees
        // the state the one before it left.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
    }

    private static Fragment step(MainActivity main) {
        // The fragment now in the container, that is the onboarding step on screen; null if no
        // step was added.
        return main.getFragmentManager().findFragmentById(R.id.lay_container);
    }

    @Test
    public void emailStepThenProfileStepThenGoOpensTheLines() throws Exception {
        MainActivity main = launcher();
        assertTrue(step(main) instanceof EmailFragment);
        // With the address field still empty, Next must leave the email step in place.
        main.findViewById(R.id.frag_email_next).performClick();
        host.run(50);
        assertTrue(step(main) instanceof EmailFragment);

        ((EditText) main.findViewById(R.id.frag_email_address)).setText("anna.berger@example.com");
        main.findViewById(R.id.frag_email_next).performClick();
        host.run(50);
        assertTrue(step(main) instanceof StartFragment);
        // The profile step prefills the user name from the address's local part, split at the dot
        // and capitalised.
        assertEquals("Anna Berger", ((EditText) main.findViewById(R.id.txt_user)).getText().toString());

        ((EditText) main.findViewById(R.id.txt_role)).setText("Guide");
        main.findViewById(R.id.frag_start_go).performClick();
        // A longer run than between steps, so that LineActivity has started and is the host's top
        // activity.
        host.run(300);
        assertTrue(host.top() instanceof LineActivity);
        // Go both opens the lines and saves the email and role that were entered.
        assertEquals("anna.berger@example.com", LineappSettings.preferences.getString("email"));
        assertEquals("Guide", LineappSettings.preferences.getString("role"));
    }

    /** A config read from its JSON, as a downloaded one is: its empty user values still count as empty. */
    @Test
    public void withTheConfigReadFromJsonTheNameIsStillTakenFromTheEmail() throws Exception {
        // Round-trips the current config through JSON and installs the parsed copy before the
        // launcher starts, so onboarding reads parsed values.
        Config.replace(Config.instance().fromJson(Config.instance().toJson()));
        MainActivity main = launcher();
        ((EditText) main.findViewById(R.id.frag_email_address)).setText("anna.berger@example.com");
        main.findViewById(R.id.frag_email_next).performClick();
        host.run(50);
        assertEquals("Anna Berger", ((EditText) main.findViewById(R.id.txt_user)).getText().toString());
    }

    @Test
    public void afterLeavingWithBackAndComingBackGoOpensTheLinesOnce() throws Exception {
        MainActivity first = launcher();
        // Skipping the email goes straight to the profile step.
        first.findViewById(R.id.main_email_skip).performClick();
        host.run(50);
        assertTrue(step(first) instanceof StartFragment);
        // Back leaves the profile step; destroy() then ends the activity the way Android would.
        first.onBackPressed();
        destroy(first);

        MainActivity main = launcher();
        ((EditText) main.findViewById(R.id.txt_user)).setText("Anna");
        main.findViewById(R.id.frag_start_go).performClick();
        int started = 0;
        // Drains every start the app recorded, the first launcher's included, and counts only
        // those aimed at LineActivity, so a count above 1 means it was asked for more than once.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (LineActivity.class.getName().equals(next.getComponent().getClassName())) started++;
        }
        assertEquals(1, started);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePhotoPickedOnTheProfileStepIsTheSettingsHeaderAvatar() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.png");
        // A 40 by 30 bitmap that is all red, saved as PNG so the picked file decodes to a known
        // colour.
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = launcher();
        main.findViewById(R.id.main_email_skip).performClick();
        host.run(50);
        ((EditText) main.findViewById(R.id.txt_user)).setText("Anna");
        main.findViewById(R.id.main_start_loadFoto).performClick();
        // The gallery answers with the picked photo.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        main.findViewById(R.id.frag_start_go).performClick();
        host.run(300);

        ImageView avatar = host.top().findViewById(R.id.img_header_img);
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // Only the centre pixel of the shown bitmap is checked, (20, 15) if it kept 40 by 30, so
        // any scaling or cropping at the edges doesn't affect the result.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /** The document picker's grant is kept; a later photo that can't be read leaves a profile that draws. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPhotosKeepTheirGrantAndAnUnreadableOneLeavesTheProfileDrawable() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            // A fresh ARGB_8888 bitmap is fully transparent, which is enough here because only
            // whether the file can be read matters.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = launcher();
        main.findViewById(R.id.main_email_skip).performClick();
        host.run(50);
        // The first pick is a real file; the second names a file that was never written.
        for (File picked : new File[] {photo, new File(app.getCacheDir(), "gone.png")}) {
            main.findViewById(R.id.main_start_loadFoto).performClick();
            Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        // One persisted grant per pick, the unreadable one included.
        assertEquals(2, app.getContentResolver().getPersistedUriPermissions().size());
        // The check is that drawing the photo view into a small canvas completes without throwing
        // after the failed pick.
        main.findViewById(R.id.img_photoView).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }
}
