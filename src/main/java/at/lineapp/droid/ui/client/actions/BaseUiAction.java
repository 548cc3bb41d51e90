/*
 * Base for per-state UI lookups, where each subclass returns a value of type T for each of eleven
 * client line states. The client stored by setClient is there for subclasses whose answer depends
 * on it.
 */
package at.lineapp.droid.ui.client.actions;

import at.lineapp.lineapplib.client.Client;

public abstract class BaseUiAction<T> {
    protected Client client;

    public void setClient(Client client){
        this.client = client;
    }

    public abstract T disabled();
    
    public abstract T localPushToTalk();
    
    public abstract T remotePushToTalk();
    
    public abstract T duplexPushToTalk();
    
    public abstract T permanentEstablished();
    
    public abstract T remoteRequestingPerma();
    
    public abstract T localRequestingPerma();

    public abstract T idle();

    public abstract T localRequestingListenOnly();

    public abstract T remoteRequestingListenOnly();

    public abstract T listenOnlyEstablished();
}
