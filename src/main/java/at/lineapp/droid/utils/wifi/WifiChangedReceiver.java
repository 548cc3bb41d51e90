/*
 * Turns Wi-Fi supplicant broadcasts into NetworkChangedEvents on the service bus, and offers a
 * live check of the Wi-Fi link.
 */
package at.lineapp.droid.utils.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import at.lineapp.droid.utils.network.NetworkUtils;
import at.lineapp.droid.utils.threading.ThreadUtils;
import at.lineapp.lineapplib.bus.ServiceBus;
import at.lineapp.lineapplib.events.NetworkChangedEvent;

/**
 * Receives the supplicant connection changes and posts each one once on the service bus. Receivers
 * run on the main thread, which the subscribers need because they touch views.
 */
public class WifiChangedReceiver extends BroadcastReceiver {

    /**
     * Whether Wi-Fi is connected now.
     */
    public static boolean isEnabled() {
        // Asks for the connection state afresh through the context from ThreadUtils instead of
        // remembering the last broadcast, so it is right even before any broadcast has come.
        return NetworkUtils.isWifiConnected(ThreadUtils.getContext());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the extra counts as disconnected.
        boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
        ServiceBus.instance().post(new NetworkChangedEvent(connected));
    }
}
