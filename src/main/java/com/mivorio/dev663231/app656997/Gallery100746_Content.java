/*
 * Shows a swipeable set of photos packed as app assets, with one fragment per entry of the photo
 * file array and titles and captions read from parallel arrays at the same index. The activity
 * holds the caption state in captionsVisible; every fragment receives it when created, it is
 * pushed to live fragments on each scroll, select or toggle, and it is saved and restored under
 * "CaptionState". Choosing wallpaper from either menu first runs the storage permission check,
 * then applyWallpaper. applyWallpaper either streams the asset straight to WallpaperManager or
 * exports it to a picture file, registers it with MediaStore and offers an attach-data chooser.
 * Sharing sends a content Uri built from the asset path, and a wallpaper-changed receiver that
 * lives from onCreate to onDestroy shows a confirmation after a direct set.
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

/**
 *  Photo Viewer
 *
 *  Pages through the gallery photos (file names, titles and captions from array resources)
 *  and lets the user share a photo or set it as wallpaper.
 */

public class Gallery100746_Content extends MivorioActivity
	implements ViewPager.OnPageChangeListener
{

	/**
	 * Shared by all instances; only isParentReachable uses it, to test for the "material" theme.
	 */
	private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

	PhotoViewPager pager;
    PhotoPagerAdapter adapter;
    int styleId = -1;

	/**
	 * When true, onCreate jumps to the page passed in the "index_position" extra.
	 */
	private boolean restorePosition = true;
	/**
	 * Evaluated once per instance, at construction; it gates the wallpaper menu entries and
	 * applyWallpaper.
	 */
	private boolean wallpaperAllowed = true && !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareAllowed = true;
	private boolean captionsDefault = true;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	private PhotoState photoState = null;
	/**
	 * Set just before a direct WallpaperManager.setStream call and cleared on failure or when the
	 * receiver sees the change, so the success toast belongs only to that path.
	 */
	private boolean wallpaperInProgress = false;
    private boolean captionsVisible = captionsDefault;
    /**
     * Obtained in onCreate and handed to every fragment that getItem builds.
     */
    private ImageCache imageCache = null;

    private Uri exportImage(int pos, final boolean wallpaper)
	{
		Uri result = null;

		String strUrl = getAssetPath(pos);
		if(strUrl != "")
		{
			Uri uri = Uri.parse(strUrl);
			if(uri != null)
			{
				String name = uri.getLastPathSegment();
				// The extension keeps its dot, taken from the last one: "sunset.png" gives ".png",
				// and a name with no dot gives "".
				String ext = (name != null && name.lastIndexOf(".") >= 0) ? name.substring(name.lastIndexOf(".")) : "";
				// In wallpaper mode the base name is replaced: "sunset.png" becomes "wallpaper"
				// plus ".png", and a name without a dot becomes "wallpaper.jpg".
				if(wallpaper)
				{
					if (name == null || name.lastIndexOf(".") < 0)
					{
						name = "wallpaper";
						ext = ".jpg";
					}
					else
					{
						ext = name.substring(name.lastIndexOf("."));
						name = "wallpaper";
					}
				}
				else if (name == null || "".equals(name))
				{
					name = "image";
					ext = ".jpg";
				}


				File dir;
				// API 8 and later use the public Pictures directory; older builds assemble the
				// same path from the storage root.
				if (android.os.Build.VERSION.SDK_INT >= 8)
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
				else
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");

				// mkdirs creates any missing parent folders too.
				if (!dir.exists())
				{
					dir.mkdirs();
				}


				String fileUri = dir.getAbsolutePath();
				if(fileUri != null)
				{
					fileUri = uniqueFileUri(fileUri, name, ext);
				}
				if(fileUri != null)
				{
					result = Uri.parse(fileUri);
					File file = null;
					if(result != null)
					{
						file = new File(result.getPath());
					}

					if(file != null)
					{
						AssetManager mngr = getResources().getAssets();
						try
						{
							AssetFileDescriptor descr = mngr.openFd(strUrl);
							copyStream(descr, file);

							// Let the media scanner pick up the new file
							sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		return result;
	}


	private static String uniqueFileUri(String dir, String name, String ext)
	{
		String result = null;

		File temp = new File(dir, name + ext);
		if (!temp.exists())
		{
			result = "file://" + dir + File.separator + temp.getName();
		}
		else
		{
			boolean found = false;
			int sequenceNumber = 0;
			while (!found)
			{
				sequenceNumber++;
				temp = new File(dir, name + sequenceNumber + ext);
				if (!temp.exists())
				{
					result = "file://" + dir + File.separator + temp.getName();
					found = true;
				}
			}
		}
		return result;
	}

	private final static int MY_PERMISSIONS_WRITE = 2;
	/**
	 * Filled with MY_PERMISSIONS_WRITE on every call, so the dialog path and the direct path both
	 * report back under the code that onRequestPermissionsResult matches.
	 */
	private int permissionRequestCode;
	/**
	 * If write access is already granted, the wallpaper is applied to the current page at once.
	 * Otherwise the system request is made, after a rationale dialog when the platform asks for
	 * one, and the wallpaper step resumes in onRequestPermissionsResult.
	 */
	private void checkStoragePermission()
	{
		permissionRequestCode = MY_PERMISSIONS_WRITE;

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.


				String message = getString(R.string.file_save_permission_request);
				// One listener serves both buttons; only the positive button starts the request,
				// so Cancel ends the flow with no wallpaper set.
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery100746_Content.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;

							default:
								break;
						}
					}
				};
				new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();


			} else {

				// No explanation needed, we can request the permission.

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						MY_PERMISSIONS_WRITE);

				// MY_PERMISSIONS_WRITE is an
				// app-defined int constant. The callback method gets the
				// result of the request.
			}
		}
		else
		{
			applyWallpaper(pager.getCurrentItem());
		}
	}


	/**
	 * A grant applies the wallpaper to whatever page is current when the result arrives. A denial,
	 * or an empty result from a cancelled request, does nothing. Other request codes go to the
	 * superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case MY_PERMISSIONS_WRITE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					applyWallpaper(pager.getCurrentItem());

				}
				return;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}



	/**
	 * instantiateItem returns the fragment the adapter already holds for pos, or builds one.
	 * Positions outside the adapter range are ignored, so asking for pos + 1 on the last page is
	 * harmless.
	 */
	private void updateFragment(int pos, boolean showCaption, boolean animate)
	{
		if(pos >= 0 && pos < adapter.getCount())
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, pos);
			if(fragment != null)
			{
				fragment.setCaptionsVisible(showCaption, animate);
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// During a drag both the leaving page and the one coming in are visible, so both get the
		// current caption state without animation.
		updateFragment(position, captionsVisible, false);
		updateFragment(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int pos)
	{
		pager.activeView = null;
		updateFragment(pos, captionsVisible, false);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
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
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}



	/**
	 * Copies through an 8 KB buffer until read returns -1, then closes both streams in the finally
	 * block. Any IOException is printed and rethrown to exportImage.
	 */
	private static void copyStream(AssetFileDescriptor source, File dest) throws IOException
	{
		int count;
		byte[] buffer = new byte[8192];
		InputStream in = null;
		OutputStream os = null;
		try
		{
			in = new BufferedInputStream(source.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(dest));
			while ((count = in.read(buffer)) != -1)
			{
				os.write(buffer, 0, count);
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
					in.close();
				if (os != null)
					os.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2
	 * is consumed with no action, and only other groups reach the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean handled = true;
		int pos = pager.getCurrentItem();
		if(pos != -1)
		{
			switch (item.getGroupId())
			{
				case 1:
					if(wallpaperAllowed)
					{
						checkStoragePermission();
					}
					break;
				case 3:
					if(shareAllowed)
					{
						Intent intent = createShareIntent(pos);
						if(intent != null)
						{
							startActivity(intent);
						}
					}
					break;
				case 2:
					handled = true;
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}


	/**
	 * Caption state is settled before the adapter is created, so the first fragments getItem
	 * builds already match it. The receiver registered here is removed in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery100746_activity_title);
		if(savedInstanceState != null)
		{
			// captionsVisible holds whether captions are shown; the key matches onSaveInstanceState
			// and defaults to shown.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else
		{
			captionsVisible = captionsDefault;
		}
        imageCache = ImageCache.getInstance(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		this.registerReceiver(wallpaperReceiver, filter);

		adapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = (PhotoViewPager) findViewById(R.id.pager);
		// A 20dp gap between pages, converted to pixels: at density 2.0 it becomes 40 px.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		if(restorePosition)
		{
			// Scroll to item selected on previous screen
			int pos = -1;
			Bundle extras = getIntent().getExtras();
			if(extras != null)
			{
				// With no extra, the default -1 leaves the pager on page 0.
				pos = extras.getInt("index_position", -1);
			}
			if(pos != -1)
			{
				pager.setCurrentItem(pos, false);
			}
		}

		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}


	/**
	 * Both entries use item id 0, so the group id is the only thing onContextItemSelected can tell
	 * them apart by.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if(wallpaperAllowed)
		{
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if(shareAllowed)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if(menu != null)
		{
			// The captions toggle is offered only when captions start visible by default.
			if(!captionsDefault)
			{
				menu.removeItem(R.id.captions);
			}

			if(!wallpaperAllowed)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if(shareAllowed)
		{
			// The share action is added in code rather than inflated, and is always shown in the
			// bar with its icon.
			MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if(shareMenuItem != null)
			{
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null)
				{
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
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

	/**
	 * Sets the photo at pos as wallpaper in one of two ways. Below API 9, when WallpaperHelper
	 * lacks set-as support, the asset stream goes directly to WallpaperManager. In every other
	 * case the exported file is offered to an ACTION_ATTACH_DATA chooser. If no activity can take
	 * that intent, WallpaperHelper's fallback runs, or failing that the direct stream path.
	 */
	private void applyWallpaper(int pos)
	{
		if(wallpaperAllowed)
		{
			if (android.os.Build.VERSION.SDK_INT < 9 && !WallpaperHelper.supportsSetAs())
			{
				String strUrl = getAssetPath(pos);
				if(strUrl != "")
				{
					try
					{
						wallpaperInProgress = true;
						// Set directly from the asset stream
						InputStream in = getResources().getAssets().open(strUrl);
						WallpaperManager wlMgr = WallpaperManager.getInstance(this);
						wlMgr.setStream(in);
					}
					catch (IOException e)
					{
						wallpaperInProgress = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if(wallpaperAllowed)
			{
				String strUrl = getAssetPath(pos);
				if(strUrl != "")
				{
					Uri uri = null;
					// Exporting writes a fresh copy each time: with wallpaperAllowed true the file is
					// named "wallpaper" plus the asset's extension, so repeated calls give
					// wallpaper.jpg, wallpaper1.jpg, wallpaper2.jpg and so on.
					Uri exportedUri = exportImage(pos, wallpaperAllowed);
					File file = new File(exportedUri.getPath());
					String filePath = file.getAbsolutePath();
					// An existing row for this path is reused by its id; otherwise a new row is
					// inserted, provided the file is on disk. The cursor is closed whichever
					// branch ran.
					Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { filePath }, null);
					if (cur != null && cur.moveToFirst())
					{
						int idCol = cur.getColumnIndex("_id");
						int imageId = cur.getInt(idCol);
						// The row id is appended to the external images content Uri to make the
						// Uri handed to the chooser.
						uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
					}
					else if (file.exists())
					{
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filePath);
						uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cur != null)
					{
						cur.close();
					}
					if(uri != null)
					{
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(uri, "image/*");
						intent.putExtra("mimeType", "image/*");
						Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						// NEW_TASK lets the chosen wallpaper app run in its own task.
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						try
						{
							startActivity(chooser);
						}
						catch (ActivityNotFoundException e)
						{
							// Reached only when no installed activity accepts ACTION_ATTACH_DATA
							// for the image.
							if(WallpaperHelper.hasFallback())
							{
								WallpaperHelper.runFallback(this);
							}
							else
							{
								try
								{
									if(strUrl != "")
									{
										try
										{
											wallpaperInProgress = true;
											// Set directly from the asset stream
											InputStream in = getResources().getAssets().open(strUrl);
											WallpaperManager wlMgr = WallpaperManager.getInstance(this);
											wlMgr.setStream(in);
										}
										catch (IOException ex)
										{
											wallpaperInProgress = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (NullPointerException n)
								{
								}
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Listens for ACTION_WALLPAPER_CHANGED. It toasts only while wallpaperInProgress is set and
	 * clears the flag, so each direct set gives one toast, and changes made through the chooser or
	 * elsewhere give none.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver
	{

		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if(wallpaperInProgress)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperInProgress = false;
			}
		}
	}

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if(savedInstanceState != null)
		{
			// Read before super so captionsVisible is current when restored fragments are
			// reattached.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;

		switch (item.getItemId())
		{
			// Flips the shared state and reapplies it to pages the pager has already built.
			case R.id.captions:
				{
					// The current page animates the change; other live pages switch at once, and
					// pages whose weak reference is cleared pick up captionsVisible from getItem when
					// recreated.
					captionsVisible = !captionsVisible;
					int pos = pager.getCurrentItem();
					updateFragment(pos, captionsVisible, true);
					for(int i = 0; i < adapter.getCount(); i++)
					{
						// Entries survive destroyItem with a cleared reference, so a null get() is
						// normal here and such pages are skipped.
						WeakReference<Fragment> itWeak = adapter.fragments.get(i);
						PhotoViewerFragment itFragment = (PhotoViewerFragment) (itWeak != null ? itWeak.get() : null);

		            	if(i != pos && itFragment != null)
		            	{
		            		itFragment.setCaptionsVisible(captionsVisible, false);
		            	}
		          	}
				}
				break;


			// Not gated by wallpaperAllowed here; onCreateOptionsMenu removes this item when
			// wallpaper is not allowed.
			case R.id.set_as_wallpaper:
				checkStoragePermission();
				break;

			case R.id.share:
				startActivity(createShareIntent(pager.getCurrentItem()));
				break;


			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
    public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if(outState != null)
		{
			// Same key that onCreate and onRestoreInstanceState read back.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

    /**
     * Builds an image/jpeg ACTION_SEND wrapped in a chooser, whose stream is the content Uri of
     * the FileAssetProvider authority followed by the asset path. It returns null when sharing is
     * off or pos has no asset.
     */
    private Intent createShareIntent(int pos)
	{
		Intent shareIntent = null;
		if(shareAllowed)
		{
			Intent intent = null;
			if(shareAllowed)
			{
				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("image/jpeg");
			}

			if(intent != null)
			{
				String strUrl = getAssetPath(pos);
				if(strUrl != "")
				{
					Uri streamUri = Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + strUrl);
					intent.putExtra(Intent.EXTRA_STREAM, streamUri);
				}
				else
				{
					intent = null;
				}
			}

			if(intent != null)
			{

				// Create the ACTION_SEND list chooser as per normal
				shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return shareIntent;
	}

	/**
	 * Returns the asset path for position nPos: the gallery folder prefix plus that array entry.
	 * It returns "" for a negative index, an index past the end or an empty entry. For example,
	 * entry "a.jpg" at position 0 gives the prefix followed by "a.jpg".
	 */
	private String getAssetPath(int nPos)
	{
		String result = "";
		String[] photoUrlArray = getResources().getStringArray(R.array.Gallery100746_photo_files);
		if(nPos >= 0)
		{
			if(nPos < photoUrlArray.length && !"".equals(photoUrlArray[nPos]))
			{
				result = "Gallery100746/gallery_656997_663231_100746/" + photoUrlArray[nPos];
			}
		}
		return result;
	}

	/**
	 * A FragmentStatePagerAdapter that also keeps a weak reference to each page's fragment by
	 * position. The activity can then reach live pages without keeping them alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
        /**
         * Entries are cleared but never removed, so a key can map to an empty reference.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			WeakReference<Fragment> existing = fragments.get(position);
			if (existing != null)
			{
				existing.clear();
			}
		}

		@Override
		public final int getCount()
		{
			// Read on every call; the title and caption arrays are indexed by the same position in
			// getItem, so they need at least this many entries.
			String[] urlArray = getResources().getStringArray(R.array.Gallery100746_photo_files);
			return urlArray.length;
		}

		@Override
		public final Fragment getItem(int position)
		{
			PhotoViewerFragment result = null;

			Resources res = getResources();
			if(res != null)
			{
				String[] urlArray = res.getStringArray(R.array.Gallery100746_photo_files);
				String[] titleArray = res.getStringArray(R.array.Gallery100746_photo_titles);
				String[] captionArray = res.getStringArray(R.array.Gallery100746_photo_captions);
				if( urlArray != null &&
					titleArray != null &&
					captionArray != null)
				{
					// captionsVisible is read at build time, so a page recreated after destroyItem
					// picks up the latest toggle.
					result = PhotoViewerFragment.newInstance("Gallery100746/gallery_656997_663231_100746/" + urlArray[position],
                                                    titleArray[position],
                                                    captionArray[position],
                                                    captionsVisible,
                                                    imageCache);
				}
			}

			return result;
		}


		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			// super returns the fragment already held for this position, or one built by getItem;
			// in either case the weak reference for the position is replaced with it.
			Object result = super.instantiateItem(container, position);
			if(result != null)
			{
				final PhotoViewerFragment fragment = (PhotoViewerFragment) result;

	            WeakReference<Fragment> existing = fragments.get(position);
	            if (existing != null)
				{
	                existing.clear();
	            }
	            fragments.put(position, new WeakReference<Fragment>(fragment));
			}
	        return result;
	    }
    }

}
