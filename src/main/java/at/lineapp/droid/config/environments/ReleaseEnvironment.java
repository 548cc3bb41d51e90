/*
 * Leaves every debug flag at its base default of false and changes only the tracking flush time,
 * to 60, and the tracking key.
 */
package at.lineapp.droid.config.environments;

public class ReleaseEnvironment extends BaseEnvironment {

    public ReleaseEnvironment() {
        this.trackingFlushTime = 60;
        this.trackingMixpanelKey = "YOUR_MIXPANEL_RELEASE_TOKEN";
    }
}
