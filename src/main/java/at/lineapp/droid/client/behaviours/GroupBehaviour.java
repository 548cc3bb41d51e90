/*
 * Permission profile that forbids permanent mode, requesting it and listen-only, while allowing
 * request cancellation and every push-to-talk direction.
 */
package at.lineapp.droid.client.behaviours;

public class GroupBehaviour extends ClientBehaviour {

    public GroupBehaviour() {
        super();
        allowPermanent = false;
        allowPermanentRequest = false;
        allowPermanentRequestCancel = true;
        allowPttIncoming = true;
        allowPttOutgoing = true;
        allowPttDuplex = true;
        allowListenOnly = false;
    }

}
