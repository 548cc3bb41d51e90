/*
 * Stores client state in the SQLite clients table through the IClientDAO interface and rebuilds it
 * as RessurectionClient objects. open must run before any other call, since every query uses the
 * handle it sets; close releases it. saveClient writes one row per UUID and then reads that row
 * back, so callers get the stored form. Every read goes through cursorToClient, which depends on
 * the column order in allColumns.
 */
package at.lineapp.droid.client.storage;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import at.lineapp.droid.utils.LogUtils;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.RessurectionClient;
import at.lineapp.lineapplib.client.statemachine.NetworkState;
import at.lineapp.lineapplib.client.storage.IClientDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.slf4j.Logger;

public class ClientDAO implements IClientDAO {

	private static Logger Log = LogUtils.create(ClientDAO.class);

	// Database fields
	private SQLiteDatabase database;
	private ClientSQLiteHelper dbHelper;
	/**
	 * Order matters: cursorToClient reads these by position, 0 uuid, 1 state, 2 metadata, 3
	 * timestamp, 4 volume.
	 */
	private String[] allColumns = { ClientSQLiteHelper.COLUMN_UUID, ClientSQLiteHelper.COLUMN_NETWORK_STATE,
			ClientSQLiteHelper.COLUMN_NETWORK_METADATA, ClientSQLiteHelper.COLUMN_TIME_LAST_UPDATED,
			ClientSQLiteHelper.COLUMN_VOLUME };

	public ClientDAO(Context context) {
		dbHelper = new ClientSQLiteHelper(context);
	}

	@Override
	public void open() throws SQLException {
		// Precondition for every other method, which use this handle directly without checking it.
		database = dbHelper.getWritableDatabase();
	}

	@Override
	public void close() {
		if (database != null)
			database.close();
	}

	@Override
	public RessurectionClient saveClient(Client c, Calendar lastUpdate) {
		if (c == null)
			return null;

		RessurectionClient resClient = null;
		try {
			// Stored as the epoch-millisecond count in text form, e.g. 5000 becomes "5000".
			// cursorToClient reads it back with getLong.
			String timestamp = "" + lastUpdate.getTimeInMillis();

			float vol;
			// A client without an audio line is saved with a default volume of 0.4.
			if (c.getAudioLine() == null)
				vol = 0.4F;
			else
				vol = c.getAudioLine().getVolume();

			ContentValues values = new ContentValues();
			values.put(ClientSQLiteHelper.COLUMN_UUID, c.getUUID().toString());
			values.put(ClientSQLiteHelper.COLUMN_NETWORK_STATE, c.getNetworkState().getState().toString());
			values.put(ClientSQLiteHelper.COLUMN_NETWORK_METADATA, c.getNetworkState().getMessage().getMetaData());
			values.put(ClientSQLiteHelper.COLUMN_TIME_LAST_UPDATED, timestamp);
			values.put(ClientSQLiteHelper.COLUMN_VOLUME, vol);

			// Because uuid is the primary key, replace overwrites an existing row for this client
			// instead of adding a second one. It returns -1 on failure.
			long id = database.replace(ClientSQLiteHelper.TABLE_CLIENTS, null, values);
			if (-1 == id) {
				Log.warn("SQL-ERROR");
			} else {
				Log.debug("client saved");
			}
			// Reads the row back, so the returned object reflects what the table now holds, not
			// the input Client.
			Cursor cursor = database.query(ClientSQLiteHelper.TABLE_CLIENTS, allColumns, ClientSQLiteHelper.COLUMN_UUID
					+ " = '" + c.getUUID() + "'", null, null, null, null);
			try {
				cursor.moveToFirst();
				resClient = cursorToClient(cursor);
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			// Any exception, for example from a null lastUpdate or a missing network message, is
			// logged here and makes the method return null.
			Log.error("somthing went wrong", e);
		}
		Log.debug("returning res client = {}", resClient);
		return resClient;
	}

	@Override
	public void deleteClient(UUID uuid) {
		Log.debug("deleteClient");
		// A UUID with no row deletes nothing. The UUID must be non-null because toString is called
		// on it.
		database.delete(ClientSQLiteHelper.TABLE_CLIENTS, ClientSQLiteHelper.COLUMN_UUID + " = ?",
				new String[] { uuid.toString() });
	}

	@Override
	public ArrayList<RessurectionClient> getAllClients() {
		ArrayList<RessurectionClient> result = new ArrayList<RessurectionClient>();

		Cursor cursor = database.query(ClientSQLiteHelper.TABLE_CLIENTS, allColumns, null, null, null, null, null);

		try {
			// On an empty table moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RessurectionClient client = cursorToClient(cursor);
				result.add(client);
				cursor.moveToNext();
			}
		} finally {
			// Make sure to close the cursor
			cursor.close();
		}
		return result;
	}

	@Override
	public RessurectionClient getClient(UUID uuid) {
		RessurectionClient client = null;
		Log.debug("getClient " + uuid);
		// A null uuid or a UUID with no row both yield null.
		if (uuid != null) {
			Cursor cursor = database.query(ClientSQLiteHelper.TABLE_CLIENTS, allColumns, ClientSQLiteHelper.COLUMN_UUID
					+ " = '" + uuid + "'", null, null, null, null);

			try {
				if (cursor.moveToFirst()) {
					// Extract the clients ...
					client = cursorToClient(cursor);
				}
			} finally {
				cursor.close();
			}
		}
		return client;
	}

	@SuppressLint("SimpleDateFormat")
	private RessurectionClient cursorToClient(final Cursor cursor) {
		RessurectionClient client = new RessurectionClient();
		client.setUuid(UUID.fromString(cursor.getString(0)));

		// valueOf throws IllegalArgumentException if the stored text is not the name of a State
		// constant.
		NetworkState.State state = NetworkState.State.valueOf(cursor.getString(1));
		NetworkState ns = new NetworkState(state);
		// The metadata column is declared as text but read back as an int here.
		ns.setMetadata(cursor.getInt(2));
		client.setNetworkState(ns);
		Calendar timeStamp = Calendar.getInstance();
		timeStamp.setTimeInMillis(cursor.getLong(3));
		client.setTimeStamp(timeStamp);
		client.setVolume(cursor.getFloat(4));
		return client;
	}

}
