/*
 * Adapts a private Android preferences file of the given name to ISharedPreferences, fixing the
 * defaults for missing keys.
 */
package at.lineapp.droid.utils;

import android.content.Context;

import at.lineapp.lineapplib.utils.ISharedPreferences;

/**
 * Android's shared preferences of one name. A missing string is null, a missing int -1 and a
 * missing boolean false.
 */
public class SharedPreferences implements ISharedPreferences {

  private final android.content.SharedPreferences preferences;

  public SharedPreferences(Context context, String name) {
    preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  @Override
  public String getString(String key) {
    return preferences.getString(key, null);
  }

  @Override
  public void putString(String key, String value) {
    // Each write opens its own editor and uses apply, which updates memory at once and writes to
    // disk in the background.
    preferences.edit().putString(key, value).apply();
  }

  @Override
  public boolean getBoolean(String key) {
    return getBoolean(key, false);
  }

  @Override
  public boolean getBoolean(String key, boolean defaultValue) {
    return preferences.getBoolean(key, defaultValue);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    preferences.edit().putBoolean(key, value).apply();
  }

  @Override
  public int getInt(String key) {
    // A stored -1 can't be told apart from a missing key here; use the two-argument form to choose
    // another default.
    return getInt(key, -1);
  }

  @Override
  public int getInt(String key, int defaultValue) {
    return preferences.getInt(key, defaultValue);
  }

  @Override
  public void putInt(String key, int value) {
    preferences.edit().putInt(key, value).apply();
  }

}
