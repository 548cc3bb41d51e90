/*
 * An event whose payload is the Client whose talk state or listen-only flag changed.
 */
package at.lineapp.lineapplib.events;

import at.lineapp.lineapplib.client.Client;

/**
 * The talk state or a listen-only flag of this client changed.
 */
public class ClientStateChangedEvent extends BaseEvent<Client> {

	public ClientStateChangedEvent(Client client) {
		super(client);
	}
}
