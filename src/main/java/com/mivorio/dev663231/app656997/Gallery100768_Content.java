/*
 * Shows a fixed set of bundled asset images one per page in a swipeable pager, and lets the user
 * toggle captions, share the current image or set it as wallpaper. The image list comes from a
 * string resource array; the pager adapter builds one fragment per entry and keeps weak references
 * to them by position, so a caption toggle can reach the pages that are alive. Caption visibility
 * is one activity-wide flag, saved across recreation and pushed to pages as they scroll or get
 * selected. A wallpaper request first passes the storage-permission check, then copies the asset
 * into public Pictures storage, finds or inserts its MediaStore record and offers an attach-data
 * chooser, with a direct WallpaperManager set as fallback. A receiver registered in onCreate and
 * removed in onDestroy shows a success toast after a direct set.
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
import android.support.v4.view.ViewPager;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery100768_Content extends MivorioActivity
	implements ViewPager.OnPageChangeListener
{
	/**
	 * Shared by all instances of this activity; here it only backs the theme test in
	 * isParentReachable.
	 */
	private static MivorioActivity.ThemeChecker themeHelper = new MivorioActivity.ThemeChecker();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	int pendingIndex = -1;
	
	/**
	 * Set to 2 by ensureStoragePermission and read later by the rationale dialog's OK handler, so
	 * the request code matches the case handled in onRequestPermissionsResult.
	 */
	private int storagePermissionRequestCode;
	private boolean scrollToIndexOnCreate = true;
	/**
	 * Computed once when the activity is constructed; it hides the wallpaper menu entries and
	 * gates setAsWallpaper.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareEnabled = true;
	private boolean captionsAvailable = true;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	private PhotoState photoState = null;
	/**
	 * Becomes true only just before a direct WallpaperManager set and is cleared on failure or by
	 * the receiver, so only direct sets produce the success toast.
	 */
	private boolean wallpaperSetPending = false;
	/**
	 * Initial value only; onCreate always overwrites it from the saved state or from
	 * captionsAvailable.
	 */
	private boolean captionsVisible = captionsAvailable;
	private ImageCache imageCache = null;
	private static final String captionStateKey = "CaptionState";
	
	public final void onPageScrollStateChanged(int state)
	{
	}
	
	public final void onPageScrolled(int position, float offset, int offsetPixels)
	{
		// While dragging, both the current page and the one to its right can be on screen, so both
		// get the caption state; on the last page position + 1 is out of range and ignored.
		setFragmentCaptions(position, captionsVisible, false);
		setFragmentCaptions(position + 1, captionsVisible, false);
	}
	
	public final void onPageSelected(int position)
	{
		viewPager.activeView = null;
		setFragmentCaptions(position, captionsVisible, false);
	}
	
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}
	
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	protected boolean isDetailActivity()
	{
		return true;
	}
	
	protected boolean isParentReachable()
	{
		// Up navigation to the parent is offered only when the "material" theme is active.
		return themeHelper.isTheme(this, "material");
	}
	
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	public boolean onContextItemSelected(MenuItem item)
	{
		boolean result = true;
		int pageIndex = viewPager.getCurrentItem();
		
		if (pageIndex != -1)
		{
			// Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share.
			// Group 2 is consumed with no action, and any other group goes to the superclass.
			switch (item.getGroupId())
			{
				case (1) : // Set as wallpaper
				{
					if (wallpaperEnabled)
					{
						// The wallpaper is set only once permission is confirmed, either at once
						// or later in onRequestPermissionsResult.
						ensureStoragePermission();
					}	
					break;
				}
				case (2) :
				{
					break;
				}
				case (3) : // Share
				{
					if (shareEnabled)
					{
						Intent shareIntent = createShareIntent(pageIndex);
						
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					break;
				}
				default :
				{
					result = super.onContextItemSelected(item);
					break;
				}
			}
		}
		else
		{
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery100768_activity_title);
			
		if (savedInstanceState != null)
		{
			// A missing key defaults to visible captions.
			captionsVisible = savedInstanceState.getBoolean(captionStateKey, true);
		}
		else
		{
			captionsVisible = captionsAvailable;
		}
		imageCache = ImageCache.getInstance(this);
		
		// Watch wallpaper changes to know when setting the wallpaper has completed
		IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
		// Registered for the activity's whole life and unregistered in onDestroy; the two calls
		// must stay paired.
		registerReceiver(wallpaperReceiver, filter);
		
		// Create the pager adapter
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		
		// Find the pager widget, attach the adapter
		viewPager = (PhotoViewPager)findViewById(R.id.pager);
		// Converts 20 dp to pixels for the gap between pages; for example, a display density of
		// 2.0 gives 40 px.
		viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		// Set the current page
		if (scrollToIndexOnCreate)
		{
			// The caller passes the starting page in the "index_position" extra. When it is
			// missing, -1 leaves the pager on its first page.
			Bundle extras = getIntent().getExtras();
			int position = -1;
			
			if (extras != null)
			{
				position = extras.getInt("index_position", -1);
			}
			
			if (position != -1)
			{
				viewPager.setCurrentItem(position, false);
			}
		}
		
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		if (wallpaperEnabled)
		{
			// Item id 0 in both cases; onContextItemSelected tells the entries apart only by group
			// id.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		
		if (shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Prepare the options menu
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
		
		if (menu != null)
		{
			// The inflated menu is trimmed afterwards, removing entries for features that are
			// turned off.
			if (! captionsAvailable)
			{
				menu.removeItem(R.id.captions);
			}
			
			if (! wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled)
		{
			// The share item is added in code rather than inflated.
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
						
				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		
		switch (item.getItemId())
		{
			case R.id.share:
			{
				// Wraps a SEND intent for the current page's asset in a chooser.
				Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
				
				startActivity(shareIntent);
				break;
			}
			case R.id.set_as_wallpaper:
			{
				ensureStoragePermission();
				break;
			}
			case R.id.captions:
			{
				// Flips the shared flag, animates the change on the visible page and applies it
				// without animation to every other page whose fragment is still reachable.
				captionsVisible = (! captionsVisible);
				int currPage = viewPager.getCurrentItem();
				
				// Set the captions state for the current fragment
				setFragmentCaptions(currPage, captionsVisible, true);
				
				// Update the captions state for all other fragments
				for (int pos=0; pos<pagerAdapter.getCount(); pos++)
				{
					// Filled by the adapter's instantiateItem and cleared by destroyItem; a
					// cleared or collected reference yields null and that page is skipped.
					WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(pos);
					PhotoViewerFragment oldFrag = null;
					
					if (ref != null)
					{
						oldFrag = (PhotoViewerFragment)ref.get();
					}
					
					if ((currPage != pos) && ((oldFrag != null)))
					{
						oldFrag.setCaptionsVisible(captionsVisible, false);
					}
				}
				break;
			}
			default:
			{
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		
		return result;
	}
	
	protected void onPause()
	{
		super.onPause();
	}
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 2:
			{
				// Request code 2 is the one ensureStoragePermission uses. Only a grant of the
				// first permission sets the current page as wallpaper; a denial or an empty result
				// (a cancelled request) does nothing.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setAsWallpaper(viewPager.getCurrentItem());
				}
				return;
			}
			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// Reads the same key as onCreate, with the same default of visible.
			captionsVisible = savedInstanceState.getBoolean(captionStateKey, true);
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	protected void onResume()
	{
		super.onResume();
	}
	
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		if (outState != null)
		{
			// Saved under the key that onCreate and onRestoreInstanceState read back.
			outState.putBoolean(captionStateKey, captionsVisible);
		}
	}
	
	protected void onStart()
	{
		super.onStart();
	}
	
	protected void onStop()
	{
		super.onStop();
	}
	
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}
	
	private Uri copyAssetToPictures(int index, boolean forWallpaper)
	{
		Uri result = null;
		String assetPath = getPhotoAssetPath(index);
		
		if (assetPath != "")
		{
			Uri uri = Uri.parse(assetPath);
			
			if (uri != null)
			{
				File newFile = null;
				String fileName = uri.getLastPathSegment();
				// The extension keeps its dot and is taken from the last dot: "a.b.jpg" gives
				// ".jpg", and a name without a dot gives "".
				String ext = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";
				
				if (forWallpaper)
				{
					if ((fileName != null) && (fileName.lastIndexOf(".") >= 0))
					{
						ext = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
					else
					{
						// Default to jpg
						fileName = "wallpaper";
						ext = ".jpg";
					}
				}
				else if ((fileName == null) || "".equals(fileName))
				{
					// Default to jpg
					fileName = "image";
					ext = ".jpg";
				}
				
				File picturesDir;
				
				// API 8 and later has a public Pictures directory; older versions build the same
				// path under external storage by hand.
				if (Build.VERSION.SDK_INT >= 8)
				{
					picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
				}
				else
				{
					picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
													File.separator + "ViberContacts");
				}
				
				if (! picturesDir.exists())
				{
					// Creates the folder and any missing parents on first use.
					picturesDir.mkdirs();
				}
				
				String uniqueFile = picturesDir.getAbsolutePath();
				
				if (uniqueFile != null)
				{
					uniqueFile = uniqueFileUri(uniqueFile, fileName, ext);
				}
				
				if (uniqueFile != null)
				{
					result = Uri.parse(uniqueFile);
					
					if (result != null)
					{
						newFile = new File(result.getPath());
					}
				}
				
				if (newFile != null)
				{
					// Copy from asset folder to external storage
					try
					{
						AssetManager amgr = getResources().getAssets();
						AssetFileDescriptor afd = amgr.openFd(assetPath);
						copyAssetToFile(afd, newFile);
						// Asks the media scanner to index the copy, so setAsWallpaper can later
						// find it in MediaStore.
						sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", result));
					}
					catch (IOException e)
					{
						// Copy errors are only logged; result still holds the chosen Uri.
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Appends a counter before the extension until the name is unused: "wallpaper.jpg", then
	 * "wallpaper1.jpg", "wallpaper2.jpg" and so on. It only checks for existence and does not
	 * create the file.
	 */
	private static String uniqueFileUri(String folder, String file, String ext)
	{
		String fileName = file + ext;
		File newFile = new File(folder, fileName);
		int counter = 0;
		
		while (newFile.exists())
		{
			counter++;
			fileName = file + String.valueOf(counter) + ext;
			newFile = new File(folder, fileName);
		}
		
		return "file://" + folder + File.separator + fileName;
	}
	
	/**
	 * If the permission is already granted, the current page is set at once. If the system asks
	 * for a rationale, a dialog explains it first and only OK requests the permission, while
	 * Cancel does nothing. Otherwise the permission is requested directly. Both requests use code
	 * 2.
	 */
	private void ensureStoragePermission()
	{
		storagePermissionRequestCode = 2;
		int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		if (permissionCheck != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String rationale = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					public final void onClick(DialogInterface dialog, int button)
					{
						switch(button)
						{
							case DialogInterface.BUTTON_POSITIVE:
							{
								ActivityCompat.requestPermissions(Gallery100768_Content.this,
																	new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
																	storagePermissionRequestCode);
								break;
							}
						}
					}
				};
				(new android.support.v7.app.AlertDialog.Builder(this))
				.setMessage(rationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create()
				.show();
			}
			else
			{
				ActivityCompat.requestPermissions(this,
					new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		}
		else
		{
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}
	
	private void setFragmentCaptions(int position, boolean visible, boolean animate)
	{
		// The range check turns positions such as -1, or position + 1 on the last page, into
		// no-ops.
		if ((position >= 0) && (position < pagerAdapter.getCount()))
		{
			// instantiateItem returns the existing fragment for the position or creates one, and
			// records it in fragmentRefs in either case.
			PhotoViewerFragment frag = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, position);
			
			if (frag != null)
			{
				frag.setCaptionsVisible(visible, animate);
			}
		}
	}
	
	/**
	 * Streams the asset in 8 KB chunks into the destination file. Read, write and close errors are
	 * logged and rethrown to the caller, and the finally block closes both streams.
	 */
	private static void copyAssetToFile(AssetFileDescriptor src, File dest) throws IOException
	{
		InputStream is = null;
		OutputStream os = null;
		
		try
		{
			byte[] buffer = new byte[8 * 1024];
			int read;
			is = new BufferedInputStream(src.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(dest));
	
			while ((read = is.read(buffer)) != -1)
			{
				os.write(buffer, 0, read);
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
				if (is != null)
				{
					is.close();
				}
				
				if (os != null)
				{
					os.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * Returns a chooser around a SEND intent of type image/jpeg whose stream is a content URI
	 * naming the app's asset provider plus the asset path. Returns null when the index has no
	 * asset path.
	 */
	private Intent createShareIntent(int index)
	{
		Intent shareIntent = null;
		
		if (shareEnabled)
		{
			if (shareEnabled)
			{
				shareIntent = new Intent("android.intent.action.SEND");
				shareIntent.setType("image/jpeg");
				String assetPath = getPhotoAssetPath(index);
				
				if (assetPath != "")
				{
					// The asset path is appended after the provider authority, for example
					// ".../FileAssetProvider/Gallery100768/gallery_656997_663231_100768/x.jpg".
					Uri fileUri = Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetPath);
					shareIntent.putExtra("android.intent.extra.STREAM", fileUri);
				}
				else
				{
					shareIntent = null;
				}
			}
			
			if (shareIntent != null)
			{
				shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		
		return shareIntent;
	}
	
	/**
	 * Maps a page index to its path under the gallery's asset folder. An index outside the files
	 * array, or an empty entry in it, gives "".
	 */
	private String getPhotoAssetPath(int index)
	{
		String result = "";
		Resources resources = getResources();
		String[] fileArray = resources.getStringArray(R.array.Gallery100768_photo_files);
		
		if ((index >= 0) && (index < fileArray.length))
		{
			if (!"".equals(fileArray[index]))
			{
				result = "Gallery100768/gallery_656997_663231_100768/" + fileArray[index];
			}
		}
		
		return result;
	}
	
	private void setAsWallpaper(int position)
	{
		if (wallpaperEnabled)
		{
			int version = Build.VERSION.SDK_INT;
			String assetPath = "";
			
			// On API 9 and later, or when WallpaperHelper.supportsSetAs() is true, another app is
			// asked to set the wallpaper. Otherwise the asset stream goes straight to
			// WallpaperManager.
			if ((version >= 9) || (WallpaperHelper.supportsSetAs()))
			{
				// Let the user pick the app that sets the wallpaper
				if (wallpaperEnabled)
				{
					// Get the asset path for the image
					assetPath = getPhotoAssetPath(position);
					
					if (assetPath != "")
					{
						// Copy asset to pictures folder
						Uri fileUri = copyAssetToPictures(position, wallpaperEnabled);
						File imageFile = new File(fileUri.getPath());
						String absPath = imageFile.getAbsolutePath();
						// Get the content URI for the file's media record
						Uri contentUri = null;
						// Looks up the MediaStore row whose DATA column equals the copy's absolute
						// path.
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {android.provider.MediaStore.Images.Media._ID},
																	MediaStore.Images.Media.DATA + "=? ",
																	new String[] { absPath }, null);
						
						if ((cursor != null) && cursor.moveToFirst())
						{
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
							contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else
						{
							if (imageFile.exists())
							{
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, absPath);
								// The scan requested in copyAssetToPictures may not have finished
								// yet, so a row is inserted when the query finds none.
								contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}
						if (cursor != null)
						{
							cursor.close();
						}
						
						if (contentUri != null)
						{
							Intent wallpaperIntent = new Intent("android.intent.action.ATTACH_DATA");
							wallpaperIntent.setDataAndType(contentUri, "image/*");
							wallpaperIntent.putExtra("mimeType", "image/*");
							Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
							// NEW_TASK is added to the chooser so the handling app starts in its
							// own task.
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try
							{
								startActivity(chooserIntent);
							}
							catch (ActivityNotFoundException e)
							{
								// Reached when no app handles ATTACH_DATA: WallpaperHelper's
								// fallback runs if it has one, otherwise the asset is set
								// directly.
								if (WallpaperHelper.hasFallback())
								{
									WallpaperHelper.runFallback(this);
								}
								else
								{
									try 
									{
										// Fall back to setting the wallpaper directly
										if (assetPath != "")
										{
											try
											{
												// Set before setStream so the change broadcast that
												// follows finds it true; it is reset if opening or
												// setting the stream fails.
												wallpaperSetPending = true;
												AssetManager amgr = getResources().getAssets();
												InputStream is = amgr.open(assetPath);
												WallpaperManager wmgr = WallpaperManager.getInstance(this);
												wmgr.setStream(is);
											}
											catch (IOException ioe)
											{
												wallpaperSetPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									catch (NullPointerException ex) {	}
								}
							}
						}
					}
				}
			}
			else
			{
				// Set the wallpaper directly through WallpaperManager
				assetPath = getPhotoAssetPath(position);
				
				if (assetPath != "")
				{
					try
					{
						// Same direct path as the fallback above: the pending flag is set first
						// and cleared with a failure toast on IOException.
						wallpaperSetPending = true;
						AssetManager amgr = getResources().getAssets();
						InputStream is = amgr.open(assetPath);
						WallpaperManager wmgr = WallpaperManager.getInstance(this);
						wmgr.setStream(is);
					}
					catch (IOException e)
					{
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	private final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		/**
		 * Every wallpaper change broadcast arrives here, but the toast appears only when a direct
		 * set is pending, and the flag is cleared so it appears once per set.
		 */
		public final void onReceive(Context context, Intent intent)
		{
			if (wallpaperSetPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}
	
	/**
	 * The page count and each page's content come from the resource arrays. It also tracks the
	 * live fragment for each position so the activity can update captions without creating pages.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Keyed by page position. The references are weak, so the map does not keep fragments
		 * alive after the pager destroys them.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager manager)
		{
			super(manager);
		}
		
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			WeakReference<Fragment> curRef = fragmentRefs.get(position);
			
			if ((curRef != null))
			{
				// Clears the reference but keeps the key, so later lookups for that position find
				// no fragment.
				curRef.clear();
			}
		}
		
		public final int getCount()
		{
			Resources rsrc = getResources();
			// Only the files array sets the count, and it is read from resources on every call.
			return rsrc.getStringArray(R.array.Gallery100768_photo_files).length;
		}
		
		public final Fragment getItem(int position)
		{
			Fragment result = null;
			Resources rsrc = getResources();
			
			if (rsrc != null)
			{
				String[] photoPaths = rsrc.getStringArray(R.array.Gallery100768_photo_files);
				String[] photoTitles = rsrc.getStringArray(R.array.Gallery100768_photo_titles);
				String[] photoCaptions = rsrc.getStringArray(R.array.Gallery100768_photo_captions);
				
				if ((photoPaths != null) && (photoTitles != null) && (photoCaptions != null))
				{
					// The titles and captions arrays are indexed by the same position, so each
					// needs at least as many entries as the files array. New pages start with the
					// current caption flag.
					result = PhotoViewerFragment.newInstance("Gallery100768/gallery_656997_663231_100768/" + photoPaths[position],
														photoTitles[position], photoCaptions[position],
														captionsVisible, imageCache);
				}
			}
			return result;
		}
		
		public final Object instantiateItem(ViewGroup container, int position)
		{
			Object fragment = super.instantiateItem(container, position);
			
			if ((fragment != null))
			{
				PhotoViewerFragment typedFragment = (PhotoViewerFragment)fragment;
				WeakReference<Fragment> curRef = fragmentRefs.get(position);
				
				if ((curRef != null))
				{
					curRef.clear();
				}
				
				// Replaces any earlier reference for this position with the fragment just
				// returned.
				fragmentRefs.put(position, new WeakReference<Fragment>(typedFragment));
			}
			return fragment;
		}
	}
}
