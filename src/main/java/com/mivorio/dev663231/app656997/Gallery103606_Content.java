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

public class Gallery103606_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	
	private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

	int lastPosition = -1;

    // Whether the pager should open at the position passed in the intent extras
    private boolean restorePosition = true;
    
	// Pager and adapter
	Gallery103606_Content.PhotoPagerAdapter adapter;
	PhotoViewPager pager;

	// Request code used when asking for the storage permission
	private int permissionRequestCode;

	// Whether we support Set As wallpaper feature on this device
	private boolean    wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	// Whether we enable Share Via feature
	private boolean    shareEnabled = true;
	
	// Whether we support displaying captions
	private boolean captionsEnabled = true;

	// BroadcastReceiver to receive the wallpaper changed broadcast
	private final BroadcastReceiver            wallpaperReceiver = new WallpaperReceiver();

	private PhotoState                         photoState = null;

	// Set while a wallpaper is being applied through the WallpaperManager
	private boolean                            wallpaperPending = false;

	/**
	 * Saved under "CaptionState" and restored in onCreate and onRestoreInstanceState, so the
	 * choice survives configuration changes.
	 */
	private boolean                            captionState = captionsEnabled;
	
	// Fragment image store
	private ImageCache                         imageCache = null;

	/**
	 * Called for theme support
	 * 
	 */
	@Override
	protected boolean isParentReachable()
	{
		// The parent can only be reached when the "material" theme is supported.
		return themeChecker.isTheme(this, "material");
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

    /**
     * Custom window colors are not handled by this activity
     */
    @Override
    protected boolean getHandleCustomWindowColor()
    {
    	return false;
    }

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}
	
	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	// Broadcast receiver for the wall papers
	private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {

                // Only changes started by this activity produce a toast; other wallpaper changes
                // arrive with the flag cleared and are ignored.
                if (wallpaperPending)
                {
                        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                        wallpaperPending = false;
                }
        }
	}
	
	/**
	 * Called when the activity is first created. This is where you should do all
	 * of your normal static set up: create views, bind data to lists, and so on.
	 * This method is passed a Bundle object containing the activity's previous
	 * state, if that state was captured. Always followed by onStart().
	 */
	@Override
	public void onCreate(final Bundle savedState)
	{
		super.onCreate(savedState);
		
		setToolbarTitle(R.string.Gallery103606_activity_title);
		
		// Restore the state acros configuration changes
		if (savedState != null)
		{
			// A missing key means captions are shown.
			captionState = savedState.getBoolean("CaptionState", true);
		}
		else
		{
			captionState = captionsEnabled;
		}		
		
		// Obtain the shared image cache
		imageCache = ImageCache.getInstance(this);

		// Create the intent filter
        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		
		// Registered for the whole life of the activity; onDestroy unregisters it, and the two
		// calls must stay paired.
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		// Set up the pager with its adapter
		adapter = new Gallery103606_Content.PhotoPagerAdapter(getSupportFragmentManager());
		
		pager = (PhotoViewPager) findViewById(R.id.pager);
		
		// 20 dp is converted to pixels for this screen, e.g. 40 px at density 2.0.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics()));
		
		// The adapter must be set before the starting page is chosen below.
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		
        // Open at the requested position
        if (restorePosition)
        {
            final Bundle extras = getIntent().getExtras();
            
            int positionToSet = -1;
            
            if (extras != null)
            {
            	// The "index_position" extra selects the first page; when it is absent, -1 leaves
            	// the pager on page 0.
            	positionToSet = extras.getInt("index_position", -1);
            }
            
        	if (positionToSet != -1)
        	{
        		pager.setCurrentItem(positionToSet, false);
        	}
        }
        
		// Load ad
		final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		
		AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
		
	}

	@Override
	public final void onPageScrollStateChanged(int position)
	{	
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Force a caption update on the current and the next page
		setFragmentCaptions(position, captionState, false);
        // The following page may be partly visible while scrolling, so its caption is updated too;
        // past the last page the call does nothing.
        setFragmentCaptions(position + 1, captionState, false);		
	}

	@Override
	public final void onPageSelected(int position)
	{
		pager.activeView = null;

		// Force a caption update on the selected page
		setFragmentCaptions(position, captionState, false);		
	}
	
	@Override
	protected void setContentView() {
	
		setContentView(R.layout.photo_main);
	}
	
	/**
	 * Called when before the activity becomes visible to the user. Followed by
	 * onStop().
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	/**
	 * Called when the activity has completed stopping. Followed by
	 * onDestroy() or onStart().
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Called when the system is about to start resuming an activity. This method is called
	 * before an activity becomes visible.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Called when the activity will start interacting with the user. At this point the
	 * activity is at the top of the activity stack, with user input going to the activity.
	 * Always followed by onPause().
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
    }

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
    /**
     * Called when the activity is left. This is where you should clean up resources.
     * This is usually called explicitly by finish(). However the OS can also when
     * space is needed. It is completely disposed of.
     */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Unregister the wallpaper receiver
		unregisterReceiver(wallpaperReceiver);
	}

    /*
     * Called after onStart() when the activity is being re-initialized from a
     * previously saved state, given here in onSaveInstanceState().
     */
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		// Restore the state acros configuration changes
		if (state != null)
		{
			captionState = state.getBoolean("CaptionState", true);
		}
		
		super.onRestoreInstanceState(state);
	}

	/**
	 * Called to retrieve per-instance state from an activity before being killed so
	 * that the state can be restored in onCreate(). Followed by onStop().
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (outState != null)
		{
			outState.putBoolean("CaptionState", captionState);
		}
	}
	
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Keyed by pager position. Weak references keep the map from holding fragments that the
		 * state adapter has already released.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public final int getCount()
		{
			final Resources resources = getResources();
			// The page count follows the files array; the titles and captions arrays must be at
			// least as long, or getItem throws for the last positions.
			final String[] photosList = resources.getStringArray(R.array.Gallery103606_photo_files);

			return photosList.length;			
		}

		@Override
		public final Fragment getItem(final int position)
		{
			Fragment ret = null;
			
			final Resources resources = getResources();
			
			if (resources != null)
			{
				final String[] photosList = resources.getStringArray(R.array.Gallery103606_photo_files);
				final String[] photosTitles = resources.getStringArray(R.array.Gallery103606_photo_titles);
				final String[] photosCaptions = resources.getStringArray(R.array.Gallery103606_photo_captions);

				if ((photosList != null) && (photosTitles != null) && (photosCaptions != null))
				{
					// This prefix must match the one in getPhotoPath, which the share and
					// wallpaper paths use.
					final String photoName = "Gallery103606/gallery_656997_663231_103606/" + photosList[position];

					final String photoTitle = photosTitles[position];
					final String photoCaption = photosCaptions[position];
					
					// New fragments start with the current caption state, so pages recreated after
					// scrolling stay consistent with the toggle.
					ret = PhotoViewerFragment.newInstance(photoName, photoTitle, photoCaption, captionState, imageCache);
				}
			}

			return ret;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) 
		{
		    super.destroyItem(container, position, object);
			// The weak reference is emptied but its key remains, so later lookups for this
			// position find a reference whose get() returns null.
			WeakReference<Fragment> frag = fragmentRefs.get(position);
			
			if (frag != null)
			{
				frag.clear();
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			
			// The cast assumes every page is a PhotoViewerFragment.
			final Object instance = super.instantiateItem(container, position);
			
			if (instance != null)
			{
				final PhotoViewerFragment fragment = (PhotoViewerFragment)instance;
				
				final WeakReference<Fragment> frag = fragmentRefs.get(position);
			
				if (frag != null)
				{
					frag.clear();
				}
				
				// Replaces any earlier reference kept for this position.
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			
			return instance;
		}
	}

	private void setFragmentCaptions(int position, boolean captionState, boolean showAutoCaptions)
	{		
		// Out-of-range positions are ignored, so callers may pass position + 1 on the last page.
		if ((position >= 0) && (position < adapter.getCount()))
		{
			// Going through the adapter also refreshes the weak reference kept for this position.
			final PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
            
			if (fragment != null)
			{
				fragment.setCaptionsVisible(captionState, showAutoCaptions);
			}
		}
	}
	
	/**
	 * Share image
	 */
	private Intent createShareIntent(int position)
	{
		Intent shareIntent = null;
		
		if (shareEnabled)
		{
			if (shareEnabled)
			{
				shareIntent = new Intent(Intent.ACTION_SEND);
				
				shareIntent.setType("image/jpeg");
					
				final String photoName = getPhotoPath(position);
				
				if (photoName != "")
				{
					// The stream is served by the app's FileAssetProvider from the asset path; the
					// type is always image/jpeg, whatever the file extension.
					final String path = "content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + photoName;
					
					Uri uri = Uri.parse(path);
					
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				}
				else
				{
					shareIntent = null;
				}
			}
			
			if (shareIntent != null)
			{
				// Returns null when sharing is disabled or the position has no photo.
				shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}		
		}
		
		return shareIntent;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		final MenuInflater inflater = getMenuInflater();
		
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
	
		if (menu != null)
		{
			if (!captionsEnabled)
			{
				menu.removeItem(R.id.captions);
			}
			
			if (!wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled)
		{
			// The share item is added in code rather than from the menu resource and always shown
			// as an action with its icon.
			MenuItem menuShare = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (menuShare != null)
			{
				menuShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (menuShare != null)
				{
					menuShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuShare.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    boolean consumed = false;
	    
	    switch (item.getItemId())
	    {
	    case R.id.captions:
	    	{
	    		// The current page is told to show captions automatically; other live pages only
	    		// get the new state.
	    		captionState = !captionState;
	    		
	    		final int currentPosition = pager.getCurrentItem();
	    		
	    		setFragmentCaptions(currentPosition, captionState, true);
	    		
	    		// Only pages whose fragments are still held are updated here; the rest pick up
	    		// captionState when getItem recreates them.
	    		for (int i = 0; i < adapter.getCount(); i++)
	    		{
            		final WeakReference<Fragment> frag = adapter.fragmentRefs.get(i);
            		
            		final Fragment fragment = (frag != null) ? frag.get() : null;
            		
            		if ((i != currentPosition) && (fragment != null))
            		{
            			((PhotoViewerFragment) fragment).setCaptionsVisible(captionState, false);
            		}
	    		}

	    		consumed = true;
	    	}
	    	break;
	    	
	    case R.id.set_as_wallpaper:
			requestStoragePermission();
			consumed = true;
	    	break;
	    	
	    case R.id.share:
	    	{
	    		final Intent shareIntent = createShareIntent(pager.getCurrentItem());
	    		
	    		startActivity(shareIntent);
	    		
	    		consumed = true;
	    	}
	    	break;
	    }

	    // Items not handled here go to the superclass.
	    return consumed ? consumed : super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
		// Must match MY_STORAGE_PERMISSION in requestStoragePermission; any other code goes to the
		// superclass.
		case 2:
			// An empty grantResults array means the request was interrupted; it is treated like a
			// denial, and a denial does nothing.
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
			{
				// Uses the page shown when the result arrives, not necessarily the page shown when
				// permission was requested.
				setAsWallpaper(pager.getCurrentItem());
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}
	
	private void setAsWallpaper(final int currentPosition) {
		
		if (wallpaperEnabled)
		{
			// Devices that satisfy neither check skip the chooser and set the wallpaper directly
			// through WallpaperManager.
			if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperHelper.supportsSetAs()))
			{
				if (wallpaperEnabled)
				{
					final String photoName = getPhotoPath(currentPosition);
					
					if (photoName != "")
					{
						// Copy the asset onto the SD card to have it available for external apps
						final Uri photoUri = exportPhotoUri(currentPosition, wallpaperEnabled);
						
						// Now that we have some photo file saved we can launch external app
						final File tmpFile = new File(photoUri.getPath());
		                
						final String path = tmpFile.getAbsolutePath();

						final Cursor cursor = getContentResolver().query(
						        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						        new String[] { MediaStore.Images.Media._ID },
						        MediaStore.Images.Media.DATA + "=? ",
						        new String[] { path }, null);
						
						Uri uri = null;
						
						if (cursor != null && cursor.moveToFirst())
						{
						    final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

						    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else if (tmpFile.exists())
						{
						    final ContentValues values = new ContentValues();
						    
						    values.put(MediaStore.Images.Media.DATA, path);

						    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null)
						{
							cursor.close();
						}
						
						// If there is no row and the copied file does not exist, no chooser is
						// shown and nothing else happens.
						if (uri != null)
						{
				    		Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
		
				    		attachIntent.setDataAndType(uri, "image/*");
		
				    		attachIntent.putExtra("mimeType", "image/*");
		              	
							Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
				            
							// The chooser is started in a new task.
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							
							try
							{
								// If no activity handles the chooser, the wallpaper is set by
								// WallpaperHelper's custom handler or by WallpaperManager.
								startActivity(chooserIntent);
							}
							catch (final ActivityNotFoundException e)
							{
								// No activity can handle the chooser, set it another way
				    			if (!WallpaperHelper.hasFallback())
				    			{
				    				// Set using system wallpaper manager
									try
									{  
										if (photoName != "")
										{
											try
											{
												// Set before setStream so that the wallpaper-changed
												// broadcast shows the success toast; cleared again
												// if the asset cannot be read.
												wallpaperPending = true;

												InputStream is = getResources().getAssets().open(photoName);
												WallpaperManager.getInstance(this).setStream(is);
											}
											catch (IOException e1)
											{
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}							
										}
									}
									catch (final NullPointerException npe)
									{
										// Ignored
									}
				    			}
				    			else
				    			{
			            			WallpaperHelper.runFallback(this);
				    			}
							}
						}
					}
				}
			}
			else
			{
				// Set using system wallpaper manager
				final String photoName = getPhotoPath(currentPosition);

				if (photoName != "")
				{
					try
					{
						wallpaperPending = true;

						InputStream is = getResources().getAssets().open(photoName);
						WallpaperManager.getInstance(this).setStream(is);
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

    /* Callback for the context menu interaction */
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean consumed = false;
		
		final int selectedPosition = pager.getCurrentItem();
		
		if (selectedPosition != -1)
		{
	        switch (item.getGroupId())
	        {
	        // Group ids match those given in onCreateContextMenu: 1 sets the wallpaper and 3
	        // shares. Group 2 gets no item there but is still consumed.
	        case 1: // set as
	            if (wallpaperEnabled)
	            {
	    			requestStoragePermission();
	            }
	            consumed = true;
	        	break;	        	

	        case 2:
	        	consumed = true;
	        	break;

	        case 3: // share
	        	if (shareEnabled)
	        	{
	        		Intent sendIntent = createShareIntent(selectedPosition);
	        		
	        		if (sendIntent != null)
	        		{
	        			startActivity(sendIntent);
	        		}
				}
	    		consumed = true;	        		
	        	break;
	        }
		}
    
		return consumed ? consumed : super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		if (wallpaperEnabled)
		{
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		
	    if (shareEnabled)
	    {
	    	menu.add(3, 0, 0, R.string.photo_context_menu_share);
	    }
	}
	
	private String getPhotoPath(int position)
	{
		String photoName = "";
		
		String[] photoNames = getResources().getStringArray(R.array.Gallery103606_photo_files);
		
		// An out-of-range position yields "", which every caller checks before using the path.
		if ((position >= 0) && (position < photoNames.length) && (!"".equals(photoNames[position])))
		{
			photoName = "Gallery103606/gallery_656997_663231_103606/" + photoNames[position];
		}
		
		return photoName;
	}

    private Uri exportPhotoUri(final int position, boolean wallpaper)
    {
    	Uri uri = null;

    	final String photoName = getPhotoPath(position);
    	
		if (photoName != "")
		{
			uri = Uri.parse(photoName);
        
	        if (uri != null) {
				final String fileOriginName = uri.getLastPathSegment();
	
				// "beach.jpg" gives ".jpg"; a name without a dot gives "".
				final String fileExtension = (fileOriginName != null && fileOriginName.lastIndexOf(".") >= 0) ? fileOriginName.substring(fileOriginName.lastIndexOf(".")) : "";			
				String fileNamePrefix = fileOriginName;
				String fileNameSuffix = fileExtension;
				
				if (wallpaper)
				{
		    		if ((fileOriginName != null) && (fileOriginName.lastIndexOf(".") >= 0))
		    		{
		        		fileNameSuffix = fileOriginName.substring(fileOriginName.lastIndexOf("."));
		        		// When exporting for the wallpaper, the copy is named "wallpaper" plus the
		        		// asset's extension, e.g. "wallpaper.jpg", so the original asset name is
		        		// not reused.
		        		fileNamePrefix = "wallpaper";
		    		}
		    		else
		    		{
		    			fileNamePrefix = "wallpaper";
		    			fileNameSuffix = ".jpg";
		    		}
				}
				else if ((fileOriginName == null) || "".equals(fileOriginName))
				{
					fileNamePrefix = "image";
					fileNameSuffix = ".jpg";
				}

				File cleanDir = null;

	            // Store the copy in a folder below the public pictures directory
	    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
	    		{
					// The copy goes into a fixed subfolder of the public pictures directory;
					// before FROYO the same path is built from the storage root.
					cleanDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "ViberContacts");
				}
	    		else
	    		{
					cleanDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES +
							File.separator + "ViberContacts");
				}

				if (!cleanDir.exists())
				{
					// Created on the first export.
					cleanDir.mkdirs();
				}
	    		
				String destination = cleanDir.getAbsolutePath();
	        	
				if (destination != null)
				{
					// Pick a file name that does not exist yet
					final String fileURI = uniqueFileUri(destination, fileNamePrefix, fileNameSuffix);

		            File tmpFile = null;

					if (fileURI != null) {
						uri = Uri.parse(fileURI);
			        
						if (uri != null)
				        {
							tmpFile = new File(uri.getPath());
			            }
					}
					else
					{
						uri = null;
					}
					
					if (tmpFile != null)
					{
				        try {
				        	// Export photo from assets to the target file
							AssetFileDescriptor afd = this.getResources().getAssets().openFd(photoName);
							// AssetManager.openFd only works on assets stored uncompressed in the
							// package; for a compressed asset it throws and the copy is skipped.
							copyAsset(afd, tmpFile);
							
				    		// Notify the media scanner about the new photo so that it appears in the Gallery
				        	Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
				        	// Without this broadcast the copied photo would not appear in the
				        	// device gallery until the next media scan.
				        	sendBroadcast(scanIntent);
				        } catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				else
				{
					uri = null;
				}
	        }
        }
        
        return uri;
    }

    private void requestStoragePermission() {
		// Must equal the case label in onRequestPermissionsResult, or a granted permission never
		// leads to setAsWallpaper.
		final int MY_STORAGE_PERMISSION = 2;

		// Stored in a field so the dialog listener, which runs later, requests with the same code.
		this.permissionRequestCode = MY_STORAGE_PERMISSION;
		
		boolean hasPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

		if (!hasPermission) {
			
			// Check whether we need to show rationale
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				// Prompt the user once explanation has been shown
				String description = getString(R.string.file_save_permission_request);
				
		        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
		        {
    	            public void onClick(final DialogInterface dialog, int which)
    	            {
    	                switch (which){
    	                case DialogInterface.BUTTON_POSITIVE:
    	                	ActivityCompat.requestPermissions(Gallery103606_Content.this,
    	    					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
    	    					permissionRequestCode);
    	                    break;

    	                case DialogInterface.BUTTON_NEGATIVE:
    	                    break;
    	                }
    	            }
		        };
				
				(new android.support.v7.app.AlertDialog.Builder(this))
					.setMessage(description)
					.setPositiveButton(android.R.string.ok, dialogListener)
					.setNegativeButton(android.R.string.cancel, dialogListener)
					.create().show();
			} else {
				// Just request permission
            	ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_STORAGE_PERMISSION);
			}
		} else {
			// We have permission try to set it
			setAsWallpaper(pager.getCurrentItem());
		}
    }
     
    private static String uniqueFileUri(String destination,
                                      String prefix, final String extension)
    {
        String fileName = prefix + extension;

        File file = new File(destination, fileName);

        int counter = 0;
        while (file.exists())
        {
            ++counter;
            fileName = prefix + counter  + extension;
            file = new File(destination, fileName);
        }

        String fileURI = "file://" + destination + File.separator + fileName;

        return fileURI;
    }

    private static void copyAsset(final AssetFileDescriptor afd, final File outFile) throws IOException
    {
    	BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try
        {
            // Copies in 8 KB chunks; write uses n because the last read may fill the buffer only
            // partly.
            final byte[] buffer = new byte[8192];

            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outFile));

            int n=0;
            while ((n=inputStream.read(buffer))!=-1) {
                outputStream.write(buffer,0,n);
            }
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        	// Rethrown after logging so exportPhotoUri sees that the copy failed.
        	throw e;
        }
        finally
        {
        	// Streams are closed on both the success and failure paths; a close failure is logged
        	// and rethrown.
        	try {
				if (inputStream != null)
				{
					inputStream.close();
				}

				if (outputStream != null)
				{
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
        }
    }
}
