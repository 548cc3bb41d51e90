package at.lineapp.droid;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
