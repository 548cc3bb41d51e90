/*
 * Inflates the main screens under Robolectric and checks that each layout contains the custom or
 * support views the code looks up. LineActivity is only created, so that no services are bound. A
 * second test pins two generated resource ids to fixed numbers.
 */
package at.lineapp.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import at.lineapp.droid.activities.BookingActivity;
import at.lineapp.droid.activities.HelpActivity;
import at.lineapp.droid.activities.InAppPurchasesActivity;
import at.lineapp.droid.activities.LineActivity;
import at.lineapp.droid.activities.MainActivity;
import at.lineapp.droid.activities.QRScanActivity;
import at.lineapp.droid.ui.controls.DotsTextView;
import at.lineapp.droid.utils.camera.BoundingView;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyActivityInflatesItsLayout() {
        // setup() runs create, start, postCreate, resume and visible, so the onboarding step has
        // been added by the time the check runs.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Onboarding has put its first step into the container.
        assertTrue(((ViewGroup) main.findViewById(R.id.lay_container)).getChildCount() > 0);

        // Created only: its onStart binds the services, which is not what this test is about.
        Activity line = Robolectric.buildActivity(LineActivity.class).create().get();
        DrawerLayout drawer = (DrawerLayout) line.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer open at once, with no looper time needed.
        drawer.openDrawer(Gravity.END, false);
        // The check passes only if settings_bg is the drawer view that opened at END.
        assertTrue(drawer.isDrawerOpen(line.findViewById(R.id.settings_bg)));

        // Each instanceof check fails if a layout's custom or support view failed to inflate or
        // carries another id.
        assertTrue(Robolectric.buildActivity(QRScanActivity.class).setup().get()
                .findViewById(R.id.bounding_view) instanceof BoundingView);
        assertTrue(Robolectric.buildActivity(InAppPurchasesActivity.class).setup().get()
                .findViewById(R.id.dots) instanceof DotsTextView);
        assertTrue(Robolectric.buildActivity(BookingActivity.class).setup().get()
                .findViewById(R.id.subwebview) instanceof WebView);
        assertTrue(Robolectric.buildActivity(HelpActivity.class).setup().get()
                .findViewById(R.id.pager) instanceof ViewPager);
    }

    @Test
    public void generatedIdsKeepTheOriginalValues() {
        // A change in resource generation that renumbers these ids fails here.
        assertEquals(0x7f030004, R.layout.activity_main);
        assertEquals(0x7f08000f, R.id.lay_container);
    }
}
