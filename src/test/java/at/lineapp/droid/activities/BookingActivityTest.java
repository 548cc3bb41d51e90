/*
 * Opens the booking screen from the main screen and calls its WebView clients by hand, as page
 * loads would. A terms link is switched into the second WebView, the close action switches back,
 * and a load error ends the screen with a result that the main screen shows as a dialog.
 */
package at.lineapp.droid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import at.lineapp.droid.AppHost;
import at.lineapp.droid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The booking screen as LineActivity opens it; its WebView's callbacks are driven as the WebView would. */
@RunWith(RobolectricTestRunner.class)
public class BookingActivityTest {

    private static final String SHOP = "https://booking.ticketshop.example/";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void termsOpenAndCloseInTheSubViewAndALoadErrorReachesTheLinesDialog() throws Exception {
        LineActivity line = (LineActivity) host.launch(new Intent(app, LineActivity.class));
        Intent open = new Intent(line, BookingActivity.class);
        // The screen is started for a result so that its result can be handed back to LineActivity
        // further down.
        line.startActivityForResult(open, LineActivity.BOOKING_ACTIVITY_ID);
        host.run(100);
        BookingActivity booking = (BookingActivity) host.top();
        WebView main = booking.findViewById(R.id.webview), sub = booking.findViewById(R.id.subwebview);
        assertTrue(shadowOf(main).getLastLoadedUrl().startsWith(SHOP));

        WebViewClient client = shadowOf(main).getWebViewClient();
        // true means the main WebView does not load this URL itself.
        assertTrue(client.shouldOverrideUrlLoading(main, SHOP + "terms-and-conditions"));
        // Polls up to 100 rounds of 50 ms for the sub view to appear, because the switch is seen
        // only after the looper has run.
        for (int i = 0; i < 100 && sub.getVisibility() != View.VISIBLE; i++) host.run(50);
        assertEquals(View.GONE, main.getVisibility());
        assertEquals(View.VISIBLE, sub.getVisibility());
        assertEquals(SHOP + "terms-and-conditions", shadowOf(sub).getLastLoadedUrl());

        // Loading the close action's URL in the sub view brings the main view back at once, with
        // no looper run.
        shadowOf(sub).getWebViewClient().onLoadResource(sub, SHOP + "internal-action/close-app");
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(View.GONE, sub.getVisibility());

        // A host lookup error on the main page finishes the booking screen.
        client.onReceivedError(main, WebViewClient.ERROR_HOST_LOOKUP, "not found", SHOP);
        assertTrue(booking.isFinishing());
        // Hands the code and intent that the booking screen set to LineActivity's result handling,
        // which raises the error dialog checked next.
        shadowOf(line).receiveResult(open, shadowOf(booking).getResultCode(), shadowOf(booking).getResultIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(line.getString(R.string.booking_error_message), ((TextView) dialog.findViewById(R.id.dlg_content)).getText().toString());
    }
}
