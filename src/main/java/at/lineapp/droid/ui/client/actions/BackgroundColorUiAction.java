/*
 * Maps each client line state to a background colour, preferring a colour configured under a key
 * through FeatureManager and falling back to an R.color value when the lookup returns 0. Several
 * states reuse another state's result, so changing one fallback can change others.
 */
package at.lineapp.droid.ui.client.actions;

import at.lineapp.droid.R;
import at.lineapp.droid.config.FeatureManager;

public class BackgroundColorUiAction extends BaseUiAction<Integer> {
    @Override
    public Integer disabled() {
        // The lookup runs twice: once for the zero test and once for the value returned. 0 means
        // no colour is configured.
        return FeatureManager.instance().loadColour("client_disabled") != 0 ? FeatureManager.instance().loadColour("client_disabled") : R.color.light_gray;
    }

    @Override
    public Integer localPushToTalk() {
        return FeatureManager.instance().loadColour("client_push_to_talk") != 0 ? FeatureManager.instance().loadColour("client_push_to_talk") : R.color.ptt_green;
    }

    @Override
    public Integer remotePushToTalk() {
        // Uses the same key as localPushToTalk, so without a configured colour it falls through to
        // localPushToTalk, which checks the key again and returns R.color.ptt_green.
        return ((FeatureManager.instance().loadColour("client_push_to_talk") != 0 ? FeatureManager.instance().loadColour("client_push_to_talk") : localPushToTalk()));
    }

    @Override
    public Integer duplexPushToTalk() {
        // Without a duplex colour this shares the push-to-talk chain: client_push_to_talk if set,
        // else ptt_green.
        return (FeatureManager.instance().loadColour("client_duplex_ptt")!= 0 ? FeatureManager.instance().loadColour("client_duplex_ptt"): localPushToTalk());
    }

    @Override
    public Integer permanentEstablished() {
        return FeatureManager.instance().loadColour("client_permanent")!= 0 ? FeatureManager.instance().loadColour("client_permanent"): R.color.perma_red;
    }

    @Override
    public Integer idle() {
        return FeatureManager.instance().loadColour("client_idle") != 0 ? FeatureManager.instance().loadColour("client_idle") : R.color.idle_blue;
    }

    @Override
    public Integer remoteRequestingPerma() {
        // All four requesting states return whatever idle returns.
        return idle();
    }

    @Override
    public Integer localRequestingPerma() {
        return idle();
    }

    @Override
    public Integer localRequestingListenOnly() {
        return idle();
    }

    @Override
    public Integer remoteRequestingListenOnly() {
        return idle();
    }

    @Override
    public Integer listenOnlyEstablished() {
        return FeatureManager.instance().loadColour("client_listen_only") != 0 ? FeatureManager.instance().loadColour("client_listen_only") : R.color.listen_only;
    }
}
