/*
 * Hides whatever ad slot a screen passes in, for every placement; the one-argument form passes
 * CONTENT to the two-argument one.
 */
package com.mivorio.dev663231.app656997;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service: no ad network is linked into this build, so every ad slot is
 * hidden and the screen's content takes its room.
 */
public final class AdLoader {

	private AdLoader() {
	}

	public static void loadAd(Activity activity, LinearLayout adLayout) {
		loadAd(activity, adLayout, AdConfig.Placement.CONTENT);
	}

	public static void loadAd(Activity activity, LinearLayout adLayout, AdConfig.Placement placement) {
		// A null layout is skipped, so a screen without an ad slot can still make the call.
		if (adLayout != null) {
			adLayout.setVisibility(View.GONE);
		}
	}
}
