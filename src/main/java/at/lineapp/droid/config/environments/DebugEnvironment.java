/*
 * Enables debug mode and UDP, sets debugClients to 10 and a debug tracking key, and explicitly
 * restates several base defaults as false.
 */
package at.lineapp.droid.config.environments;

public class DebugEnvironment extends BaseEnvironment {

    public DebugEnvironment() {
        this.debugMode = true;
        this.debugClients = 10;
        this.debugForcePlus = false;
        this.debugUseUdp = true;

        this.trackingEnabled = true;
        this.trackingMixpanelKey = "YOUR_MIXPANEL_DEBUG_TOKEN";

        this.debugSkipMain = false;
        this.debugOpenSettings = false;
    }
}
