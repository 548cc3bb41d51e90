/*
 * Permission profile that turns off cancelling a permanent request and listen-only, keeping every
 * other flag enabled.
 */
package at.lineapp.droid.client.behaviours;

public class EchoBehaviour extends ClientBehaviour {

    public EchoBehaviour() {
        super();
        allowPermanent = true;
        allowPermanentRequest = true;
        allowPermanentRequestCancel = false;
        allowPttIncoming = true;
        allowPttOutgoing = true;
        allowPttDuplex = true;
        allowListenOnly = false;
    }

}
