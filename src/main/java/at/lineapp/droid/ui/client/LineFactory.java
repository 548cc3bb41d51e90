/*
 * Caches one Line per Client in a concurrent map; a later call for a cached client returns that
 * Line, and new Lines get their gesture listeners before being cached.
 */
package at.lineapp.droid.ui.client;

import android.content.Context;

import at.lineapp.lineapplib.client.Client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LineFactory {
	private static Map<Client, Line> clients = new ConcurrentHashMap<>();

	private LineFactory() {
	}

	public static Line createLine(Context activity, Client client) {
		Line line = clients.get(client);
		if (line != null) {
			return line;
		} else {
			line = new Line(activity, client.getUUID());
			line.setListeners();
			clients.put(client, line);
			return line;
		}
	}


}
