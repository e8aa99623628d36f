/*
 * Shows the gallery's bundled asset photos as a grid of square thumbnails and lets the user open,
 * share or set one as wallpaper. onCreate sizes the thumbnails from the display, picks the layout
 * manager and attaches PhotoAdapter, whose view holders launch the detail activity on click and
 * build a long-press context menu keyed by adapter position. onContextItemSelected routes that
 * position either to a share chooser over a content URI or, once external-storage write permission
 * is granted, to setAsWallpaper. setAsWallpaper either streams the asset to WallpaperManager or
 * copies it to public Pictures storage with saveAssetToGallery, registers it with MediaStore and
 * offers it through ACTION_ATTACH_DATA. The wallpaperPending flag is shared between the
 * direct-stream paths and the wallpaper-changed receiver, so that only wallpapers set from here
 * produce a success toast.
 */
package com.mivorio.dev663231.app656997;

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

/**
 * Activity containing image thumbnails. When a thumbnail is clicked, this
 * activity will launch a Gallery101025_Content activity to display the
 * photo at the appropriate position in the gallery.
 */
public class Gallery101025
	extends MivorioActivity
{
	/**
	 * Created in onCreate, and only when the layout contains the recycler view.
	 */
	PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
	/**
	 * -1 means not resolved yet; onCreate asks ThemeResolver for the color only while the field
	 * still holds -1.
	 */
	int windowColor = -1;

    /**
     * Static, so every instance of this activity shares one checker; isParentReachable uses it.
     */
    private static ThemeChecker themeChecker = new ThemeChecker();

	/**
	 * Context menu group ids. onContextItemSelected switches on the group id, while the item id
	 * carries the photo position.
	 */
	private final static int WALLPAPER_CONTEXT_MENU_ID = 1;
	private final static int SHARE_CONTEXT_MENU_ID = 3;

	// Asset folder holding the gallery photos
	private final static String ASSET_PATH = "Gallery101025/gallery_656997_663231_101025/";


	private int selectedIndex = -1;
	
	/**
	 * Evaluated once, when the activity object is built. It gates both the wallpaper menu item and
	 * setAsWallpaper.
	 */
	private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
	
	private boolean canShare = true;
	
	/**
	 * Set true just before a direct WallpaperManager.setStream call and reset on failure, so the
	 * receiver only toasts for changes made from this activity.
	 */
	private boolean wallpaperPending = false;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Side length in pixels of each square thumbnail. It stays zero until onCreate computes it,
     * and view holders read it when they are created.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 0 selects a linear list and 1 a grid with spacing decoration; any other value falls back to
     * the linear list.
     */
    private int layoutType = 1;

    private final class WallpaperChangeReceiver
    extends BroadcastReceiver
    {

    	@Override
    	public final void onReceive(Context context, Intent intent) 
    	{
    		// Every wallpaper change broadcast arrives here, including those from other apps. The
    		// flag limits the toast to a change this activity started, and clearing it means one
    		// set produces one toast.
    		if(wallpaperPending)
    		{
    			Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
    			wallpaperPending = false;
    		}
    	}
    	
    }

    /**
     * Supplies cached thumbnail images to the grid
     */
    public final class PhotoAdapter
            extends RecyclerView.Adapter
    {
        /**
         * Thumbnail file names. getAssetPath reads a separate array for the full photos, and both
         * are indexed by the same position, so the two arrays must list the photos in the same
         * order.
         */
        int photoFilesArrayId = R.array.Gallery101025_photo_index_files;
        Resources resources = getResources();
        private ImageCache imageCache = null;
        private Context context;
        private final LayoutInflater inflater;
		/**
		 * Read in a field initializer after resources above, so the outer activity's resources
		 * must be available when the adapter is constructed.
		 */
		String [] photoFiles = resources.getStringArray(photoFilesArrayId);

        public PhotoAdapter(Context context) {
            super();
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            // The grid has one cell for each entry in the thumbnail array.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        	ThumbnailViewHolder tmpViewHolder = (ThumbnailViewHolder) viewHolder;
            // A holder whose row layout has no thumbnail view is left blank.
            if (tmpViewHolder != null && tmpViewHolder.thumbnail != null) {
                String assetName = Gallery101025.ASSET_PATH + photoFiles[position];

                ImageLoadTask task = new ImageLoadTask(tmpViewHolder.thumbnail, assetName);
                // The tag records which asset this recycled view is waiting for. It is set before
                // the cache lookup and cleared when the lookup returns a drawable at once, so a
                // non-null tag means the image was not yet in the cache.
                tmpViewHolder.thumbnail.setTag(assetName);
                BitmapDrawable loadedImage = imageCache.get(assetName, task);

                if (loadedImage != null) {
                    tmpViewHolder.thumbnail.setImageDrawable(loadedImage);
                    tmpViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Inflated with attachToRoot false because RecyclerView adds the row to the parent
            // itself.
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            holder = new ThumbnailViewHolder(rowView);
            return holder;
        }

        public final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public ThumbnailViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                } // Don't need the long-click listener if
                // there are no context menu items
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square cell. thumbnailSize is already final here because onCreate
                    // computes it before it creates the adapter.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
            	Intent intent;
            	// Sent as index_position so the detail activity opens at the photo that was
            	// tapped.
            	int position = getAdapterPosition();
            	try {
					// Looked up by name at runtime, so the grid still runs when that activity
					// class is absent.
					Class<?> gallery101025_Content = Class.forName("com.mivorio.dev663231.app656997.Gallery101025_Content");
					intent = new Intent(Gallery101025.this, gallery101025_Content);
					// CLEAR_TOP reuses a detail activity already in the task and removes the
					// activities above it, instead of stacking another copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	intent.putExtra("index_position", position);
					ActivityLauncher.launch(Gallery101025.this, intent);
            	} catch (ClassNotFoundException e){
            		//do nothing, activity is not there.  Clicking does nothing
            	}
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id. onContextItemSelected reads it back with
                // getItemId and passes NO_POSITION on to the base class.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if(canSetWallpaper)
                {
                    menu.add(WALLPAPER_CONTEXT_MENU_ID, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if(canShare)
                {
                    menu.add(SHARE_CONTEXT_MENU_ID, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

    }
    
    /**
     * Saves an asset out to the file system
     * @param position Index of the photo to save
     * @param isForWallpaper Whether the file is saved under the "wallpaper" name
     * @return The URI of the new photo
     */
    private Uri saveAssetToGallery(int position, boolean isForWallpaper)
    {
    	String assetPath = getAssetPath(position);
    	    	
    	Uri photoUri = null;
    	
    	// Nothing is saved when the full-photo array entry is empty, and the method then returns
    	// null.
    	if(assetPath != "")
    	{
    		Uri assetUri = Uri.parse(assetPath); 
    		if(assetUri != null)
    		{
    			String assetName = assetUri.getLastPathSegment(); // Looks like assetName1.ext
    			// For "sunset.png" this gives ".png"; for a name with no dot it gives "".
    			String assetExtension = (assetName != null && assetName.lastIndexOf(".") >= 0) ? assetName.substring(assetName.lastIndexOf(".")) : ""; // Looks like .ext
    			
    			String prefix;
    			String extension;
    			
    			// Wallpaper copies are named "wallpaper" plus the source extension, with ".jpg"
    			// when the name has no dot, so "sunset.png" is saved as "wallpaper.png".
    			if(isForWallpaper)    		
        		{
    				if(assetName == null || assetName.lastIndexOf(".") < 0)
    				{
    					prefix = "wallpaper";
    					extension = ".jpg";
    				}
    				else
    				{
	    				prefix = "wallpaper";
	    				extension = assetName.substring(assetName.lastIndexOf(".")); // Extension is just extension
    				}
        		}
        		else
        		{
        			if(assetName == null || "".equals(assetName))
    				{
    					prefix = "image";
    					extension = ".jpg";
    				}
    				else
    				{
		    			prefix = assetName; // Prefix is the whole file name
		    			extension = assetExtension; // extension has a preceding period
    				}
        		}    			
        		
        		File pictures;
        		
        		// getExternalStoragePublicDirectory exists from Froyo onward; older versions build
        		// the same Pictures subfolder by hand under the external storage root.
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        			pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
        		} else {
        			pictures = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");        			
        		}    			
            
            
        		if (!pictures.exists())
        		{
        			// Creates any missing parent folders as well.
        			pictures.mkdirs();
        		}
            
        		File newGalleryFile = null;

        		String dirPath = pictures.getAbsolutePath();

        		if (dirPath != null)
        		{
        			dirPath = uniqueFilePath(dirPath, prefix, extension); // dirPath is now the filename
        		}

        		if (dirPath != null)
        		{
        			photoUri = Uri.parse(dirPath);

        			if (photoUri != null)
        			{
        				newGalleryFile = new File(photoUri.getPath());
        			}
        		}

        		if (newGalleryFile != null)
        		{
        			try{
        				// Copies file using android asset file descriptor
        			    AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);        			    

        				copyAsset(afd, newGalleryFile);
        				
        				// The media scanner broadcast indexes the new file, so gallery apps can
        				// show it and the MediaStore lookup in setAsWallpaper can find it.
        				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
        			} catch (IOException e) {
        				e.printStackTrace();
        			}
        		}
    		}
    	}
		
		return photoUri;
    }
    
    /**
     * Returns the path to the desired photo as a string
     * @param position Index of the photo to locate
     * @return A String containing the photo path. If the path cannot be located, an empty String ("") will be returned
     */
    private String getAssetPath(int position)
    {
		// position must be a valid index into the full-photo array, because it is used directly as
		// the array index.
		String[] assetPaths = getResources().getStringArray(R.array.Gallery101025_photo_files);
    	String assetPath = "";
    	if(!"".equals(assetPaths[position]))
    	{
    		assetPath = ASSET_PATH + assetPaths[position];
    	}
    	return assetPath;
    }
    
    /**
     * Copies an asset to a target file
     * @param assetPfd Asset file coordinates for the file to copy
     * @param file Target file
     * @throws IOException
     */
	private static void copyAsset(AssetFileDescriptor assetPfd, File file) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			// Copies in 8 KB chunks. read returns -1 at the end of the stream, and only the bytes
			// actually read are written.
			byte[] buffer = new byte[8192];
			int read;

			in = new BufferedInputStream(assetPfd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(file));

			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}

		} catch (IOException e) {
			e.printStackTrace();
			// Logged and then rethrown, so callers still see the failure.
			throw e;
		} finally {
			
			// Closing the output flushes the buffered stream, so the last partial buffer only
			// reaches the file here.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
    
    /**
     * Finds a unique path for a file
     * @param dirPath Directory path of the file
     * @param prefix Prefix for the filename (e.g., "photo" for "photo.jpg")
     * @param extension Extension of the filename (e.g., ".jpg" in "photo.jpg")
     * @return The unique filename as a path starting with file://
     */
    private static String uniqueFilePath(String dirPath, String prefix, String extension) {

    	// Tries the plain name first, then puts a counter before the extension until a name is
    	// free: "wallpaper.jpg", then "wallpaper1.jpg", then "wallpaper2.jpg".
    	String fileName = prefix + extension;
    	File photo = new File(dirPath, fileName);

    	int count = 0;

    	while(photo.exists())
    	{

    		count++;

    		fileName = prefix + count + extension;
    		photo = new File(dirPath, fileName);
    	}

    	return "file://" + dirPath + File.separator + fileName;
    }
    
    /**
     * Below Gingerbread, unless WallpaperHelper.supportsSetAs(), the asset stream goes
     * straight to WallpaperManager. Otherwise the photo is copied to public storage and offered to
     * other apps through ACTION_ATTACH_DATA.
     */
    private void setAsWallpaper(int index)
    {
    	if(canSetWallpaper)
    	{
    		// The direct path writes nothing to storage, because the asset stream goes to
    		// WallpaperManager without a copy.
    		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsSetAs())
    		{
    			String assetPath = getAssetPath(index);
    			
    	    	if(assetPath != "")
    	    	{
	    			try 
	    			{	    		    			
	    				// Set before the call, so the flag is already true when the
	    				// wallpaper-changed broadcast caused by setStream arrives.
	    				wallpaperPending = true;
	    				
	    				InputStream wallpaperStream = getResources().getAssets().open(assetPath); 

	    				WallpaperManager.getInstance(this).setStream(wallpaperStream);
	    			}
	    			catch(IOException e)
	    			{
	    				wallpaperPending = false;
	    				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	    			}
    	    	}
    		}
    		else if(canSetWallpaper)
    		{
    			String assetPath = getAssetPath(index);
    	    	
    	    	if(assetPath != "")
    	    	{
    	    		// canSetWallpaper is true inside this branch, so the copy is always saved
    	    		// under a "wallpaper" name.
    	    		Uri assetUri = saveAssetToGallery(index, canSetWallpaper);
    	    		File assetFile = new File(assetUri.getPath());
    	    		String filePath = assetFile.getAbsolutePath();
    	            Uri photoUri = null;
    	            ContentResolver cr = this.getContentResolver();
    	            // Looks for an existing MediaStore row whose DATA column equals the copied
    	            // file's absolute path, so a row made by the media scanner or an earlier
    	            // insert is reused.
    	            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
    	                    new String[] { MediaStore.Images.Media._ID }, 
    	                    MediaStore.Images.Media.DATA + "=? ",
    	                    new String[] { filePath }, null);
	            	if (cursor != null && cursor.moveToFirst()) {
	            		int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

	            		photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
	            	} 
	            	else if(assetFile.exists())
	            	{
	            		ContentValues values = new ContentValues();
	            		values.put(MediaStore.MediaColumns.DATA, filePath);
	            		photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	            	}
	            	if (cursor != null)
	            	{
	            		// The cursor is closed whether or not a row was found.
	            		cursor.close();
	            	}
    	    	        
    	    	    if (photoUri != null)
    	    	    {
    	    			// ACTION_ATTACH_DATA with an image type lets the user pick an app to use
    	    			// the photo, for example as wallpaper. The MIME type is also sent as a
    	    			// mimeType extra.
    	    			Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
    	    			intent.setDataAndType(photoUri, "image/*");
    	    			intent.putExtra("mimeType", "image/*");
    	    			Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
    	    			// NEW_TASK starts the chooser in its own task.
    	    			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    			try {
    	    				startActivity(chooser);
    	    			} catch (ActivityNotFoundException e) {
    	    				// When no app handles the chooser, the helper's fallback runs if one
    	    				// exists. Otherwise the asset is streamed straight to
    	    				// WallpaperManager, as in the pre-Gingerbread branch.
    	    				if (WallpaperHelper.hasFallback()) {
    	    					WallpaperHelper.runFallback(this);
    	    				} else {
    		    				try{
    		    		    		if(assetPath != "")
    		    		    		{
    		    			    		try 
    		    			    		{	    		    			    			    				    			    			    				
    		    			    			wallpaperPending = true;
    		    			    			
    		    			    			InputStream wallpaperStream = getResources().getAssets().open(assetPath); 

    		    			    			WallpaperManager.getInstance(this).setStream(wallpaperStream);
    		    			    		}
    		    			    		catch(IOException e1)
    		    			    		{
    		    			    			wallpaperPending = false;
    		    			    			
    		    			    			Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    		    			    		}
    		    		    		}
    		    				}
    		    				catch(NullPointerException e1)
    		    				{
    		    					// ignored
    		    				}
    	    				}
    	    			}
    	    	    }
    	    	}
    		} 
    	}
    }


	@Override
	protected String getActivityTypeForAnalytics() {
		// Name reported for this activity type.
		return "Photo Index";
	}


	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Class names of the parent activities, read from a resource array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

    @Override
    protected boolean isParentReachable() {
        // Parent navigation is offered only when the material theme is active.
        return themeChecker.isTheme(this, "material");
    }

	@Override
	protected boolean isToolbarEnabled(){
    	   return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
     * Handles the thumbnail context menu selections.
     * @param item A MenuItem dispatched by the input system
     * @return Boolean whether the input event was consumed by our code
     */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Holds the photo position that onCreateContextMenu stored as the item id.
		int itemId = item.getItemId();

		// getAdapterPosition returns NO_POSITION for a holder that is not bound,
		// so such items go to the superclass instead of being used as an index.
		if(itemId != RecyclerView.NO_POSITION)
		{
			switch (item.getGroupId()) {
			case WALLPAPER_CONTEXT_MENU_ID:
				if(canSetWallpaper)
                {
		        	// Both values are kept in fields because the permission result arrives later
		        	// in onRequestPermissionsResult, which reads pendingItemId.
		        	permissionRequestCode = 2;
		        	pendingItemId = itemId;
		            // Copying to public Pictures storage needs WRITE_EXTERNAL_STORAGE. When the
		            // permission is already held, the wallpaper is set at once.
		            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
		                // Should we show an explanation?
		                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
		                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

		                    String message = getString(R.string.file_save_permission_request);

		                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which){
							        case DialogInterface.BUTTON_POSITIVE:
										// Requests with the stored code 2, the value
										// onRequestPermissionsResult switches on.
										ActivityCompat.requestPermissions(Gallery101025.this,
					                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
					                            permissionRequestCode);
							            break;
							        case DialogInterface.BUTTON_NEGATIVE:
							            //No button clicked
							            break;
							        }
								}
		                    };

		                    new android.support.v7.app.AlertDialog.Builder(this)
		                            .setMessage(message)
		                            .setPositiveButton(android.R.string.ok, clickListener)
		                            .setNegativeButton(android.R.string.cancel, clickListener)
		                            .create().show();
		                }
		                else {
		                	// The literal 2 must match both permissionRequestCode and the case in
		                	// onRequestPermissionsResult.
		                	ActivityCompat.requestPermissions(this,
		                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
		                            2);
				            // No explanation needed, we can request the permission.
				        }
		            }
		            else
		            {
		            	setAsWallpaper(pendingItemId);
		            }
                }
				break;

			case 2:
				break;

			case SHARE_CONTEXT_MENU_ID:
				if(canShare)
				{
					Intent intent = null; 
					
					if(canShare)
					{																		
					
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("image/jpeg");
						// Sharing uses the same position index to find the full photo.
						String assetPath = getAssetPath(itemId);
						
						if(assetPath != "")
						{
							// The asset path is appended to the app's asset provider authority, so
							// receiving apps read the photo through that provider instead of from
							// a file on storage.
							Uri photoUri = Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetPath);
							i.putExtra(Intent.EXTRA_STREAM, photoUri);
							intent = Intent.createChooser(i, getString(R.string.share_using));
						}
					}
					
					if(intent != null)
					{
						startActivity(intent);
					}
				}
				break;
			default:
				// Groups this activity did not create go to the base class.
				return super.onContextItemSelected(item);
			}
		}
		else
		{
			return super.onContextItemSelected(item);
		}

        // Every handled group counts as consumed, including one where nothing was started.
        return true;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Listens for every wallpaper change while the activity exists; onDestroy unregisters it.
		registerReceiver(wallpaperReceiver, intentFilter);




		if (windowColor == -1) {
			windowColor = ThemeResolver.resolveWindowColor(this);
		}
		setToolbarTitle(R.string.Gallery101025_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			// The thumbnail starts at a third of the shorter screen side, and the column count is
			// then rounded up so the cells fill the width. On a 1000x1920 display, min(333, 640)
			// is 333 and 1000/333 gives 3 columns; since 3 < 3.003 this becomes 4 columns.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

			this.columnCount = display.getWidth() / this.thumbnailSize;
			if(this.columnCount < (double) display.getWidth() / this.thumbnailSize)
			{
				columnCount++;
			}

			// Recomputed from the column count so the columns span the whole width. In the
			// 1000-wide example, 1000/4 gives 250 pixels; at 1080 wide, 3 columns of 360.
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
			}
			recyclerView.setLayoutManager(layoutManager);
			adapter = new PhotoAdapter(this);
			// The spacing decoration is added only for the grid layout.
			if (layoutType == 1) {
				recyclerView.addItemDecoration(
                        new GridSpacingDecoration(this));
			}
			recyclerView.setAdapter(adapter);
		}
		
		
		// Load ads
		LinearLayout archetypeLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		// The ad loads into contentAdLayout, which comes from the layout set in setContentView.
		AdLoader.loadAd(this, archetypeLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
     * Disposes of the Activity and unregisters the wallpaper receiver.
     */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Matches registerReceiver in onCreate. Unregistering a receiver that is not registered
		// throws, so the two calls must stay in step.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
     * Suspends the Activity, when another Activity has focus or the screen has
     * been turned off.
     */
	@Override
	protected void onPause() {
		super.onPause();
	}

	int permissionRequestCode;
	private int pendingItemId;

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    // Only request code 2 is handled here; every other code goes to the base class.
	    switch (requestCode) {
	        case 2: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {

	            	// Uses the position stored when the menu item was chosen. If the permission is
	            	// denied, nothing happens.
	            	setAsWallpaper(pendingItemId);

	            }
	            return;
	        }
	        default:
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}

	/**
     * Resumes the Activity
     */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
     * Starts the Activity
     */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
     * Stops the Activity
     */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
     * Sets the photo index layout as the content view
     */
	@Override
	protected void setContentView() {
        // onCreate looks up the recycler and the ad container by id, so this layout must provide
        // both.
        setContentView(R.layout.photo_index_main);
	}


}
