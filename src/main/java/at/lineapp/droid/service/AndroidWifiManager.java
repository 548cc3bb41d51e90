/*
 * Adapts the Android WifiManager to the library's IWifiManager and wraps platform multicast locks
 * so discovery can acquire and release them. getDefaultInterface returns null, so callers have to
 * cope without a default interface address.
 */
package at.lineapp.droid.service;

import android.net.wifi.WifiManager;

import at.lineapp.lineapplib.discovery.IWifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class AndroidWifiManager implements IWifiManager {

	private WifiManager wifi;

	public AndroidWifiManager(WifiManager manager){
		this.wifi = manager;
		}

	@Override
	public IMulticastLock createMulticastLock(String lockName) {
		return new AndroidMultiCastLock(wifi.createMulticastLock(lockName));
	}

	@Override
	public InetAddress getDefaultInterface() throws UnknownHostException {
		return null; // not supported on Android
	}
	
	class AndroidMultiCastLock implements IMulticastLock {

		private WifiManager.MulticastLock lock;

		public AndroidMultiCastLock(WifiManager.MulticastLock lock){
			this.lock = lock;
		}

		@Override
		public void acquire() {
			lock.acquire();
		}

		@Override
		public void release() {
			// Any exception from release, such as releasing a lock that is not held, is swallowed,
			// so release can be called more often than acquire.
			try {
				lock.release();
			}catch(Exception ex){
			}
		}
	}

}
