/*
 * Reports whether this device blocks setting a wallpaper, by asking the platform WallpaperManager,
 * which it reaches through the application singleton.
 */
package com.mivorio.dev663231.app656997;

import android.app.WallpaperManager;
import android.os.Build;

public final class DeviceCapabilities {

	private DeviceCapabilities() {
	}

	/**
	 * True where this device does not let the app set a wallpaper: the device has none, or the
	 * user may not change it. Before API 24 the platform cannot tell, and nothing is restricted.
	 */
	public static boolean isWallpaperRestricted() {
		if (Build.VERSION.SDK_INT < 24) {
			return false;
		}
		// Needs MivorioApplication.onCreate to have run, because getInstance returns null before
		// then.
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getInstance());
		return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
	}
}
