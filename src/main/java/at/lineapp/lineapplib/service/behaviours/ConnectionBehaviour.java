package at.lineapp.lineapplib.service.behaviours;

/**
 * The app's say in requests from peers. Asked each time a request arrives.
 */
public abstract class ConnectionBehaviour {

	/**
	 * Whether a pairing request is accepted without asking the user.
	 */
	public abstract boolean autoAcceptConnections();

	/**
	 * Whether a permanent-line request is accepted without asking the user.
	 */
	public abstract boolean autoAcceptPermanent();
}
