/*
 * Holds store-related prompts built on the Play Store. The update check fetches the app's store
 * page on a new thread, pulls the published version out with Jsoup and compares it with the
 * running version as a number. A dialog is posted back to the UI thread only when the store
 * version is newer. The rating prompt runs on the UI thread and uses stored launch counts and a
 * flag to decide whether to ask.
 */
package at.lineapp.droid.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.ui.dialogs.DialogHandler;
import at.lineapp.droid.utils.threading.ThreadUtils;

import java.net.URL;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Market {
	static org.slf4j.Logger Log = LogUtils.create(Market.class);
	/**
	 * The base address of the store page, which getDetailsPackageUrl completes with "details?id="
	 * and the package name.
	 */
	private static final String detailsUrl = "https://play.google.com/store/apps/";
	/**
	 * Only single-digit parts match, either two or three of them, so "2.1" and "2.1.3" pass and
	 * "2.10" does not.
	 */
	private static Pattern pattern = Pattern.compile("[0-9]\\.[0-9](\\.[0-9])?");

	/**
	 * The network fetch must stay off the main thread, where Android rejects network access.
	 */
	public static void checkForUpdates(final Context context) {
		ThreadUtils.newThread(new Runnable() {
			@Override
			public void run() {
				try {
					final String version = getVersion(context);
					Log.info("version = {}", version);
					// A part that is not a number throws here, and the catch below logs it, so no
					// dialog is shown.
					int current = getVersionAsNumber(LineappSettings.versionNumber);
					int store = getVersionAsNumber(version);
					Log.info("current = {} store = {}", current, store);
					// Only a strictly newer version opens the dialog. An empty store version gives
					// 0 and so never does.
					if (store > current)
						ThreadUtils.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showUpdateDialog(context, version);
							}
						});
				} catch (Exception ex) {
					Log.error("checkForUpdates", ex);
				}
			}
		});
	}

	// Reads the published version from the store page, or "" if none is found
	static String getVersion(Context context) {
		try {
			// The fetch has a 5000 ms timeout, and any network or parse error falls through to the
			// empty result.
			Document store = Jsoup.parse(new URL(detailsUrl + getDetailsPackageUrl(context)), 5000);
			Elements elems = store.getElementsByAttributeValue("itemprop", "softwareVersion");
			for (Element element : elems) {
				String text = element.text().trim();
				// The first element whose trimmed text fits the pattern is returned.
				if (!text.isEmpty() && pattern.matcher(text).matches())
					return text;
			}
		} catch (Exception ex) {
			Log.error("getVersion", ex);
		}
		return "";
	}

	/**
	 * The first three dot-separated parts are read as two digits each, a missing part as 0:
	 * "2.1.3" becomes 20103, "2.1" becomes 20100, and "" becomes 0.
	 */
	static int getVersionAsNumber(String version) {
		String[] parts = version.split("\\.");
		int number = 0;
		for (int i = 0; i < 3; i++) {
			number = number * 100 + (i < parts.length && !parts[i].isEmpty() ? Integer.parseInt(parts[i]) : 0);
		}
		return number;
	}

	/**
	 * The context must be an Activity, because the click starts the store app from it.
	 */
	static void showUpdateDialog(final Context context, final String storeVersion) {
		DialogHandler.showUpdateDialog(context, storeVersion, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://" + getDetailsPackageUrl(context)));
					((Activity) context).startActivity(intent);
				} catch (Exception ex) {
					Log.error("updateClick", ex);
				}
			}
		});
	}


	public static void checkForRatings(final Context context) {
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final int currentLaunch = LineappSettings.preferences.getInt("launches");
				boolean has_licence = FeatureManager.instance().isFeatureUnlocked(FeatureManager.Features.UNLIMTED_LINES);
				final Boolean hasAlreadyRated = LineappSettings.preferences.getBoolean("userRated", false);
				// Launch counts of 7, 14 and 21 match, while 8 does not.
				final Boolean isTresholdMatch = (currentLaunch) % 7 == 0;
				// The prompt needs all three conditions: the user has not rated yet, the count
				// matches, and the unlimited-lines feature is not unlocked.
				if (!(hasAlreadyRated) && isTresholdMatch && !has_licence) {
					showRatingDialog(context);
				}
			}
		});
	}


	private static void showRatingDialog(final Context context) {
		DialogHandler.showRatingDialog(context, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					final Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
					try {
						final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
						((Activity) context).startActivity(rateAppIntent);
					} catch (ActivityNotFoundException e) {
						// no store app installed, fall back to the web page
						final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
								"https://play.google.com/store/apps/details?id=" + context.getPackageName()));

						((Activity) context).startActivity(rateAppIntent);
					} finally {
						// The finally block marks the user as rated whether the store app, the web
						// page or neither could be opened, so the prompt does not come back after
						// a click.
						LineappSettings.preferences.putBoolean("userRated", true);
					}
				} catch (Exception ex) {
					Log.error("updateClick", ex);
				}
			}
		});
	}

	private static String getDetailsPackageUrl(Context context) {
		return "details?id=" + context.getPackageName();
	}
}
