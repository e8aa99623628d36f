/*
 * Answers through the application's package manager which wallpaper intents some activity handles,
 * and starts the system picker. supportsSetAs and hasFallback only query, while runFallback starts
 * an activity.
 */
package com.mivorio.dev663231.app656997;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * What the device offers for setting a photo as wallpaper.
 */
public final class WallpaperHelper {

	private WallpaperHelper() {
	}

	/** True when some activity accepts ACTION_ATTACH_DATA for an image ("set as"). */
	public static boolean supportsSetAs() {
		Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
		// Flags 0 lists every matching activity; an empty list means no app accepts an image to
		// "set as".
		return !packageManager().queryIntentActivities(setAs, 0).isEmpty();
	}

	/** True when the system wallpaper picker resolves. */
	public static boolean hasFallback() {
		// resolveActivity returns null when nothing handles the action.
		return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(packageManager()) != null;
	}

	/** Opens the system wallpaper picker. */
	public static void runFallback(Activity activity) {
		// Call this only after hasFallback returns true, because startActivity throws
		// ActivityNotFoundException when nothing handles the intent.
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}

	private static PackageManager packageManager() {
		return MivorioApplication.getInstance().getPackageManager();
	}
}
