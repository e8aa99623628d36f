/*
 * Holds static app-wide checks; isCrippledVersion always returns true here.
 */
package com.mivorio.dev663231.app656997;

public final class MivorioUtilities {

	private MivorioUtilities() {
	}

	/**
	 * The limited-version check. This build holds no licence, so it is the limited version.
	 */
	public static boolean isCrippledVersion() {
		return true;
	}
}
