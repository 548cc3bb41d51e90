/*
 * Counts a peer as lost after more than five intervals of silence, for example 5001 ms at 1000 ms;
 * 5L keeps the product from overflowing int.
 */
package at.lineapp.lineapplib.service.health;

/**
 * A peer is lost after five announcements in a row went missing.
 */
public class DefaultNetworkHealthBehaviour extends NetworkHealthBehaviour {

	@Override
	public boolean isLost(long silentMillis, int intervalMillis) {
		return silentMillis > 5L * intervalMillis;
	}
}
