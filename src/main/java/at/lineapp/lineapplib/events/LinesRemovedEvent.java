/*
 * An event carrying forgotten peers; ClientManager posts it with exactly one client each time.
 */
package at.lineapp.lineapplib.events;

import at.lineapp.lineapplib.client.Client;

import java.util.List;

/**
 * These peers were forgotten.
 */
public class LinesRemovedEvent extends BaseEvent<List<Client>> {

	public LinesRemovedEvent(List<Client> clients) {
		super(clients);
	}
}
