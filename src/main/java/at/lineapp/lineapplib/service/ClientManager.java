/*
 * Holds the known peers in a concurrent map keyed by UUID, so the network threads can look them up
 * without a lock. Network adds and removes peers through the package-private methods, which post
 * on the ClientBus, while outside callers only read and get copies.
 */
package at.lineapp.lineapplib.service;

import at.lineapp.lineapplib.bus.ClientBus;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.events.LinesAddedEvent;
import at.lineapp.lineapplib.events.LinesRemovedEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The peers this phone knows, one Client per UUID. Adding and removing post LinesAddedEvent and
 * LinesRemovedEvent on the ClientBus.
 */
public class ClientManager {

	private final ConcurrentMap<UUID, Client> clients = new ConcurrentHashMap<UUID, Client>();

	ClientManager() {
	}

	/**
	 * The client of this UUID, or null.
	 */
	public Client getClient(UUID uuid) {
		return uuid == null ? null : clients.get(uuid);
	}

	/**
	 * The client of this UUID text, or null for unknown or malformed text.
	 */
	public Client getClient(String uuid) {
		try {
			return uuid == null ? null : getClient(UUID.fromString(uuid));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * A copy of all clients.
	 */
	public List<Client> getAllClients() {
		return new ArrayList<Client>(clients.values());
	}

	/**
	 * A live view rather than a copy, so Network can iterate the peers without allocating a list;
	 * it reflects concurrent changes.
	 */
	Collection<Client> clients() {
		return clients.values();
	}

	/**
	 * A client whose UUID is already mapped replaces the old entry. One event goes out for the
	 * whole batch, with its own copy of the list, and an empty batch posts nothing.
	 */
	void add(List<Client> added) {
		for (Client c : added)
			clients.put(c.getUUID(), c);
		if (!added.isEmpty())
			ClientBus.instance().post(new LinesAddedEvent(new ArrayList<Client>(added)));
	}

	void remove(Client client) {
		// Removes the entry only while this same instance is still mapped, so a stale or already
		// removed Client posts no second LinesRemovedEvent.
		if (clients.remove(client.getUUID(), client))
			ClientBus.instance().post(new LinesRemovedEvent(new ArrayList<Client>(Collections.singletonList(client))));
	}
}
