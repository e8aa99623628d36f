/*
 * Shows the bundled photo assets in a swipeable pager, one PhotoViewerFragment per entry of the
 * photo-files string array, with parallel title and caption arrays. From the menus the user can
 * toggle captions, share the current photo, or set it as wallpaper. The caption flag
 * captionsVisible survives recreation through instance state and is pushed to live fragments
 * through refreshFragment and the adapter's weak references. Setting a wallpaper first passes
 * through checkStoragePermission, which either runs setAsWallpaper at once or waits for the
 * permission result under request code 2. setAsWallpaper either streams the asset to
 * WallpaperManager or exports it to public storage and opens a "set as" chooser.
 */
package com.mivorio.dev663231.app656997;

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

public class Gallery100763_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Shared by all instances; used only to decide whether the parent screen is reachable under
	 * the "material" theme.
	 */
	private static ThemeChecker activityHelper = new ThemeChecker();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	/**
	 * Assigned 2 in checkStoragePermission so the dialog's permission request uses the same code
	 * that onRequestPermissionsResult handles.
	 */
	private int permissionRequestCode;
	int lastPosition = -1;
	/**
	 * When true, onCreate jumps to the page given by the "index_position" intent extra.
	 */
	private boolean restorePosition = true;
	/**
	 * Evaluated once per instance; gates the context-menu entry, the options-menu entry and
	 * setAsWallpaper.
	 */
	private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	private PhotoState photoState = null;
	/**
	 * Raised just before a direct WallpaperManager set and lowered on failure or by the receiver,
	 * so the success toast only follows this screen's own direct set.
	 */
	private boolean wallpaperChangePending = false;
	/**
	 * Starts as a copy of captionsEnabled; onCreate overwrites it from saved state when there is
	 * any.
	 */
	private boolean captionsVisible = captionsEnabled;
	private ImageCache imageCache = null;


	/**
	 * Receives every wallpaper-changed broadcast while registered, but toasts only when the
	 * pending flag is set. Clearing the flag keeps a later, unrelated change from toasting again.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperChangePending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperChangePending = false;
			}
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
		return getResources().getStringArray(R.array.activity_000_classes);
	}


	@Override
	protected boolean isDetailActivity() {
		return true;
	}


	@Override
	protected boolean isParentReachable() {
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
	public boolean onContextItemSelected(MenuItem menuItem) {
		boolean result;
		// getCurrentItem gives the page the menu acts on; -1 sends the item to the superclass
		// untouched.
		int index = viewPager.getCurrentItem();
		if (index != -1) {
			switch (menuItem.getGroupId()) {
				// Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is
				// share. Group 2 is consumed without any action.
				case 1:
					if (wallpaperSupported)
						checkStoragePermission();
					break;
				case 2:
					break;
				case 3:
					if (shareEnabled) {
						Intent intent = createShareIntent(index);
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				default:
					// Unknown groups return the superclass result directly instead of reporting
					// the item as handled.
					return super.onContextItemSelected(menuItem);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(menuItem);
		}
		return result;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery100763_activity_title);

		// A missing "CaptionState" key in saved state defaults to visible.
		if (savedInstanceState != null)
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		else {
			captionsVisible = captionsEnabled;
		}

		// The same cache instance is handed to every fragment that getItem creates.
		imageCache = ImageCache.getInstance(this);

		IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		this.viewPager = (PhotoViewPager)findViewById(R.id.pager);
		// Converts 20 dp to pixels for the current display; for example, a density of 3.0 gives a
		// 60 px gap between pages.
		int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, getResources().getDisplayMetrics());
		this.viewPager.setPageMargin(pageMargin);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		if (restorePosition) {
			Bundle bundle = getIntent().getExtras();
			int pagePosition = -1;
			if (bundle != null) {
				// -1 stands for "no position given", which leaves the pager on its first page.
				pagePosition = bundle.getInt("index_position", -1);
			}
			if (pagePosition != -1) {
				// false jumps without the scroll animation, so the user never sees the pages in
				// between.
				viewPager.setCurrentItem(pagePosition, false);
			}
		}

		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}



	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperSupported) {
			// Group id 1 is the key onContextItemSelected switches on; the item id is left as
			// NONE.
			menu.add(1, android.view.Menu.NONE, android.view.Menu.NONE, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, android.view.Menu.NONE, android.view.Menu.NONE, R.string.photo_context_menu_share);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		// Entries for disabled features are removed from the inflated menu rather than hidden.
		if (menu != null) {
			if (!captionsEnabled)
				menu.removeItem(R.id.captions);
			if (!wallpaperSupported)
				menu.removeItem(R.id.set_as_wallpaper);
		}

		if (shareEnabled) {
			// Share is added in code with a fixed id so onOptionsItemSelected can match it, shown
			// always as an action with an icon.
			MenuItem item = menu.add(	android.view.Menu.NONE,
					R.id.share,
					android.view.Menu.NONE,
					R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		switch (item.getItemId()) {
			// No wallpaperSupported check is needed here because onCreateOptionsMenu removes this
			// item when wallpaper is unsupported.
			case R.id.set_as_wallpaper:
				checkStoragePermission();
				break;
			case R.id.share:
				Intent intent = createShareIntent(viewPager.getCurrentItem());
				startActivity(intent);
				break;
			case R.id.captions:
				// The new value also reaches fragments created later, because getItem passes
				// captionsVisible into each new fragment.
				captionsVisible = !captionsVisible;

				int currentItem = viewPager.getCurrentItem();
				// The current page gets animate true; every other live page below gets false.
				refreshFragment(currentItem, captionsVisible, true);

				// Only pages whose weak reference still resolves are updated; destroyed or
				// collected pages get the current flag when they are next created.
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					PhotoViewerFragment photoFragment = null;
					Fragment frag = null;
					WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
					if (ref != null) {
						frag = ref.get();
					}
					if(frag != null) {
						photoFragment = (PhotoViewerFragment) frag;
					}

					// The current page is skipped because it was already refreshed above with
					// animation.
					if ((i != currentItem) && (photoFragment != null)) {
						photoFragment.setCaptionsVisible(captionsVisible, false);
					}
				}
				break;
			default:
				if (!super.onOptionsItemSelected(item))
					result = false;
				break;
		}

		return result;
	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	public final void onPageScrollStateChanged(int state) {}
	
	/**
	 * Refreshes both position and position + 1, the two pages that can be on screen together;
	 * refreshFragment ignores position + 1 past the last page.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		refreshFragment(position, captionsVisible, false);
		refreshFragment(position + 1, captionsVisible, false);
	}
	
	@Override
	public final void onPageSelected(int position) {
		// Resets the pager's activeView before the newly selected page is refreshed.
		this.viewPager.activeView = null;
		refreshFragment(position, captionsVisible, false);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Code 2 is the one checkStoragePermission uses. The wallpaper is taken from the page
		// current when the result arrives, not when the request was made.
		case 2:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsWallpaper(viewPager.getCurrentItem());
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Reads the same key that onSaveInstanceState writes, with the same default of
			// visible.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null)
			outState.putBoolean("CaptionState", captionsVisible);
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


	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Maps a pager position to the fragment last instantiated there. The references are weak
		 * so this map does not keep alive fragments that the state adapter has dropped.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}


		@Override
		public final void destroyItem(ViewGroup parent, int position, Object object) {
			super.destroyItem(parent, position, object);
			// Clears the reference but keeps the map entry, so later lookups find a reference
			// whose get returns null.
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}


		@Override
		public final int getCount() {
			// Reads the array length on every call, so the page count always equals the number of
			// photo file entries.
			return getResources().getStringArray(R.array.Gallery100763_photo_files).length;
		}


		@Override
		public final Fragment getItem(int position) {
			PhotoViewerFragment photoFragment = null;

			Resources res = getResources();
			if (res != null) {
				// The three arrays are read in parallel by position, so each must have at least
				// getCount entries.
				String[] photoFiles = res.getStringArray(R.array.Gallery100763_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery100763_photo_titles);
				String[] photoCaptions  = res.getStringArray(R.array.Gallery100763_photo_captions);
				if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
					// Uses the same asset folder prefix as getPhotoPath, so pager pages and share
					// or wallpaper actions resolve the same file.
					String filePath = "Gallery100763/gallery_656997_663231_100763/" + photoFiles[position];
					photoFragment = PhotoViewerFragment.newInstance(filePath, photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
				}
			}
			return photoFragment;
		}


		@Override
		public final Object instantiateItem(ViewGroup container, int position) {

			// The superclass returns the fragment already held for this position when there is
			// one, and otherwise builds it through getItem. Because of this, refreshFragment can
			// call this method freely.
			Object object = super.instantiateItem(container, position);
			if (object != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) object;
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null)
					ref.clear();
				// Any earlier reference for this position is cleared first, so only the latest
				// fragment is tracked.
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return object;
		}
	}



	private void refreshFragment(int position, boolean captionsVisible, boolean animate) {
		// The bounds check turns -1 and positions past the last page into no-ops. A page that is
		// in range but not yet instantiated is created by this call.
		if ((position >= 0) && (position < pagerAdapter.getCount())) {
			PhotoViewerFragment viewFrag = (PhotoViewerFragment)pagerAdapter.instantiateItem(this.viewPager, position);
			if (viewFrag != null) {
				viewFrag.setCaptionsVisible(captionsVisible, animate);
			}
		}
	}

	private static String uniqueFilePath(String path, String prefix, String suffix) {
		String fileName = prefix + suffix;
		File fileCheck = new File( path, fileName);
		int count = 0;
		while (fileCheck.exists()) {
			count++;
			fileName = prefix + count + suffix;
			fileCheck = new File( path, fileName);
		}
		return "file://" + path + File.separator + fileName;
	}

	/**
	 * Copies the asset for the given page into the public pictures folder under a free name, asks
	 * the media scanner to index it, and returns its file URI. It returns null when the page has
	 * no photo path.
	 */
	private Uri exportPhotoToStorage(int index, boolean forWallpaper) {

		Uri returnValue = null;
		String selectedImageFile = getPhotoPath(index);
		if (selectedImageFile != "") {
			Uri selectedImage = Uri.parse(selectedImageFile);
			if (selectedImage != null) {
				String fileName = selectedImage.getLastPathSegment();
				// The extension keeps its dot; for example, "sunset.png" yields ".png", and a name
				// without a dot yields "".
				String extension = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";
				// For wallpaper the base name becomes "wallpaper" while the extension is kept, or
				// set to ".jpg" when there is none. For example, "sunset.png" becomes
				// "wallpaper.png".
				if (forWallpaper) {
					if ((fileName == null) || (fileName.lastIndexOf(".") < 0)) {
						fileName = "wallpaper";
						extension = ".jpg";
					} else {
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else {
					// Otherwise the asset's own name is kept; only a missing or empty name falls
					// back to "image.jpg".
					if ((fileName == null) || ("".equals(fileName))) {
						fileName = "image";
						extension = ".jpg";
					}
				}
				File galleryFolder;
				// API level 8 added the public-directory lookup; older versions build the same
				// Pictures path by hand.
				if (Build.VERSION.SDK_INT >= 8) {
					galleryFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
				} else
					galleryFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
				if (!galleryFolder.exists())
					galleryFolder.mkdirs();
				String galleryPath = galleryFolder.getAbsolutePath();
				if (galleryPath != null) {
					String imageFilePath = uniqueFilePath(galleryPath, fileName, extension);
					File exportedImageFile = null;
					if (imageFilePath != null) {
						returnValue = Uri.parse(imageFilePath);
						if (returnValue != null) {
							exportedImageFile = new File(returnValue.getPath());
						}
					}
					if (exportedImageFile != null) {
						try {
							// openFd works only on assets stored uncompressed in the package; any
							// other asset throws an IOException, which is caught below.
							AssetFileDescriptor assetFile = getResources().getAssets().openFd(selectedImageFile);
							copyAssetToFile(assetFile, exportedImageFile);

							// The scan registers the copied file with MediaStore, where
							// setAsWallpaper then looks it up by absolute path.
							Intent mediaScanIntent = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							mediaScanIntent.setData(returnValue);
							sendBroadcast(mediaScanIntent);

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return returnValue;
	}

	private static void copyAssetToFile(AssetFileDescriptor srcFileDescriptor, File destination)	throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			// Copies in 8 KB chunks until read returns -1, writing only the number of bytes each
			// read filled.
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(srcFileDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destination));
			while (true) {
				int i = in.read(buffer);
				if (i == -1)
					break;
				out.write(buffer, 0, i);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The exception is logged and then rethrown, so callers still see the failure.
			throw e;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Builds an ACTION_SEND for the page's asset, addressed through the app's FileAssetProvider
	 * content URI and wrapped in a chooser. It returns null when sharing is off or the page has no
	 * photo path.
	 */
	private Intent createShareIntent(int index) {

		Intent shareIntent = null;
		if (shareEnabled) {
			shareIntent = null;
			if (shareEnabled) {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				String shareImageFile = getPhotoPath(index);
				if (shareImageFile != "") {

					StringBuilder contentUriLocation = new StringBuilder();
					contentUriLocation.append("content://");
					contentUriLocation.append("com.mivorio.dev663231.app656997");
					contentUriLocation.append(".provider.FileAssetProvider");
					contentUriLocation.append("/");
					contentUriLocation.append(shareImageFile);

					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(contentUriLocation.toString()));
				} else {
					shareIntent = null;
				}
			}
		}
		if (null != shareIntent) {
			String chooserTitle = getString(R.string.share_using);
			shareIntent = Intent.createChooser(shareIntent, chooserTitle);
		}
		return shareIntent;
	}

	/**
	 * Returns the asset-relative path for a page, or "" when the index is out of range or its
	 * array entry is empty. Callers test for "" before using the path.
	 */
	private String getPhotoPath(int index) {
		String photoPath = "";
		String[] photoFiles = getResources().getStringArray(R.array.Gallery100763_photo_files);
		if ((index >= 0) && (index < photoFiles.length)) {
			String photoFile = photoFiles[index];
			if (!"".equals(photoFile)) {
				photoPath = "Gallery100763/gallery_656997_663231_100763/" + photoFile;
			}
		}
		return photoPath;
	}

	private void setAsWallpaper(int index) {
		if (wallpaperSupported) {
			// Below API level 9, when WallpaperHelper offers no "set as" support, the asset is
			// streamed straight to WallpaperManager and no chooser is shown.
			if ((Build.VERSION.SDK_INT < 9) && !WallpaperHelper.supportsSetAs()) {
				// Old devices without chooser support: set the asset directly as wallpaper
				String sourceFilePath = getPhotoPath(index);
				if (sourceFilePath != "") {
					try {
						// The flag is raised before setStream so that the resulting
						// wallpaper-changed broadcast produces the success toast.
						wallpaperChangePending = true;
						InputStream photo = getResources().getAssets().open(sourceFilePath);
						WallpaperManager.getInstance(this).setStream(photo);
					} catch (IOException e2) {
						wallpaperChangePending = false;
						Toast.makeText(this,
								R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (wallpaperSupported) {
				Uri uri = null;
				String sourceFilePath = getPhotoPath(index);
				if (sourceFilePath != "") {
					// wallpaperSupported is true in this branch, so the export is always named as
					// a wallpaper file.
					Uri sourceImage = exportPhotoToStorage(index, wallpaperSupported);
					File exportedImageFile = new File(sourceImage.getPath());
					String absPath = exportedImageFile.getAbsolutePath();

					// Looks up the exported file's MediaStore row by its absolute path in the
					// _data column.
					Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID },
						"_data=? ", new String[] { absPath }, null);

					if ((c != null) && (c.moveToFirst())) {
						int id = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
						uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (exportedImageFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.ImageColumns.DATA, absPath);
						uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (c != null) {
						c.close();
					}
					if (uri != null) {
						// ATTACH_DATA with an image type lets the user pick any app that accepts
						// "set as" images.
						Intent intent = new Intent("android.intent.action.ATTACH_DATA");
						intent.setDataAndType(uri, "image/*");
						intent.putExtra("mimeType", "image/*");
						String chooserTitle = getString(R.string.set_as_chooser_title);
						intent = Intent.createChooser(intent, chooserTitle);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							// With no app able to handle the chooser, the code uses
							// WallpaperHelper's fallback when one exists; otherwise it streams the
							// asset to WallpaperManager.
							if (WallpaperHelper.hasFallback()) {
								WallpaperHelper.runFallback(this);
							} else {
								try {
									if (sourceFilePath != "") {
										try {
											wallpaperChangePending = true;
											InputStream photo = getResources().getAssets().open(sourceFilePath);
											WallpaperManager.getInstance(this).setStream(photo);
										} catch (IOException e) {
											wallpaperChangePending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException e3) {
								}
							}
						}
					}
				}
			}
		}
	}


	/**
	 * On API levels with runtime permissions the result arrives asynchronously in
	 * onRequestPermissionsResult. When the permission is already granted, the current page is set
	 * at once.
	 */
	private void checkStoragePermission() {
		permissionRequestCode = 2;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			// If the user has already declined once, a dialog explains the request first; only its
			// OK button actually requests the permission.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				String message = getString(R.string.file_save_permission_request);

				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery100763_Content.this,
										new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};

				new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
						.setPositiveButton(android.R.string.ok, dialogClickListener)
						.setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();

			} else {
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}

		} else {
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}
}
