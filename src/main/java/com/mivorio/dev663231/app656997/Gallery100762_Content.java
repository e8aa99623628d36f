/*
 * Shows a swipeable, full-screen gallery of photos bundled as app assets. The file names, titles
 * and captions come from parallel string arrays, and PhotoPagerAdapter builds one
 * PhotoViewerFragment per entry. The options menu and the context menu both offer sharing and
 * setting a photo as wallpaper. Sharing sends a content-provider URI to a chooser. Setting a
 * wallpaper first checks the storage permission, then exports the asset to the public pictures
 * folder and either hands a MediaStore URI to another app or writes the asset straight to
 * WallpaperManager. Caption visibility is one shared flag that is pushed to live fragments and
 * kept across instance-state saves, while wallpaperChangePending links direct wallpaper writes to
 * the broadcast receiver's success toast.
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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Gallery100762_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * One instance is shared by every activity instance; it is only consulted by isParentReachable
	 * to test whether the current theme is "material".
	 */
	private static ThemeChecker helper = new ThemeChecker();

	int pendingIndex = -1;

	/**
	 * Both the adapter and the pager are assigned in onCreate, and every other method here assumes
	 * onCreate has already run.
	 */
	PhotoPagerAdapter pagerAdapter;

	PhotoViewPager pager;

	/**
	 * When true, onCreate opens the page named by the launching intent's "index_position" extra.
	 */
	private boolean useIntentIndex = true;

	/**
	 * Fixed once at construction; it gates the wallpaper menu entries in both menus as well as
	 * setAsWallpaper itself.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();

	private boolean shareEnabled = true;

	/**
	 * The caption state used on a fresh launch; when it is false, onCreateOptionsMenu also removes
	 * the captions toggle.
	 */
	private boolean captionsDefault = true;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it is only live while the activity
	 * exists.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	private PhotoState photoState = null;
	/**
	 * True between a direct WallpaperManager.setStream call and the next wallpaper-changed
	 * broadcast, so the receiver only reports changes this activity started.
	 */
	private boolean wallpaperChangePending = false;
	/**
	 * Caption state for every page: the captions menu item toggles it, it is saved under
	 * "CaptionState", and getItem passes it to each new fragment.
	 */
	private boolean captionsVisible = captionsDefault;
	private ImageCache imageCache = null;
	/**
	 * Set to 2 by requestSaveWithPermission, which must match the case 2 that
	 * onRequestPermissionsResult handles.
	 */
	private int storagePermissionRequestCode;

	/**
	 * Copies the photo asset at the given index to the public pictures folder
	 * and returns the file URI of the copy
	 */
	private Uri exportPhoto(int photoAssetIndex, boolean isWallpaper) {
		// Stays null when the index has no asset; callers then receive null.
		Uri resultUri = null;
		String assetName = getPhotoPath(photoAssetIndex);
		if (assetName != "") {
			Uri assetUri = Uri.parse(assetName);
			if (assetUri != null) {
				String fileName = assetUri.getLastPathSegment();
				// The extension keeps its dot, so "sunset.png" gives ".png", and a name without a
				// dot gives "".
				String fileExtension = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";
				// For wallpapers the base name is always "wallpaper" but the original extension is
				// kept, so "sunset.png" is saved as "wallpaper.png", or as "wallpaper1.png" if
				// that name is taken; ".jpg" is assumed when there is no extension.
				if (isWallpaper) {
					if ((fileName == null) || (fileName.lastIndexOf(".") < 0)) {
						fileName = "wallpaper";
						fileExtension = ".jpg";
					} else {
						// find file extension at the last . to get
						// prefix/extension
						fileExtension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}

				} else {
					// Plain exports keep the asset's own name; only a null or empty name falls
					// back to "image" with ".jpg".
					if ((fileName == null) || ("".equals(fileName))) {
						fileName = "image";
						fileExtension = ".jpg";
					}
				}

				// Check if the directory exists
				File mediaDir;
				// getExternalStoragePublicDirectory exists from API 8 (FROYO), so older devices
				// build the same Pictures subfolder by hand from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					mediaDir = new File(Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							java.io.File.separator + "ViberContacts");
				} else {
					mediaDir = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + "Pictures"
							+ java.io.File.separator + "ViberContacts");
				}

				// mkdirs also creates missing parent folders; if creation fails, the
				// FileOutputStream opened later throws and the catch below abandons the copy.
				if (!mediaDir.exists()) {
					mediaDir.mkdirs();
				}

				String destDirPath = mediaDir.getAbsolutePath();
				String outputPath = null;
				if (destDirPath != null) {
					outputPath = uniqueFilePath(destDirPath, fileName, fileExtension);
				}
				File outputFile = null;
				if (outputPath != null) {
					resultUri = Uri.parse(outputPath);
					if (resultUri != null) {
						outputFile = new File(resultUri.getPath());
					}
				} else {
					resultUri = null;
					outputFile = null;
				}

				if (outputFile != null) {
					try {

						// AssetFileDescriptor lets us open as file
						AssetFileDescriptor afd = getResources().getAssets().openFd(assetName);

						copyAssetToFile(afd, outputFile);
						// Asks the media scanner to index the new file; the scan is asynchronous,
						// so setAsWallpaper's immediate MediaStore query may not find it yet.
						this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			resultUri = null;
		}
		return resultUri;
	}

	private static String uniqueFilePath(final String inputDirectoryPath, final String inputFileName,
			final String inputExtension) {
		String outputPath = null;
		String fileName = inputFileName + inputExtension;
		File c = new File(inputDirectoryPath, fileName);
		boolean nameOk = false;
		int duplicateCount = 0;
		while (!nameOk) {
			if (!c.exists()) {
				nameOk = true;
				break;
			}
			// The counter is incremented before use, so the first duplicate is numbered 1 rather
			// than 0.
			fileName = inputFileName + (++duplicateCount) + inputExtension;
			c = new File(inputDirectoryPath, fileName);
		}
		outputPath = "file://" + inputDirectoryPath + java.io.File.separator + fileName;
		return outputPath;
	}

	/**
	 * Shared entry point for the wallpaper action from both menus. Exporting needs
	 * WRITE_EXTERNAL_STORAGE, so setAsWallpaper runs at once only when that permission is already
	 * granted; otherwise it runs from onRequestPermissionsResult after the user grants it.
	 */
	private void requestSaveWithPermission() {
		// This value, the literal 2 in the direct request below and the case in
		// onRequestPermissionsResult must all agree.
		this.storagePermissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an expanation to the user *asynchronously*
				String message = getString(R.string.file_save_permission_request);
				// One listener serves both buttons and tells them apart by the which argument.
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery100762_Content.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									storagePermissionRequestCode);
							break;

						// Cancel only closes the dialog, and nothing is exported or set.
						case DialogInterface.BUTTON_NEGATIVE:
							// Do nothing
							break;
						}
					}

				};
				new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			}
		} else {
			// Permission is already held, so the photo on the current page is used right away.
			this.setAsWallpaper((this.pager.getCurrentItem()));
		}
	}

	/**
	 * For a position the adapter still holds, instantiateItem returns that fragment; otherwise it
	 * builds a new one through getItem. The bounds check keeps the position + 1 call from
	 * onPageScrolled safe on the last page.
	 */
	private void updateFragmentCaption(int index, boolean displayState, boolean animated) {
		if ((index >= 0) && (index < pagerAdapter.getCount())) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
			if (fragment != null) {
				fragment.setCaptionsVisible(displayState, animated);
			}
		}
	}

	/**
	 * Copies the asset in 8 KB chunks and rethrows IO failures after logging them. Closing the
	 * buffered output in finally flushes the last partial chunk to disk.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File outputFile) throws IOException {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			byte[] buffer = new byte[8192];
			int len;
			bis = new BufferedInputStream(afd.createInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(outputFile));

			while ((len = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrowing lets exportPhoto skip the media-scan broadcast for a failed copy.
			throw e;
		} finally {
			{
				try {

					if (bis != null)
						bis.close();
					if (bos != null)
						bos.close();

				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
	}

	/**
	 * Returns null when sharing is off or the index has no asset. Otherwise it returns a chooser
	 * wrapping ACTION_SEND, whose stream URI is the provider authority followed by the asset path,
	 * for example ".../FileAssetProvider/Gallery100762/gallery_656997_663231_100762/a.jpg". The
	 * type is always image/jpeg, whatever the file's extension.
	 */
	private Intent createShareIntent(int index) {
		Intent sharePhotoIntent = null;
		Intent OutputIntent = null;
		if (shareEnabled) {
			sharePhotoIntent = null;
			if (shareEnabled) {
				// Build the share intent
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				String assetPath = getPhotoPath(index);
				if (assetPath != "") {
					Uri uri = Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/"
							+ assetPath);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					sharePhotoIntent = intent;
				}
			}
			OutputIntent = null;
			if (sharePhotoIntent != null) {
				// Display as a chooser menu
				OutputIntent = Intent.createChooser(sharePhotoIntent, getString(R.string.share_using));
			}
		}
		return OutputIntent;
	}

	/**
	 * Maps a pager index to an asset-relative path and returns "" for an out-of-range index or a
	 * blank array entry; callers treat "" as no photo.
	 */
	private String getPhotoPath(int photoIndex) {
		Resources res = getResources();
		String[] photoFiles = res.getStringArray(R.array.Gallery100762_photo_files);
		String path = "";
		if (photoIndex >= 0 && photoIndex < photoFiles.length) {
			if (!"".equals(photoFiles[photoIndex])) {
				path = "Gallery100762" + java.io.File.separator + "gallery_656997_663231_100762" + java.io.File.separator
						+ photoFiles[photoIndex];
			} else {
				path = "";
			}
		} else {
			path = "";
		}
		return path;
	}

	/**
	 * Uses one of two routes. Below API 9, when WallpaperHelper.supportsSetAs() is false, the
	 * asset stream is written directly to WallpaperManager. Otherwise the photo is exported and a
	 * chooser lets another app apply it, with direct writing kept as a fallback.
	 */
	private void setAsWallpaper(int index) {
		if (wallpaperEnabled) {
			if ((android.os.Build.VERSION.SDK_INT < 9) && !WallpaperHelper.supportsSetAs()) {
				String assetPath = getPhotoPath(index);
				if (assetPath != "") {
					// Older method of wallpaper changing
					try {
						// The flag is set before setStream so the resulting wallpaper-changed
						// broadcast finds it and shows the success toast; it is reset on failure
						// so a later unrelated change shows nothing.
						wallpaperChangePending = true;
						InputStream in = getResources().getAssets().open(assetPath);
						WallpaperManager.getInstance(this).setStream(in);
					} catch (IOException e) {
						wallpaperChangePending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (wallpaperEnabled) {
					String assetPath = getPhotoPath(index);
					if (assetPath != "") {
						// wallpaperEnabled is always true on this path, so the export is named
						// "wallpaper" plus the extension.
						Uri uri = exportPhoto(index, wallpaperEnabled);
						File file = new File(uri.getPath());
						String absolutePath = file.getAbsolutePath();
						// Need to get the raw path to see if an indexed image
						// exists
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.Media._ID }, "_data=? ", new String[] { absolutePath },
								null);
						if (cursor != null && cursor.moveToFirst()) {
							int image_id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									String.valueOf(image_id));
						} else if (file.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, absolutePath);
							uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) {
							cursor.close();
						}

						if (uri != null) {
							// Let the user choose an app to set the image
							// with
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(uri, "image/*");
							intent.putExtra("mimeType", "image/*");
							String title = getString(R.string.set_as_chooser_title);
							Intent chooser = Intent.createChooser(intent, title);
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								// ActivityNotFoundException means no installed app handles
								// ATTACH_DATA, so the catch tries WallpaperHelper's fallback first
								// and then a direct stream write.
								this.startActivity(chooser);
							} catch (ActivityNotFoundException e) {
								// No image manager exists. Try to use the old
								// variant instead.
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.runFallback(this);
								} else {
									try {
										if (assetPath != "") {
											try {
												// This follows the same flag rule as the direct
												// route above, so the receiver reports success once
												// the change lands.
												wallpaperChangePending = true;
												InputStream in = getResources().getAssets().open(assetPath);
												WallpaperManager.getInstance(this).setStream(in);
											} catch (IOException eIo) {
												wallpaperChangePending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper,
														Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException eNull) {
									}
								}
							}
						}
					}
				}
			}
		}

	}

	@Override
	public final void onPageScrollStateChanged(int position) {
	}

	/**
	 * While the user drags, the page at position and the next one are both partly visible, so both
	 * get the current caption state without animation.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		this.updateFragmentCaption(position, captionsVisible, false);
		this.updateFragmentCaption(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
		// Clear the pager's reference to the previous page
		pager.activeView = null;
		this.updateFragmentCaption(position, captionsVisible, false);
	}

	/**
	 * Keeps weak references to live fragments by position, so onOptionsItemSelected can reach
	 * pages still alive without keeping destroyed pages in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Entries are never removed; destroyItem only clears their referent, so a later lookup
		 * yields null for a destroyed page.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> reference = fragmentRefs.get(position);
			if (reference != null) {
				reference.clear();
			}
		}

		public final int getCount() {
			// The page count is the length of the file array, and getItem indexes the title and
			// caption arrays by the same position, so they need at least as many entries.
			return getResources().getStringArray(R.array.Gallery100762_photo_files).length;
		}

		public final Fragment getItem(int position) {
			Fragment fragment = null;
			Resources res = getResources();
			if (res == null) {
				fragment = null;
				return fragment;
			}

			String[] photoFiles = res.getStringArray(R.array.Gallery100762_photo_files);
			String[] photoTitles = res.getStringArray(R.array.Gallery100762_photo_titles);
			String[] photoCaptions = res.getStringArray(R.array.Gallery100762_photo_captions);

			if (photoFiles == null || photoTitles == null || photoCaptions == null) {
				fragment = null;
			} else {
				// Uses the same folder prefix as getPhotoPath; the two must be changed together if
				// the asset folder moves.
				String photoPath = "Gallery100762" + java.io.File.separator + "gallery_656997_663231_100762"
						+ java.io.File.separator + photoFiles[position];
				// The fragment gets the caption state current at creation, and later toggles reach
				// it through setCaptionsVisible.
				fragment = PhotoViewerFragment.newInstance(photoPath, photoTitles[position], photoCaptions[position],
						captionsVisible, imageCache);
			}
			return fragment;
		}

		public final Object instantiateItem(ViewGroup container, int position) {
			// super returns the fragment already attached for this position when there is one, and
			// the weak reference is renewed either way.
			Object item = super.instantiateItem(container, position);
			if (item != null) {
				PhotoViewerFragment cf = (PhotoViewerFragment) item;
				// Remove the old fragment, add the new one
				WeakReference<Fragment> reference = fragmentRefs.get(position);
				if (reference != null) {
					reference.clear();
				}
				reference = new WeakReference<Fragment>(cf);
				fragmentRefs.put(position, reference);
			}
			return item;
		}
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
		Resources res = getResources();
		String ClassNames[] = res.getStringArray(R.array.activity_000_classes);
		return ClassNames;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// The parent screen is only reachable under the material theme.
		return helper.isTheme(this, "material");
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
	public boolean onContextItemSelected(MenuItem item) {
		// Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share, while
		// 2 is accepted but does nothing. Any matched group returns true, and other groups go to
		// the superclass.
		boolean rv = false;
		int currentIndex = pager.getCurrentItem();
		if (currentIndex != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (this.wallpaperEnabled) {
					this.requestSaveWithPermission();
				}
				break;

			case 2:
				break;

			case 3:
				if (this.shareEnabled) {
					Intent shareIntent = createShareIntent(currentIndex);
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			default:
				rv = super.onContextItemSelected(item);
				return rv;
			}
			rv = true;
		} else
			rv = super.onContextItemSelected(item);
		return rv;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery100762_activity_title);

		if (savedInstanceState != null) {
			// Caption state comes back under "CaptionState" and defaults to true;
			// onRestoreInstanceState reads the same key again later.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsDefault;
		}
		// The cache is fetched before the adapter is created, because getItem hands it to every
		// fragment.
		imageCache = ImageCache.getInstance(this);

		// Register the wallpaper changed receiver
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);

		// Set a small page margin so the user is reminded there are more images
		// to scroll to
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Converts 20 dp to pixels for the current screen, for example 40 px at a density of 2.0.
		int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, displayMetrics);
		pager.setPageMargin(marginPx);

		pager.setAdapter(pagerAdapter);

		pager.setOnPageChangeListener(this);

		// Get the target selected option
		if (useIntentIndex) {
			int indexPosition = -1;
			// Check that the intent was called with the required data
			Bundle data = getIntent().getExtras();
			if (data != null) {
				// Get the index position. Indices start from 0
				indexPosition = data.getInt("index_position", -1);
			} else {
				indexPosition = -1;
			}

			if (indexPosition != -1) {
				// false jumps straight to the page without a scroll animation.
				pager.setCurrentItem(indexPosition, false);
			}
		}

		// Load an ad (if there is one) to view and add it to the layout if
		// present
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			// These group ids, not the item ids (both 0), are what onContextItemSelected switches
			// on.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (this.shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Inflated items are removed when their feature is off, while share is added in code under
		// R.id.share so onOptionsItemSelected's case matches it.
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {

			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}

			if (!this.wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (this.shareEnabled) {
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				MenuItem usedItem = shareItem;
				if (usedItem != null) {
					usedItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					usedItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregister the BroadcastReceiver before the activity exits
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = false;
		int index = -1;
		Intent intent;
		switch (item.getItemId()) {
		case R.id.captions: {
			// The current page animates the change; other live fragments update at once through
			// the weak references, and pages rebuilt later read captionsVisible in getItem.
			captionsVisible = !captionsVisible;
			index = pager.getCurrentItem();
			this.updateFragmentCaption(index, captionsVisible, true);
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(i);
				PhotoViewerFragment collectionFragment = (PhotoViewerFragment) ((reference != null) ? reference.get()
						: null);
				if (i != index && collectionFragment != null) {
					collectionFragment.setCaptionsVisible(captionsVisible, false);
				}
			}
			rv = true;
		}
			break;
		case R.id.set_as_wallpaper:
			requestSaveWithPermission();
			rv = true;
			break;
		case R.id.share:
			index = pager.getCurrentItem();
			intent = createShareIntent(index);
			startActivity(intent);
			rv = true;
			break;
		default:
			rv = super.onOptionsItemSelected(item);
			break;
		}
		return rv;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsWallpaper((pager.getCurrentItem()));
			}
			return;
		}
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Check for a saved state and restore it
		if (savedInstanceState != null) {
			// Runs after onStart; it reads the same key and default that onCreate used.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} // Saved state
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Stored under the key that onCreate and onRestoreInstanceState read back.
			outState.putBoolean("CaptionState", captionsVisible);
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

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	/**
	 * Receives every wallpaper change while registered but only shows the toast when this activity
	 * set the flag, and clears the flag so each change is reported at most once.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperChangePending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperChangePending = false;
			}
		}
	}

}
