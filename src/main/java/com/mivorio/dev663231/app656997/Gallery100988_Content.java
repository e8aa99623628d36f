/*
 * Shows a swipeable pager of bundled photos. Each page's asset file, title and caption come from
 * three parallel string arrays read by the same index. One caption-visibility flag is shared by
 * every page: the adapter passes it to new fragments, and the pager callbacks and the options menu
 * push it into live fragments. The flag is saved and restored with the instance state. The menus
 * offer setting the current photo as wallpaper and sharing it. Wallpaper goes through a
 * storage-permission check, then a copy into public Pictures, a MediaStore lookup and a Set-As
 * chooser, with WallpaperManager as the final route. A receiver for wallpaper-changed broadcasts,
 * registered in onCreate and unregistered in onDestroy, reports success for that final route.
 */
package com.mivorio.dev663231.app656997;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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

public class Gallery100988_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	@Override protected boolean isToolbarEnabled() { return true; }

	private static final String CAPTION_STATE_KEY = "CaptionState";
	/**
	 * Static, so one instance is shared by every instance of this activity; only isParentReachable
	 * uses it.
	 */
	private static MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();

	/**
	 * Builds one page per entry of the photo_files array. It keeps weak references keyed by
	 * position so the caption toggle can reach live fragments without keeping destroyed ones
	 * alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Entries are never removed. A destroyed page's reference is cleared instead, so get() on
		 * it returns null and callers skip it.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * The array is re-read on each call. The titles and captions arrays must be at least this
		 * long, or getItem indexes past their end.
		 */
		@Override public int getCount()
		{
			return getResources().getStringArray(R.array.Gallery100988_photo_files).length;
		}

		/**
		 * Combines the prefixed asset path, the title and the caption at the same index with the
		 * current caption flag and the shared image cache. Returns null when resources are
		 * unavailable.
		 */
		@Override public Fragment getItem(int position)
		{
			Resources resources = getResources();
			Fragment result = null;
			if (resources != null)
			{
				String[] photoFilePaths = resources.getStringArray(R.array.Gallery100988_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery100988_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery100988_photo_captions);
				if ((photoFilePaths != null) && (photoTitles != null) && (photoCaptions != null))
				{
					// Uses the same prefix as getPhotoPath, so paths built here and there match;
					// for example an entry "a.jpg" becomes the prefix followed by "a.jpg".
					final String filePath = "Gallery100988/gallery_656997_663231_100988/" + photoFilePaths[position];
					result = PhotoViewerFragment.newInstance(filePath, photoTitles[position],
							photoCaptions[position], captionsVisible, imageCache);
				}
			}
			return result;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// FragmentStatePagerAdapter returns the fragment it already holds for this position,
			// or creates one through getItem. Calling this from updateFragmentCaption can
			// therefore create a fragment.
			Object result = super.instantiateItem(container, position);
			if (result != null)
			{
				PhotoViewerFragment frag = (PhotoViewerFragment) result;
				WeakReference<Fragment> fragRef = fragmentRefs.get(position);
				if (fragRef != null)
				{
					// The stale reference is cleared before it is replaced, so nothing still
					// holding it sees the old fragment.
					fragRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(frag));
			}
			return result;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			// After the page is destroyed, its cleared reference makes the caption loop in
			// onOptionsItemSelected skip this position.
			WeakReference<Fragment> fragRef = fragmentRefs.get(position);
			if (fragRef != null)
			{
				fragRef.clear();
			}
		}
	}

	int currentIndex = -1;
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	/**
	 * When true, onCreate jumps to the page given by the launching intent's index_position extra.
	 */
	private boolean restorePosition = true;

	/**
	 * Computed once per activity instance at construction. It gates the wallpaper menu items and
	 * every wallpaper code path.
	 */
	private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
	private boolean canShare = true;

	private boolean captionsDefault = true;
	/**
	 * Final, so the same receiver object that onCreate registers is the one onDestroy unregisters.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
	private PhotoState photoState = null;
	/**
	 * True only while a direct WallpaperManager.setStream is in progress or awaiting its
	 * broadcast. The chooser route never sets it, so no success toast follows that route.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Overwritten in onCreate and onRestoreInstanceState; this initial value only matters before
	 * those run.
	 */
	private boolean captionsVisible = captionsDefault;
	private ImageCache imageCache = null;
	/**
	 * Set to 2 before a request; onRequestPermissionsResult matches the same literal 2, and the
	 * direct request below passes 2 as well.
	 */
	private int permissionRequestCode;

	private Uri copyAssetToPictures(int photoIndex, boolean isWallpaper)
	{
		String filename = "";
		String fileExtension = "";
		File file = null;
		Uri sourceFileUri;
		Uri uri = null;
		String filePath = getPhotoPath(photoIndex);
		if (filePath != "")
		{
			sourceFileUri = Uri.parse(filePath);
			if (sourceFileUri != null)
			{
				String lastSegment = sourceFileUri.getLastPathSegment();
				// Keeps the dot, so "beach.png" gives ".png" and a segment without a dot gives "".
				String assetExtension = (lastSegment != null && lastSegment.lastIndexOf(".") >= 0) ? lastSegment.substring(lastSegment.lastIndexOf(".")) : "";
				// Wallpaper copies are named "wallpaper" plus the asset's extension, or ".jpg" if
				// it has none; for example "beach.png" becomes wallpaper.png. setAsWallpaper
				// passes canSetWallpaper, which is true inside its guard, so this branch is the
				// one it uses.
				if (isWallpaper)
				{
					if ((lastSegment != null) && (lastSegment.lastIndexOf(".") >= 0))
					{
						filename = "wallpaper";
						fileExtension = lastSegment.substring(lastSegment.lastIndexOf("."));
					}
					else
					{
						filename = "wallpaper";
						fileExtension = ".jpg";
					}
				}
				else
				{
					if ((lastSegment != null) && (!"".equals(lastSegment)))
					{
						filename = lastSegment;
						fileExtension = assetExtension;
					}
					else
					{
						filename = "image";
						fileExtension = ".jpg";
					}
				}
				String filesDir = null;
				// getExternalStoragePublicDirectory exists from API 8. Older releases build the
				// same path by hand. Both branches create the folder with mkdirs and ignore its
				// result.
				if (Build.VERSION.SDK_INT >= 8)
				{
					File picsDirectory = new File(Environment.getExternalStoragePublicDirectory
							(Environment.DIRECTORY_PICTURES),File.separator + "ViberContacts");
					if (!picsDirectory.exists())
					{
						picsDirectory.mkdirs();
					}
					filesDir = picsDirectory.getAbsolutePath();
				}
				else
				{
					filesDir= Environment.getExternalStorageDirectory() + File.separator + "Pictures"+
							File.separator + "ViberContacts";
					File picsDirectory = new File(filesDir);
					if (!picsDirectory.exists())
					{
						picsDirectory.mkdirs();
					}
				}
				String destPath = null;
				if (filesDir != null)
				{
					// Picks a name not yet on disk, so earlier copies are never overwritten.
					destPath = uniqueFileUrl(filesDir, filename, fileExtension);
				}
				if (destPath != null)
				{
					uri = Uri.parse(destPath);
					if (uri != null)
					{
						file = new File(uri.getPath());
					}
				}
				if (file != null)
				{
					AssetManager am = getResources().getAssets();
					try
					{
						// AssetManager.openFd throws for assets stored compressed in the APK; that
						// exception lands in the catch below and no file is written.
						AssetFileDescriptor afd = am.openFd(filePath);
						copyStream(afd, file);

						// Broadcast intent for scanning the new file
						Intent ScanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
						sendBroadcast(ScanFileIntent);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return uri;
	}

	private static String uniqueFileUrl(String path, String name, String ext)
	{
		String filename = name + ext;
		File file = new File(path, filename);
		int index = 0;
		while (file.exists())
		{
			index++;
			filename = name + index + ext;
			file = new File(path, filename);
		}
		return "file://" + path + File.separator + filename;
	}

	/**
	 * If write permission is already granted, it sets the current page as wallpaper at once.
	 * Otherwise it requests the permission, possibly after a rationale dialog, and the answer
	 * arrives in onRequestPermissionsResult.
	 */
	private void checkStoragePermissionThenSave()
	{
		permissionRequestCode = 2;
		int permissionCheckResult = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionCheckResult != PackageManager.PERMISSION_GRANTED)
		{
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String sharePermissionRationale =
						getString(R.string.file_save_permission_request);

				DialogInterface.OnClickListener l = new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Only the positive button requests the permission; cancel or
								// dismissal does nothing, so no wallpaper is set.
								switch (which)
								{
									case Dialog.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Gallery100988_Content.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												permissionRequestCode);
										break;
									default:
										break;
								}
							}
						};
				new android.support.v7.app.AlertDialog.Builder(this)
						.setMessage(sharePermissionRationale)
						.setPositiveButton(android.R.string.ok, l)
						.setNegativeButton(android.R.string.cancel, l)
						.create()
						.show();
			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		}
		else
		{
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}

	/**
	 * Indexes outside the pager are ignored, for example position+1 past the last page during
	 * onPageScrolled. The fragment is fetched through instantiateItem, which also refreshes
	 * fragmentRefs for that position.
	 */
	private void updateFragmentCaption(int currentItem, boolean isVisible, boolean offsetAnim)
	{
		if ((currentItem >= 0) && (currentItem < pagerAdapter.getCount()))
		{
			PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager,
					currentItem);
			if (frag != null)
			{
				frag.setCaptionsVisible(isVisible, offsetAnim);
			}
		}
		return;
	}

	/**
	 * Copies in 8 KB chunks until read returns -1, then closes both streams in the finally block.
	 * IOExceptions are printed and rethrown to the caller.
	 */
	private static void copyStream(AssetFileDescriptor asset, File to) throws IOException
	{
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try
		{
			byte buffer[] = new byte[8 * 1024];

			in = new BufferedInputStream(asset.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(to));

			int rb = 0;
			while ((rb = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, rb);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	@Override protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	/** Returns a chooser Intent for sharing the photo at the given index. The photo file is served from
	  * the app's assets.
	  * @param photoIndex Specifies the 0-based index of the photo to get a share intent for.
	  * @return Returns the newly created Intent object, or null if sharing is disabled or the photo has no file.
	 */
	private Intent createShareIntent(int photoIndex)
	{
		Intent result = null;
		Intent shareIntent = null;
		if (canShare)
		{
			if (canShare)
			{
				// The MIME type is image/jpeg for every photo. The stream URI appends the prefixed
				// asset path to the FileAssetProvider authority.
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				String filePath = getPhotoPath(photoIndex);
				if (filePath != "")
				{
					shareIntent.putExtra(Intent.EXTRA_STREAM,
							Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + filePath));
				}
				else
				{
					shareIntent = null;
				}
			}
			if (shareIntent != null)
			{
				result = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return result;
	}

	/**
	 * Returns the asset-folder prefix plus the file name, or "" when the index is out of range or
	 * its entry is empty. Callers treat "" as meaning the index has no photo.
	 */
	private String getPhotoPath(int photoIndex)
	{
		String resPath = "Gallery100988/gallery_656997_663231_100988/";
		Resources res = getResources();
		String photoPath = "";
		String pPhotoFiles[] = res.getStringArray(R.array.Gallery100988_photo_files);
		if ((photoIndex >= 0) && (photoIndex < pPhotoFiles.length) &&
				(!"".equals(pPhotoFiles[photoIndex])))
		{
			photoPath = resPath + pPhotoFiles[photoIndex];
		}
		return photoPath;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	private void setAsWallpaper(int photoIndex)
	{
		if (canSetWallpaper)
		{
			// From API 9, or when WallpaperHelper supports Set-As, the photo goes to a system
			// chooser; otherwise it is written directly through WallpaperManager.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.supportsSetAs())
			{
				String filePath = getPhotoPath(photoIndex);
				Uri uri = null;
				if (canSetWallpaper)
				{
					if (filePath != "")
					{
						// The asset is copied to shared storage so another app can open it through
						// a MediaStore content URI.
						Uri fileUri = copyAssetToPictures(photoIndex, canSetWallpaper);
						File file = new File(fileUri.getPath());
						String absolutePath = file.getAbsolutePath();
						String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};

						// Match on the file path
						String selection = MediaStore.Images.ImageColumns.DATA + "=? ";
						String[] selectionArgs = new String[]{absolutePath};

						// Query for the ID of the media matching the file path
						ContentResolver resolver = getContentResolver();
						// Finds the media row whose DATA column equals the copy's absolute path.
						// If the scanner has indexed it, its ID forms the content URI; if not, a
						// new row with that path is inserted.
						Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
						if (c != null && c.moveToFirst()) {
							// We found the ID.
							int id = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
							uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else {
							// File not found in media store DB, insert media to MediaStore and get the URI
							if (file.exists()) {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, absolutePath);
								uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}
						if (c != null)
						{
							c.close();
						}
						if (uri != null)
						{

							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(uri, "image/*");
							intent.putExtra("mimeType", "image/*");
							Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try
							{
								startActivity(chooserIntent);
							}
							catch (ActivityNotFoundException e)
							{
								// Reached when no activity can handle the chooser.
								// WallpaperHelper's fallback takes precedence over the direct
								// WallpaperManager write.
								if (WallpaperHelper.hasFallback())
								{
									WallpaperHelper.runFallback(this);
								}
								else
								{
									try
									{
										if (filePath != "")
										{
											try
											{
												// Set before setStream so the wallpaper-changed
												// broadcast that follows produces the success toast;
												// a failed open clears it again.
												wallpaperPending = true;
												InputStream inputStream = getResources().getAssets().open(filePath);
												WallpaperManager manager = WallpaperManager.getInstance(this);
												manager.setStream(inputStream);
											}
											catch (IOException e1)
											{
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper,
														Toast.LENGTH_LONG).show();
											}
										}
									}
									catch (NullPointerException e1)
									{
									}
								}
							}
						}
					}
				}
			}
			else
			{
				// Older devices must use the WallpaperManager class.
				String filePath = getPhotoPath(photoIndex);
				// Same direct write as the fallback above, used on releases that take neither
				// chooser route.
				if (filePath != "")
				{
					try
					{
						wallpaperPending = true;
						InputStream inputStream = getResources().getAssets().open(filePath);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						manager.setStream(inputStream);
					}
					catch (IOException e)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@Override public final void onPageScrollStateChanged(int state)
	{
	}

	/** Keeps the captions of the current and the next page in sync while the pager scrolls.
	  */
	@Override public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Both the current page and the next can be on screen mid-swipe, so both get the flag,
		// without animation.
		updateFragmentCaption(position, captionsVisible,false);
		updateFragmentCaption(position + 1, captionsVisible,false);
	}

	@Override public final void onPageSelected(int position)
	{
		// Resets the pager's activeView, then applies the current caption state to the selected
		// page.
		viewPager.activeView = null;
		updateFragmentCaption(position, captionsVisible, false);
	}

	private final class WallpaperSetReceiver extends BroadcastReceiver
	{
		@Override public void onReceive(Context context, Intent intent)
		{
			// Only changes made through this activity's WallpaperManager route produce the toast;
			// other wallpaper changes are ignored.
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

/* Overridden Activity methods */

	@Override protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override public boolean onContextItemSelected(MenuItem item)
	{
		int currentPhoto = viewPager.getCurrentItem();
		boolean result = false;
		if (currentPhoto != -1)
		{
			// Group IDs match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is
			// consumed with no action, and other groups fall through to super.
			switch (item.getGroupId())
			{
				case 1:
					if (canSetWallpaper)
					{
						checkStoragePermissionThenSave();
					}
					result = true;
					break;
				case 2:
					result = true;
					break;
				case 3:
					if (canShare)
					{
						Intent shareIntent = createShareIntent(currentPhoto);
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					result = true;
					break;
			}
		}
		if (!result)
		{
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override protected boolean isDetailActivity()
	{
		return true;
	}

	@Override protected boolean isParentReachable()
	{
		// The parent screen is reachable only when the "material" theme is active.
		return activityHelper.isTheme(this, "material");
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery100988_activity_title);
		if (savedInstanceState != null)
		{
			// The flag is restored before the adapter exists, so the first fragments it creates
			// use the saved value, which defaults to true.
			captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
		}
		else
		{
			captionsVisible = captionsDefault;
		}
		imageCache = ImageCache.getInstance(this);
		IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(wallpaperChangedReceiver, wallpaperChangedFilter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = (PhotoViewPager) findViewById(R.id.pager);
		// The 20 dp gap between pages is converted to pixels; for example, at density 2.0 it
		// becomes 40 px.
		viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics()));
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		if (restorePosition)
		{
			int position = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				// A missing extra or -1 leaves the pager on its first page. setCurrentItem runs
				// after setAdapter so the index refers to loaded pages.
				position = extras.getInt("index_position", -1);
			}
			if (position != -1)
			{
				viewPager.setCurrentItem(position, false);
			}
		}
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),
		AdConfig.Placement.CONTENT);
	}

	@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (canSetWallpaper)
		{
			// The first argument is the group ID that onContextItemSelected switches on.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (canShare)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		boolean result = true;
		if (menu != null)
		{
			// The captions toggle is offered only when captions are on by default.
			if (!captionsDefault)
			{
				menu.removeItem(R.id.captions);
			}
			if (!canSetWallpaper)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (canShare)
		{
			// The share item is added in code and always shown as a toolbar action with its icon.
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null)
					{
						item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
						item.setIcon(R.drawable.ic_share_black_24dp);
					}
			}
		}
		// The menu is shown only if this method and the superclass both return true.
		result = result && super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		switch (item.getItemId())
		{
			case R.id.captions:
				// The current page animates its change. Other live fragments, reached through the
				// weak references, change without animation. Pages created later read the new flag
				// through getItem.
				captionsVisible = !captionsVisible;
				final int currentPage = viewPager.getCurrentItem();
				updateFragmentCaption(currentPage, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++)
				{
					WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
					Fragment frag = (fragRef != null) ? fragRef.get() : null;
					if ((i != currentPage) && (frag != null))
					{
						PhotoViewerFragment fragment = (PhotoViewerFragment) frag;
						fragment.setCaptionsVisible(captionsVisible, false);
					}
				}
				break;
			case R.id.set_as_wallpaper:
				checkStoragePermissionThenSave();
				break;
			case R.id.share:
				startActivity(createShareIntent(viewPager.getCurrentItem()));
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// An empty result array means the request was interrupted; the wallpaper is set
				// only on an explicit grant.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(viewPager.getCurrentItem());
				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// The same key and default as in onCreate, applied before the superclass restores its
			// state.
			captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (outState != null)
		{
			// Stored under the key that onCreate and onRestoreInstanceState read back.
			outState.putBoolean(CAPTION_STATE_KEY, captionsVisible);
		}
	}

	@Override protected void onStart()
	{
		super.onStart();
	}

	@Override protected void onStop()
	{
		super.onStop();
	}

	@Override protected void setContentView()
	{
		// onCreate looks up views in this layout, casting R.id.pager to PhotoViewPager and
		// contentAdLayout to LinearLayout.
		setContentView(R.layout.photo_main);
	}
}
