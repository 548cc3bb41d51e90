/*
 * The contract for the store behind Link.store: saving replaces a UUID's record, deleting removes
 * it, and the getters read the records back for the next start.
 */
package at.lineapp.lineapplib.client.storage;

import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.RessurectionClient;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Storage of paired peers, one record per UUID. open() comes before any other call.
 */
public interface IClientDAO {

	void open();

	void close();

	/**
	 * Saves or replaces the record of this client; returns it as stored.
	 */
	RessurectionClient saveClient(Client c, Calendar lastUpdate);

	void deleteClient(UUID uuid);

	List<RessurectionClient> getAllClients();

	RessurectionClient getClient(UUID uuid);
}
