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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery103607_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
   PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
   int currentPosition = -1;
   private boolean restorePosition = true;
   private boolean wallpaperEnabled = ! DeviceCapabilities.isWallpaperRestricted();
   private boolean shareEnabled = true;
	private boolean captionsDefault = true;
   private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
   private PhotoState photoState = null;
   private static ThemeChecker navigationHelper = new ThemeChecker();
   private boolean wallpaperPending = false;
    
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
      return navigationHelper.isTheme(this, "material");
   }
    

    /**
     * Flag to indicate whether the captions are visible
     */
    private boolean captionsVisible = captionsDefault;

    /**
     * Shared instance handed to each photo fragment
     */
    private ImageCache imageLoader = null;
    
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
    
    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The "CaptionState" key must match the reads in onCreate and onRestoreInstanceState. Both
        // reads default to true when the key is missing.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery103607_activity_title);
		
        if (savedInstanceState != null) {
            // captionsVisible and imageLoader must be set before setAdapter, because getItem
            // reads both when it builds each fragment.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
		else {
			captionsVisible = captionsDefault;
		}
	
        // Get the shared ImageCache instance for the fragments
        this.imageLoader = ImageCache.getInstance(this);
	    
        // Register the receiver so we can handle a wallpaper changed message
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        registerReceiver(this.wallpaperReceiver, iFilter);
        
        // Initialise the adapter
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        
        // Get the view pager control and display the first photo
		pager = (PhotoViewPager)findViewById(R.id.pager);
		// Converts 20dp to pixels; at a display density of 2.0 this gives a 40px margin.
		pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        
        if (this.restorePosition == true) { 
	        int position = -1;
	        Bundle extras = getIntent().getExtras();
	        if (extras != null) {
	        	// -1 means no position was passed in, and the pager stays on its first page.
	        	position = extras.getInt("index_position", -1);
	        }
	        if (position != -1) {
	        	// false jumps to the page without a scroll animation.
	        	pager.setCurrentItem(position, false);
	        }
        }
        
        // Set up the content ad view
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }
	
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
	}
    
    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
       super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
       super.onDestroy();
        
        // Unregister the receivers
        unregisterReceiver(this.wallpaperReceiver);
    }
        
	/**
	 * Keeps the captions of the visible pages in sync while scrolling
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// On the last page position + 1 is out of range, and updateFragmentCaptions ignores it.
		updateFragmentCaptions(position, this.captionsVisible, false);
		updateFragmentCaptions(position + 1, this.captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
	    pager.activeView = null;
		
		// Update the caption state for the new page
		updateFragmentCaptions(position, this.captionsVisible, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Cause a photo information fragment to update with the latest captions setting
	 */
	private void updateFragmentCaptions(int position, boolean captionsVisible, boolean animate) {
		
		// Ignore update requests for photos outside the valid range
		if (position < 0 || position >= pagerAdapter.getCount()) return;

		// Retrieve the fragment from the adapter. Note that if the fragment has not
		// already been instantiated, this call will cause it to be created.
		PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
		if (fragment != null) {
			
			// Cause the fragment to update, passing in the local copy of
			// the caption state
			fragment.setCaptionsVisible(captionsVisible, animate);
		}	
	}
    
	/**
	 * Custom FragmentStatePagerAdapter implementation that maintains references to the 
	 * instantiated fragments and therefore gives us a reliable way to access them.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Weak references keep destroyed fragments collectable. destroyItem clears an entry but
		 * leaves it in the map, so get() returns null for pages that are not live.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs;
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		}

		@Override
		public final int getCount() {
			// getCount is taken from the files array. The titles and captions arrays need at least
			// as many entries, or getItem throws for the later positions.
			return getResources().getStringArray(R.array.Gallery103607_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			
			// Located the relevant resources
			Resources r = Gallery103607_Content.this.getResources();
			if (r == null) return null;
			String[] files = r.getStringArray(R.array.Gallery103607_photo_files);
			String[] titles = r.getStringArray(R.array.Gallery103607_photo_titles);
			String[] captions = r.getStringArray(R.array.Gallery103607_photo_captions);
			
			// Return a fragment object based on the view pager position
		    if ((files != null) && (titles != null) && (captions != null)) { 
				return PhotoViewerFragment.newInstance(
						"Gallery103607/gallery_656997_663231_103607/" + files[position], 
						titles[position], captions[position], Gallery103607_Content.this.captionsVisible,
					   Gallery103607_Content.this.imageLoader);
		    }
		    else {
		    	return null;
		    }
		}
        
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            
            // If the object is null, return it without updating our reference list
            if (obj == null) return obj;
            
            PhotoViewerFragment listener = (PhotoViewerFragment) obj;
            // Only one reference is kept per position; re-instantiating a page replaces the old
            // one.
            WeakReference<Fragment> oldListenerRef = fragmentRefs.get(position);
            if (oldListenerRef != null) {
                oldListenerRef.clear();
            }
            fragmentRefs.put(position, new WeakReference<Fragment>(listener));                
            return obj;
        }    
        
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			 WeakReference<Fragment> oldListenerRef = fragmentRefs.get(position);
	         if (oldListenerRef != null) {
	            oldListenerRef.clear();
	         }
		}

	}

	private Uri exportPhotoToUri (int pos, boolean wallpaper) {

		// Get the URI of the asset photo that needs to be exported
		String uri = getPhotoPath(pos);
		if (uri == "") return null;
		Uri inputUri = Uri.parse(uri);
		if (inputUri == null) return null;
		
		// Construct a new path to which the photo is to be copied
		String extension = ".jpg";
		String fileName = inputUri.getLastPathSegment();
		String fname;
		Uri outputUri;
		
		extension = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";
		// For wallpaper the copy is renamed "wallpaper" but keeps the source extension, so
		// "beach.png" becomes "wallpaper.png", or "wallpaper1.png" if that name is taken.
		// Otherwise the source file name is kept.
		if(wallpaper) 
		{
		if ((fileName == null) || (fileName.lastIndexOf(".") < 0)) {
			fileName = "wallpaper"; 
			extension = ".jpg";
			}
		else {
			extension = fileName.substring(fileName.lastIndexOf("."));
			fileName = "wallpaper";
			}
		}
		else 
		{
			if ((fileName == null) || ("".equals(fileName))) {
				fileName = "image"; 
				extension = ".jpg";
				}
		}

		
		File fileDest;
		// getExternalStoragePublicDirectory exists only from API 8, so older devices build the
		// Pictures path by hand.
		if (Build.VERSION.SDK_INT >= 8)
			fileDest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
		else 
			fileDest = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +File.separator+"ViberContacts");

		
		if (!fileDest.exists()) {
			fileDest.mkdirs();
		}
		fname = fileDest.getAbsolutePath();
		if (fname != null) {
			fname = uniqueFileUri(fname, fileName, extension);
		}
		
		// Attempt to make a file object for the new file
		File outputHandle = null;
		if (fname != null) {
			outputUri = Uri.parse(fname);
			if (outputUri != null) {
				outputHandle = new File(outputUri.getPath());
			}
		}
		else {
			outputUri = null;
		}
		
		// If we have a new file handle.
		if (outputHandle != null) {
			
			// Copy the asset file data stream
			try {
				// AssetFileDescriptor can only be opened for assets stored uncompressed in the
				// package; otherwise openFd throws an IOException, which is caught below and
				// leaves no copy.
				copyStream(getResources().getAssets().openFd(uri), outputHandle);
				
				// Invoke the android media scanner, so that the photo file shows up in gallery
				Intent iscan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
	            // The scan makes the new file show up in the media store and gallery apps.
	            sendBroadcast(iscan);
	            
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Return the output URI
		return outputUri;
	}
	
	/**
	 * Closes both streams even when the copy fails. An exception from close() in the finally block
	 * replaces any exception thrown earlier.
	 */
	private static void copyStream(AssetFileDescriptor input, File output) throws IOException {
	    InputStream in = null;
	    OutputStream out = null;
	    try {
	    
	        in = new BufferedInputStream(input.createInputStream());
	        out = new BufferedOutputStream(new FileOutputStream(output));

	        byte[] buffer = new byte[8192];
	        int len;
	        while((len = in.read(buffer)) != -1){
	            out.write(buffer, 0, len);
	        }
	        
	    } catch (IOException e) { 
	        e.printStackTrace();
	        throw e;
	        
	    } finally {
	        try { if (in != null) {in.close();} 
	        } catch (IOException e) { e.printStackTrace(); throw e; }
	        try { if (out != null) {out.close();}
	        } catch (IOException e) { e.printStackTrace(); throw e; }
	    }
	}
	
	private static String uniqueFileUri(String targetDirectory, String fileName, String ext) {
		String fname = fileName + ext;
		File f = new File(targetDirectory, fname);
		int i = 0;
		
		while( f.exists()) {
			i++;
			fname = fileName + i + ext;
			f = new File(targetDirectory, fname);
		}

		String res = "file://" + targetDirectory + File.separator + fname;
		return res;
	}
	
	/**
	 * Returns null when sharing is disabled or the index has no photo file. The stream URI is this
	 * app's provider authority with the asset path appended.
	 */
	private Intent createShareIntent(int index) {
		
		// Initialise our return value
		Intent intent = null;
		
		// If sharing is enabled
		if (this.shareEnabled) {

			// First, try and add the image file to the intent
			if (shareEnabled) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				String uri = getPhotoPath(index);
				if (uri != "") {
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
							"content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + uri)); 
				}
				else {
					intent = null;
				}
			}

			// If we were able to add the image, wrap it in a chooser
			if (intent != null) {			
				intent = Intent.createChooser(intent, this.getString(R.string.share_using));
			}			
		}
								
		// Return the intent to the activity
		return intent;
	}	
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	}
		
	private String getPhotoPath(int index) {
		String[] files = getResources().getStringArray(R.array.Gallery103607_photo_files);
		String uri = "";
		
		// Returns "" for an index outside the array or an empty entry. Callers test for that value
		// before using the path.
		if (index >= 0 && index < files.length && !"".equals(files[index])) {
			// This prefix must match the one used in getItem so both refer to the same asset.
			uri = "Gallery103607/gallery_656997_663231_103607/" + files[index];
		}
		return uri;
	}
		
	@SuppressWarnings("deprecation")
	private void requestStoragePermission() {
		
		// Requesting permission
		mPermissionRequestCode = 2;
		// When permission is already granted the wallpaper is set at once. Otherwise it is set
		// only from the permission callback.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
		    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		    	String message = getString(R.string.file_save_permission_request);
		        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		            @Override
		            public final void onClick(DialogInterface dialog, int which) {
		               // Only the positive button requests the permission. Any other button just
		               // closes the dialog.
		               switch (which) {
		                   case DialogInterface.BUTTON_POSITIVE:
		                	   ActivityCompat.requestPermissions(Gallery103607_Content.this,
		                        		new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 
		                        		mPermissionRequestCode);
		                	   break;
		               }
		           }
		        };
		        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
		    }
		    else {
		    	ActivityCompat.requestPermissions(this,
		               new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 
		               2);
		    }
		}
		else {
	    	setAsWallpaper(pager.getCurrentItem());	    	
		}
	}

	@SuppressWarnings("deprecation")
	@Override
    public boolean onContextItemSelected(MenuItem item) {
		
		// Get the currently visible page
	    int index = pager.getCurrentItem();
	    
	    // If we got a valid index
	    if (index != -1) {
		
			// Determine which menu option we should process
			switch (item.getGroupId()) {
			    
			    // The 'share' option
			    case 3:
			    	if (shareEnabled) {
		    			Intent intent = createShareIntent(index);
		    			if (intent != null) startActivity(intent);
			    	}
					return true;
			    
		       // The 'set as wallpaper' option
		       case 1:
		       	if (wallpaperEnabled) {
		       		requestStoragePermission();
		       	} 
		       	return true;

		       // Group 2 is consumed without any action
		       case 2:
		       	return true;
			}
	    }
	    
		// If we get to here, then let the parent class handle the selection
	    return super.onContextItemSelected(item);
    }
	
	@SuppressWarnings("deprecation")
	private void setAsWallpaper(final int index) {
		
		// Make sure that wallpaper setting is enabled
	if (this.wallpaperEnabled) {	
		
	    // On older platforms without 'set as' support, set the wallpaper
	    // straight from the asset stream
	    Intent i = null;
	    String uri = "";
		Uri inputUri;
	    // Below Gingerbread, and without set-as support, the wallpaper is set straight from the
	    // asset stream. wallpaperPending is raised first so the change broadcast can report
	    // success.
	    if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) && (! WallpaperHelper.supportsSetAs())) {

		    uri = getPhotoPath(index);
			if (uri != "") {
				try {
					this.wallpaperPending = true;
					InputStream in = getResources().getAssets().open(uri);
			    	WallpaperManager wpm = WallpaperManager.getInstance(this);
			    	wpm.setStream(in);
				} catch (IOException e) {
					this.wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
			
	    } else {
			if (this.wallpaperEnabled) {
			uri = getPhotoPath(index);
			if (uri != "") {
			// Export the asset image
	    	Uri exportUri = exportPhotoToUri(index, wallpaperEnabled);

	    	
	    	// Get a File object to represent the exported image
    		File targetHandle = new File(exportUri.getPath());
	    	
			// Try and locate a content URI that represents the image
			String filePath = targetHandle.getAbsolutePath();
			// Reuses the media store row whose DATA column matches the exported file. If there is
			// none, a row is inserted, but only when the file exists. If the copy failed, inputUri
			// stays null and nothing is shown.
			String[] projection = { MediaStore.Images.Media._ID };
            Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[] { filePath }, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                inputUri = Uri.withAppendedPath(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(id));
            } else if (targetHandle.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                inputUri=
                        getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values);
            } else {
            		inputUri = null;
            }
            if (cursor != null) {
                cursor.close();
            }

	    	if (inputUri != null) {
		    	
			    // ATTACH_DATA lets the user pick an app to use the image as wallpaper. The
			    // "mimeType" extra is passed alongside the intent's own type.
			    i = new Intent(Intent.ACTION_ATTACH_DATA);
		    	i.setDataAndType(inputUri, "image/*");
		    	i.putExtra("mimeType", "image/*");
		    	i = Intent.createChooser(i, this.getString(R.string.set_as_chooser_title));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	try {
		    		startActivity(i);
		    	} catch (ActivityNotFoundException e) {
		    		// If no app accepts the intent, the helper's fallback runs if it has one;
		    		// otherwise the wallpaper is set directly from the asset, as on old platforms.
		    		if (WallpaperHelper.hasFallback()) {
		    			WallpaperHelper.runFallback(this);
					} else {
						
						// We'll try the old method as a last resort...
						try {
							uri = getPhotoPath(index);
							if (uri != "") {
								try {
									this.wallpaperPending = true;
									InputStream in = getResources().getAssets().open(uri);
							    	WallpaperManager wpm = WallpaperManager.getInstance(this);
							    	wpm.setStream(in);
								} catch (IOException io) {
									this.wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException np) {
							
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
     * Handles the options menu: sharing, showing/hiding the captions and
     * setting the photo as wallpaper
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        // Process based on the menu item that was selected
    	switch (item.getItemId()) {

        // Share the photo
        case R.id.share: {
            startActivity(createShareIntent(pager.getCurrentItem()));
            return true;
        }
        	
        // Show/hide the captions
        case R.id.captions: {
    		// The visible page animates the change. Other live fragments switch without animation.
    		// Pages created later read the new value in getItem.
    		captionsVisible = (! captionsVisible);
    		
    		// Pass the state to each of the fragments
    		int pos = pager.getCurrentItem();
    		updateFragmentCaptions(pos, captionsVisible, true);
    		for (int i = 0; i < pagerAdapter.getCount(); i++) {
    			WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
    			PhotoViewerFragment frag = (PhotoViewerFragment)((fragRef != null) ? fragRef.get() : null);
    			if ((i != pos) && (frag != null)) {
    				frag.setCaptionsVisible(captionsVisible, false);
    			}
    		}
            return true;
        }

        // Set as desktop wallpaper
        case R.id.set_as_wallpaper: {
        	requestStoragePermission();
            return true;
        }
    	}
    	// Let the parent handle other selections
        return super.onOptionsItemSelected(item);    	    	
    }	
	
	private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
           // Only shows the toast for a change this activity started. Wallpaper changes from
           // elsewhere are ignored while nothing is pending.
           if (Gallery103607_Content.this.wallpaperPending) {
               Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
               Gallery103607_Content.this.wallpaperPending = false;
           }
        }
    }
	
	@SuppressWarnings("deprecation")
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		// Add the wallpaper and share items only when they are enabled
		if (this.wallpaperEnabled) {
			// Group ids 1 and 3 are what onContextItemSelected switches on.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (this.shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		
		if (menu != null) {
			
			// Get rid of captions option if we don't support captions
			if (this.captionsDefault == false) {
				// When captions are off by default the toggle is removed from the menu.
				menu.removeItem(R.id.captions);
		    }
						
			// Get rid of the set as wallpaper option if wallpaper setting is disabled
			if (this.wallpaperEnabled != true)
				menu.removeItem(R.id.set_as_wallpaper);
		}
						
		// Add the share option if share is enabled for this context
		if (this.shareEnabled) {
			// The share item is added in code with the R.id.share id, so onOptionsItemSelected
			// handles it.
			MenuItem mi = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (mi != null) {
				mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (mi != null) {
					mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					mi.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} 
		
		return super.onCreateOptionsMenu(menu);
    }
	
	private int mPermissionRequestCode; 
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 2: {
           // An empty result array counts as not granted, so the wallpaper is left unchanged.
           if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
   	    	   // Uses the page showing when the result arrives, which may differ from the page
   	    	   // showing when the request was made.
   	    	   setAsWallpaper(pager.getCurrentItem());	    	
           }
			break;
		}
		
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}
	
}
