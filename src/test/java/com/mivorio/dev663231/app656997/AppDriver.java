/*
 * Test helpers that run the app under Robolectric. They start from the launcher intent and follow
 * the intents each activity records as started. They open a gallery from the home list, then lay
 * out the grid and wait for image loading to finish. They read context menus, permission requests,
 * chooser intents and raw bytes. Most helpers assert as they go, so a missing activity, request or
 * chooser fails at the step that expected it. Reading a started intent consumes it from the
 * activity's shadow, so each helper uses up what it checks.
 */
package com.mivorio.dev663231.app656997;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Drives the app as a person would: from the launcher's intent, through the screens that each
 * screen starts.
 */
final class AppDriver {

	static final String PACKAGE = "com.mivorio.dev663231.app656997";
	/**
	 * Base of the content URIs the app's file provider serves; an asset path is appended to it as
	 * it is.
	 */
	static final String PROVIDER_URI = "content://" + PACKAGE + ".provider.FileAssetProvider/";
	/**
	 * Each of these arrays has one element, matching onRequestPermissionsResult, where permissions
	 * and results line up index for index.
	 */
	static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
	static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

	private AppDriver() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The galleries of the build, in the home screen's order. */
	static String[] galleries() {
		return app().getResources().getStringArray(R.array.gallery_classes);
	}

	/** "Gallery100753" for "com.mivorio....Gallery100753". */
	static String name(String galleryClass) {
		return galleryClass.substring(galleryClass.lastIndexOf('.') + 1);
	}

	static String assetPath(String galleryClass, String file) {
		String id = name(galleryClass).substring("Gallery".length());
		// Example: for a class ending in Gallery100753 and the file photo_1.jpg, the id is 100753
		// and the path is Gallery100753/gallery_656997_663231_100753/photo_1.jpg.
		return "Gallery" + id + "/gallery_656997_663231_" + id + "/" + file;
	}

	static boolean hasViewer(String galleryClass) {
		try {
			// A gallery has a viewer only when a class named like it with the _Content suffix is
			// on the classpath.
			Class.forName(galleryClass + "_Content");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	static MainActivity launchHome() {
		// Resolved through the manifest's launcher entry, so a package with no launcher activity
		// fails here.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(PACKAGE);
		assertNotNull(launch);
		return start(launch);
	}

	/** Starts the activity that the intent names, as the system would. */
	static <T extends Activity> T start(Intent intent) {
		return AppDriver.<T>launch(intent).get();
	}

	/** Starts the activity that the intent names; its controller can recreate it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> launch(Intent intent) {
		try {
			// The class comes from the intent's component, so the intent must name one explicitly;
			// a class that cannot be found becomes an assertion failure.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup takes the activity through create, start, post-create, resume and visible, as
			// a real launch would.
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
			settle(controller.get());
			return controller;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the activity that the given one started last. */
	static <T extends Activity> T next(Activity from) {
		// getNextStartedActivity removes the most recent intent it returns, so a second call sees
		// an earlier one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return start(intent);
	}

	static ListView homeList(MainActivity home) {
		// MainActivity sets the ListView as its whole content, so it is the first child of the
		// content frame.
		return (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Home, then a tap on the gallery's entry. */
	static MivorioActivity openGallery(String galleryClass) {
		MainActivity home = launchHome();
		String[] galleries = galleries();
		// Clicks by index, which matches the list's order because both come from gallery_classes.
		// A class that is not in the array clicks nothing, and next then fails.
		for (int i = 0; i < galleries.length; i++) {
			if (galleries[i].equals(galleryClass)) {
				homeList(home).performItemClick(null, i, i);
			}
		}
		MivorioActivity gallery = next(home);
		assertEquals(galleryClass, gallery.getClass().getName());
		return gallery;
	}

	/** The grid tile of the given photo. */
	static View tile(Activity gallery, int position) {
		RecyclerView recycler = (RecyclerView) gallery.findViewById(R.id.recycler);
		// Only holders that have been laid out are found. A position that has no holder returns
		// null here and throws a NullPointerException.
		return recycler.findViewHolderForAdapterPosition(position).itemView;
	}

	/**
	 * Lays out a grid that has no tiles yet, then waits until every image that the activity's
	 * views load is in place: a load still running when a test ends would leave Glide, which
	 * outlives the test, waiting for a message that the next test never delivers.
	 */
	static void settle(Activity activity) {
		idle();
		RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
		// A grid that has laid out no tiles yet is given a fixed size of 1080 by 1920 pixels and
		// laid out, so that its first tiles bind and start their image loads.
		if (recycler != null && recycler.getChildCount() == 0) {
			recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			recycler.layout(0, 0, 1080, 1920);
		}
		View root = activity.getWindow().getDecorView();
		// Up to 1000 rounds of 10 ms, about ten seconds, draining the main looper each round so
		// that Glide's callbacks run.
		for (int i = 0; i < 1000 && loading(root); i++) {
			idle();
			sleep();
		}
		assertFalse("images still loading", loading(root));
	}

	/** Whether an image view below the view still waits for its image (its tag names it). */
	private static boolean loading(View view) {
		// Any ImageView with a tag counts as still waiting, because ImageLoadTask and
		// PhotoViewerFragment clear the tag once the image is set; a tag used for anything else
		// would count too.
		if (view instanceof ImageView && view.getTag() != null) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (loading(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for an image view's image, which Glide decodes off the main thread. */
	static ImageView awaitImage(ImageView view) {
		// Polls the drawable rather than the tag, using the same limit of 1000 rounds of 10 ms.
		for (int i = 0; i < 1000 && view.getDrawable() == null; i++) {
			idle();
			sleep();
		}
		assertNotNull("image not loaded", view.getDrawable());
		return view;
	}

	static void idle() {
		// Runs every task queued on the main looper now, which delivers Glide's main-thread
		// results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The context menu that a long press on the view opens. */
	static Menu contextMenu(View view) {
		// Long-clickable holds once registerForContextMenu has been called; createContextMenu then
		// asks the activity to fill the builder.
		assertTrue(view.isLongClickable());
		ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
		view.createContextMenu(menu);
		return menu;
	}

	static MenuItem item(Menu menu, int titleId) {
		// Matches by the resolved title text and returns null when no item has it, so callers can
		// assert that an item is absent.
		String title = app().getString(titleId);
		for (int i = 0; i < menu.size(); i++) {
			if (title.contentEquals(menu.getItem(i).getTitle())) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	/**
	 * The storage permission that the activity asked for last; the system's permission screen
	 * that the request starts is taken off the list of started activities.
	 */
	static ShadowActivity.PermissionsRequest storageRequest(Activity activity) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertNotNull("no permission requested", request);
		assertEquals(STORAGE[0], request.requestedPermissions[0]);
		// Discards the permission screen's intent so that a later next or chosen sees the app's
		// own next activity.
		shadowOf(activity).getNextStartedActivity();
		return request;
	}

	/** The intent inside a chooser that the activity started last. */
	static Intent chosen(Activity activity, String action) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no chooser started", chooser);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real intent in EXTRA_INTENT.
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, target.getAction());
		return target;
	}

	static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1; the finally block closes the stream
			// even when reading fails.
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	static byte[] asset(String path) throws IOException {
		// The raw bytes of a packaged asset, for comparison with what the provider or a copied
		// file returns.
		return read(app().getAssets().open(path));
	}

	static byte[] content(Uri uri) throws IOException {
		return read(app().getContentResolver().openInputStream(uri));
	}
}
