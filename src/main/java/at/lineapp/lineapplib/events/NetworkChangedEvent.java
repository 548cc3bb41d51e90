/*
 * An event whose Boolean payload tells whether the network is connected now.
 */
package at.lineapp.lineapplib.events;

/**
 * The network came up (true) or went down (false).
 */
public class NetworkChangedEvent extends BaseEvent<Boolean> {

	public NetworkChangedEvent(Boolean connected) {
		super(connected);
	}
}
