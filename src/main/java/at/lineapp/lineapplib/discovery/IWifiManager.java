/*
 * Wraps the platform Wi-Fi for discovery: a named multicast lock to hold while packets must be
 * heard and later release, and the interface multicast should use.
 */
package at.lineapp.lineapplib.discovery;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The platform's Wi-Fi, as discovery needs it.
 */
public interface IWifiManager {

	/**
	 * Phones drop multicast packets unless a lock is held.
	 */
	interface IMulticastLock {
		void acquire();

		void release();
	}

	IMulticastLock createMulticastLock(String lockName);

	/**
	 * The address of the interface to use for multicast, or null for none in particular.
	 */
	InetAddress getDefaultInterface() throws UnknownHostException;
}
