/*
 * Decides per client line state whether the progress animation shows. Only localRequestingPerma
 * returns true, and every other state returns false. No method delegates to another, so each state
 * has to be changed on its own.
 */
package at.lineapp.droid.ui.client.actions;

public class ProgressAnimationUiAction extends BaseUiAction<Boolean> {
    @Override
    public Boolean disabled() {
        return false;
    }

    @Override
    public Boolean localPushToTalk() {
        return false;
    }

    @Override
    public Boolean remotePushToTalk() {
        return false;
    }

    @Override
    public Boolean duplexPushToTalk() {
        return false;
    }

    @Override
    public Boolean permanentEstablished() {
        return false;
    }

    @Override
    public Boolean remoteRequestingPerma() {
        return false;
    }

    @Override
    public Boolean localRequestingPerma() {
        return true;
    }

    @Override
    public Boolean idle() {
        return false;
    }

    @Override
    public Boolean localRequestingListenOnly() {
        return false;
    }

    @Override
    public Boolean remoteRequestingListenOnly() {
        return false;
    }

    @Override
    public Boolean listenOnlyEstablished() {
        return false;
    }
}
