/*
 * Runs each check over every gallery in the build, opening each one fresh through the home screen
 * and acting through a tile's long-press menu. Device state is set on Robolectric shadows before
 * the loop and holds for every gallery in it: storage granted or denied, the rationale flag, a
 * registered wallpaper picker, or a prepared MediaStore cursor. The helpers at the end choose a
 * menu item, unwrap the chooser and check what the content resolver recorded.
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
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * The jobs of every gallery grid: the long-press menu, share and set as wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {

	/** Gallery100769 is the limited version: its grid never offers the wallpaper. */
	private static final String LIMITED = AppDriver.PACKAGE + ".Gallery100769";

	@Test
	public void longPressOffersWallpaperAndShareAsTheDeviceAllows() {
		for (String galleryClass : galleries()) {
			// Tile 1 is the second photo. Every gallery must offer share, and every gallery except
			// the limited one must offer the wallpaper item.
			Menu menu = contextMenu(tile(openGallery(galleryClass), 1));
			assertNotNull(item(menu, R.string.photo_context_menu_share));
			assertEquals(galleryClass, !galleryClass.equals(LIMITED),
					item(menu, R.string.photo_context_menu_wallpaper) != null);
		}
		// With wallpaper setting forbidden on the device, no gallery may offer the item, while
		// share must remain.
		shadowOf(WallpaperManager.getInstance(app())).setIsSetWallpaperAllowed(false);
		for (String galleryClass : galleries()) {
			Menu menu = contextMenu(tile(openGallery(galleryClass), 1));
			assertNotNull(item(menu, R.string.photo_context_menu_share));
			assertNull(galleryClass, item(menu, R.string.photo_context_menu_wallpaper));
		}
	}

	@Test
	public void shareSendsTheProviderUriOfTheLongPressedPhoto() throws Exception {
		for (String galleryClass : galleries()) {
			Activity gallery = openGallery(galleryClass);
			choose(gallery, 1, R.string.photo_context_menu_share);
			Intent send = chosen(gallery, Intent.ACTION_SEND);
			assertEquals("image/jpeg", send.getType());
			// Tile position 1 maps to photo_2.jpg: positions count from zero and file names from
			// one.
			String photo = assetPath(galleryClass, "photo_2.jpg");
			Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals(Uri.parse(PROVIDER_URI + photo), stream);
			// The stream must be the provider URI of that asset and must read back the asset's
			// exact bytes.
			assertArrayEquals(asset(photo), content(stream));
		}
	}

	@Test
	public void setAsWallpaperAsksForStorageThenCopiesThePhotoAndOffersSetAs() throws Exception {
		for (String galleryClass : wallpaperGalleries()) {
			// Storage is denied first, so that choosing the item must ask for it. The granted
			// result is then handed to the activity by hand, as the system would after its own
			// screen.
			shadowOf(app()).denyPermissions(STORAGE);
			Activity gallery = openGallery(galleryClass);
			choose(gallery, 1, R.string.photo_context_menu_wallpaper);
			ShadowActivity.PermissionsRequest request = storageRequest(gallery);

			shadowOf(app()).grantPermissions(STORAGE);
			gallery.onRequestPermissionsResult(request.requestCode, STORAGE, GRANTED);
			assertWallpaperOffered(gallery, assetPath(galleryClass, "photo_2.jpg"));
		}
	}

	@Test
	public void aPhotoAlreadyInMediaStoreKeepsItsRow() {
		shadowOf(app()).grantPermissions(STORAGE);
		// A prepared cursor answers queries on the MediaStore images table with row id 42, so the
		// gallery finds an existing row instead of inserting one.
		MediaStoreRow row = new MediaStoreRow(42);
		shadowOf(app().getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		for (String galleryClass : wallpaperGalleries()) {
			Activity gallery = openGallery(galleryClass);
			choose(gallery, 1, R.string.photo_context_menu_wallpaper);
			assertRowOffered(gallery, row);
		}
	}

	@Test
	public void aTileWithoutAPositionActsOnNoPhoto() {
		for (String galleryClass : wallpaperGalleries()) {
			Activity gallery = openGallery(galleryClass);
			View tile = tile(gallery, 1);
			// Until the next layout, a changed adapter leaves its holders without a position.
			((RecyclerView) gallery.findViewById(R.id.recycler)).getAdapter().notifyDataSetChanged();
			Menu menu = contextMenu(tile);
			for (int titleId : new int[] {R.string.photo_context_menu_wallpaper, R.string.photo_context_menu_share}) {
				MenuItem item = item(menu, titleId);
				// Menu items built for a holder without a position carry id -1. Selecting them
				// must request no permission and start no activity.
				assertEquals(galleryClass, -1, item.getItemId());
				gallery.onContextItemSelected(item);
			}
			assertNull(galleryClass, shadowOf(gallery).getLastRequestedPermission());
			assertNull(galleryClass, shadowOf(gallery).getNextStartedActivity());
		}
	}

	@Test
	public void rationaleDialogRequestsStorageOnOk() {
		// With the rationale flag set, choosing the item must first show a dialog, and only its
		// positive button asks for storage.
		shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
		for (String galleryClass : wallpaperGalleries()) {
			Activity gallery = openGallery(galleryClass);
			choose(gallery, 0, R.string.photo_context_menu_wallpaper);
			assertNull(shadowOf(gallery).getLastRequestedPermission());
			latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			storageRequest(gallery);
		}
	}

	@Test
	public void refusedStorageSetsNothing() {
		for (String galleryClass : wallpaperGalleries()) {
			Activity gallery = openGallery(galleryClass);
			choose(gallery, 0, R.string.photo_context_menu_wallpaper);
			ShadowActivity.PermissionsRequest request = storageRequest(gallery);
			// A denied result must neither start an activity nor insert any MediaStore row.
			gallery.onRequestPermissionsResult(request.requestCode, STORAGE, DENIED);
			assertNull(galleryClass, shadowOf(gallery).getNextStartedActivity());
			assertTrue(shadowOf(app().getContentResolver()).getInsertStatements().isEmpty());
		}
	}

	@Test
	public void withoutSetAsTargetTheWallpaperPickerOpens() {
		shadowOf(app()).grantPermissions(STORAGE);
		// checkActivities makes startActivity fail for intents that nothing resolves. With no "set
		// as" target installed, the registered picker must be what starts.
		shadowOf(app()).checkActivities(true);
		installWallpaperPicker();
		for (String galleryClass : wallpaperGalleries()) {
			Activity gallery = openGallery(galleryClass);
			choose(gallery, 1, R.string.photo_context_menu_wallpaper);
			Intent started = shadowOf(gallery).getNextStartedActivity();
			assertEquals(galleryClass, Intent.ACTION_SET_WALLPAPER, started.getAction());
		}
	}

	@Test
	public void withoutAnyTargetThePhotoIsSetDirectly() {
		shadowOf(app()).grantPermissions(STORAGE);
		// Neither "set as" nor a picker resolves, so the photo must reach WallpaperManager
		// directly.
		shadowOf(app()).checkActivities(true);
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(app());
		for (String galleryClass : wallpaperGalleries()) {
			Activity gallery = openGallery(galleryClass);
			// Cleared for each gallery, so the latest toast checked below is that gallery's own.
			ShadowToast.reset();
			choose(gallery, 1, R.string.photo_context_menu_wallpaper);
			assertNotNull(galleryClass, shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
			// The test sends the wallpaper-changed broadcast itself; the success toast must appear
			// once it is delivered.
			gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			idle();
			assertEquals(galleryClass, app().getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
		}
	}

	/** A system wallpaper picker that ACTION_SET_WALLPAPER resolves to. */
	static void installWallpaperPicker() {
		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new ActivityInfo();
		picker.activityInfo.packageName = "wallpaper.picker";
		picker.activityInfo.name = "wallpaper.picker.Picker";
		// After this, an ACTION_SET_WALLPAPER intent resolves to this picker.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
	}

	/** Galleries whose grid offers the wallpaper where the device allows it. */
	private static String[] wallpaperGalleries() {
		java.util.List<String> galleries = new java.util.ArrayList<String>(java.util.Arrays.asList(galleries()));
		// Removes by value. The list is copied first because the list from Arrays.asList cannot
		// shrink.
		galleries.remove(LIMITED);
		return galleries.toArray(new String[0]);
	}

	private static void choose(Activity gallery, int position, int titleId) {
		MenuItem item = item(contextMenu(tile(gallery, position)), titleId);
		// The gallery must report the item as handled; idle then runs whatever it posted.
		assertTrue(gallery.onContextItemSelected(item));
		idle();
	}

	static android.support.v7.app.AlertDialog latestDialog() {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The cast requires the support-library AlertDialog, so a platform dialog fails the test
		// here.
		return (android.support.v7.app.AlertDialog) dialog;
	}

	/**
	 * The "set as" chooser offers the MediaStore row of the copy, no row is added, and the cursor
	 * that found the row is closed.
	 */
	static void assertRowOffered(Activity activity, MediaStoreRow row) {
		Intent attach = chosen(activity, Intent.ACTION_ATTACH_DATA);
		// Example: row id 42 gives the images table URI with /42 appended.
		assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(row.id)), attach.getData());
		// The path the row recorded from its query must lie in the same Pictures subfolder that a
		// fresh copy goes to.
		assertTrue(new File(row.queriedPath).getParent().endsWith("Pictures/ViberContacts"));
		assertTrue(shadowOf(app().getContentResolver()).getInsertStatements().isEmpty());
		assertTrue(activity.getClass().getName(), row.closed);
	}

	/**
	 * The photo is copied into Pictures, gets a MediaStore row, and a "set as" chooser offers
	 * that row.
	 */
	static void assertWallpaperOffered(Activity activity, String photo) throws Exception {
		Intent attach = chosen(activity, Intent.ACTION_ATTACH_DATA);
		assertEquals("image/*", attach.getType());
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app().getContentResolver()).getInsertStatements();
		// Takes the last insert, the one this gallery made, because inserts from earlier loop
		// iterations stay recorded.
		ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		ContentValues values = insert.getContentValues();
		// The DATA column holds the copy's file path. Its folder and its bytes are checked against
		// the asset.
		File copy = new File(values.getAsString(MediaStore.Images.Media.DATA));
		assertTrue(copy.getParent().endsWith("Pictures/ViberContacts"));
		assertArrayEquals(asset(photo), read(new java.io.FileInputStream(copy)));
		// The offered URI must be a row of the images table, whatever id the insert received.
		assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
	}
}
