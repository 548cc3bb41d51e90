/*
 * Maps each client line state to a text colour resource: white for every state except listen-only
 * established, which is black. Remote and duplex push-to-talk follow localPushToTalk, and the
 * requesting states follow idle, so editing either of those two changes them too.
 */
package at.lineapp.droid.ui.client.actions;

import at.lineapp.droid.R;

public class ForegroundColorUiAction extends BaseUiAction<Integer> {

    @Override
    public Integer disabled() {
        return R.color.white;
    }

    @Override
    public Integer localPushToTalk() {
        return R.color.white;
    }

    @Override
    public Integer remotePushToTalk() {
        return localPushToTalk();
    }

    @Override
    public Integer duplexPushToTalk() {
        return localPushToTalk();
    }

    @Override
    public Integer permanentEstablished() {
        return R.color.white;
    }

    @Override
    public Integer idle() {
        return R.color.white;
    }

    @Override
    public Integer remoteRequestingPerma() {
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
        return R.color.black;
    }
}
