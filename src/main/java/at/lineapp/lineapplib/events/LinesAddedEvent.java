/*
 * An event carrying the newly known peers; ClientManager posts one for each batch it adds.
 */
package at.lineapp.lineapplib.events;

import at.lineapp.lineapplib.client.Client;

import java.util.List;

/**
 * These peers became known.
 */
public class LinesAddedEvent extends BaseEvent<List<Client>> {

	public LinesAddedEvent(List<Client> clients) {
		super(clients);
	}
}
