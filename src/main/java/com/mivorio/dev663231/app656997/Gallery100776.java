/*
 * Shows a grid of photo thumbnails taken from bundled assets, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes the
 * cells from the display, builds the RecyclerView with GalleryAdapter, and registers a
 * wallpaper-change receiver that onDestroy unregisters. The wallpaper entry first checks the
 * external-storage write permission and requests it when needed. setAsWallpaper then copies the
 * asset into the public pictures folder through prepareImageUri, finds or inserts its MediaStore
 * row, and offers an attach-data chooser, falling back to writing the asset stream straight to
 * WallpaperManager. The wallpaperPending flag ties those direct writes to the receiver's success
 * toast.
 */
package com.mivorio.dev663231.app656997;

import android.Manifest;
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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery100776 extends MivorioActivity {
    /**
     * One static checker is shared by every instance, and only isParentReachable reads it.
     */
    private static ThemeChecker mivorioHelper = new ThemeChecker();

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    GalleryAdapter adapter;
    /**
     * Id to identify a storage permission request.
     */
    int permissionRequestCode;
    /**
     * Holds the photo index while a permission request is in flight, so that
     * onRequestPermissionsResult can set that photo as wallpaper once access is granted.
     */
    private int pendingItemId;
    /**
     * The value -1 means the color is not resolved yet, and onCreate asks ThemeResolver only in
     * that case.
     */
    int windowColor = -1;

    private int selectedIndex = -1;
    /**
     * Computed once when the activity is constructed; when false, no wallpaper menu entry is added
     * and setAsWallpaper does nothing.
     */
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
    /**
     * Gates both the share menu entry and its handler in onContextItemSelected.
     */
    private boolean canShare = true;

    /**
     * Whether there is a wallpaper being set.
     */
    private boolean wallpaperPending = false;

    /**
     * Receives wallpaper change broadcasts.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Stays 0 until onCreate computes it from the display; PhotoViewHolder reads it for its layout
     * params, so view holders must be created after that sizing.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * A value of 1 selects a grid with spacing decoration; 0 or any other value selects a vertical
     * list.
     */
    private int layoutType = 1;
    
	protected void setContentView() {
    	setContentView(R.layout.photo_index_main);
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

	protected boolean isParentReachable() {
		// Parent navigation counts as reachable only when the current theme is the "material" one.
		return mivorioHelper.isTheme(this, "material");
	}

	protected boolean isDetailActivity() {
		return false;
	}

	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}
	
	private Uri prepareImageUri(int itemId, boolean asWallpaper)
	{
		 String assetPhotoPath = getPhotoAssetPath(itemId);
		 String photoFileName = "";
		 Uri photoUri = null;
		 
		 if (assetPhotoPath != "")
		 {
			 photoUri = Uri.parse(assetPhotoPath);
			 if (photoUri != null)
			 {
				 File photoTempFile = null;
				 // The last segment of the asset path is the bare file name, which is used to pick
				 // the copy's name and extension.
				 photoFileName = photoUri.getLastPathSegment();
				 String fileNamePrefix = photoFileName;
				 String fileNameSuffix = (photoFileName != null && photoFileName.lastIndexOf(".") >= 0) ? photoFileName.substring(photoFileName.lastIndexOf(".")) : "";
				 
				 // For wallpaper the name becomes "wallpaper" plus the asset's extension, e.g.
				 // "beach.png" gives "wallpaper.png", and a name with no dot gives
				 // "wallpaper.jpg".
				 if (asWallpaper) {
					 if (photoFileName == null || photoFileName.lastIndexOf(".") < 0) {
						 fileNamePrefix = "wallpaper";
						 fileNameSuffix = ".jpg";
					 } else {
						 fileNameSuffix = photoFileName.substring(photoFileName.lastIndexOf("."));
						 fileNamePrefix = "wallpaper";
					 }
				 } else {
					 // Outside the wallpaper case, only a null or empty file name falls back to
					 // "image.jpg".
					 if (photoFileName == null || "".equals(photoFileName)) {
						 fileNamePrefix = "image";
						 fileNameSuffix = ".jpg";
					 }
				 }
				 
				 File pictureFile;
				// From API 8 on, the platform's public pictures directory is used; older builds
				// assemble the same Pictures subfolder under the external storage root by hand.
				if (android.os.Build.VERSION.SDK_INT >= 8) {
					pictureFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							 File.separator + "ViberContacts");
				 } else {
					pictureFile = new File(Environment.getExternalStorageDirectory() + 
							 File.separator + "Pictures" + 
							 File.separator + "ViberContacts");
				 }
				 // The folder is created when missing, and the result of mkdirs is not checked.
				 if (!pictureFile.exists())
					pictureFile.mkdirs();

				 String fileDirPath = pictureFile.getAbsolutePath();
				 if (fileDirPath != null)
					 fileDirPath = uniqueFileUri(fileDirPath, fileNamePrefix, fileNameSuffix);
				 if (fileDirPath != null) {
					 photoUri = Uri.parse(fileDirPath);
					 if (photoUri != null)
						 photoTempFile = new File(photoUri.getPath());
				 } else {
					 photoUri = null;
				 }

				 if (photoTempFile != null)
				 {
					try {
						// AssetManager.openFd throws for assets stored compressed in the package,
						// and that IOException lands in the catch below.
						AssetFileDescriptor afd = getResources().getAssets().openFd(assetPhotoPath);
						copyStream(afd, photoTempFile);
						// let the media scanner know about the new file
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri); 
						sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
					}
				 }				 
			 }			 
		 }
		 
		 return photoUri;
	}

	/**
	 * Returns the asset path of the photo at the given index, or an empty
	 * string if the photo has no file name.
	 * 
	 * @param itemId
	 * @return
	 */
	private String getPhotoAssetPath(int itemId) {
        // itemId indexes this array directly, so a position past its end throws
        // ArrayIndexOutOfBoundsException.
        String[] thumbsFiles = getResources().getStringArray(R.array.Gallery100776_photo_files);
		
        String assetPath = "";
        
        if (!"".equals(thumbsFiles[itemId]))
        {
        	assetPath = "Gallery100776/gallery_656997_663231_100776/" + thumbsFiles[itemId];
        }
        return assetPath;
	}

    private static String uniqueFileUri(String baseDir, String baseName, String extension) {
        String name = baseName + extension;
        File previous = new File(baseDir, name);
        for (int suffixCount = 1; previous.exists(); ++suffixCount) {
            name = baseName + suffixCount + extension;
            previous = new File(baseDir, name);
        }
        return "file://" + baseDir + File.separator + name;
    }

	/**
	 * Copies an asset into a file.
	 *
	 * @param in
     * 		Asset to copy from.
	 * @param dst
     * 		File to copy to.
	 * @throws IOException
     * 		In case of file I/O errors.
	 */
	private static void copyStream(AssetFileDescriptor in, File dst) throws IOException {
		InputStream in_s = null;
		OutputStream out_s = null;
		
		try {
            byte[] buf = new byte[8192];
			int len;
			in_s = new BufferedInputStream(in.createInputStream());

			out_s = new BufferedOutputStream(new FileOutputStream(dst));

			while ((len = in_s.read(buf)) != -1) {
				out_s.write(buf, 0, len);
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in_s != null) {
					in_s.close();
				}
				if (out_s != null) {
					out_s.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * With API 9 or later, or set-as support from WallpaperHelper, it copies the photo to a file,
	 * resolves a MediaStore content URI for it and launches an attach-data chooser. Otherwise it
	 * writes the asset straight to WallpaperManager.
	 */
	private void setAsWallpaper(int itemId)
	{
		if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= 9 || WallpaperHelper.supportsSetAs())
            {
            	if (canSetWallpaper)
            	{
                 String assetPhotoPath = getPhotoAssetPath(itemId);
                 if (assetPhotoPath != "")
                 {
                	ContentResolver cr = getContentResolver();
                	// canSetWallpaper is always true here, so the copy is named with the
                	// "wallpaper" prefix.
                	Uri photoUri = prepareImageUri(itemId, canSetWallpaper);
            		File originalBgFile = new File(photoUri.getPath());
            		Uri originalBgUri = null;
            		String originalBgUriPath = originalBgFile.getAbsolutePath();
                	// Looks up an existing MediaStore row whose DATA column equals the copy's
                	// absolute path, so that the same file is not registered twice.
                	Cursor cursor = cr.query(
                		    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                		    new String[] { MediaStore.Images.Media._ID}, //required columns
                		    MediaStore.Images.Media.DATA + "=? ", //where clause containing abs path 
                		    new String[] { originalBgUriPath }, //values for the where clause
                		    null);
                	if (cursor != null && cursor.moveToFirst()) {
                		int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                		int idForRow = cursor.getInt(columnIndex);
                		originalBgUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                				String.valueOf(idForRow));                		
                	} else if (originalBgFile.exists()) {	                        
                		// it isn't in the MediaStore, so we'll create a record for it
	                		ContentValues values = new ContentValues();
	                		values.put(MediaStore.Images.Media.DATA, originalBgUriPath);
	                		originalBgUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                	}
                	if (cursor != null) {
                		cursor.close();
                	}

            		if (originalBgUri != null) {
	                    // Launch the chooser to set wallpaper
	                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
	                    intent.setDataAndType(originalBgUri, "image/*");
	                    // The type is supplied both as the intent's MIME type and as a "mimeType"
	                    // extra.
	                    intent.putExtra("mimeType", "image/*");
	                    final Intent chooser =
	                            Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
	                    // NEW_TASK runs the chosen handler in its own task.
	                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    try {
	                        startActivity(chooser);
	                    } catch (ActivityNotFoundException e) {
                    		// no chooser for the image, fall back to the wallpaper chooser or set it directly
	                        if (WallpaperHelper.hasFallback()) {
		                        WallpaperHelper.runFallback(this);
	                        } else {
	                            
	                         try {
	                        	 if (assetPhotoPath != "")
	                 			{
		                             // The flag is raised before the write, so that the
		                             // wallpaper-changed broadcast this write triggers shows the
		                             // success toast. An IOException lowers the flag and shows the
		                             // failure toast instead.
		                             wallpaperPending = true;
		                            InputStream is = getResources().getAssets().open(assetPhotoPath);
		                            WallpaperManager.getInstance(this).setStream(is);
	                 			}
		                        } catch (IOException ex) {
		                            wallpaperPending = false;
		                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
		                                    Toast.LENGTH_LONG).show();
		                        } catch (NullPointerException npe) {
		                            // ignored
		                        }
	                        }
	                    }
            		}
            	}
            	}
            } else {
                // Older platforms without set-as support write the asset stream directly, with the
                // same flag and toast handling as the fallback above.
                String assetPhotoPath = getPhotoAssetPath(itemId);
                if (assetPhotoPath != "")
                {
                    try {
                        wallpaperPending = true;
                       InputStream is = getResources().getAssets().open(assetPhotoPath);
                       WallpaperManager.getInstance(this).setStream(is);
                       } catch (IOException ex) {
                           wallpaperPending = false;
                           Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                   Toast.LENGTH_LONG).show();
                       }
                }
            }
		}
	}
	
	/**
	 * Registered for ACTION_WALLPAPER_CHANGED in onCreate. It toasts only when this activity
	 * started a direct write, and it clears the flag so that later changes made elsewhere stay
	 * silent.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Provides one grid cell per entry in the photo index array and loads thumbnails through the
	 * ImageCache instance obtained for the context.
	 */
	public final class GalleryAdapter extends RecyclerView.Adapter {

        // allow a single image cache to serve all List and Grid adapters
        private ImageCache imageCache = null;
        
        private final LayoutInflater inflater;
        private Context context;
        
        /**
         * A tap opens the detail screen. The long-press menu listener is attached only when
         * wallpaper or share is available.
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        	ImageView thumbnail = null;


            public PhotoViewHolder(View v) {
                super(v);
                v.setOnClickListener(this);
                if (canSetWallpaper || canShare)
                	v.setOnCreateContextMenuListener(this);
                thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                	// Each thumbnail gets square params of thumbnailSize, the column width
                	// computed in onCreate.
                	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                	thumbnail.setLayoutParams(layoutParams);
                }
            }

			@Override
			public final void onClick(View v) {
				// The adapter position becomes the "index_position" extra the detail screen
				// receives.
				int i = this.getAdapterPosition();
				// Launch the Activity that shows the selected photo
		        try {
		            // The detail class is looked up by name; if it cannot be found, the tap does
		            // nothing.
		            Class<?> nextClass = Class.forName("com.mivorio.dev663231.app656997.Gallery100776_Content");
		            Intent myIntent = new Intent(Gallery100776.this, nextClass);
	        	    // clear any activities above an existing detail screen
	        	    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            myIntent.putExtra("index_position", i);
		            ActivityLauncher.launch(Gallery100776.this, myIntent);
				} catch (ClassNotFoundException e) {
	                // no detail screen available
	        	}
			}
			
			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				int i = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				// The item id carries the adapter position and the group id carries the action (1
				// for wallpaper, 3 for share), which is what onContextItemSelected switches on.
				if (canSetWallpaper) menu.add(1, i, 0, R.string.photo_context_menu_wallpaper);
				if (canShare) menu.add(3, i, 0, R.string.photo_context_menu_share);			
			}	

        }
        
        int photoArrayId = R.array.Gallery100776_photo_index_files;
        Resources resources = getResources();
        /**
         * Field initializers run before the constructor body. Positions from this index array are
         * later used as itemId into the photo-files array, so both arrays must list photos in the
         * same order.
         */
        String[] photoNames = resources.getStringArray(photoArrayId);


        public GalleryAdapter(Context context) {
        	this.context = context;
            this.inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
        }


		/**
		 * The row count is the length of the index array.
		 */
		public final int getItemCount() {
			return photoNames.length;
		}
		
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        	PhotoViewHolder viewHolder = (PhotoViewHolder)holder;
            if (viewHolder != null && viewHolder.thumbnail != null)
            {
                // The cache key is the asset path of the thumbnail.
                String imageKey = "Gallery100776/gallery_656997_663231_100776/" + photoNames[position];

                // construct a Task that will load the image from assets if it isn't cached
                ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, imageKey);
                // The tag records the key this view now expects; it is cleared right away when the
                // cache already holds the drawable.
                viewHolder.thumbnail.setTag(imageKey);
                // imageCache.get returns the drawable if it is already cached
                BitmapDrawable bd = imageCache.get(imageKey, task);
                if (bd != null)
                {
                    // already cached: show it now and clear the pending key
                	viewHolder.thumbnail.setImageDrawable(bd);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			 // The same grid entry layout is inflated for every view type.
			 View itemView = LayoutInflater.from(parent.getContext())
                     .inflate(R.layout.index_grid_entry, parent, false);
			 PhotoViewHolder pvh = new PhotoViewHolder(itemView);
			return pvh;
		}

	}
    
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Only request code 2, the wallpaper storage request, is handled here. A grant sets the
	 * remembered photo as wallpaper, while a denial or a cancelled request with empty arrays does
	 * nothing.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        case 2: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	setAsWallpaper(pendingItemId);
	            }
	            return;
	        }
	    	default:
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}

	
    @Override
    public boolean onContextItemSelected(MenuItem item) {
       	int itemId = item.getItemId();
       	
    	// INVALID_POSITION is -1, and such items go straight to the superclass.
    	if (itemId != AdapterView.INVALID_POSITION)
    	{
    		switch (item.getGroupId())
    		{
    			case 1:
    		       	if (canSetWallpaper) {

		    			// Code 2 matches the case handled in onRequestPermissionsResult, and
		    			// pendingItemId lets that callback finish the job.
		    			permissionRequestCode = 2;
		    			pendingItemId = itemId;

						int permissionCheck = ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
						// Without the permission, the user sees either a rationale dialog or the
						// system request, and the wallpaper is then set from the result callback.
						// With the permission already granted, the wallpaper is set at once.
						if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
							if (ActivityCompat.shouldShowRequestPermissionRationale(
								this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							
							String message = getString(R.string.file_save_permission_request);
					    	// Display UI and wait for user interaction
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
					    				    // OK issues the permission request; Cancel only closes
					    				    // the dialog.
					    				    ActivityCompat.requestPermissions(Gallery100776.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												permissionRequestCode);
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            };
							android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
							builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
							
						} else {
							ActivityCompat.requestPermissions(
							this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							return true;
						}
						
					} else {
                            setAsWallpaper(itemId);
		    		}
	    		}
		    	return true;
    			// Group 2 is consumed without any action.
    			case 2:
    		    	return true;
    			case 3:
    				if (canShare) {
    					Intent intent = null;
    	    				if (canShare) {
    	    					Intent shareIntent = new Intent(Intent.ACTION_SEND);
    	    					shareIntent.setType("image/jpeg");
    	    					String assetPhotoPath = getPhotoAssetPath(itemId);
    	                		if (assetPhotoPath != "")
    	    					{
    	                    		// The shared stream is a content URI whose authority is under
    	                    		// the app's package, with the asset path appended, so no file
    	                    		// copy is made for sharing.
    	                    		Uri fileUri = Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetPhotoPath);
    	    	    				shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
    	    					
    	    						intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
    	    					}
    	    				}
    		    	    		// The chooser is started only when the photo has a non-empty asset
    		    	    		// path.
    		    	    		if (intent != null) startActivity(intent);
    				}
    			return true;

    			default:
    				return super.onContextItemSelected(item);
    		}
    	}
    	return super.onContextItemSelected(item);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered here and unregistered in onDestroy, so it lives exactly as
		// long as the activity.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		if (windowColor == -1) {
			windowColor = ThemeResolver.resolveWindowColor(this);
		}
		setToolbarTitle(R.string.Gallery100776_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// size the thumbnails so that whole columns fill the screen width
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			// The double comparison detects a leftover remainder that integer division would hide.
			if (columnCount < (double) display.getWidth() / thumbnailSize) {
				columnCount++;
			}
			thumbnailSize = display.getWidth() / columnCount;
			recyclerView.setHasFixedSize(true);
			switch (layoutType) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);
			adapter = new GalleryAdapter(this);
			if (layoutType == 1) {
				// Spacing decoration is added only in grid mode.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			recyclerView.setAdapter(adapter);
		}
		// The ad is loaded into the content ad layout, which is cast to LinearLayout.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering mirrors the registration in onCreate, so no receiver outlives the
		// activity.
		unregisterReceiver(wallpaperReceiver);
	}
    
	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	protected void onStart() {
		super.onStart();
	}	
	
	protected void onStop() {
		super.onStop();
	}	

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * The options menu callbacks only delegate to the superclass.
	 */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu m)
	{
	    return super.onCreateOptionsMenu(m);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
	
}
