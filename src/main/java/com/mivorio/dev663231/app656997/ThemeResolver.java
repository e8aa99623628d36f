/*
 * Resolves the theme's android:colorBackground to an ARGB int, which MivorioActivity uses for the
 * window background.
 */
package com.mivorio.dev663231.app656997;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

public final class ThemeResolver {

	private ThemeResolver() {
	}

	/**
	 * The window background colour of the context's theme (android:colorBackground), white when
	 * the theme gives none.
	 */
	public static int resolveWindowColor(Context context) {
		TypedValue value = new TypedValue();
		// Passing true follows references to the final value. The type range check then rejects a
		// drawable or any other value that is not a colour, whose data would not be an ARGB int.
		if (context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)
				&& value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			return value.data;
		}
		return Color.WHITE;
	}
}
