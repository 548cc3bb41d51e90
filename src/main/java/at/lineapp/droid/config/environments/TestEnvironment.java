/*
 * Enables debug mode and sets the tracking flush time to 30 along with its own tracking key.
 */
package at.lineapp.droid.config.environments;

public class TestEnvironment extends BaseEnvironment {

    public TestEnvironment() {
        this.debugMode = true;

        this.trackingFlushTime = 30;
        this.trackingMixpanelKey = "YOUR_MIXPANEL_TEST_TOKEN";
    }
}
