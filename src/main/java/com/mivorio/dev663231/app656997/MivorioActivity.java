/*
 * Base of every screen. onCreate first calls the subclass's setContentView, then hides the action
 * bar or enables Up according to the subclass's answers, and can replace the window background
 * with the theme colour. onResume logs one screen view each time. Up either finishes a detail
 * screen or starts the first parent class with CLEAR_TOP. Subclasses must keep their answers
 * consistent: a screen that is reachable but not a detail must name at least one parent.
 */
package com.mivorio.dev663231.app656997;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

/**
 * Base of every screen: the subclass gives its layout, whether the action bar shows, whether Up
 * leads anywhere and where, and its analytics type.
 */
public abstract class MivorioActivity extends AppCompatActivity {

	/** Tag of the screen-view reports. No analytics service is linked: android.util.Log stands in. */
	private static final String ANALYTICS_TAG = "MivorioAnalytics";

	/**
	 * Tells whether the application theme that the manifest gives is the named one.
	 */
	public static class ThemeChecker {

		/**
		 * Zero means the manifest gives the application no theme. It is checked first because
		 * getResourceEntryName throws for an id that names no resource.
		 */
		public boolean isTheme(Context context, String name) {
			int theme = context.getApplicationInfo().theme;
			return theme != 0 && name.equals(context.getResources().getResourceEntryName(theme));
		}
	}

	protected abstract void setContentView();

	protected abstract boolean isToolbarEnabled();

	protected abstract boolean isParentReachable();

	protected abstract boolean isDetailActivity();

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract String getActivityTypeForAnalytics();

	public abstract String[] getParentClassNamesArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The subclass builds its views right after super.onCreate, before the action bar and
		// window are adjusted.
		setContentView();

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (!isToolbarEnabled()) {
				actionBar.hide();
			}
			// Up is set on every screen that has an action bar, even when the bar has just been
			// hidden.
			actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
		}
		if (getHandleCustomWindowColor()) {
			// ThemeResolver falls back to white when the theme gives no colour.
			getWindow().setBackgroundDrawable(new ColorDrawable(ThemeResolver.resolveWindowColor(this)));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logged on every resume, so coming back to a screen counts as another view.
		Log.i(ANALYTICS_TAG, "screen view: " + getActivityTypeForAnalytics());
	}

	protected void setToolbarTitle(int titleId) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(titleId);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// A detail screen returns to whatever screen opened it; any other screen starts its
			// first named parent by class name.
			if (isDetailActivity()) {
				finish();
			} else {
				// Needs a non-empty parent array. CLEAR_TOP reuses an instance of the parent that
				// is already in the task and finishes the screens above it.
				Intent parent = new Intent().setClassName(this, getParentClassNamesArray()[0]);
				parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ActivityLauncher.launch(this, parent);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
