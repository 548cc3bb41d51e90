/*
 * Reports Wi-Fi and connectivity status through Android system services. Each method catches its
 * own exceptions and falls back to a default: a localized not-connected label for the SSID, false
 * for the two checks.
 */
package at.lineapp.droid.utils.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import at.lineapp.droid.R;

public class NetworkUtils {


	public static String getSSIDName(Context context) {
		String ssid;
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			
			// Trims and strips one leading and one trailing double quote, so a quoted name such as
			// "Home" becomes Home; a null SSID throws and the not-connected label is returned
			// instead.
			ssid = wifiInfo.getSSID().trim().replaceAll("^\"|\"$", "");
		
		} catch (Exception ex) {
			ssid = context.getString(R.string.settings_wifi_not_connected);
		}
		return ssid;
	}

	public static boolean checkInternetConnection(Context context) {
		boolean connected = false;
		try {
			// Requires an Activity; any other Context type throws ClassCastException here, which
			// the catch turns into false.
			Activity act = (Activity) context;
			ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				connected = true;
			} else {
				connected = false;
			}

		} catch (Exception e) {
			connected = false;
		}

		return connected;
	}

	
	public static boolean isWifiConnected(Context context) {
		boolean isWifiConnected = false;
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Checks only the Wi-Fi network; a null info throws here and the catch leaves false.
			isWifiConnected = info.isConnected();
		} catch (Exception ex) {
		}

		return isWifiConnected;
	}

}
