/*
 * Holds one process-wide bus, made when the class first loads; Client posts every connection
 * change to it.
 */
package at.lineapp.lineapplib.bus;

import com.squareup.otto.Bus;

/**
 * The bus for news about peers: lines added or removed and pairing changes.
 */
public class ClientBus {

	private static final Bus BUS = BusFactory.create();

	private ClientBus() {
	}

	public static Bus instance() {
		return BUS;
	}
}
