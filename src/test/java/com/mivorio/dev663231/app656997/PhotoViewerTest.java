/*
 * Robolectric tests for each gallery's photo viewer, the activity named after the gallery class
 * plus "_Content". Each test loops over viewers(), the galleries that have one. It starts the
 * viewer either from a grid tap or directly through viewer(), which passes the photo position as
 * the "index_position" extra. Pages are found through the support FragmentManager: visiblePage()
 * picks the user-visible PhotoViewerFragment, and pages() picks those already laid out. Wallpaper,
 * share and permission checks lean on GalleryGridTest helpers and on app-wide shadow state
 * (permissions, WallpaperManager, toasts), which a test sets before its loop.
 */
package com.mivorio.dev663231.app656997;

import static com.mivorio.dev663231.app656997.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The jobs of every photo viewer, opened from its grid.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

	@Test
	public void tapOpensTheViewerAtThatPhotoAndSwipingShowsTheOther() throws Exception {
		for (String galleryClass : viewers()) {
			Activity gallery = openGallery(galleryClass);
			// Tile 1 is the second photo, so the started viewer must open at pager item 1 and show
			// "Photo 2".
			tile(gallery, 1).performClick();
			Intent intent = shadowOf(gallery).getNextStartedActivity();
			assertEquals(galleryClass + "_Content", intent.getComponent().getClassName());
			Activity viewer = start(intent);
			PhotoViewPager pager = (PhotoViewPager) viewer.findViewById(R.id.pager);
			assertEquals(1, pager.getCurrentItem());
			View page = visiblePage(viewer);
			// Drops the "Gallery" prefix to get the id used in titles and captions; for a name
			// "GalleryA" this yields "A".
			String id = name(galleryClass).substring("Gallery".length());
			assertEquals("Photo 2 of gallery " + id, text(page, R.id.photo_title));
			assertEquals("The second photo of gallery " + id + ".", text(page, R.id.photo_caption));
			ImageView photo = awaitImage((ImageView) page.findViewById(R.id.photo));
			// Width 240 tells the full photo apart from the 96-wide grid thumbnail checked in
			// HomeScreenTest.
			assertEquals("a photo, not a thumbnail", 240, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

			pager.setCurrentItem(0);
			// The swipe is simulated with setCurrentItem, and idle() runs before the title is read
			// so that the page change has settled.
			idle();
			assertEquals("Photo 1 of gallery " + id, text(visiblePage(viewer), R.id.photo_title));
		}
	}

	@Test
	public void galleriesWithoutAViewerIgnoreATap() {
		for (String galleryClass : galleries()) {
			// Only galleries without a viewer are opened here, and a tap in them must start no
			// activity.
			if (!hasViewer(galleryClass)) {
				Activity gallery = openGallery(galleryClass);
				tile(gallery, 1).performClick();
				assertNull(galleryClass, shadowOf(gallery).getNextStartedActivity());
			}
		}
	}

	@Test
	public void menusOfferWallpaperOnlyWhereTheDeviceAllowsIt() {
		for (String galleryClass : viewers()) {
			Activity viewer = viewer(galleryClass, 0).get();
			Menu options = shadowOf(viewer).getOptionsMenu();
			assertNotNull(galleryClass, options.findItem(R.id.captions));
			assertNotNull(galleryClass, options.findItem(R.id.set_as_wallpaper));
			assertNotNull(galleryClass, options.findItem(R.id.share).getIcon());
			// The long-press menu on the photo also offers wallpaper while the device supports it.
			assertNotNull(galleryClass, item(contextMenu(photoView(viewer)), R.string.photo_context_menu_wallpaper));
		}
		// From here on WallpaperManager reports no wallpaper support. The wallpaper option and
		// long-press item must then vanish, while share stays.
		shadowOf(WallpaperManager.getInstance(app())).setIsWallpaperSupported(false);
		for (String galleryClass : viewers()) {
			Activity viewer = viewer(galleryClass, 0).get();
			assertNull(galleryClass, shadowOf(viewer).getOptionsMenu().findItem(R.id.set_as_wallpaper));
			Menu menu = contextMenu(photoView(viewer));
			assertNull(galleryClass, item(menu, R.string.photo_context_menu_wallpaper));
			assertNotNull(galleryClass, item(menu, R.string.photo_context_menu_share));
		}
	}

	@Test
	public void withoutSetAsTargetTheWallpaperPickerOpensAndWithoutPickerThePhotoIsSet() {
		// Storage is granted so that no permission prompt intervenes. checkActivities(true) makes
		// starting an intent that no installed activity handles fail. With no picker installed
		// yet, the viewer must set the bitmap itself.
		shadowOf(app()).grantPermissions(STORAGE);
		shadowOf(app()).checkActivities(true);
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(app());
		for (String galleryClass : viewers()) {
			Activity viewer = viewer(galleryClass, 1).get();
			// Toasts are reset per gallery so that the check below sees only this iteration's
			// toast.
			ShadowToast.reset();
			shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
			assertNotNull(galleryClass, shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
			// The success toast is expected once the wallpaper-changed broadcast has been
			// delivered and processed.
			viewer.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			idle();
			assertEquals(galleryClass, app().getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
		}
		// Once a picker handles ACTION_SET_WALLPAPER, the viewer must hand off to it instead of
		// setting the bitmap.
		GalleryGridTest.installWallpaperPicker();
		for (String galleryClass : viewers()) {
			Activity viewer = viewer(galleryClass, 1).get();
			shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
			assertEquals(galleryClass, Intent.ACTION_SET_WALLPAPER, shadowOf(viewer).getNextStartedActivity().getAction());
		}
	}

	@Test
	public void withoutAPositionTheFirstPhotoShows() {
		for (String galleryClass : viewers()) {
			// No "index_position" extra is given, so the viewer must fall back to position 0.
			Activity viewer = start(new Intent().setClassName(app(), galleryClass + "_Content"));
			assertEquals(0, ((PhotoViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
			assertTrue(text(visiblePage(viewer), R.id.photo_title).startsWith("Photo 1 "));
		}
	}

	@Test
	public void captionsToggleOnEveryPageAndSurviveRecreation() {
		for (String galleryClass : viewers()) {
			ActivityController<Activity> controller = viewer(galleryClass, 1);
			Activity viewer = controller.get();
			assertEquals(View.VISIBLE, captions(visiblePage(viewer)));
			// The toggle must reach every laid-out page, not only the visible one, so a
			// neighbouring page swiped into view already matches.
			shadowOf(viewer).clickMenuItem(R.id.captions);
			for (View page : pages(viewer)) {
				assertEquals(galleryClass, View.GONE, captions(page));
			}

			// recreate() rebuilds the activity, and the hidden state must survive it. settle()
			// runs before the new pages are read.
			controller.recreate();
			viewer = controller.get();
			settle(viewer);
			assertEquals(galleryClass, View.GONE, captions(visiblePage(viewer)));
			shadowOf(viewer).clickMenuItem(R.id.captions);
			for (View page : pages(viewer)) {
				assertEquals(galleryClass, View.VISIBLE, captions(page));
			}
		}
	}

	@Test
	public void shareSendsTheProviderUriOfThePhotoOnScreen() throws Exception {
		for (String galleryClass : viewers()) {
			Activity viewer = viewer(galleryClass, 1).get();
			shadowOf(viewer).clickMenuItem(R.id.share);
			// The ACTION_SEND intent picked by chosen() must carry the provider URI of photo 2's
			// asset. Reading that URI must return the asset's exact bytes.
			Uri stream = chosen(viewer, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
			String photo = assetPath(galleryClass, "photo_2.jpg");
			assertEquals(Uri.parse(PROVIDER_URI + photo), stream);
			assertArrayEquals(asset(photo), content(stream));

			// The long-press share item must yield the same stream as the options menu.
			assertTrue(viewer.onContextItemSelected(item(contextMenu(photoView(viewer)), R.string.photo_context_menu_share)));
			assertEquals(stream, chosen(viewer, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM));
		}
	}

	@Test
	public void setAsWallpaperRunsFromTheOptionsAndTheLongPressMenu() throws Exception {
		for (String galleryClass : viewers()) {
			// Storage is denied again on each pass because the grant further down persists on the
			// app shadow.
			shadowOf(app()).denyPermissions(STORAGE);
			Activity viewer = viewer(galleryClass, 1).get();
			String photo = assetPath(galleryClass, "photo_2.jpg");
			shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
			// The code of the pending storage request is fed back with a grant, which resumes the
			// wallpaper flow.
			int requestCode = storageRequest(viewer).requestCode;
			shadowOf(app()).grantPermissions(STORAGE);
			viewer.onRequestPermissionsResult(requestCode, STORAGE, GRANTED);
			GalleryGridTest.assertWallpaperOffered(viewer, photo);

			// With storage now granted, a second run through the long-press menu must offer the
			// same photo without asking again.
			assertTrue(viewer.onContextItemSelected(item(contextMenu(photoView(viewer)), R.string.photo_context_menu_wallpaper)));
			GalleryGridTest.assertWallpaperOffered(viewer, photo);
		}
	}

	@Test
	public void aPhotoAlreadyInMediaStoreKeepsItsRow() {
		shadowOf(app()).grantPermissions(STORAGE);
		// One fake row with id 7 answers queries on the external images URI. Every viewer's lookup
		// therefore finds the photo already stored and must offer that row.
		MediaStoreRow row = new MediaStoreRow(7);
		shadowOf(app().getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		for (String galleryClass : viewers()) {
			Activity viewer = viewer(galleryClass, 1).get();
			shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
			GalleryGridTest.assertRowOffered(viewer, row);
		}
	}

	@Test
	public void rationaleDialogRequestsStorageOnOk() {
		// With a rationale required, the first tap shows a dialog and must not request the
		// permission yet; only the dialog's positive button does.
		shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
		for (String galleryClass : viewers()) {
			Activity viewer = viewer(galleryClass, 0).get();
			shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
			assertNull(shadowOf(viewer).getLastRequestedPermission());
			GalleryGridTest.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			storageRequest(viewer);
		}
	}

	@Test
	public void refusedStorageSetsNothing() {
		for (String galleryClass : viewers()) {
			Activity viewer = viewer(galleryClass, 0).get();
			shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
			int requestCode = storageRequest(viewer).requestCode;
			// Answering the request with DENIED must leave the viewer starting nothing.
			viewer.onRequestPermissionsResult(requestCode, STORAGE, DENIED);
			assertNull(galleryClass, shadowOf(viewer).getNextStartedActivity());
		}
	}

	@Test
	public void backAndUpReturnToTheGrid() {
		for (String galleryClass : viewers()) {
			Activity viewer = viewer(galleryClass, 0).get();
			// Up must finish the viewer, which returns to the grid beneath it, rather than start a
			// new activity. Back must finish it as well.
			int options = ((MivorioActivity) viewer).getSupportActionBar().getDisplayOptions();
			assertTrue(galleryClass, (options & ActionBar.DISPLAY_HOME_AS_UP) != 0);
			shadowOf(viewer).clickMenuItem(android.R.id.home);
			assertTrue(galleryClass, viewer.isFinishing());
			assertNull(shadowOf(viewer).getNextStartedActivity());

			viewer = viewer(galleryClass, 0).get();
			viewer.onBackPressed();
			assertTrue(galleryClass, viewer.isFinishing());
		}
	}

	/** Galleries of the build that have a viewer. */
	private static List<String> viewers() {
		List<String> viewers = new ArrayList<String>();
		// The order of galleries() is kept.
		for (String galleryClass : galleries()) {
			if (hasViewer(galleryClass)) {
				viewers.add(galleryClass);
			}
		}
		return viewers;
	}

	/** The viewer as the grid starts it for the given photo. */
	private static ActivityController<Activity> viewer(String galleryClass, int position) {
		// Returning the controller rather than the activity lets a test recreate the viewer.
		return launch(new Intent().setClassName(app(), galleryClass + "_Content").putExtra("index_position", position));
	}

	/** The views of the pages that the pager lays out: the one on screen and those beside it. */
	private static List<View> pages(Activity viewer) {
		List<View> pages = new ArrayList<View>();
		for (Fragment fragment : ((FragmentActivity) viewer).getSupportFragmentManager().getFragments()) {
			// Pager pages whose fragment has no view yet, or whose view has not been measured
			// (width 0), are skipped.
			if (fragment instanceof PhotoViewerFragment && fragment.getView() != null
					&& fragment.getView().getWidth() > 0) {
				pages.add(fragment.getView());
			}
		}
		// At least two pages are required, so the caption checks cover more than the page on
		// screen.
		assertTrue(pages.size() > 1);
		return pages;
	}

	/** The page on screen: the pager adapter's primary item. */
	private static View visiblePage(Activity viewer) {
		for (Fragment fragment : ((FragmentActivity) viewer).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof PhotoViewerFragment && fragment.getUserVisibleHint()) {
				return fragment.getView();
			}
		}
		// Reaching here means no PhotoViewerFragment holds the visible hint, so the test fails
		// instead of reading a null view.
		throw new AssertionError("no page on screen");
	}

	private static View photoView(Activity viewer) {
		return visiblePage(viewer).findViewById(R.id.photo);
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the visibility of the captions block, which these tests expect to be VISIBLE or
	 * GONE.
	 */
	private static int captions(View page) {
		return page.findViewById(R.id.photo_captions).getVisibility();
	}
}
