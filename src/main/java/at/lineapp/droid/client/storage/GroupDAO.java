/*
 * Manages named groups and their client memberships in the shared SQLite database. It works as one
 * process-wide instance from getGroupDAO, which opens the database on first use. Groups are stored
 * by name with a volume. Memberships link a group's row id to client UUID strings, so most
 * operations first resolve the name through getGroupIdFromGroupName and do nothing when it is
 * unknown. Most methods are synchronized on the instance, and results come back as GroupDTO
 * objects.
 */
package at.lineapp.droid.client.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import at.lineapp.droid.config.base.ConfigLineGroup;
import at.lineapp.droid.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;

public class GroupDAO {

	private static Logger Log = LogUtils.create(GroupDAO.class);

	// Database fields
	private SQLiteDatabase database;
	private ClientSQLiteHelper dbHelper;

	private static GroupDAO instance;

	/**
	 * The class lock makes concurrent first calls create and open only one instance. The context
	 * is used only on that first call.
	 */
	public static synchronized GroupDAO getGroupDAO(Context context) {
		if (instance == null) {
			instance = new GroupDAO(context);
			instance.open();
		}
		return instance;
	}

	private GroupDAO(Context context) {
		// private so only synchronized access to constructor possible
		dbHelper = new ClientSQLiteHelper(context);
	}

	private void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public synchronized void saveGroup(final String groupName, final float volume) {

		ContentValues values = new ContentValues();
		values.put(ClientSQLiteHelper.COLUMN_GROUP_NAME, groupName);
		values.put(ClientSQLiteHelper.COLUMN_VOLUME, volume);

		// Keyed on the unique name: an existing group with this name is deleted and reinserted
		// with the new volume under its old row id, so its members stay with it.
		final Integer groupId = getGroupIdFromGroupName(groupName);
		if (groupId != null)
			values.put(ClientSQLiteHelper.COLUMN_GROUP_ID, groupId);
		long id = database.replace(ClientSQLiteHelper.TABLE_GROUPS, null, values);

		if (-1 == id) {
			Log.warn("SQL-ERROR");
		} else {
			Log.debug("group saved " + groupName + " " + id);
			Log.debug("groups: " + this.getAllGroups().size());
		}
	}

	/**
	 * Updates the row matching groupName and leaves the name unchanged. If no group has that name,
	 * zero rows change and only a debug line records it.
	 */
	public synchronized void saveVolumeOfGroup(final String groupName, final float volume) {

		ContentValues values = new ContentValues();
		values.put(ClientSQLiteHelper.COLUMN_GROUP_NAME, groupName);
		values.put(ClientSQLiteHelper.COLUMN_VOLUME, volume);

		long rows = database.update(ClientSQLiteHelper.TABLE_GROUPS, values, ClientSQLiteHelper.COLUMN_GROUP_NAME
				+ " = ?", new String[] { groupName });

		if (1 == rows) {
			Log.debug("updated volume of " + groupName);
		} else {
			Log.debug("couldnt update volume of " + groupName);
		}
	}

	/**
	 * Exceptions are caught and logged, so a failing update, for example when newName already
	 * exists, leaves the old name and returns false. Members are linked by row id, so a
	 * successful rename keeps them.
	 */
	public synchronized boolean renameGroup(final String origName, final String newName) {

		ContentValues values = new ContentValues();

		try {
			values.put(ClientSQLiteHelper.COLUMN_GROUP_NAME, newName);

			long nrofRows = database.update(ClientSQLiteHelper.TABLE_GROUPS, values, ClientSQLiteHelper.COLUMN_GROUP_NAME
					+ "=?", new String[] { origName });

			if (1 == nrofRows) {
				Log.debug(origName + " renamed to " + newName);
				return true;
			} else {
				Log.warn(origName + " NOT renamed to " + newName);
			}
		} catch (Exception e) {
			Log.warn(origName + " NOT renamed to " + newName, e);
		}
		return false;
	}

	/**
	 * Returns false when the group name is unknown or the insert fails. The join table has no
	 * unique key, so this replace always inserts; adding the same client twice stores two rows,
	 * which getGroup's set collapses into one.
	 */
	public synchronized boolean saveClientInGroup(final String groupName, final String clientUUID) {

		final Integer groupId = getGroupIdFromGroupName(groupName);

		if (groupId != null) {
			ContentValues values = new ContentValues();
			values.put(ClientSQLiteHelper.COLUMN_GROUP_ID, groupId);
			values.put(ClientSQLiteHelper.COLUMN_UUID, clientUUID);

			long id = database.replace(ClientSQLiteHelper.TABLE_GROUP_CLIENTS, null, values);

			if (-1 == id) {
				Log.warn("SQL-ERROR");
			} else {
				Log.debug("client saved in " + groupName);
				Log.debug("groups existing = " + this.getAllGroups().size());
				return true;
			}

		}

		return false;
	}

	/**
	 * The uuid must be non-null because toString is called on it.
	 */
	public boolean saveClientInGroup(String groupName, UUID uuid) {
		return saveClientInGroup(groupName, uuid.toString());
	}

	/**
	 * Each member is saved under its own lock and its own group lookup, so other calls may
	 * interleave between members. An empty set does nothing.
	 */
	public void saveClientsInGroup(final String groupName, final Set<String> clients) {
		for (String clientUUID : clients) {
			saveClientInGroup(groupName, clientUUID);
		}
	}

	public synchronized void removeClientFromGroup(final String groupName, final String clientUUID) {

		final Integer groupId = getGroupIdFromGroupName(groupName);

		if (groupId != null) {
			// The group id is an Integer taken from the database, so it is concatenated directly.
			// The UUID is bound as an argument.
			database.delete(ClientSQLiteHelper.TABLE_GROUP_CLIENTS, ClientSQLiteHelper.COLUMN_GROUP_ID + " = "
					+ groupId + " AND " + ClientSQLiteHelper.COLUMN_UUID + " = ?", new String[] { clientUUID });
		}
	}

	public void removeClientFromGroup(String groupName, UUID uuid) {
		removeClientFromGroup(groupName, uuid.toString());
	}

	/**
	 * The group's membership rows go with it, so a later group that gets the freed row id starts
	 * empty.
	 */
	public synchronized void deleteGroup(String groupName) {
		final Integer groupId = getGroupIdFromGroupName(groupName);
		if (groupId != null) {
			database.delete(ClientSQLiteHelper.TABLE_GROUP_CLIENTS, ClientSQLiteHelper.COLUMN_GROUP_ID + " = ?",
					new String[] { groupId.toString() });
		}
		// Runs even when no id was found, in which case it deletes zero rows.
		int nrofRowsDeleted = database.delete(ClientSQLiteHelper.TABLE_GROUPS, ClientSQLiteHelper.COLUMN_GROUP_NAME
				+ "=?", new String[] { groupName });
		Log.debug("deleted " + nrofRowsDeleted + " groups with name " + groupName);
	}

	/**
	 * Returns a list of all groups with their associated values
	 */
	public synchronized ArrayList<GroupDTO> getAllGroups() {
		ArrayList<GroupDTO> result = new ArrayList<GroupDTO>();

		// No ORDER BY is given, so group order is whatever SQLite returns. With no groups the list
		// is empty.
		Cursor cursor = database.query(ClientSQLiteHelper.TABLE_GROUPS, new String[] {
				ClientSQLiteHelper.COLUMN_GROUP_NAME, ClientSQLiteHelper.COLUMN_VOLUME }, null, null, null,
				null, null);

		if (cursor.moveToFirst()) {
			do {
				GroupDTO next = new GroupDTO();
				next.setName(cursor.getString(0));
				next.setVolume(cursor.getFloat(1));
				result.add(next);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return result;
	}

	/**
	 * Returns a group as Data Transfer Object
	 */
	public synchronized GroupDTO getGroup(final String groupName) {
		final Integer groupId = getGroupIdFromGroupName(groupName);
		Cursor cursor;

		GroupDTO result = null;

		if (groupId != null) {

			result = new GroupDTO();

			cursor = database.query(ClientSQLiteHelper.TABLE_GROUPS, new String[] {
					ClientSQLiteHelper.COLUMN_GROUP_NAME, ClientSQLiteHelper.COLUMN_VOLUME },
					ClientSQLiteHelper.COLUMN_GROUP_NAME + "=?", new String[] { groupName }, null, null,
					null, null);

			// The id lookup above already found this name under the same lock, so the first row
			// exists.
			cursor.moveToFirst();
			result.setName(cursor.getString(0));
			result.setVolume(cursor.getFloat(1));
			cursor.close();

			Set<String> clients = new HashSet<String>();
			cursor = database.query(ClientSQLiteHelper.TABLE_GROUP_CLIENTS,
					new String[] { ClientSQLiteHelper.COLUMN_UUID }, ClientSQLiteHelper.COLUMN_GROUP_ID + " = " + groupId,
					null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					clients.add(cursor.getString(0));
					Log.debug("add client");
				} while (cursor.moveToNext());
			}

			cursor.close();
			result.setClients(clients);
		}

		return result;
	}

	public synchronized GroupDTO getGroupFromConfig(final ConfigLineGroup lineGroup) {

		// Builds the DTO without touching the database, with a fixed volume of 0.5 and a null
		// client set.
		return new GroupDTO(lineGroup.getName(), 0.5F);
	}

	/**
	 * Returns the unique groupId for a given groupName, null if there is no
	 * group with groupName
	 */
	private Integer getGroupIdFromGroupName(final String groupName) {
		Integer id = null;

		Cursor cursor = database.query(ClientSQLiteHelper.TABLE_GROUPS, new String[] { ClientSQLiteHelper.COLUMN_GROUP_ID },
				ClientSQLiteHelper.COLUMN_GROUP_NAME + "=?", new String[] { groupName }, null, null,
				null, null);

		if (!cursor.moveToFirst()) {
			Log.warn("could not save client - no group with name " + groupName + " found!");
		} else {
			id = cursor.getInt(0);
		}
		cursor.close();

		return id;
	}

	/**
	 * Clearing instance makes the next getGroupDAO create and open a fresh object. References to
	 * this one still point at the closed database.
	 */
	public synchronized void close() {
		database.close();
		instance = null;
	}

	/**
	 * Not synchronized. It returns true if at least one group row has this exact name.
	 */
	public boolean groupExists(final String name) {
		boolean result;
		Cursor cursor = database.query(ClientSQLiteHelper.TABLE_GROUPS, new String[] { ClientSQLiteHelper.COLUMN_GROUP_NAME },
				ClientSQLiteHelper.COLUMN_GROUP_NAME + "=?", new String[] { name }, null, null, null, null);
		result = cursor.moveToFirst();
		cursor.close();
		return result;
	}

	/**
	 * Data Transfer Object for a group
	 */
	public class GroupDTO {

		private Set<String> clients;
		private float volume;
		private String name;

		public GroupDTO() {

		}

		public GroupDTO(final String name, final float volume) {
			this.name = name;
			this.volume = volume;
		}

		public String getName() {
			return name;
		}

		public void setName(final String name) {
			this.name = name;
		}

		public float getVolume() {
			return volume;
		}

		public void setVolume(final float volume) {
			this.volume = volume;
		}

		public Set<String> getClients() {
			return clients;
		}

		public void setClients(final Set<String> clients) {
			this.clients = clients;
		}

	}

}
