/*
 * Holds seven permission flags, all true by default, each exposed through one getter. Subclasses
 * change the protected fields in their constructors to form a permission profile. getInstance
 * hands out one shared default profile.
 */
package at.lineapp.droid.client.behaviours;

public class ClientBehaviour {

    protected boolean allowPermanent = true;
    protected boolean allowPermanentRequest = true;
    protected boolean allowPermanentRequestCancel = true;
    protected boolean allowPttIncoming = true;
    protected boolean allowPttOutgoing = true;
    protected boolean allowPttDuplex = true;
    protected boolean allowListenOnly = true;
    private static ClientBehaviour instance = null;

    public ClientBehaviour() {

    }

    /**
     * Creates the shared object on first call and returns the same one afterwards. Because the
     * private field is only ever set here, this always yields the all-true base profile, never a
     * subclass.
     */
    public static ClientBehaviour getInstance() {
        if (instance == null)
            instance = new ClientBehaviour();
        return instance;
    }

    public boolean isPttIncomingAllowed() {
        return allowPttIncoming;
    }

    public boolean isPttOutgoingAllowed() {
        return allowPttOutgoing;
    }

    public boolean isPermanentAllowed(){return allowPermanent;}

    public boolean isPermanentRequestAllowed(){return allowPermanentRequest;}

    public boolean isPermanentRequestCancelAllowed(){return allowPermanentRequestCancel;}

    public boolean isPttDuplexAllowed() {
        return allowPttDuplex;
    }

    public boolean isListenOnlyAllowed() {
        return allowListenOnly;
    }

}
