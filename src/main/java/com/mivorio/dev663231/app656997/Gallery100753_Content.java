/*
 * Shows a swipeable pager of gallery photos whose asset names, titles and captions come from
 * parallel resource string arrays, and lets the user toggle captions, share the current photo or
 * set it as wallpaper. Caption visibility lives in captionsVisible, which is saved under
 * "CaptionState", handed to each new page fragment and pushed into loaded fragments through the
 * adapter's weak references. The wallpaper path runs from a menu choice through
 * requestStoragePermission, possibly onRequestPermissionsResult, then setAsWallpaper, which copies
 * the asset into the public Pictures folder and hands it to another app or to WallpaperManager.
 * The wallpaperPending flag links that last step to the receiver registered in onCreate and
 * unregistered in onDestroy.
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

public class Gallery100753_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {


	int currentPosition = -1;

	/**
	 * When true, onCreate opens the pager on the page given by the "index_position" intent extra.
	 */
	private boolean restoreScrollPosition = true;

	/**
	 * Gates the wallpaper menu entries and setAsWallpaper; it is also passed to
	 * copyAssetToPictures as its isWallpaper argument.
	 */
	private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
	private boolean canShare = true;
	private boolean captionsDefault = true;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	private PhotoState photoState = null;
	/**
	 * Set to true just before this activity writes the wallpaper itself, so
	 * WallpaperChangeReceiver toasts only for changes started here; cleared again by the receiver
	 * or when the write fails.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Starts from captionsDefault, is replaced from the saved "CaptionState" value, and is flipped
	 * by the captions menu item.
	 */
	private boolean captionsVisible = captionsDefault;
	private ImageCache imageCache = null;
	/**
	 * Both are assigned in onCreate, and the menu, page and permission callbacks read them
	 * afterwards.
	 */
	PhotoPagerAdapter galleryAdapter;
	PhotoViewPager pager;

	private Uri copyAssetToPictures(int position, boolean isWallpaper) {
		Uri fileUri = null;
		File file = null;

		String assetPath = getAssetPath(position);
		if (assetPath != "") {

			// The asset path is relative, so getLastPathSegment yields only its file name, e.g.
			// "sunset.jpg".
			fileUri = Uri.parse(assetPath);
			if (fileUri != null) {
				String fileName = fileUri.getLastPathSegment();
				// The extension keeps its dot, so "sunset.jpg" gives ".jpg", and a name with no
				// dot gives "".
				String fileExtension = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";
				String prefix;

				// With isWallpaper the copy is named "wallpaper" plus the asset's extension, so
				// asset "sunset.jpg" becomes "wallpaper.jpg", then "wallpaper1.jpg" on the next
				// call.
				if (isWallpaper) {
					prefix = "wallpaper";
					if (fileName != null && fileName.lastIndexOf(".") >= 0) {
						fileExtension = fileName.substring(fileName.lastIndexOf("."));
					} else {
						fileExtension = ".jpg";
					}
				} else {
					// Otherwise the copy is named after the asset's own file name, and a missing
					// or empty name falls back to "image" with ".jpg".
					prefix = fileName;
					if (fileName == null || "".equals(fileName)) {
						prefix = "image";
						fileExtension = ".jpg";
					}
				}

				File targetDirectory;

				// API 8 and later ask for the public Pictures directory; older builds build the
				// same location by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= 8) {
					targetDirectory = new File(
							Environment.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_PICTURES),
							File.separator + "ViberContacts");
				} else {
					targetDirectory = new File(
							Environment.getExternalStorageDirectory() + File.separator +
									"Pictures" + File.separator +
									"ViberContacts");
				}
				// The result of mkdirs is not checked, so a failure to create the folder shows up
				// as the IOException caught below when the output stream opens.
				if (!targetDirectory.exists()) {
					targetDirectory.mkdirs();
				}

				String fileUriString = targetDirectory.getAbsolutePath();
				if (fileUriString != null) {
					fileUriString = makeUniqueFileUri(fileUriString, prefix, fileExtension);
				}
				if (fileUriString != null) {
					fileUri = Uri.parse(fileUriString);

					if (fileUri != null) {
						file = new File(fileUri.getPath());
					}
				} else {
					fileUri = null;
				}
				if (file != null) {
					try {
						// AssetManager.openFd only succeeds for assets stored uncompressed in the
						// package; a compressed asset throws here and nothing is copied.
						copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
						// The scan request asks the media store to index the new file, and
						// setAsWallpaper queries the media store for it afterwards.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return fileUri;
	}

	// Appends a counter to the file name until no file of that name exists in the directory.
	private static String makeUniqueFileUri(String dirPath, String filename, String extension) {
		// The first attempt has no number because index is only appended after a clash, so names
		// run a.png, a1.png, a2.png.
		int index = 0;
		String attemptFileName = filename + extension;
		File file = new File(dirPath, attemptFileName);
		while (file.exists()) {
			index++;
			attemptFileName = filename + index + extension;
			file = new File(dirPath, attemptFileName);
		}
		return "file://" + dirPath + File.separator + attemptFileName;
	}

	/**
	 * Always set to 2 before a request, matching the literal 2 used below and the case in
	 * onRequestPermissionsResult.
	 */
	private int permissionRequestCode;
	/**
	 * Sets the current page as wallpaper right away when write-storage permission is already held.
	 * Otherwise it either shows a rationale dialog, whose OK button asks for the permission, or
	 * asks for it directly. A grant then continues in onRequestPermissionsResult.
	 */
	private void requestStoragePermission() {
		int permissionState;
		permissionRequestCode = 2;

		permissionState = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionState != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String permissionRationale = getString(R.string.file_save_permission_request);

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button starts the request; Cancel and other buttons
						// fall through and leave the permission unrequested.
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery100753_Content.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
							default:
								break;
						}
					}
				};

				android.support.v7.app.AlertDialog.Builder builder  = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setMessage(permissionRationale)
						.setPositiveButton(android.R.string.ok, listener)
						.setNegativeButton(android.R.string.cancel, listener)
						.create()
						.show();
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		} else {
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// While a drag is in progress, the page and the one to its right both get the current
		// caption state, so the page sliding in already matches; updateFragment drops position + 1
		// when it is past the last page.
		updateFragment(position, captionsVisible, false);
		updateFragment(position + 1, captionsVisible, false);

	}

	@Override
	public void onPageSelected(int position)
	{
		pager.activeView = null;
		updateFragment(position, captionsVisible, false);
	}


	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Applies a caption state to the fragment at one position and ignores positions outside 0 to
	 * getCount() - 1. FragmentStatePagerAdapter.instantiateItem returns the fragment already held
	 * for that position or creates one through getItem, and the override below also records it in
	 * fragmentRefs.
	 */
	private void updateFragment(final int newPosition, final boolean captionsVisible,
	                            final boolean animate)
	{
		if (newPosition >= 0 && newPosition < galleryAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment)
					galleryAdapter.instantiateItem(pager, newPosition);
			if (fragment != null) {
				fragment.setCaptionsVisible(captionsVisible, animate);
			}
		}
	}

	private static void copyAssetToFile(AssetFileDescriptor afd, File targetFile) throws IOException {
		// Copies through an 8 KB buffer until read returns -1 at the end of the asset.
		byte[] buffer = new byte[8192];
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		int readCount;

		try {
			inputStream = new BufferedInputStream(afd.createInputStream());
			outputStream= new BufferedOutputStream(new FileOutputStream(targetFile));
			while ((readCount = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readCount);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The exception is rethrown after logging, so copyAssetToPictures learns that the copy
			// failed.
			throw e;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * The system sends ACTION_WALLPAPER_CHANGED for every wallpaper change, so the flag filters
	 * for changes this activity started and is cleared so that each set gives one toast.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Builds a chooser around an ACTION_SEND intent whose stream is a content URI on the
	 * FileAssetProvider authority followed by the asset path. It returns null when sharing is off
	 * or the position has no asset file.
	 */
	private Intent createShareIntent(int currentItem) {
		Intent target = null;

		if (canShare) {
			Intent i = null;
			if (canShare) {
				i = new Intent(Intent.ACTION_SEND);
				// Every shared asset is declared as image/jpeg, whatever its extension.
				i.setType("image/jpeg");
				String assetPath = getAssetPath(currentItem);
				if (assetPath != "") {
					Uri assetUri = Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetPath);
					i.putExtra(Intent.EXTRA_STREAM, assetUri);
				} else {
					i = null;
				}
			}
			if (i != null) {
				target = Intent.createChooser(i, getString(R.string.share_using));
			}
		}
		return target;
	}

	/**
	 * Maps a pager position to an asset path by putting the gallery folder in front of that entry
	 * of the photo_files array, e.g. entry "a.jpg" becomes
	 * "Gallery100753/gallery_656997_663231_100753/a.jpg". It returns "" for a position out of
	 * range or an empty entry.
	 */
	private String getAssetPath(int currentItem) {
		String assetPath = "";
		Resources res = getResources();
		String[] fileNames = res.getStringArray(R.array.Gallery100753_photo_files);

		if (currentItem >= 0 && currentItem < fileNames.length) {
			if (!"".equals(fileNames[currentItem])) {
				assetPath = "Gallery100753/gallery_656997_663231_100753/" +
						fileNames[currentItem];
			}
		}
		return assetPath;
	}

	/**
	 * On API 9 and later, or when WallpaperHelper reports set-as support, this copies the asset
	 * into Pictures, finds or creates its media store row and offers an ACTION_ATTACH_DATA
	 * chooser. When no activity can take that intent, it uses the helper's fallback or writes the
	 * asset directly through WallpaperManager. Older devices without set-as support always take
	 * the direct WallpaperManager path.
	 */
	private void setAsWallpaper(int currentItem) {
		Uri fileUri = null;
		File file = null;


		if (canSetWallpaper) {
			if (Build.VERSION.SDK_INT >= 9 || WallpaperHelper.supportsSetAs()) {
				if (canSetWallpaper) {
					String assetPath = getAssetPath(currentItem);
					if (assetPath != "") {
						// canSetWallpaper is true here, so the copy gets the "wallpaper" name.
						fileUri = copyAssetToPictures(currentItem, canSetWallpaper);

						file = new File(fileUri.getPath());
						String absolutePath = file.getAbsolutePath();
						String[] projection = new String[]{MediaStore.Images.Media._ID};
						// The row is looked up by its DATA column, the absolute file path. The
						// media scan requested during the copy runs asynchronously, so the row may
						// not exist yet, and the else branch inserts it.
						String selection = MediaStore.Images.Media.DATA + "=? ";
						String[] selectionArgs = new String[]{absolutePath};
						Cursor imageCursor = getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								projection, selection, selectionArgs, null);
						Uri imageUri = null;

						if (imageCursor != null && imageCursor.moveToFirst()) {
							int imageID = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
							imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID));
						} else {
							// A row is inserted only for a file that exists, so a failed copy
							// yields no image URI and no chooser.
							if (file.exists()) {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, absolutePath);
								imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}
						if (imageCursor != null) {
							imageCursor.close();
						}
						if (imageUri != null) {
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(imageUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							Intent chooser = Intent.createChooser(intent,
									getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException e) {
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.runFallback(this);
								} else {
									try {
										assetPath = getAssetPath(currentItem);
										if (assetPath != "") {

											// The flag goes up before setStream so the
											// wallpaper-changed broadcast that follows shows the
											// success toast.
											wallpaperPending = true;
											InputStream stream = getResources().getAssets()
													.open(assetPath);
											WallpaperManager wm =
													WallpaperManager.getInstance
															(this);
											wm.setStream(stream);
										}
									} catch (IOException error) {
										// The flag is cleared so that a later, unrelated wallpaper
										// change does not show the success toast.
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									} catch (NullPointerException exception){
										// Do nothing.
									}
								}
							}
						}
					}
				}
			} else {
				if (canSetWallpaper) {
					try {
						String assetPath = getAssetPath(currentItem);
						if (assetPath != "") {

							wallpaperPending = true;
							InputStream stream = getResources().getAssets()
									.open(assetPath);
							WallpaperManager wm =
									WallpaperManager.getInstance
											(this);
							wm.setStream(stream);
						}
					} catch (IOException error) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

			}
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery100753_activity_title);

		if (savedInstanceState != null) {
			// A bundle without the key restores captions as visible.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsDefault;
		}

		imageCache = ImageCache.getInstance(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		galleryAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// A 20 dp gap between pages converted to pixels, e.g. 40 px at a display density of 2.0.
		int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.setAdapter(galleryAdapter);
		pager.setOnPageChangeListener(this);

		if (restoreScrollPosition) {
			int restorePosition = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// An absent extra or -1 keeps the pager on page 0; otherwise it jumps there
				// without animation.
				restorePosition = extras.getInt("index_position", -1);
			}
			if (restorePosition != -1) {
				pager.setCurrentItem(restorePosition, false);
			}
		}


		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdConfig.Placement mode = AdConfig.Placement.CONTENT;

		AdLoader.loadAd(this, adLayout, mode);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
	                                final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (canSetWallpaper) {
			// Context items are told apart by group ID, 1 for wallpaper and 3 for share, since
			// every item ID is 0; onContextItemSelected switches on the group.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (canShare) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean result = false;
		int currentItem = pager.getCurrentItem();
		if (currentItem != -1) {
			int groupID = item.getGroupId();
			switch (groupID) {
				case 1:
					if (canSetWallpaper) {
						requestStoragePermission();
					}
					result = true;
					break;
				case 2:
					result = true;
					break;
				case 3:
					if (canShare) {
						Intent intent = createShareIntent(currentItem);
						if (intent != null) {
							startActivity(intent);
						}
					}
					result = true;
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


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;

		// Menu entries for disabled features are removed from the inflated menu, and share is
		// added in code with R.id.share so onOptionsItemSelected sends it to createShareIntent.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!canSetWallpaper) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (canShare) {
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		result = super.onCreateOptionsMenu(menu);

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.share:
				int currentItem = pager.getCurrentItem();

				Intent shareIntent = createShareIntent(currentItem);
				startActivity(shareIntent);
				result = true;
				break;
			case R.id.captions:
				// Toggle global captions state
				captionsVisible = !captionsVisible;

				// Apply new state to the current fragment
				int currentPage = pager.getCurrentItem();
				updateFragment(currentPage, captionsVisible, true);

				// Apply new state to the other loaded fragments
				for (int i = 0; i < galleryAdapter.getCount(); i++) {
					PhotoViewerFragment fragment = null;
					WeakReference<Fragment> weakFragment = galleryAdapter.fragmentRefs.get(i);
					if (weakFragment != null) {
						fragment = (PhotoViewerFragment) weakFragment.get();
					}
					if (i != currentPage && fragment != null) {
						fragment.setCaptionsVisible(captionsVisible, false);
					}
				}

				result = true;
				break;
			case R.id.set_as_wallpaper:
				requestStoragePermission();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Maps a position to its live fragment. The references are weak so the map does not keep
		 * fragments alive after the pager lets them go, and the caption toggle reads it to reach
		 * loaded pages.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs;

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		}

		@Override
		public int getCount() {
			// The page count is the length of the photo_files array, and getItem indexes the
			// titles and captions arrays by the same position, so those arrays must be at least as
			// long.
			return getResources().getStringArray(R.array.Gallery100753_photo_files).length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment result = null;
			Resources res = getResources();

			if (res != null) {
				String[] fileNames = res.getStringArray(R.array.Gallery100753_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery100753_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery100753_photo_captions);

				if (fileNames != null && titles != null && captions != null) {
					// Each new fragment receives the current captionsVisible, so pages created
					// after a toggle match the others.
					result = PhotoViewerFragment.newInstance(
							"Gallery100753/gallery_656997_663231_100753/" +
									fileNames[position], titles[position], captions[position],
							captionsVisible, imageCache);
				}
			}
			return result;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object fragment = super.instantiateItem(container, position);
			if (fragment != null) {
				PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;

				// Any earlier reference for this position is cleared before the new one replaces
				// it.
				WeakReference<Fragment> weakFragment = fragmentRefs.get(position);
				if (weakFragment != null) {
					weakFragment.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
			}
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			// The map entry stays, but once the reference is cleared its get() returns null, which
			// the caption loop treats as an unloaded page.
			WeakReference<Fragment> weakFragment = fragmentRefs.get(position);
			if (weakFragment != null) {
				weakFragment.clear();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// grantResults can be empty when the request is interrupted, so only an explicit
				// grant goes on to set the wallpaper.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pager.getCurrentItem());
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		// Restore state
		if (state != null) {
			// As in onCreate, a missing key restores captions as visible.
			captionsVisible = state.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save state
		if (outState != null) {
			// This key is also read by onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
	 * One checker instance is shared by all instances of the activity; isParentReachable asks it
	 * about the "material" theme for this activity.
	 */
	private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isParentReachable()
	{
		return themeChecker.isTheme(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
}
