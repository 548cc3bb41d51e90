/*
 * Immutable settings that Discovery reads directly through package-private fields: the Wi-Fi
 * manager for the lock and the interface, the group address and port, this phone's UUID for
 * tagging and filtering announcements, and the delay between announcements.
 */
package at.lineapp.lineapplib.discovery;

import java.util.UUID;

/**
 * Where and how often phones announce themselves.
 */
public class DiscoveryConfig {

	final IWifiManager wifi;
	final String group;
	final int port;
	final UUID uuid;
	final DiscoveryMode mode;
	final int interval;

	/**
	 * @param group    multicast group address
	 * @param port     multicast port
	 * @param uuid     this phone's id
	 * @param interval milliseconds between two announcements
	 */
	public DiscoveryConfig(IWifiManager wifi, String group, int port, UUID uuid, DiscoveryMode mode, int interval) {
		this.wifi = wifi;
		this.group = group;
		this.port = port;
		this.uuid = uuid;
		this.mode = mode;
		this.interval = interval;
	}

	public int getInterval() {
		return interval;
	}
}
