/*
 * Holds the Placement values that AdLoader's two-argument form takes for an ad slot.
 */
package com.mivorio.dev663231.app656997;

public final class AdConfig {

	private AdConfig() {
	}

	/** Where on a screen an ad slot stands. */
	public enum Placement {
		CONTENT
	}
}
