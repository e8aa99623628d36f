/*
 * Robolectric tests of the home screen and the gallery screens it opens. The launched
 * MainActivity's list must hold one entry per gallery, in the order of galleries(), each labelled
 * with that gallery's title string. Every gallery activity must show that same title, decode its
 * first two thumbnails and lead back home through Up. Both tests resolve titles through title().
 */
package com.mivorio.dev663231.app656997;

import static com.mivorio.dev663231.app656997.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void launcherStartsHomeListingEveryGalleryByTitle() {
		MainActivity home = launchHome();
		ListAdapter entries = homeList(home).getAdapter();
		String[] galleries = galleries();
		// The count is pinned so that losing a gallery fails here, instead of shrinking both sides
		// of the next comparison alike.
		assertEquals(35, galleries.length);
		assertEquals(galleries.length, entries.getCount());
		for (int i = 0; i < galleries.length; i++) {
			assertEquals(title(galleries[i]), entries.getItem(i));
		}
	}

	@Test
	public void tapOpensGalleryWithItsThumbnailsAndUpLeadsHome() throws Exception {
		for (String galleryClass : galleries()) {
			MivorioActivity gallery = openGallery(galleryClass);
			ActionBar actionBar = gallery.getSupportActionBar();
			assertEquals(title(galleryClass), actionBar.getTitle());

			for (int position = 0; position < 2; position++) {
				ImageView thumbnail = awaitImage((ImageView) tile(gallery, position).findViewById(R.id.thumbnail));
				Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
				// GlideConfiguration's decode format; Glide's own default is RGB_565.
				assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
				// A width of 96 tells a grid thumbnail apart from the 240-wide full photo that the
				// viewer test expects.
				assertEquals("a thumbnail, not a photo", 96, bitmap.getWidth());
			}

			assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
			shadowOf(gallery).clickMenuItem(android.R.id.home);
			// Up must start MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing home screen
			// is brought back instead of a second one being stacked.
			Intent up = shadowOf(gallery).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
			assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		}
	}

	/**
	 * Looks up the string resource named after the gallery plus "_activity_title" at run time. A
	 * gallery without such a string makes getIdentifier return 0, and getString then throws.
	 */
	private static String title(String galleryClass) {
		return app().getString(app().getResources().getIdentifier(
				name(galleryClass) + "_activity_title", "string", PACKAGE));
	}
}
