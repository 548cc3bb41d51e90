/*
 * Wraps the app's key-value settings for strings, booleans and ints; the two-argument getters
 * return the given default for missing keys.
 */
package at.lineapp.lineapplib.utils;

/**
 * Key-value settings of the app.
 */
public interface ISharedPreferences {

	/**
	 * The value, or null when there is none.
	 */
	String getString(String key);

	void putString(String key, String value);

	/**
	 * The value, or false when there is none.
	 */
	boolean getBoolean(String key);

	boolean getBoolean(String key, boolean defaultValue);

	void putBoolean(String key, boolean value);

	int getInt(String key);

	int getInt(String key, int defaultValue);

	void putInt(String key, int value);
}
