/*
 * Shows a swipeable, full-screen photo gallery whose pages come from three parallel resource
 * arrays: file names, titles and captions. Each page is a PhotoViewerFragment that shares one
 * image cache. A single caption-visibility flag covers every page. It survives recreation and is
 * pushed to live fragments on page changes and on the captions toggle, reaching them through weak
 * references that the adapter keeps. Sharing wraps the asset path in a content URI. Setting a
 * wallpaper first asks for storage write permission. It then copies the asset into the public
 * Pictures folder, finds or inserts its media store row, and offers an attach-data chooser, with
 * WallpaperManager as a fallback. A receiver registered in onCreate and unregistered in onDestroy
 * shows a toast after a direct wallpaper change.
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

public class Gallery100773_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    int currentPosition = -1;
    PhotoViewPager photoPager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra instead of page 0.
     */
    private boolean useIntentIndex = true;
    private boolean canShare = true;
    /**
     * Fixed once when the activity is built: when false, both wallpaper menu entries are left out
     * and setAsWallpaper does nothing.
     */
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
    /**
     * Set only just before a direct WallpaperManager.setStream call, so the receiver toasts only
     * for changes this activity started; cleared by the receiver or when the stream fails to open.
     */
    private boolean wallpaperPending = false;
    /**
     * Besides being the starting caption state, this decides whether the captions menu item is
     * kept.
     */
    private boolean captionsDefault = true;
    /**
     * One state for every page; new fragments from getItem are built with it, and live ones are
     * updated through setCaptionsVisible.
     */
    private boolean captionsVisible = captionsDefault;
    private ImageCache imageCache = null;
    private PhotoState photoState = null;
    
    private static MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();
    
    @Override
    protected boolean isParentReachable() {
        return activityHelper.isTheme(this, "material");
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
    protected boolean getHandleCustomWindowColor() { return false; }
    @Override
    protected boolean isToolbarEnabled() { return true; }
    @Override
    protected boolean isDetailActivity() { return true; }

    @Override
    protected void setContentView() {
    	setContentView(R.layout.photo_main);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery100773_activity_title);

        // Uses the same "CaptionState" key that onSaveInstanceState writes, defaulting to shown.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }

        imageCache = ImageCache.getInstance(this);
        // Must stay paired with the unregisterReceiver call in onDestroy.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);
	    
	    // Instantiate a ViewPager and a PagerAdapter.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        photoPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 20 dp to pixels for the gap between pages, e.g. 40 px at a density of 2.0.
        photoPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, getResources().getDisplayMetrics()));
        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(this);
        
        if (useIntentIndex) {
        	int index = -1;
        	Intent intent = getIntent();
        	Bundle extras = intent.getExtras();
        	
        	if (extras != null) {
        		// A missing extra leaves index at -1, so the pager stays on page 0.
        		index = extras.getInt("index_position", -1);
        	}
        	if (index != -1) {
        		// Passing false jumps straight to the page without a scroll animation.
        		photoPager.setCurrentItem(index, false);
        	}
        }

        AdLoader.loadAd(this, (LinearLayout) Gallery100773_Content.this.findViewById(R.id.contentAdLayout), com.mivorio.dev663231.app656997.AdConfig.Placement.CONTENT);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    if (outState != null) {
	        outState.putBoolean("CaptionState", captionsVisible);
	    }
	}
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the same key and default as onCreate.
		if (savedInstanceState != null) {
		    captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
    }
		
	/**
	 * Builds one fragment per entry of the file-name array. fragmentRefs maps each position to its
	 * last instantiated fragment without keeping that fragment alive, so the activity can reach
	 * pages the pager still holds.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}
        
        @Override
        public final Fragment getItem(int position) {
        	Fragment fragment = null;
        	Resources res = getResources();
        	        	
        	if (res != null) {
        		// The three arrays are indexed in parallel, so titles and captions must be at
        		// least as long as filenames, whose length sets getCount.
        		String[] filenames = res.getStringArray(R.array.Gallery100773_photo_files);
        		String[] titles = res.getStringArray(R.array.Gallery100773_photo_titles);
        		String[] longCaptions = res.getStringArray(R.array.Gallery100773_photo_captions);
        		
        		if (filenames != null && titles != null && longCaptions != null) {
        			// The asset path is the gallery folder plus the file name, e.g. "a.jpg" at
        			// this position gives ".../gallery_656997_663231_100773/a.jpg".
        			fragment = PhotoViewerFragment.newInstance("Gallery100773/gallery_656997_663231_100773/" + filenames[position], titles[position], longCaptions[position], captionsVisible, imageCache);
        		}
        	}
        	
            return fragment;
        }
        
    	@Override
    	public final Object instantiateItem(ViewGroup container, int position) {
    	  // FragmentStatePagerAdapter returns the fragment already attached for this position, or
    	  // calls getItem for a new one, so setCaptionsVisible can use this call to look up live
    	  // pages.
    	  Object obj = super.instantiateItem(container, position);
    	
    	  if (obj != null) {
    	    PhotoViewerFragment f = (PhotoViewerFragment) obj;
    	    WeakReference<Fragment> wr;
    	    
    	    // clear the old reference (if any)
    	    wr = fragmentRefs.get(position);
    	    // Drops the previous reference for this position before storing the new fragment.
    	    if (wr != null) {
    	        wr.clear();
    	    }
    	    fragmentRefs.put(position, new WeakReference<Fragment>(f));
    	  }
    	  return obj;
    	}
    	
    	@Override
    	public final void destroyItem(ViewGroup container, int position, Object object) {
    		super.destroyItem(container, position, object);
    		
    		// The map entry is kept but cleared, so later lookups get null from get() and the
    		// caption loop skips the position.
    		WeakReference<Fragment> wr = fragmentRefs.get(position);
    		if (wr != null) {
                wr.clear();
            }
    	}
      
        @Override
        public final int getCount() {
            // Reloads the array each call; the count is the number of file names.
            return getResources().getStringArray(R.array.Gallery100773_photo_files).length;
        }
    }

    
    @Override
	public final void onPageScrollStateChanged(int state) {}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a swipe both the left page and the one coming in from the right are shown, so
		// both get the current caption state.
		setCaptionsVisible(position, captionsVisible, false);
		setCaptionsVisible(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
        photoPager.activeView = null;
		// menuInitiated is false because this sync comes from paging, not from the captions menu.
		setCaptionsVisible(position, captionsVisible, false);
	}
	
	private final void setCaptionsVisible(int position, boolean visible, boolean menuInitiated) {
		// Guards against -1 and against position + 1 past the end; with 5 pages, swiping from page
		// 4 asks for 5, which is skipped.
		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, position);
			if (f != null) {
				f.setCaptionsVisible(visible, menuInitiated);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        
        if (menu != null) {
        	
            // The captions toggle is offered only when captions start shown.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        
        if (canShare) {
        	// Share is added in code rather than from the menu resource, and is always shown in
        	// the toolbar with the share icon.
        	MenuItem shareMenu = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
	       
	       if (shareMenu != null) {
	           shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    	   
	    	   if (shareMenu != null) {
	    	        shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    	        shareMenu.setIcon(R.drawable.ic_share_black_24dp);
	    	   }
	       }
        }
        return super.onCreateOptionsMenu(menu);
    }
	
    @Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean taskHandled = true;
		
		switch (item.getItemId()) {
		case R.id.captions:
		    // Flips the shared flag first, so fragments that getItem builds later pick up the new
		    // state.
		    captionsVisible = !captionsVisible;
		    
			int curIndex = photoPager.getCurrentItem();
		    // Only the visible page is told that the change came from the menu.
		    setCaptionsVisible(curIndex, captionsVisible, true);
		    
            // Other live pages are updated silently; pages whose fragment was collected are
            // skipped and get the flag when rebuilt.
            for (int i=0; i < pagerAdapter.getCount(); i++) {
            	WeakReference<Fragment> wr = pagerAdapter.fragmentRefs.get(i);
            	PhotoViewerFragment f = (PhotoViewerFragment) ((wr != null) ? wr.get() : null);
            	if (i != curIndex && f != null) {
            		f.setCaptionsVisible(captionsVisible, false);
            	}
            }
		    break;
		case R.id.share:
			startActivity(createShareIntent(photoPager.getCurrentItem()));
			break;
		case R.id.set_as_wallpaper:
			// Wallpaper work runs only after the storage permission check, either at once or from
			// onRequestPermissionsResult.
			requestStoragePermission();
			break;
		default:
			taskHandled = super.onOptionsItemSelected(item);
		}
		
		return taskHandled;
	}
    
	@Override
	public void onBackPressed() {	
		super.onBackPressed();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
	       
	    if (canSetWallpaper) {
            // Context items all use item id 0 and are told apart by group: 1 is wallpaper and 3 is
            // share, which onContextItemSelected switches on.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
	    if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
	}
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean taskHandled = true;
        int currentIndex = photoPager.getCurrentItem();
        
        if (currentIndex != -1) {
	        switch (item.getGroupId()) {
	        case 1: // set as wallpaper
	            if (canSetWallpaper) {
	                requestStoragePermission();
	            }
	        	break;
	        case 2:
	            
	        	break;
	        case 3: // share
	            if (canShare) {
	                // createShareIntent returns null when the page has no file name, so nothing is
	                // started then.
	                Intent shareIntent = createShareIntent(currentIndex);
	            
	                if (shareIntent != null) {
	                    startActivity(shareIntent);
	                }
	            }
	        	break;
	        default:
	            taskHandled = super.onContextItemSelected(item);
	        }
        } else {
            taskHandled = super.onContextItemSelected(item);
        }
        
        return taskHandled;
    }
    
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	protected void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}
    
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Wallpaper changes from other sources are ignored because the flag is only set by
            // this activity's direct setStream calls.
            if (wallpaperPending) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
            }
        }
        
    }
	
	/**
	 * Returns a chooser around an ACTION_SEND intent of type image/jpeg. Its stream is the
	 * provider authority plus the asset path, e.g.
	 * ".../FileAssetProvider/Gallery100773/.../a.jpg". It returns null when sharing is off or the
	 * page has no file name.
	 */
	private final Intent createShareIntent(int currentIndex) {
		Intent shareIntent = null;
		
		if (canShare) {
		  Intent share = null;
		  
		  if (canShare) {
			share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");
			String asset = getPhotoPath(currentIndex);
			if (asset != "") {
				share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + asset));
			} else {
				share = null;
			}
		  }
		  if (share != null) {
		      shareIntent = Intent.createChooser(share, getString(R.string.share_using));
		  }
		}
		  
		return shareIntent;
	}
	
	/**
	 * Gives the asset-relative path for a page, or "" when the index is out of range or the file
	 * name is empty; callers test for "".
	 */
	private final String getPhotoPath(int currentIndex) {
		String[] filenames = getResources().getStringArray(R.array.Gallery100773_photo_files);
		if (currentIndex >= 0 && currentIndex < filenames.length && !"".equals(filenames[currentIndex])) {
			return ("Gallery100773/gallery_656997_663231_100773/" + filenames[currentIndex]);
		} else {
			return ("");
		}
	}
	
	private final String copyPhotoToPictures(int currentIndex, boolean wallpaper) {
		File savedFile = null;
		String uriStr = null;
		
		String srcUrl = getPhotoPath(currentIndex);
		if (srcUrl != "") {
			Uri src = Uri.parse(srcUrl);
			
			if (src != null) {
				String name = src.getLastPathSegment();
				// The extension keeps its dot, e.g. "photo.jpg" gives ".jpg".
				String ext = (name != null && name.lastIndexOf(".") >= 0) ? name.substring(name.lastIndexOf(".")) : "";
				
				// Wallpaper copies are named "wallpaper" plus the source extension, e.g.
				// "sunset.png" gives "wallpaper.png", or ".jpg" when the name has no dot.
				if (wallpaper) {
					String namePart;
					if (name != null && name.lastIndexOf(".") >= 0) {
						namePart = "wallpaper";
						ext = name.substring(name.lastIndexOf("."));
					} else {
						namePart = "wallpaper";
						ext = ".jpg";
					}
					name = namePart;
				} else {
					// A name-less source becomes "image.jpg"; otherwise name keeps its extension
					// and ext repeats it, e.g. "a.jpg" plus ".jpg".
					if (name == null || "".equals(name)) {
						name = "image";
						ext = ".jpg";
					}
				}
				File pictures;
				
				// The public Pictures directory API needs Froyo; older builds put together the
				// same folder under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
				} else {
					pictures = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
				}
				
				// Creates the folder and any missing parents on first use.
				if (!pictures.exists()) {
					pictures.mkdirs();
				}
				
				String picturesPath = pictures.getAbsolutePath();
				if (picturesPath != null) {
					uriStr = uniqueFileUrl(picturesPath, name, ext);
					if (uriStr != null) {
						Uri uri = Uri.parse(uriStr);
						if (uri != null) {
							savedFile = new File(uri.getPath());
						}
					}
				}
				if (savedFile != null) {
					try {
						copyStream(getResources().getAssets().openFd(srcUrl), savedFile);
						// The scan adds the copy to the media store, which setAsWallpaper queries
						// for the file's id.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(uriStr)));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return uriStr;
	}
	
	/**
	 * On Gingerbread and later, or when WallpaperHelper supports set-as, this copies the photo,
	 * gets a media store URI and lets the user pick a handler through ACTION_ATTACH_DATA. Older
	 * builds without that support write the asset straight to WallpaperManager.
	 */
	private final void setAsWallpaper(int currentIndex) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAs()) {
                if (canSetWallpaper) {
                	String path = getPhotoPath(currentIndex);
                	if (path != "") {
                		Uri wallpaperUri = null;
                		// canSetWallpaper is true here, so the copy gets the "wallpaper" name.
                		String uriStr = copyPhotoToPictures(currentIndex, canSetWallpaper);
                		File wallpaperFile = new File(Uri.parse(uriStr).getPath());
                		String wallpaperFilePath = wallpaperFile.getAbsolutePath();
                		
                    	String[] columns = new String[] {MediaStore.Images.Media._ID};
                    	// Looks up the copy's row by exact file path in the DATA column.
                    	Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media.DATA + "=? ", new String[] {wallpaperFilePath}, null);
                    	if (c != null && c.moveToFirst()) {
                    		int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                    		// Builds the item URI from the row id, e.g. id 42 gives
                    		// ".../images/media/42".
                    		wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    	} else {
                    		// The scan broadcast is asynchronous, so the row may not exist yet;
                    		// the file is then registered with an insert of its path.
                    		if (wallpaperFile.exists()) {
                    			ContentValues values = new ContentValues();
                    			values.put(MediaStore.Images.Media.DATA, wallpaperFilePath);
                    			wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    		}
                    	}
                    	if (c != null) {
                    		c.close();
                    	}
                    	
                    	if (wallpaperUri != null) {
	                    	Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
	                    	i.setDataAndType(wallpaperUri, "image/*");
	                    	i.putExtra("mimeType", "image/*");
	                    	
	                    	Intent chooser = Intent.createChooser(i, getString(R.string.set_as_chooser_title));
	                        // NEW_TASK lets the chosen handler start in its own task.
	                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                  
	                    	try {
	                        	startActivity(chooser);
	                    	} catch (ActivityNotFoundException e) {
	                    		// With no handler for attach-data, a helper fallback is preferred
	                    		// over setting the stream directly.
	                    		if (WallpaperHelper.hasFallback()) {
	                    			WallpaperHelper.runFallback(this);
	                    		} else {
	                    			try {
	                        		if (path != "") {
	                                    try {
	                                        // Set before setStream so the ACTION_WALLPAPER_CHANGED
	                                        // broadcast that follows shows the success toast.
	                                        wallpaperPending = true;
	                                        InputStream is = getResources().getAssets().open(path);
	                                        WallpaperManager wpManager = WallpaperManager.getInstance(this);
	                                        wpManager.setStream(is);
	                                    } catch (IOException e2) {
	                                        wallpaperPending = false;
	                                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
	                                        toast.show();
	                                    }
	                        		}
	                    			} catch (NullPointerException e2) {}
	                    		}
	                    	}
                    	}
                    }
                }
            } else {
                // Same direct path as the fallback above, used on builds that lack set-as support.
                String photoPath = getPhotoPath(currentIndex);
                if (photoPath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(photoPath);
                        WallpaperManager wpManager = WallpaperManager.getInstance(this);
                        wpManager.setStream(is);
                    } catch (IOException e2) {
                        wallpaperPending = false;
                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        }
	}
    
	/**
	 * Copies in 8 KB chunks until read returns -1, then closes both streams in finally; any
	 * IOException is logged and rethrown to the caller.
	 */
	private static final void copyStream(AssetFileDescriptor descriptor, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;

        try {
            byte[] buffer = new byte[8192];
            int read;

            is = new BufferedInputStream(descriptor.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(dest));

            while ((read = is.read(buffer)) != -1) {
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
	
	private static final String uniqueFileUrl(String path, String name, String extension) {
		String uniqueName = name + extension;
		int fileNum = 0;
		File f = new File(path, uniqueName);
		
		while (f.exists()) {
			fileNum++;
			uniqueName = name + fileNum + extension;
			f = new File(path, uniqueName);
		}
		
		return "file://" + path + File.separator + uniqueName;
	}

    /**
     * Set to 2 before each request; onRequestPermissionsResult handles that same code.
     */
    private int permissionRequestCode;
    private void requestStoragePermission() {
        permissionRequestCode = 2;
        
        //check if WRITE_EXTERNAL_STORAGE permission is granted
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //permission is NOT granted
            boolean status = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // When Android advises a rationale, a dialog explains it first; OK requests the
            // permission and Cancel does nothing.
            if (status) {
                final String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery100773_Content.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                
                AlertDialog.Builder builder = new AlertDialog.Builder(Gallery100773_Content.this);
                builder.setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }   
        } else {
            //permission already granted, do the needful
            setAsWallpaper(photoPager.getCurrentItem());
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            case 2:
                // Only one permission is requested, so only the first result is checked; a denial
                // just does nothing.
                if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                    setAsWallpaper(photoPager.getCurrentItem());
                }
                break;
            default:
                // Other request codes are passed to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
