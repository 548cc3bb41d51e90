/*
 * Checks the store screen against the billing set up at app start, for a free user and for one who
 * owns the subscription. Each test first waits on the UI bus for ProductsLoadedEvent, which marks
 * that billing has loaded its products. The test class registers itself as a subscriber, and the
 * After method undoes the static premium state.
 */
package at.lineapp.droid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import at.lineapp.droid.R;
import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.config.FeatureManager.Features;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.events.iap.ProductsLoadedEvent;
import at.lineapp.droid.iap.ProductManager;
import at.lineapp.droid.utils.bus.UserInterfaceBus;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.squareup.otto.Subscribe;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The store as the app starts it: billing (the stand-in in stubs/) comes up, then the store opens. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchasesActivityTest {

    /**
     * volatile so that a write from whatever thread posts the event is seen by waitFor's loop on
     * the test thread.
     */
    private volatile boolean productsLoaded;

    @Subscribe
    public void onProductsLoaded(ProductsLoadedEvent e) {
        productsLoaded = true;
    }

    @Before
    public void listen() {
        // Registered before any looper run, so the products event cannot be missed.
        UserInterfaceBus.instance().register(this);
    }

    @After
    public void forget() {
        UserInterfaceBus.instance().unregister(this);
        // Clears the owned flag that the second test sets, since it is static.
        BillingProcessor.setOwnedForTest(ProductManager.subscription_all, false);
        // FeatureManager keeps its premium flag in a static that outlives this test's app.
        LineappSettings.preferences.putBoolean(ProductManager.subscription_all + "_inapp", false);
        // update makes FeatureManager read the cleared preference again, so the next test starts
        // as a free user.
        FeatureManager.instance().update();
    }

    @Test
    public void freeUserSeesTheSubscriptionAndAPurchaseEndsUnpaid() throws Exception {
        waitFor(() -> productsLoaded);
        InAppPurchasesActivity store = Robolectric.buildActivity(InAppPurchasesActivity.class).setup().get();
        ListView list = store.findViewById(R.id.iap_list);
        // One row only: the subscription.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Lineapp Plus", text(row, R.id.iap_sku_item_title).trim());
        assertEquals("€1.99", text(row, R.id.iap_sku_item_price));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iap_sku_item_pricing).getVisibility());

        // Clicking the row starts a purchase. Idling the looper lets billing's answer arrive and
        // raise the error dialog.
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(store.getString(R.string.iap_error_billing_unavailable), text(error.getWindow().getDecorView(), R.id.dlg_content));
        // The failed purchase stores nothing and unlocks no feature.
        assertFalse(LineappSettings.preferences.getBoolean(ProductManager.subscription_all + "_inapp"));
        assertFalse(FeatureManager.instance().isPremium());
        assertFalse(FeatureManager.instance().isFeatureUnlocked(Features.UNLIMTED_LINES));
        assertFalse(FeatureManager.instance().isFeatureUnlocked(Features.PUSH_TO_TALK_ON));
    }

    @Test
    public void anOwnedSubscriptionUnlocksThePremiumFeatures() throws Exception {
        // Marked before the app's billing connects (on the first turn of the main looper).
        BillingProcessor.setOwnedForTest(ProductManager.subscription_all, true);
        // The owned flag is already set, so loading the products also makes the user premium.
        waitFor(() -> productsLoaded);
        assertTrue(FeatureManager.instance().isPremium());

        assertTrue(FeatureManager.instance().isFeatureUnlocked(Features.UNLIMTED_LINES));
        assertTrue(FeatureManager.instance().isFeatureUnlocked(Features.PUSH_TO_TALK_ON));
        InAppPurchasesActivity store = Robolectric.buildActivity(InAppPurchasesActivity.class).setup().get();
        ListView list = store.findViewById(R.id.iap_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iap_sku_item_pricing_bought).getVisibility());
        // The owned row shows its bought block with the subscribed text instead of the price.
        assertEquals(store.getString(R.string.iap_purchased_subscribed), text(row, R.id.iap_sku_item_procing_bought_text));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Polls for up to 10 s. Each failing check asserts the deadline has not passed, idles the main
     * looper and sleeps 20 ms. The last idle runs whatever the event's arrival queued, so a
     * condition true at the third check gets three idles in all.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
