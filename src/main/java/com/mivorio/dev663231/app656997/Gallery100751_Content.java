/*
 * Shows a swipeable pager of photos bundled as assets. Three parallel string arrays supply each
 * photo's file name, title and caption, and each page is a PhotoViewerFragment. The adapter builds
 * pages from those arrays and keeps weak references to them by position. Page changes and the
 * captions menu action push the shared captionsVisible flag into live pages through
 * refreshFragment. Setting a wallpaper first passes a storage permission check, then either
 * streams the asset to WallpaperManager or copies it to public pictures storage, registers it with
 * MediaStore and opens an "attach data" chooser; a receiver registered in onCreate and
 * unregistered in onDestroy confirms success.
 */
package com.mivorio.dev663231.app656997;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery100751_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static helper shared by all instances; isParentReachable uses it to test the current theme.
	 */
	private static MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	/**
	 * Request code that the rationale dialog passes back to requestPermissions;
	 * onRequestPermissionsResult acts only on code 2, the value ensureStoragePermission stores
	 * here.
	 */
	private int storagePermissionRequest;
	int currentIndex = -1;
	/**
	 * When true, onCreate opens the pager at the "index_position" intent extra instead of page 0.
	 */
	private boolean useIntentIndex = true;
	/**
	 * Computed once per instance; it gates the context menu entry, the options menu item and every
	 * branch of setAsWallpaper.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareEnabled = true;
	/**
	 * Besides seeding captionsVisible, this decides whether the captions menu item is kept at all.
	 */
	private boolean captionsDefault = true;
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
	private PhotoState photoState = null;
	/**
	 * Set just before the asset is streamed to WallpaperManager and cleared on IOException or by
	 * the receiver, so the success toast appears only for wallpaper changes this screen started.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Caption state shared by all pages: new fragments receive it, toggling rewrites it, and it is
	 * saved under "CaptionState".
	 */
	private boolean captionsVisible = captionsDefault;
	/**
	 * Filled in onCreate and handed to every fragment getItem creates, so it must be set before
	 * the adapter builds pages.
	 */
	private ImageCache imageCache = null;

	/**
	 * Receives ACTION_WALLPAPER_CHANGED and shows one confirmation toast per pending request, then
	 * clears the flag so later changes stay silent.
	 */
	private final class WallpaperChangedReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (Gallery100751_Content.this.wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery100751_Content.this.wallpaperPending = false;
			}
		}
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Maps page position to a weak reference to its live fragment, so that pages the pager
		 * drops can still be garbage collected. Entries are cleared but never removed, so get() on
		 * a stored reference may return null.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			// Clears the reference only after the base class has removed the fragment, so the
			// caption loop no longer reaches it.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> cacheRef = this.fragmentCache.get(position);
			if (cacheRef != null) {
				cacheRef.clear();
			}
		}

		@Override
		public final int getCount() {
			// The page count is the length of the file array; getItem indexes the title and
			// caption arrays with the same position, so they must be at least as long.
			return Gallery100751_Content.this.getResources().getStringArray(R.array.Gallery100751_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			Fragment fragment = null;
			Resources resources = Gallery100751_Content.this.getResources();
			if (resources != null) {
				String[] photoFiles = resources.getStringArray(R.array.Gallery100751_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery100751_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery100751_photo_captions);
				if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
					// Same folder prefix that getPhotoPath builds, so viewer, share and wallpaper
					// all refer to the same asset path.
					String resourceName = "Gallery100751/gallery_656997_663231_100751/" + photoFiles[position];
					String title = photoTitles[position];
					String caption = photoCaptions[position];
					fragment = PhotoViewerFragment.newInstance(resourceName, title, caption, Gallery100751_Content.this.captionsVisible, Gallery100751_Content.this.imageCache);
				}
			}
			// Stays null when resources or any of the arrays are unavailable.
			return fragment;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// The base class returns the fragment the FragmentManager already holds for this
			// position, or calls getItem to create one; the cast below assumes every page is a
			// PhotoViewerFragment.
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment viewer = (PhotoViewerFragment) obj;
				// Clears any previous reference before replacing it, so the map holds at most one
				// live entry per position.
				WeakReference<Fragment> cacheRef = this.fragmentCache.get(position);
				if (cacheRef != null) {
					cacheRef.clear();
				}
				this.fragmentCache.put(position, new WeakReference<Fragment>(viewer));
			}
			return obj;
		}

	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float offset, int positionOffsetPixels) {
		// During a drag both visible pages, position and position + 1, get the current caption
		// state. With 5 photos, dragging on page 4 asks for page 5, which refreshFragment ignores
		// as out of range.
		refreshFragment(position, this.captionsVisible, false);
		refreshFragment(position + 1, this.captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
		// Clears the pager's activeView whenever another page becomes selected, before that page
		// is refreshed.
		this.pager.activeView = null;
		refreshFragment(position, this.captionsVisible, false);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// The parent screen is reachable only under the "material" theme.
		return activityHelper.isTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Handle context menu selection
		boolean result = true;
		final int position = this.pager.getCurrentItem();
		if (position != -1) {
			Intent intent;
			// Group ids match the entries added in onCreateContextMenu: 1 is wallpaper and 3 is
			// share. Group 2 is consumed without any action.
			switch (item.getGroupId()) {
			case 1:
				if (this.wallpaperEnabled){
					ensureStoragePermission();
				}
				break;
			case 2:
				break;
			case 3 /* share */:
				if (this.shareEnabled) {
					intent = createShareIntent(position);
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}

		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Sets the current page as wallpaper right away if storage write permission is held. Otherwise
	 * it shows a rationale dialog or requests the permission directly, and the wallpaper is then
	 * set in onRequestPermissionsResult once the grant arrives.
	 */
	private void ensureStoragePermission() {
		final int permissionID = 2;
		// Stored in the field because the dialog listener runs later and reads the request code
		// from there.
		storagePermissionRequest = permissionID;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user; the permission is requested
				// again once the user accepts it.

				String explanation = getString(R.string.file_save_permission_request);
				// One listener serves both buttons; only the positive button starts the permission
				// request, while cancel leaves the permission unrequested.
				DialogInterface.OnClickListener listener =
					new DialogInterface.OnClickListener() {

						@Override
						public final void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery100751_Content.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									Gallery100751_Content.this.storagePermissionRequest);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								break;
							default:
									// Do nothing.
							}
						}
					};
				android.support.v7.app.AlertDialog.Builder builder =
					new android.support.v7.app.AlertDialog.Builder(this)
					.setMessage(explanation)
					.setPositiveButton(android.R.string.ok, listener)
					.setNegativeButton(android.R.string.cancel, listener);
				builder.create().show();

			} else {

				// No explanation needed, we can request the permission.

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								permissionID);
			}
		} else {
			// Permission already granted. No need to ask again.
			setAsWallpaper(this.pager.getCurrentItem());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setToolbarTitle(R.string.Gallery100751_activity_title);

		// Restores the caption state after recreation, falling back to visible when the key is
		// absent.
		if (savedInstanceState != null) {
			// Restore the captions state
			this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			this.captionsVisible = this.captionsDefault;
		}

		// Must run before the adapter is created, because getItem passes this cache to each new
		// fragment.
		this.imageCache = ImageCache.getInstance(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; the receiver stays registered for the whole
		// life of the activity.
		registerReceiver(this.wallpaperChangedReceiver, filter);

		// Set up the view pager adapter
		this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		this.pager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts a 20 dp page gap to pixels for this screen; at density 2.0 that is 40 px, with
		// the cast dropping any fraction.
		this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
		this.pager.setAdapter(this.pagerAdapter);
		// Adapter and listener are attached before the jump below, so the pager already has pages
		// when setCurrentItem runs.
		this.pager.setOnPageChangeListener(this);
		// Start at the position passed in the intent, if any
		if (this.useIntentIndex) {
			Bundle extras = getIntent().getExtras();
			int index = -1;
			if (extras != null) {
				// -1 marks a missing extra; a real index jumps straight to that page without
				// animating.
				index = extras.getInt("index_position", -1);
			}
			if (index != -1) {
				this.pager.setCurrentItem(index, false);
			}
		}

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// Loads the content-placement ad into the layout's ad container.
		AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Set as wallpaper

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (this.wallpaperEnabled) {
			// Group id 1 here and 3 below are what onContextItemSelected switches on.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		// Share this item
		if (this.shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			// The captions item is removed when captions are off by default, so users cannot
			// toggle them.
			if (!this.captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!this.wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		// Handle the share options
		if (this.shareEnabled) {
			// Share is added in code with id R.id.share, which onOptionsItemSelected handles, and
			// shown in the toolbar when there is room.
			MenuItem menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				if (menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate.
		unregisterReceiver(this.wallpaperChangedReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.share:
			startActivity(createShareIntent(this.pager.getCurrentItem()));
			break;
		case R.id.captions:
			// Flips the shared flag, refreshes the current page with a fade, then updates the
			// other live pages without one.
			this.captionsVisible = !this.captionsVisible;
			int position = this.pager.getCurrentItem();
			refreshFragment(position, this.captionsVisible, true);
			// refresh the other cached fragments
			for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
				WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragmentCache.get(i);
				PhotoViewerFragment fragment = null;
				if (fragmentRef != null) {
					Fragment frag = fragmentRef.get();
					if (frag != null) {
						fragment = (PhotoViewerFragment) frag;
					}
				}
				if ((i != position) && (fragment != null)) {
					fragment.setCaptionsVisible(this.captionsVisible, false);
				}
			}
			break;
		case R.id.set_as_wallpaper:
			ensureStoragePermission();

			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
		String permissions[], int[] grantResults) {
		switch (requestCode) {
		// Code 2 matches permissionID in ensureStoragePermission; a cancelled request yields empty
		// results and sets nothing.
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Storage permission granted: set the wallpaper.

		        setAsWallpaper(this.pager.getCurrentItem());

			}
			return;
		}

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the caption state before the base class restores views, matching what onCreate
		// already read from the same bundle.
		if (savedInstanceState != null) {
			// Restore the captions state
			this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Save state when interrupted and Bundle is available
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Saved under the key that onCreate and onRestoreInstanceState read back.
			outState.putBoolean("CaptionState", this.captionsVisible);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Builds a chooser around an ACTION_SEND for a JPEG, whose stream is a content URI made from
	 * the provider authority plus the asset path. Returns null when sharing is disabled or the
	 * position has no photo path.
	 */
	private Intent createShareIntent(final int position) {
		// Create an intent to share the selected item
		Intent intent = null;
		Intent shareIntent = null;
		if (this.shareEnabled) {
			if (this.shareEnabled) {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				String photoPath = getPhotoPath(position);
				if (photoPath != "") {
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + photoPath));
				} else {
					shareIntent = null;
				}
			}
			if (shareIntent != null) {
				intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return intent;
	}

	/**
	 * Returns the asset path for a page, or an empty string when the index is outside the file
	 * array or the entry is empty; with 3 files, index 3 yields "".
	 */
	private String getPhotoPath(final int index) {
		String photoPath = "";
		Resources resources = getResources();
		String[] photoFiles = resources.getStringArray(R.array.Gallery100751_photo_files);
		if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
			photoPath = "Gallery100751/gallery_656997_663231_100751/" + photoFiles[index];
		} else {
			photoPath = "";
		}
		return photoPath;
	}

	private void setAsWallpaper(final int position) {
		// Set the image as wallpaper, either directly or through a "set as" chooser
		Uri pictureUri = null;
		if (this.wallpaperEnabled) {
			// Streams the asset straight to WallpaperManager only on releases before Gingerbread
			// where WallpaperHelper reports no "set as" support. Every other case copies the file
			// out and offers a chooser.
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.supportsSetAs()) {
				String photoPath = getPhotoPath(position);
				if (photoPath != "") {
					try {
						this.wallpaperPending = true;
						InputStream inputStream = getResources().getAssets().open(photoPath);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						manager.setStream(inputStream);
					} catch (IOException ioe) {
						this.wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else if (this.wallpaperEnabled) {
				String photoPath = getPhotoPath(position);
				if (photoPath != "") {
					// The chooser needs a MediaStore URI rather than an asset path, so the photo
					// is first copied to public storage.
					Uri savedUri = copyAssetToPictures(position, this.wallpaperEnabled);
					File pictureFile = new File(savedUri.getPath());
					String pictureFilePath = pictureFile.getAbsolutePath();
					// Looks for an existing MediaStore row for the copied file's path, so the
					// image is not registered twice.
					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media._ID },
							MediaStore.Images.Media.DATA + "=? ",
							new String[] { pictureFilePath }, null);
					// A matching row gives a URI built from its _ID. Otherwise, if the file
					// exists, a new row is inserted with just its path.
					if ((cursor != null) && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
						pictureUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (pictureFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, pictureFilePath);
						pictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null) {
						cursor.close();
					}
					boolean picFail = (pictureUri == null);
					if (!picFail) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(pictureUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						// Lets the chosen handler start in its own task.
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(chooserIntent);
						} catch (ActivityNotFoundException anfe) {
							// When no activity can handle the chooser, WallpaperHelper's fallback
							// runs if it has one; otherwise the asset is streamed to
							// WallpaperManager as on older releases.
							if (WallpaperHelper.hasFallback()) {
								WallpaperHelper.runFallback(this);
							} else {
								try {
									if (photoPath != "") {
										try {
											this.wallpaperPending = true;
											InputStream inputStream = getResources().getAssets().open(photoPath);
											WallpaperManager manager = WallpaperManager.getInstance(this);
											manager.setStream(inputStream);
										} catch (IOException ioe) {
											this.wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch(NullPointerException npe) {}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	/**
	 * Copies an asset into a file in 8 KB chunks until read returns -1. Both streams are closed in
	 * finally, and any IOException is printed and rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file)
	throws IOException {
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		try {
			byte[] buf = new byte[8192];
			inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(file));
			int bytesRead;
			while ((bytesRead = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, bytesRead);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	private static String uniqueFileUri(String folder, String filename, String extension) {
		String uniqueFileName = filename + extension;
		File uniqueFileNameTest = new File(folder, uniqueFileName);
		int n = 0;
		while (uniqueFileNameTest.exists()) {
			n++;
			uniqueFileName = filename + n + extension;
			uniqueFileNameTest = new File(folder, uniqueFileName);
		}
		String pictureFileUri = "file://" + folder + File.separator + uniqueFileName;
		return pictureFileUri;
	}

	/**
	 * Copies a page's asset into a subfolder of public pictures storage and returns its file URI,
	 * or null when the position has no path. For wallpapers the base name becomes "wallpaper" with
	 * the source extension kept, so "beach.png" becomes wallpaper.png, and a name without a dot
	 * becomes wallpaper.jpg.
	 */
	private Uri copyAssetToPictures(int position, boolean isWallpaper) {
		Uri pictureUri = null;
		String photoPath = getPhotoPath(position);
		if (photoPath != "") {
			File pictureFile = null;
			Uri sourceUri = Uri.parse(photoPath);
			if (sourceUri != null) {
				String fileName = sourceUri.getLastPathSegment();
				// The extension keeps its leading dot, so uniqueFileUri can append it directly.
				String extension = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";
				if (isWallpaper) {
					if ((fileName == null) || (fileName.lastIndexOf(".") < 0)) {
						fileName = "wallpaper";
						extension = ".jpg";
					} else {
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else {
					if ((fileName == null) || ("".equals(fileName))) {
						fileName = "image";
						extension = ".jpg";
					}
				}

				File picturesPublicDirectory;
				// From Froyo on, the platform's public pictures directory is used; earlier
				// releases build the same path by hand from the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					picturesPublicDirectory = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
				} else {
					picturesPublicDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
				}
				if(!picturesPublicDirectory.exists()) {
					// Creates the folder and any missing parents before a file name is chosen in
					// it.
					picturesPublicDirectory.mkdirs();
				}
				String folder = picturesPublicDirectory.getAbsolutePath();
				String pictureFileUri = null;
				if (folder != null) {
					pictureFileUri = uniqueFileUri(folder, fileName, extension);
				}
				if (pictureFileUri != null) {
					pictureUri = Uri.parse(pictureFileUri);
					if (pictureUri != null) {
						pictureFile = new File(pictureUri.getPath());
					}
				}
				if (pictureFile != null) {
					// copy the file
					try {
						// AssetManager.openFd works only for assets stored uncompressed in the
						// package; otherwise it throws an IOException, which is printed here.
						copyAssetToFile(getResources().getAssets().openFd(photoPath), pictureFile);
						// Asks the media scanner to index the new file so gallery apps can see it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, pictureUri));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return pictureUri;
	}

	/**
	 * Sets caption visibility on the page at a position, ignoring positions outside 0 to count -
	 * 1. instantiateItem returns the existing fragment or creates one, and it also refreshes
	 * fragmentCache.
	 */
	private void refreshFragment(int position, boolean captionsVisible, boolean fade) {
		// Update the caption visibility of the fragment at this position
		int viewCount = this.pagerAdapter.getCount();
		if (position >= 0 && position < viewCount) {
			PhotoViewerFragment viewer = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
			if (viewer != null) {
				viewer.setCaptionsVisible(captionsVisible, fade);
			}
		}
	}

}
