/*
 * A swipeable photo viewer activity that pages through images bundled as assets, described by
 * three parallel string arrays of file names, titles and captions. The pager adapter builds one
 * viewer fragment per position and keeps weak references to the live ones, so a caption toggle
 * from the options menu reaches every page that exists. Set-as-wallpaper goes through a storage
 * permission check first. It then either streams the asset straight to the wallpaper manager, or
 * copies it to a uniquely named file under the public pictures folder, registers that file with
 * the media store and offers a chooser. Sharing sends a content URI built from the asset path, and
 * a receiver that lives from onCreate to onDestroy shows a success toast only for wallpaper
 * changes this activity started.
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
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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

public class Gallery100774_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Static, so it is shared by all instances; only isParentReachable uses it, to test for the
	 * "material" theme.
	 */
	private static MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();

	private boolean restorePositionEnabled = true;
	/**
	 * Evaluated once per instance. When false, the wallpaper menu entries are left out and
	 * setAsWallpaper does nothing.
	 */
	private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareEnabled = true;
	private boolean captionsDefault = true;
	
	/**
	 * Request code sent with permission requests and matched in onRequestPermissionsResult.
	 */
	private static final int STORAGE_PERMISSION_REQUEST = 2;
	/**
	 * Set each time requestStoragePermission runs and read later by the rationale dialog's click
	 * listener.
	 */
	private int storagePermissionRequestCode;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only hears wallpaper changes
	 * while the activity exists.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	
	PhotoViewPager viewPager;

	private PhotoState photoState = null;
	
	/**
	 * The state-saving base adapter may destroy fragments for off-screen pages, so the cache holds
	 * weak references keyed by position and never keeps a fragment alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		// Cache the fragments via their position
		Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Resources res = getResources();
			if (res != null) {
				String images[] = res.getStringArray(R.array.Gallery100774_photo_files);
				String titles[] = res.getStringArray(R.array.Gallery100774_photo_titles);
				String captions[] = res.getStringArray(R.array.Gallery100774_photo_captions);
				if (images != null && titles != null && captions != null) {
					// This prefix must match the one in getPhotoAssetPath, or shared and exported
					// paths would differ from the displayed ones.
					String assetImageName = "Gallery100774/gallery_656997_663231_100774/" + images[i];
					return PhotoViewerFragment.newInstance(assetImageName, titles[i], captions[i], captionsVisible, imageCache);
				}
			}
			return null;
		}

		@Override
		public int getCount() {
			// The page count comes from the file array alone and is re-read from resources on
			// every call.
			return getResources().getStringArray(R.array.Gallery100774_photo_files).length;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base class returns the fragment the manager still holds for this page, or calls
			// getItem to build one.
			Object obj = super.instantiateItem(container, position);

			PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
		
			if (fragment != null) {
				WeakReference<Fragment> holder = fragmentCache.get(position);
				if (holder != null) {
					// The old reference is cleared before the new one replaces it in the map.
					holder.clear();
				}
				fragmentCache.put(position, new WeakReference<Fragment>(fragment));
			}
			return obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Once the base class has removed the fragment, its weak reference is cleared. The map
			// key stays, so the caption loop in onOptionsItemSelected finds an empty reference and
			// skips that page.
			super.destroyItem(container, position, object);
	        WeakReference<Fragment> holder = fragmentCache.get(position);
	        if (holder != null) {
	        	holder.clear();
	        }
		}
	};
	
	PhotoPagerAdapter pagerAdapter;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Copies the asset at the given position into a new file in a subfolder of the public pictures
	 * directory and returns a file URI for it. It returns null when the asset path is empty or no
	 * output path was built. Wallpaper exports are named "wallpaper" plus the asset's extension,
	 * and other exports keep the asset's own name. A name with no dot becomes "wallpaper.jpg" or
	 * "image.jpg". A copy failure is only logged, and the URI is still returned.
	 */
	private Uri exportPhotoUri(int position, boolean isForWallpaper) {
		Uri uri = null;
		File file = null;
		String assetName = getPhotoAssetPath(position);
		
		if (assetName != "") {
			// The path is parsed only so that its last segment can be taken; for example,
			// ".../sunset.jpg" gives "sunset.jpg".
			uri = Uri.parse(assetName);
			if (uri != null) {
				String filename = uri.getLastPathSegment();
				String basename = filename;
				// The extension keeps the dot, so "sunset.jpg" gives ".jpg".
				String ext = (filename != null && filename.lastIndexOf(".") >= 0) ? filename.substring(filename.lastIndexOf(".")) : "";
				
				// For the wallpaper
				if (isForWallpaper) {
					if (filename != null && filename.lastIndexOf(".") >= 0) {
						ext = filename.substring(filename.lastIndexOf("."));
						basename = "wallpaper";
					} else {
						basename = "wallpaper";
						ext = ".jpg";
					}
				} else {
					if (filename != null && filename.lastIndexOf(".") >= 0) {
						ext = filename.substring(filename.lastIndexOf("."));
					} else {
						basename = "image";
						ext = ".jpg";
					}
				}
				
				File dir;
				// Get the share folder
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts"); 
				} else {
					String root = Environment.getExternalStorageDirectory().toString();
					dir = new File(root + File.separator + "Pictures" + File.separator + "ViberContacts");	
				}
				// Any missing parent folders are created before the unique-name search looks
				// inside this folder.
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String outputDir = dir.getAbsolutePath();
				// The uri is reset here so that the method returns null unless an output path is
				// built below.
				uri = null;
				if (outputDir != null) {
					// For example, if "wallpaper.jpg" already exists in the folder, this yields a
					// URL ending in "wallpaper1.jpg".
					String outputPath = buildUniqueFileUrl(outputDir, basename, ext);
					if (outputPath != null) {
						uri = Uri.parse(outputPath);
						if (uri != null) {
							file = new File(uri.getPath());
						}
					}
				}
				if (file != null) {
					try {
						// openFd needs the asset to be stored uncompressed in the package;
						// otherwise it throws, and the catch below only logs the exception.
						AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd(assetName);
						copyAssetToFile(fileDescriptor, file);
						// Inform system apps of the new file
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return uri;
	}

	// Build a non-existent file URL with the given base and extensions
	private static String buildUniqueFileUrl(String basePath, String baseFilename, String ext) {
		int fileCount = 0;
		
		// The filename part e.g. the part with no directory component
		String filename = baseFilename + ext;
		File file = new File(basePath, filename);
		while (file.exists()) {
			fileCount++;
			filename = baseFilename + fileCount + ext;
			file = new File(basePath, filename);
		}
		return "file://" + basePath + File.separator + filename;
	}
	
	/**
	 * Entry point for both wallpaper menus. If write permission is already granted it sets the
	 * wallpaper of the current page at once; otherwise it asks, and onRequestPermissionsResult
	 * resumes after a grant.
	 */
	private void requestStoragePermission() {
		storagePermissionRequestCode = STORAGE_PERMISSION_REQUEST;
		// Storage Permissions
		// Check if we have write permission
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// The permission was denied before, so explain why it is needed first
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// When the system says a rationale is due, a dialog explains the reason first.
				// Only its positive button sends the request; cancel just closes the dialog.
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery100774_Content.this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
							break;
						}
					}
				};
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
			} else {
				// Asks directly, with no explanation, on a first request or when no rationale is
				// due.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
			}
		} else {
			// The page is read at this moment, so the wallpaper always comes from the page showing
			// now.
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the storage code is handled here; all other codes go to the base class.
		switch (requestCode) {
		// A denied or cancelled request does nothing more. After a grant, the wallpaper comes from
		// whatever page is current when the result arrives.
		case STORAGE_PERMISSION_REQUEST: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission was granted
				setAsWallpaper(viewPager.getCurrentItem());
			}
			break;
		}
		default: {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		}
	}
	
	/**
	 * Set in onCreate and handed to every fragment the adapter creates.
	 */
	private ImageCache imageCache = null;
	
	private boolean captionsVisible = captionsDefault;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setToolbarTitle(R.string.Gallery100774_activity_title);
		
		// Restore the caption state, or use the default
		if (savedInstanceState != null) {
			// A saved flag takes priority over the default, and a missing key reads as true.
			captionsVisible = savedInstanceState.getBoolean(Captioned, true);
		} else {
			captionsVisible = captionsDefault;
		}
		
		imageCache = ImageCache.getInstance(this);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, intentFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		viewPager = (PhotoViewPager)findViewById(R.id.pager);

		float pageMarginDips = 20.0f;

		// The 20 dp gap is converted to pixels by display density; for example, a density of 2.0
		// gives a 40 px margin between pages.
		int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pageMarginDips, getResources().getDisplayMetrics());

		viewPager.setPageMargin(pageMargin);	
		viewPager.setAdapter(pagerAdapter);
		// The activity listens to page changes so that it can keep the caption state in sync
		// during swipes.
		viewPager.setOnPageChangeListener(this);
	
		// Start at the position passed in the intent, if any
		if (restorePositionEnabled) {
			// -1 means no start page was given; both missing extras and a missing key leave this
			// value in place.
			int startPosition = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// Use a default value if we can't get the value out
				startPosition = extras.getInt("index_position", -1);
			}
			// Move to the start position
			if (startPosition != -1) {
				// Passing false jumps straight to the page with no smooth scroll.
				viewPager.setCurrentItem(startPosition, false);
			}
		}
		
		// Show the content ad
		final LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
	}
	
	/**
	 * Indexes out of range are ignored, which lets onPageScrolled pass index + 1 while on the last
	 * page. The adapter's instantiateItem returns the fragment the manager holds for that page,
	 * creating it through getItem if needed, and also refreshes the weak cache.
	 */
	private void setFragmentCaptions(int i, boolean visible, boolean animate) {
		if (i >= 0 && i < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, i); 
			if (fragment != null) {
				fragment.setCaptionsVisible(visible, animate);
			}
		}
	}
	
	int pendingIndex = -1;

	// Page change callbacks
	public void onPageScrollStateChanged(int state) {
		// Unused
	}
	
	/**
	 * During a drag, both the page being left and its right neighbour are visible, so both get the
	 * current caption state, without animation.
	 */
	public void onPageScrolled(int index, float offset, int offsetPixels) {
		// Ensure that the fragments on both sides are showing the same caption state
		setFragmentCaptions(index, captionsVisible, false);
		setFragmentCaptions(index + 1, captionsVisible, false);
	}
	
	public void onPageSelected(int index) {
		viewPager.activeView = null;
		setFragmentCaptions(index, captionsVisible, false);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The caption flag is read before the base class restores the rest of the saved state.
			captionsVisible = savedInstanceState.getBoolean(Captioned, true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Saved under the same key that onCreate and onRestoreInstanceState read back.
			savedInstanceState.putBoolean(Captioned, captionsVisible);
		}
	}

	/**
	 * Takes one of two routes. Below API level 9, when the helper cannot offer set-as, the asset
	 * is streamed straight to the wallpaper manager. Otherwise the photo is exported to a file,
	 * given a media store URI and offered through an attach-data chooser. wallpaperPending is
	 * raised before each direct setStream so that the receiver shows its toast, and it is dropped
	 * again if opening the asset fails.
	 */
	private void setAsWallpaper(int position) {
		if (wallpaperSupported) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsSetAs()) {
				String assetPath = getPhotoAssetPath(position);
				if (assetPath != "") {
					try {
						wallpaperPending = true;
						InputStream is = getResources().getAssets().open(assetPath);
						WallpaperManager wm = WallpaperManager.getInstance(this);
						wm.setStream(is);
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (wallpaperSupported) {
					String assetName = getPhotoAssetPath(position);
					if (assetName != "") {
						// Exports with the wallpaper naming, so the file is called "wallpaper",
						// "wallpaper1" and so on.
						Uri exportUri = exportPhotoUri(position, true);
						File file = new File(exportUri.getPath());
						String filePath = file.getAbsolutePath();
						// Looks up the exported file in the media store by its absolute path. If a
						// row is found, a content URI is built from its id; for example, id 57
						// gives the external images URI followed by "/57".
						Cursor cursor = getContentResolver().query(
							Images.Media.EXTERNAL_CONTENT_URI, new String[]{ Images.Media._ID }, Images.Media.DATA + "=? ",
							new String[]{ filePath }, null);
						Uri uri = null;
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(Images.Media._ID));
							Uri baseUri = Images.Media.EXTERNAL_CONTENT_URI;
							uri = Uri.withAppendedPath(baseUri, String.valueOf(id));
						} else if (file.exists()) {
							ContentValues values = new ContentValues();
							values.put(Images.Media.DATA, filePath);
							uri = getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) {
							cursor.close();
						}
						if (uri != null) {
							// ATTACH_DATA asks other apps to use the image, for example as
							// wallpaper. The "mimeType" extra repeats the type that is set on the
							// intent.
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(uri, "image/*");
							intent.putExtra("mimeType", "image/*");
							Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(chooserIntent);
							} catch (ActivityNotFoundException ex) {
								// When no app handles the chooser, the helper's fallback runs if
								// it has one; otherwise the asset is streamed straight to the
								// wallpaper manager, as on the older route.
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.runFallback(this);
								} else {
									try {
										String path = getPhotoAssetPath(position);
										if (path != "") {
											try {
												wallpaperPending = true;
												InputStream is = getResources().getAssets().open(path);
												WallpaperManager wm = WallpaperManager.getInstance(this);
												wm.setStream(is);
											} catch (IOException e) {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException e) {
									}	
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Raised just before a direct setStream call and cleared by the receiver or on failure. This
	 * makes the success toast appear only for changes this activity made itself, not for the
	 * chooser route.
	 */
	private boolean wallpaperPending = false;
	
	private class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any wallpaper change while no direct set is pending is ignored.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	/**
	 * Copies in 8 KB chunks until read returns -1. Both streams are closed in the finally block,
	 * and closing the buffered output flushes its last chunk to the file. Errors are logged and
	 * rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor descriptor, File f) throws IOException {		
		BufferedInputStream is = null;
		BufferedOutputStream os = null;
		try {
			is = new BufferedInputStream(descriptor.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(f));
			byte[] buffer = new byte[8192];
			int read;
			while (true) {
				read = is.read(buffer);
				if (read == -1) {
					break;
				}
				os.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * Returns null when sharing is off or the page has no asset path. Otherwise it wraps an
	 * ACTION_SEND with JPEG type in a chooser, and the stream URI is the app's asset provider
	 * authority followed by the asset path.
	 */
	private Intent createShareIntent(int currentItem) {
		Intent intent = null;
		if (shareEnabled) {
			if (shareEnabled) {
				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				String assetName = getPhotoAssetPath(currentItem);
				if (assetName != "") {
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetName));
				} else {
					intent = null;
				}
			}
			if (intent != null) {
				intent = Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return intent;
	}

	/**
	 * Returns an empty string for an index out of range or an empty array entry; for example, with
	 * 5 files, both -1 and 5 give an empty string. The prefix must match the one in the adapter's
	 * getItem.
	 */
	private String getPhotoAssetPath(int currentItem) {
		String fileNames[] = getResources().getStringArray(R.array.Gallery100774_photo_files);
		if (currentItem >= 0 && currentItem < fileNames.length) {
			String selectedFileName = fileNames[currentItem];
			// Check if the file name is an empty string
			if (!"".equals(selectedFileName)) {
				return "Gallery100774/gallery_656997_663231_100774/" + selectedFileName;
			}
		}
		return "";
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// Add items only when an action is supported
		if (wallpaperSupported) {
			// All items use item id 0, so onContextItemSelected tells them apart only by group id.
			menu.add(WALLPAPER_ITEM_GROUP, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(SHARE_ITEM_GROUP, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	/**
	 * These group ids are what onContextItemSelected switches on.
	 */
	private static final int WALLPAPER_ITEM_GROUP = 1;
	private static final int MIVORIO_ITEM_GROUP = 2;
	private static final int SHARE_ITEM_GROUP = 3;
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		// The selected action applies to the page showing when the menu item is chosen.
		int currentItem = viewPager.getCurrentItem();
		if (currentItem != -1) {
			switch (item.getGroupId()) {
				case WALLPAPER_ITEM_GROUP: {
					if (wallpaperSupported) {
						// Goes through the permission check rather than straight to
						// setAsWallpaper.
						requestStoragePermission();
					}
					break;
				}
				case SHARE_ITEM_GROUP: {
					if (shareEnabled) {
						Intent intent = createShareIntent(currentItem);
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				}
				case MIVORIO_ITEM_GROUP: {
					break;
				}
				default: {
					result = super.onContextItemSelected(item);
				}
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// The captions toggle is offered only when captions default to on, and the wallpaper
			// entry only when wallpaper is supported.
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperSupported) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			// Add share with an option to show as an action	
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		// Parent navigation is reachable only under the "material" theme.
		return activityHelper.isTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected void setContentView() {
		// This layout must contain the pager and contentAdLayout views that onCreate looks up.
		this.setContentView(R.layout.photo_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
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
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.share: {
				startActivity(createShareIntent(viewPager.getCurrentItem()));
				break;
			}
			case R.id.captions: {
				// Only the current page animates the change. Other live fragments found through
				// the weak cache switch without animation, and destroyed ones pick up the new flag
				// when getItem recreates them.
				captionsVisible = !captionsVisible;
				int currentItem = viewPager.getCurrentItem();
				setFragmentCaptions(currentItem, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					WeakReference<Fragment> holder = pagerAdapter.fragmentCache.get(i);
					PhotoViewerFragment fragment = null;
		            if (holder != null) {
						fragment = (PhotoViewerFragment)holder.get();
					}
					// Don't update the item we already updated, and fragments that have been destroyed
					if (i != currentItem && fragment != null) {
						fragment.setCaptionsVisible(captionsVisible, false);
					}
				}
				break;
			}
			case R.id.set_as_wallpaper: {
				requestStoragePermission();
				break;
			}
			default: {
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}
	
	/**
	 * Bundle key for the caption flag, used for both saving and restoring.
	 */
	private static final String Captioned = "CaptionState";
}
