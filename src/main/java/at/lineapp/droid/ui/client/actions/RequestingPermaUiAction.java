/*
 * Returns true only for remoteRequestingPerma and remoteRequestingListenOnly, and false for every
 * other state, the local requesting states included. Each method returns a constant, so the client
 * set through setClient is never read here.
 */
package at.lineapp.droid.ui.client.actions;

public class RequestingPermaUiAction extends BaseUiAction<Boolean>{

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
        return true;
    }

    @Override
    public Boolean localRequestingPerma() {
        return false;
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
        return true;
    }

    @Override
    public Boolean listenOnlyEstablished() {
        return false;
    }
}
