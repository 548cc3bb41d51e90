/*
 * Hosts the ticket booking flow in a web view and reports back to the calling activity through its
 * result. The main view's client watches every navigation. The terms page opens in a second,
 * sliding web view instead, a return to step one is reloaded with an app header, and
 * internal-action URLs carry a QR code to store or a request to close. Internal-action requests
 * are answered locally with an empty body, and a load error finishes the screen as cancelled with
 * an error message. Back presses are shared between the two views, depending on which one is
 * visible.
 */
package at.lineapp.droid.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import at.lineapp.droid.R;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.utils.LogUtils;
import at.lineapp.droid.utils.qr.QRScan;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class BookingActivity extends Activity {

    private static Logger Log = LogUtils.create(BookingActivity.class);

    WebView myWebView;
    /**
     * The sub view shows the terms page over the main view and stays hidden until SubWebViewTask
     * reveals it.
     */
    WebView subWebView;
    String urlBookingStart;
    String urlBookingBase;
    String urlBookingStartCheckout;
    String internalUrlBase;

    Animation animBottomUp;
    Animation animSlideDown;
    Animation animFadeIn;
    Animation animFadeOut;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_booking);

        urlBookingStart = "https://booking.ticketshop.example/step-one/?restart";
        urlBookingBase = "https://booking.ticketshop.example/";
        internalUrlBase = "http://lineapp-custom-url/";
        urlBookingStartCheckout = "https://booking.ticketshop.example/step-four";
        myWebView = (WebView) findViewById(R.id.webview);
        subWebView = (WebView) findViewById(R.id.subwebview);

        animBottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean return_value = false;

                // The terms page goes to the sub view, so the main view keeps its current page
                // underneath; returning true cancels the load in the main view.
                if(url.equals(urlBookingBase+"terms-and-conditions")) {
                    myWebView.startAnimation(animFadeOut);
                    myWebView.setVisibility(View.GONE);
                    new SubWebViewTask().execute(urlBookingBase+"terms-and-conditions");
                    return_value = true;
                }
                else if(url.equals(urlBookingBase + "step-one/"))
                {
                    // The page's own navigation to step one is dropped and replaced by a load of
                    // the restart URL with the IS_APP_REQUEST header attached.
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("IS_APP_REQUEST", "1");
                    myWebView.loadUrl(urlBookingStart, extraHeaders);
                    return_value = true;
                }
                else if(url.equals(urlBookingBase + "step-seven/"))
                {
                    // Step seven is only logged; return_value stays false, so the page loads
                    // normally.
                    Log.debug("in payment success.. try to get json payload and finish webview");
                }

                // This check runs after the chain above, so a QR URL is consumed even though it
                // matches none of those pages.
                if (url.startsWith(urlBookingBase + "internal-action/") && url.contains("qr-code")) {
                    return_value = true;

                    // 8 is the length of "qr-code/", so a URL ending in
                    // "internal-action/qr-code/ABC123" yields "ABC123".
                    String qrcode = url.substring(url.lastIndexOf("qr-code/")+8);

                    // Only a code whose signature checks out is saved under "qrcode". A parse
                    // failure or a bad signature is logged and nothing is stored, and the URL is
                    // consumed either way.
                    try {
                        QRScan qrScan = QRScan.createFromLicenceString(qrcode);
                        if(!qrScan.isSignatureValid()) throw new IllegalArgumentException();

                        LineappSettings.preferences.putString("qrcode", qrcode);

                    } catch (Exception e) {
                        Log.error("booking error", e);
                    }

                }

                return return_value;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                WebResourceResponse return_value = null;

		        	/* fake internal urls */
                if(url.startsWith(urlBookingBase + "internal-action/")) {

                    // close-app ends the screen as cancelled with no extras, which lets the caller
                    // tell it apart from an error, which adds "error_msg".
                    if(url.contains("close-app")) {

                        Intent resultData = new Intent();
                        BookingActivity.this.setResult(Activity.RESULT_CANCELED, resultData);
                        BookingActivity.this.finish();

                    }

                    InputStream stream = new ByteArrayInputStream("".getBytes());
                    return_value = new WebResourceResponse("text/plain", "UTF-8", stream);
                }

                return return_value;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Every load error ends the booking: the caller gets RESULT_CANCELED plus the
                // localized message under "error_msg".
                Intent resultData = new Intent();
                resultData.putExtra("error_msg", BookingActivity.this.getString(R.string.booking_error_message));
                BookingActivity.this.setResult(Activity.RESULT_CANCELED, resultData);
                BookingActivity.this.finish();
            }
        });

        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("IS_APP_REQUEST", "1");
        // The first load carries the same IS_APP_REQUEST header as the step-one reload above.
        myWebView.loadUrl(urlBookingStart, extraHeaders);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before the views are bound, the key is reported as not handled.
        if (myWebView == null || subWebView == null) return false;

        String url = myWebView.getUrl();
        boolean return_value = false;

        if(url != null) {

            // Once the main view has left the booking site, any key, not only back, loads the
            // checkout step and is consumed; e.g. pressing back on another host loads step four.
            if(!url.startsWith(urlBookingBase)) {
                myWebView.loadUrl(urlBookingStartCheckout);
                return true;
            }
            else {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    int main_visibility = myWebView.getVisibility();
                    int sub_visibility = subWebView.getVisibility();

                    // Back first walks the main view's history. When the main view is hidden or at
                    // its first page, a visible sub view walks its own history, and at its first
                    // page it slides away while the main view fades back in.
                    if(main_visibility == View.VISIBLE && myWebView.canGoBack()) {
                        myWebView.goBack();
                        return_value = true;
                    } else {
                        if (sub_visibility == View.VISIBLE) {

                            if(subWebView.canGoBack()) {
                                subWebView.goBack();
                            } else {

                                myWebView.startAnimation(animFadeIn);
                                myWebView.setVisibility(View.VISIBLE);
                                subWebView.startAnimation(animSlideDown);
                                subWebView.setVisibility(View.GONE);
                            }

                            return_value = true;
                        }
                    }

                }

                // Keys left unhandled, including back with nothing to undo, go to Activity's
                // default handling, which for back finishes the screen.
                if (!return_value) {
                    return_value = super.onKeyDown(keyCode, event);
                }
            }
        }

        return return_value;
    }

    /**
     * Loads a URL into the sub view and slides it up. doInBackground only records the URL; the
     * view work sits in onPostExecute because that runs on the UI thread.
     */
    private class SubWebViewTask extends AsyncTask<String, Void, Boolean> {

        String targetUrl;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... param) {
            targetUrl = param[0];
            return false;
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        protected void onPostExecute(Boolean result) {

            WebSettings webSettings = subWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);

            subWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets every link load inside the sub view itself.
                    return false;
                }

                @Override
                public void onLoadResource(WebView view, String url) {


                    // close-app seen by the sub view only closes the overlay: loading stops and
                    // the main view returns, while the activity stays open.
                    if (url.startsWith(urlBookingBase + "internal-action/")) {

                        if(url.contains("close-app")) {

                            view.stopLoading();

                            myWebView.startAnimation(animFadeIn);
                            myWebView.setVisibility(View.VISIBLE);
                            subWebView.startAnimation(animSlideDown);
                            subWebView.setVisibility(View.GONE);

                        }

                    }
                }

            });

            subWebView.loadUrl(targetUrl);

            subWebView.startAnimation(animBottomUp);
            subWebView.setVisibility(View.VISIBLE);
        }

    }
}
