/*
 * Builds the home screen as a plain ListView from two parallel string arrays: the titles it shows
 * and the activity class names it launches. To MivorioActivity it reports a visible action bar, no
 * Up target, no custom window colour and no detail role.
 */
package com.mivorio.dev663231.app656997;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The home screen: lists the galleries of the build by title; a tap opens that gallery.
 */
public class MainActivity extends MivorioActivity {

	@Override
	protected void setContentView() {
		// Must line up index for index with gallery_titles, because the tapped position picks the
		// class name.
		final String[] classNames = getResources().getStringArray(R.array.gallery_classes);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.gallery_titles)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActivityLauncher.launch(MainActivity.this,
						new Intent().setClassName(MainActivity.this, classNames[position]));
			}
		});
		setContentView(list);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Home";
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Empty. This holds only because isParentReachable returns false, so Up is never shown and
		// the lookup of the first parent never runs.
		return new String[0];
	}
}
