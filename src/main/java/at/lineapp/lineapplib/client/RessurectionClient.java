/*
 * A mutable record that storage fills field by field: the UUID, the pairing state with its
 * capability metadata, the last save time and the volume.
 */
package at.lineapp.lineapplib.client;

import at.lineapp.lineapplib.client.statemachine.NetworkState;

import java.util.Calendar;
import java.util.UUID;

/**
 * A peer as storage keeps it, to bring it back at the next start.
 */
public class RessurectionClient {

	private UUID uuid;
	private NetworkState networkState;
	private Calendar timeStamp;
	/**
	 * The peer's playback volume as saved by persist, 1 being unchanged.
	 */
	private float volume;

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public NetworkState getNetworkState() {
		return networkState;
	}

	public void setNetworkState(NetworkState networkState) {
		this.networkState = networkState;
	}

	/**
	 * When the peer was last saved.
	 */
	public void setTimeStamp(Calendar timeStamp) {
		this.timeStamp = timeStamp;
	}

	public float getVolume() {
		return volume;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}
}
