/*
 * Defines the app's SQLite schema: a clients table keyed by UUID text, a groups table with unique
 * names, and a join table pairing group row ids with client UUIDs. Android's SQLiteOpenHelper
 * calls onCreate when the database file is first created and onUpgrade when the stored version is
 * older than DATABASE_VERSION.
 */
package at.lineapp.droid.client.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ClientSQLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_CLIENTS = "t_clients";
	public static final String COLUMN_UUID = "uuid";
	/**
	 * Names the same column as COLUMN_UUID.
	 */
	public static final String COLUMN_CLIENT_ID = "uuid";
	public static final String COLUMN_NETWORK_STATE = "networkstate";
	public static final String COLUMN_NETWORK_METADATA = "networkmetadata";
	public static final String COLUMN_TIME_LAST_UPDATED = "timestamp";
	public static final String COLUMN_VOLUME = "volume";

	public static final String TABLE_GROUPS = "t_groups";
	public static final String COLUMN_GROUP_NAME = "groupname";

	public static final String TABLE_GROUP_CLIENTS = "t_group_clients";
	/**
	 * In t_groups this refers to SQLite's implicit row id, so groups declare no id column. The
	 * join table declares a real column with this name to hold that id.
	 */
	public static final String COLUMN_GROUP_ID = "_rowid_";

	private static final String DATABASE_NAME = "lineapp.db";
	/**
	 * Raising this number makes existing installs run onUpgrade, which discards all stored data.
	 */
	private static final int DATABASE_VERSION = 6;

	// Database creation sql statement
	private static final String TABLE_CLIENTS_CREATE = "create table " + TABLE_CLIENTS + "(" + COLUMN_UUID
			+ " text primary key, " + COLUMN_NETWORK_STATE + " text not null, " + COLUMN_NETWORK_METADATA
			+ " text not null, " + COLUMN_TIME_LAST_UPDATED + " text not null, " + COLUMN_VOLUME + " real);";

	private static final String TABLE_GROUPS_CREATE = "create table " + TABLE_GROUPS + "(" + COLUMN_GROUP_NAME
			+ " text unique, " + COLUMN_VOLUME + " real);";

	private static final String TABLE_GROUP_CLIENTS_CREATE = "create table " + TABLE_GROUP_CLIENTS + "("
			+ COLUMN_GROUP_ID + " int, " + COLUMN_UUID + " text, FOREIGN KEY(" + COLUMN_GROUP_ID + ") REFERENCES "
			+ TABLE_GROUPS + "(" + COLUMN_GROUP_ID + "));";

	public ClientSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase database) {
		database.execSQL(TABLE_CLIENTS_CREATE);
		database.execSQL(TABLE_GROUPS_CREATE);
		database.execSQL(TABLE_GROUP_CLIENTS_CREATE);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Every upgrade drops all three tables and recreates them empty, whatever the old and new
		// versions are, so saved clients and groups are lost.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLIENTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUPS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP_CLIENTS);
		onCreate(db);
	}

}
