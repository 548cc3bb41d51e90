package at.lineapp.lineapplib.service.health;

/**
 * Decides when a peer that has gone quiet counts as lost.
 */
public abstract class NetworkHealthBehaviour {

	/**
	 * @param silentMillis   time since the peer was last heard
	 * @param intervalMillis time between two announcements of a peer
	 */
	public abstract boolean isLost(long silentMillis, int intervalMillis);
}
