/*
 * Connection behaviour whose two auto-accept answers, for connections and for permanent links, are
 * read from boolean preferences on every call.
 */
package at.lineapp.droid.service.behaviours;

import at.lineapp.droid.config.LineappSettings;
import at.lineapp.lineapplib.service.behaviours.ConnectionBehaviour;

public class DefaultConnectionBehaviour extends ConnectionBehaviour {
	@Override
	public boolean autoAcceptConnections() {
		return LineappSettings.preferences.getBoolean(
				"feature_auto_connections");
	}

	@Override
	public boolean autoAcceptPermanent() {
		return LineappSettings.preferences.getBoolean(
				"feature_auto_perma");
	}
}
