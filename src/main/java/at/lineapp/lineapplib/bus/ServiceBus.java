/*
 * Holds one process-wide bus, made when the class first loads; device and network problems are
 * posted to it.
 */
package at.lineapp.lineapplib.bus;

import com.squareup.otto.Bus;

/**
 * The bus for news about the service itself: network and device problems, settings.
 */
public class ServiceBus {

	private static final Bus BUS = BusFactory.create();

	private ServiceBus() {
	}

	public static Bus instance() {
		return BUS;
	}
}
