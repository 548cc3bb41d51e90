/*
 * An event whose payload is the Client whose pairing state or disabled flag changed.
 */
package at.lineapp.lineapplib.events;

import at.lineapp.lineapplib.client.Client;

/**
 * The pairing state of this client changed, or it was disabled or enabled.
 */
public class ConnectionStateChangedEvent extends BaseEvent<Client> {

	public ConnectionStateChangedEvent(Client client) {
		super(client);
	}
}
