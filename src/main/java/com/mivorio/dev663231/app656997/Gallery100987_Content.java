/*
 * Shows a swipeable, full-screen gallery of images that are stored as assets and listed in
 * string-array resources. Each page is a PhotoViewerFragment built by the inner adapter. The
 * adapter also keeps weak references by position, so that toggling captions can reach pages that
 * are already alive. Toggling captions flips captionState, which is shared by the menu handler,
 * the page-change callbacks and the saved instance state. Setting a wallpaper runs through a
 * permission check, then setWallpaper. That copies the asset to public storage, registers it with
 * MediaStore and offers an attach-data chooser, falling back to WallpaperManager.
 */
package com.mivorio.dev663231.app656997;

import android.Manifest.permission;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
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

public class Gallery100987_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    private static final String CAPTION_STATE = "CaptionState";

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int lastPosition = -1;
    private static ThemeChecker themeChecker = new ThemeChecker();
    /**
     * When true, onCreate opens on the page given by the "index_position" intent extra instead of
     * page 0.
     */
    private boolean useIntentIndex = true;
    /**
     * Fixed when the activity is constructed; it gates the wallpaper context entry, the options
     * item and the body of setWallpaper.
     */
    private boolean wallpaperMenuEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only lives while the activity
	 * exists.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    private PhotoState photoState = null;
	/**
	 * Always set to 2 by checkWriteStoragePermission; onRequestPermissionsResult matches on that
	 * same literal 2.
	 */
	private int permissionRequestCode;
	/**
	 * Set true only just before a direct WallpaperManager.setStream call and cleared on failure or
	 * when the change broadcast arrives.
	 */
	private boolean wallpaperSetPending = false;
	/**
	 * Overwritten in onCreate and onRestoreInstanceState, and flipped by the captions menu item.
	 */
	private boolean captionState = captionsEnabled;
	private ImageCache imageCache = null;

	private final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// The wallpaper-changed broadcast fires for any wallpaper change; the flag limits the
			// toast to changes this activity made directly.
			if (wallpaperSetPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	};

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Position to fragment; the references are weak so the map does not keep destroyed pages
         * in memory.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public final Fragment getItem(int i)
        {
            // Returns null if any array is missing; the three arrays are read at the same index,
            // so they must be equal in length and in the same order.
            PhotoViewerFragment f = null;
            Resources resources = getResources();
            String[] photo_files = null;
            String[] photo_titles = null;
            String[] photo_captions = null;

            if (resources != null)
            {
                photo_files = resources.getStringArray(R.array.Gallery100987_photo_files);
                photo_titles = resources.getStringArray(R.array.Gallery100987_photo_titles);
                photo_captions = resources.getStringArray(R.array.Gallery100987_photo_captions);
            }
            if (photo_files != null && photo_titles != null && photo_captions != null)
            {
                // Uses the same asset prefix as getPhotoPath, so sharing and wallpaper refer to
                // the same file the page shows.
                f = PhotoViewerFragment.newInstance("Gallery100987/gallery_656997_663231_100987/" + photo_files[i],
                        photo_titles[i], photo_captions[i], captionState, imageCache);
            }
            return f;
        }

        @Override
        public final int getCount()
        {
            // Only the files array sets the page count; titles and captions must have at least as
            // many entries.
            return getResources().getStringArray(R.array.Gallery100987_photo_files).length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            // The state adapter returns the fragment it already holds for this position or creates
            // one through getItem; any older reference is cleared before the new one is stored.
            Object fragment = super.instantiateItem(container, position);

            if (fragment != null)
            {
                PhotoViewerFragment f = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> fragRef = fragments.get(position);

                if (fragRef != null)
                {
                    fragRef.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(f));
            }
            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            // The key stays in the map with a cleared reference, so later lookups get null from
            // get() rather than a stale fragment.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragRef = fragments.get(position);

            if (fragRef != null)
            {
                fragRef.clear();
            }
        }
    }

	private Uri prepareImageUri(final int position, boolean isWallpaper)
	{
		Uri uri = null;
		final String file = getPhotoPath(position);

		if (file != "")
		{
			uri = Uri.parse(file);
			if (uri != null)
			{
				String srcFileName = uri.getLastPathSegment();
				String destFileUrl = null;
				// "" when the name has no '.'.
				String fileExt = (srcFileName != null && srcFileName.lastIndexOf(".") >= 0) ? srcFileName.substring(srcFileName.lastIndexOf(".")) : "";
				String fileName = "wallpaper";

				// With isWallpaper set, the copy is named "wallpaper" plus the source
				// extension, e.g. "wallpaper.png", then "wallpaper1.png" if that is taken.
				if (isWallpaper)
				{
					fileName = "wallpaper";
					if ((srcFileName != null) && srcFileName.lastIndexOf(".") >= 0)
					{
						fileExt = srcFileName.substring(srcFileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
					else
					{
						fileExt = ".jpg";
					}
				}
				else
				{
					fileName = "image";
					if ((srcFileName != null) && !"".equals(srcFileName))
					{
						fileName = srcFileName;
					}
					else
					{
						fileExt = ".jpg";
					}
				}

				File destFolder;

				// Both branches point at a fixed subfolder of the public Pictures directory; older
				// builds compose the same path by hand from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					destFolder = new File(android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
				}
				else
				{
					destFolder = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
				}

				// Creates the folder and any missing parents on first use.
				if (!destFolder.exists())
				{
					destFolder.mkdirs();
				}
				File f = null;
				String folder = destFolder.getAbsolutePath();
				if (folder != null)
				{
					destFileUrl = uniqueFileUrl(folder, fileName, fileExt);
				}

				// When no destination URL exists, uri becomes null and f stays null, so nothing is
				// copied and the caller receives null.
				if (destFileUrl != null)
				{
					uri = Uri.parse(destFileUrl);
					if (uri != null)
					{
						f = new File(uri.getPath());
					}
				}
				else
				{
					uri = null;
				}

				if (f != null)
				{
					try
					{
						// An IOException here is only logged, and the destination uri is still
						// returned even though no copy was written.
						AssetFileDescriptor afd = getResources().getAssets().openFd(file);

						copyAsset(afd, f);
						// Asks the media scanner to index the new file so it appears in other
						// gallery apps.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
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

	private void checkWriteStoragePermission()
	{
		// Calls setWallpaper at once if the permission is held. Otherwise it shows a rationale
		// dialog whose OK button requests the permission, while Cancel does nothing because only
		// BUTTON_POSITIVE is handled. The result arrives in onRequestPermissionsResult.
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE))
			{
				String message = getString(R.string.file_save_permission_request);

				OnClickListener continueListener = new OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery100987_Content.this, new String[]{ permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode );
								break;
						}
					}

				};

				new android.support.v7.app.AlertDialog.Builder(this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, continueListener)
						.setNegativeButton(android.R.string.cancel, continueListener)
						.create()
						.show();
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[]{ permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode );
			}
		}
		else
		{
			setWallpaper(viewPager.getCurrentItem());
		}
	}

	private void updateFragment(int position, boolean showCaption, boolean allowLinkClick)
	{
		// The bounds check matters because onPageScrolled passes position + 1, which is one past
		// the end while the last page is showing.
		if ((position >= 0) && (position < pagerAdapter.getCount()))
		{
			// instantiateItem is used here as a lookup: it hands back the existing fragment for
			// the position and refreshes its weak reference in the map.
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);

			if (fragment != null)
			{
				fragment.setCaptionsVisible(showCaption, allowLinkClick);
			}
		}
	}

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery100987_activity_title);
		if (savedInstanceState != null)
		{
			// Defaults to true when the bundle lacks the key.
			captionState = savedInstanceState.getBoolean(CAPTION_STATE, true);
		}
		else
		{
			captionState = captionsEnabled;
		}
		imageCache = ImageCache.getInstance(this);

		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangeReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // 20 dp converted to pixels for this screen, e.g. 40 px at a density of 2.0.
        viewPager.setPageMargin(
            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        if (useIntentIndex)
        {
            int index = -1;
            Bundle data = getIntent().getExtras();

            if (data != null)
            {
                // -1 marks a missing extra; any other value jumps there without the smooth-scroll
                // animation.
                index = data.getInt("index_position", -1);
            }
            if (index != -1)
            {
                this.viewPager.setCurrentItem(index, false);
            }
        }
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    private String getPhotoPath(int position)
    {
        // Returns "" for an out-of-range position or an empty array entry; callers test for ""
        // before using the path.
        String photoPath = "";
        Resources res = getResources();
        final String[] photo_files_list = res.getStringArray(R.array.Gallery100987_photo_files);

        if (position >= 0 && position < photo_files_list.length && !"".equals(photo_files_list[position]))
        {
            photoPath = "Gallery100987" + "/gallery_656997_663231_100987/" + photo_files_list[position];
        }
        return photoPath;
    }

    private void setWallpaper(int position)
    {
        // There are three routes. On GINGERBREAD or later, or when WallpaperHelper supports it,
        // the asset is copied and offered through a "set as" chooser. If no activity handles that
        // chooser, WallpaperHelper's fallback runs or the asset is streamed straight to
        // WallpaperManager. On older builds the asset is streamed directly.
        final String file = getPhotoPath(position);

        if (wallpaperMenuEnabled)
		{
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.supportsSetAs())
			{
				Uri u = null;
				final String FILE_TYPE = "image/*";

				if (wallpaperMenuEnabled)
				{
					InputStream in = null;

					if (file != "")
					{
						u = prepareImageUri(position, wallpaperMenuEnabled);
						File f = new File(u.getPath());
						String absolutePath = f.getAbsolutePath();
						ContentResolver contentResolver = getContentResolver();

						Uri contentUri = null;
						// Looks for an existing MediaStore row whose DATA column equals the copy's
						// absolute path, so a row is reused rather than duplicated.
						Cursor c = contentResolver.query(Images.Media.EXTERNAL_CONTENT_URI, new String[]{ Images.Media._ID }, Images.Media.DATA + "=? ", new String[]{ absolutePath }, null);

						if ((c != null) && c.moveToFirst())
						{
							int id = c.getInt(c.getColumnIndex(Images.Media._ID));

							// The row ID is appended to the images URI, e.g. ID 42 gives the
							// external images URI followed by "/42".
							contentUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else if (f.exists())
						{
							ContentValues values = new ContentValues();

							values.put(Images.Media.DATA, absolutePath);
							// A new row is inserted only when the copied file really exists on
							// disk.
							contentUri = contentResolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (c != null)
						{
							c.close();
						}
						if (contentUri != null)
						{
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

							intent.setDataAndType(contentUri, FILE_TYPE);
							// The MIME type is set both as the intent type and as a "mimeType"
							// extra.
							intent.putExtra("mimeType", FILE_TYPE);
							Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try
							{
								startActivity(chooser);
							}
							catch (ActivityNotFoundException e)
							{
								if (WallpaperHelper.hasFallback())
								{
									WallpaperHelper.runFallback(this);
								}
								else
								{
									// No activity can handle the request; set the wallpaper directly
									try
									{
										if (file != "")
										{
											in = null;

											try
											{
												// Set before setStream so the resulting change
												// broadcast finds it true and shows the success
												// toast.
												wallpaperSetPending = true;
												in = getResources().getAssets().open(file);
												WallpaperManager.getInstance(this).setStream(in);
											}
											catch (IOException ex)
											{
												wallpaperSetPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									catch (NullPointerException ex)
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
				// This branch needs no copy and no MediaStore row; the asset is fed straight to
				// WallpaperManager.
				if (file != "")
				{
					try
					{
						wallpaperSetPending = true;
						InputStream inputStream = getResources().getAssets().open(file);
						WallpaperManager.getInstance(this).setStream(inputStream);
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

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = false;
        int position = viewPager.getCurrentItem();

		if (position != -1)
		{
			// Group IDs match those added in onCreateContextMenu: 1 means wallpaper and 3 means
			// share; group 2 is consumed without any action.
			switch (item.getGroupId())
			{
				case 1:
					if (wallpaperMenuEnabled)
					{
						checkWriteStoragePermission();
					}
					handled = true;
					break;
				case 2:
					handled = true;
					break;
				case 3:
					if (shareEnabled)
					{
						Intent shareIntent = createShareIntent(position);
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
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

    private Intent createShareIntent(int position)
    {
        // Returns a chooser around an ACTION_SEND intent, or null when sharing is off or the
        // position has no path.
        Intent intent = null;

        if (shareEnabled)
        {
            Intent shareIntent = null;

            if (shareEnabled)
            {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                final String file = getPhotoPath(position);

                if (file != "")
                {
                    // The asset path is appended to the app provider's authority, so other apps
                    // read the image through that provider without any copy in storage; the type
                    // is always declared as image/jpeg.
                    Uri uri = Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + file);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                else
                {
                    shareIntent = null;
                }
            }
            if (shareIntent != null)
            {
                intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return intent;
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case 2:
				// An empty result array means the request was cancelled; in that case nothing
				// happens, just as on denial.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setWallpaper(viewPager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * Copies in 8 KB chunks; the streams are closed in the body and again in finally, and any
	 * IOException is logged and rethrown to the caller.
	 */
	private static void copyAsset(final AssetFileDescriptor afd, File out) throws IOException
    {
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;

        try
        {
            byte[] b = new byte[8192];

            bos = null;
            bis = new BufferedInputStream(afd.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(out));

            int n;

            while ((n = bis.read(b)) != -1)
            {
                bos.write(b, 0, n);
            }
            bis.close();
            bos.close();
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
                if (bis != null)
                {
                    bis.close();
                }
                if (bos != null)
                {
                    bos.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /* returns url of file with a unique name */
    private static String uniqueFileUrl(final String folderName, String fileName, String fileExt)
    {
        String out = null;
        // Tries the bare name first, then appends 1, 2 and so on; e.g. with "image.jpg" and
        // "image1.jpg" present, it yields "image2.jpg".
        int suffix = 0;
        String currentFileName = fileName + fileExt;
        File currentFile = new File(folderName, currentFileName);
        boolean fileExists = currentFile.exists();

        while (fileExists)
        {
            suffix++;
            currentFileName = fileName + suffix + fileExt;
            currentFile = new File(folderName, currentFileName);
            fileExists = currentFile.exists();
        }
        out = "file://" + folderName + File.separator + currentFileName;
        return out;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperChangeReceiver);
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
		if (outState != null)
		{
			// Lets onCreate or onRestoreInstanceState restore the caption toggle after recreation.
			outState.putBoolean(CAPTION_STATE, captionState);
		}
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
		if (savedInstanceState != null)
		{
			// Restored before super so captionState is already set when restored fragments are
			// reattached.
			captionState = savedInstanceState.getBoolean(CAPTION_STATE, true);
		}
		super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean result = false;

        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null)
        {
            // Items from the XML menu are removed according to the flags, while share is added in
            // code and shown as an action when there is room.
            if (!captionsEnabled)
            {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperMenuEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled)
        {
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);

            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				if (item != null)
                {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
            }
        }
        result = super.onCreateOptionsMenu(menu);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            case R.id.set_as_wallpaper:
                checkWriteStoragePermission();
                handled = true;
                break;
            case R.id.captions:
                // The current page is updated with link clicks allowed; every other live page gets
                // the new state with links disabled.
                captionState = !captionState;

                int currentPage = viewPager.getCurrentItem();

                updateFragment(currentPage, captionState, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    WeakReference<Fragment> weakRef = pagerAdapter.fragments.get(i);
                    // Positions whose fragment was destroyed or collected yield null and are
                    // skipped.
                    PhotoViewerFragment frag = (PhotoViewerFragment) (weakRef != null ? weakRef.get() : null);

                    if (i != currentPage && frag != null)
                    {
                        frag.setCaptionsVisible(captionState, false);
                    }
                }
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

	@Override
	public String[] getParentClassNamesArray()
	{
		// Parent activity class names come from a shared resource array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable()
	{
		// Delegates to the static ThemeChecker with the theme name "material".
		return themeChecker.isTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// Items are added only for enabled features, using the group IDs that
		// onContextItemSelected switches on.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperMenuEnabled)
		{
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// During a drag both the page and its right-hand neighbour are visible, so both get the
		// current caption state.
		updateFragment(position, captionState, false);
		updateFragment(position + 1, captionState, false);
	}

	@Override
	public void onPageSelected(int position)
	{
		// Clears the pager's activeView before the newly selected page is updated.
		viewPager.activeView = null;
		updateFragment(position, captionState, false);
	}

	@Override
	public void onPageScrollStateChanged(int i)
	{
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
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}
}
