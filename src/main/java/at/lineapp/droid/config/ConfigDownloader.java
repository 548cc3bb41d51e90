/*
 * Fetches a configuration from the booking API for the stored QR code on a background thread. It
 * checks the signature through FeatureManager and, on success, stores the signature and loads the
 * JSON into Config. It then hands the outcome to the caller's listener. Callers reach it through a
 * lazily created singleton. The listener runs on the worker thread, so any UI work must be posted
 * by the listener itself, as FeatureManager.downloadConfig does.
 */
package at.lineapp.droid.config;

import at.lineapp.droid.config.base.Config;
import at.lineapp.droid.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.slf4j.Logger;

public class ConfigDownloader {
    private static Logger Log = LogUtils.create(ConfigDownloader.class);

    private static ConfigDownloader instance;

    public static ConfigDownloader instance() {
        if (instance == null) {
            instance = new ConfigDownloader();
        }

        return instance;
    }

    public void get(final ConfigDownloaderCompletedListener done) throws MalformedURLException, UnsupportedEncodingException {

        String qrCode = LineappSettings.preferences.getString("qrcode");
        // URL-encoded as UTF-8 so the code can be placed in the id query parameter.
        String codeToAPI = encodeQRcode(qrCode);

        final String url = "https://booking.vendor.example/api/config/?id="+codeToAPI;

        new Thread() {
            public void run() {
                try {
                    String configData = "";
                    // ignoreContentType lets Jsoup accept a non-HTML body such as JSON instead of
                    // rejecting it.
                    Connection.Response res = Jsoup.connect(url).ignoreContentType(true).execute();
                    String apiAnswer = res.body();
                    // The signature comes from the sig response header, not from the body.
                    String sign = res.header("sig");

                    boolean configValid;

                    try {
                        configValid = FeatureManager.instance().isValidConfig(apiAnswer, sign);
                        // The signature is stored before fromJson so that the stored signature
                        // matches the config being loaded; configData stays empty unless
                        // validation passes.
                        if (configValid) {
                            LineappSettings.preferences.putString(LineappSettings.sp_config_signature, sign);
                            Config.instance().fromJson(apiAnswer);
                            configData = apiAnswer;
                        }
                    } catch (Exception e) {
                        // Any failure during validation or parsing is reported as an invalid
                        // result with empty JSON rather than skipping the listener.
                        configValid = false;
                    }

                    // The listener is called once per download whether the config was valid or
                    // not, unless the request itself threw.
                    done.onCompleted(new ConfigDownloadResult(configValid, configData));
                } catch (Exception e) {
                }
            }
        }.start();
    }

    public String encodeQRcode(String qr) throws UnsupportedEncodingException {
        return URLEncoder.encode(qr, "UTF-8");
    }

    /**
     * Outcome passed to the listener: the validity flag and the raw JSON when it is valid, or an
     * empty string otherwise.
     */
    public class ConfigDownloadResult {
        private boolean isValid;
        private String json;

        public ConfigDownloadResult(boolean valid, String json) {
            this.isValid = valid;
            this.json = json;
        }

        public boolean isValid() {
            return isValid;
        }

        public String getJson() {
            return json;
        }
    }
}
