/*
 * Shows a grid of photo thumbnails read from the app's assets, and lets the user open a photo,
 * share it, or set it as wallpaper from a long-press menu. onCreate sizes square tiles from the
 * display and gives a PhotoAdapter to the RecyclerView. Each holder either starts the content
 * activity with the tapped position or builds a context menu whose item ids carry that position.
 * onContextItemSelected reads the position back. Share builds a chooser over a content URI for the
 * asset. Wallpaper first checks the write-storage permission, keeps the position in
 * pendingPosition and resumes through onRequestPermissionsResult. applyWallpaper exports the asset
 * through exportPhoto, registers it with MediaStore and offers it to a "set as" chooser or
 * WallpaperManager, while wallpaperPending ties that path to the WallpaperReceiver success toast.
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

public class Gallery100757 extends MivorioActivity {
	/**
	 * Static, so one checker is shared by every instance of this activity; it is used only by
	 * isParentReachable.
	 */
	private static MivorioActivity.ThemeChecker helper = new MivorioActivity.ThemeChecker();
	
	/**
	 * A value of -1 means the colour has not been resolved yet; onCreate asks ThemeResolver for it
	 * only while it still holds -1.
	 */
	int windowColor = -1;

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}
	
	@Override
    protected String getActivityTypeForAnalytics() 
    {
    	return "Photo Index";
    }

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

    @Override
    protected boolean isDetailActivity() 
    {
        return false;
    }

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {

		// Parent navigation is offered only when the helper reports the "material" theme for this
		// activity.
		return helper.isTheme(this, "material");
	}
	
	private int selectedIndex = -1;
	/**
	 * Fixed when the activity is constructed. When false, the wallpaper menu entry is never added
	 * and applyWallpaper returns at once.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareEnabled = true; 
	
	/**
	 * Set to true just before WallpaperManager.setStream and cleared on IOException or by
	 * WallpaperReceiver, so the success toast appears only for wallpaper changes this activity
	 * started.
	 */
	private boolean wallpaperPending = false;
	
	private Uri exportPhoto(int index, boolean isWallpaper)
	{
		Uri assetUri = null;
		Uri outputUri = null;
		String assetFile = getAssetPath(index);
		if(assetFile != "")
		{
			assetUri = Uri.parse(assetFile);
			File outputFile = null;
			
			if(assetUri != null)
			{
				String assetFileName = assetUri.getLastPathSegment();
				String parentPath = "";
				String displayName = assetFileName;
				// Takes the extension including its dot, from the last dot onward: "beach.png"
				// gives ".png", and a name with no dot gives "".
				String ext = (assetFileName != null && assetFileName.lastIndexOf(".") >= 0) ? assetFileName.substring(assetFileName.lastIndexOf(".")) : ""; 
				
				// Wallpaper exports are always named "wallpaper" plus the asset's extension, with
				// ".jpg" when it has none, so repeated exports become wallpaper.jpg,
				// wallpaper1.jpg and so on.
				if(isWallpaper) 
				{
					displayName = "wallpaper";
					if(assetFileName != null && assetFileName.lastIndexOf(".") >= 0 )
					{
						ext = assetFileName.substring(assetFileName.lastIndexOf("."));
					} else {
						ext = ".jpg";
					}
				} else {
					// Other exports keep the asset's own name and empty extension logic above;
					// only a missing or empty name falls back to "image" with ".jpg".
					if(assetFileName == null || "".equals(assetFileName))
					{
						displayName = "image";
						ext = ".jpg";
					}
				}
				
				File outputDir;
				// API 8 and later use the platform's public Pictures directory; older releases
				// build the same location by hand under the external storage root.
				if(Build.VERSION.SDK_INT >= 8)
				{
					outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
				} else {
					outputDir = new File(Environment.getExternalStorageDirectory()  + File.separator + "Pictures" + File.separator + "ViberContacts");
				}
				
				// does the path exist?
				 if( outputDir.exists() == false )
				 {
					 // mkdirs also creates any missing parent directories.
					 outputDir.mkdirs();
				 }
				 
				parentPath = outputDir.getAbsolutePath();

				if(parentPath != null)
				{
					parentPath = uniqueFilePath(parentPath, displayName, ext);
				}
				 
			    outputUri = null;

				if(parentPath != null)
				{
					outputUri = Uri.parse(parentPath);
					
					if(outputUri != null)
					{
						outputFile = new File(outputUri.getPath());
					}
				}
				
			    if(outputFile != null)
			    {
			    	try
			    	{
			    		 // openFd works only for assets stored uncompressed in the package;
			    		 // otherwise it throws, and that IOException is caught below and only
			    		 // printed.
			    		 AssetFileDescriptor af = this.getResources().getAssets().openFd(assetFile);  
			    		 
			    		 copyStream(af, outputFile);

			    		 // Tell the media scanner about the new file so that it is
			    		 // immediately available to the user.  
			    		 Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
			    		 sendBroadcast(intent);
			    		 
					} catch (IOException e) {
						e.printStackTrace();
					} 
			    }
			}
		}
		
		return outputUri;
	}
	
	/**
	 * Maps a grid position to an asset path under the Gallery100757 folder using the photo_files
	 * array. An empty array entry yields "", which every caller treats as "no photo". An index
	 * outside the array throws ArrayIndexOutOfBoundsException.
	 */
	private String getAssetPath(int index)
    {
    	final String[] photoFiles = this.getResources().getStringArray(R.array.Gallery100757_photo_files);
    	String path = "";
    	if(!"".equals(photoFiles[index]))
    	{
    		path = "Gallery100757" + "/" + "gallery_656997_663231_100757" + "/" + photoFiles[index];
    	}
    	return path;
    }	
	
	private static String uniqueFilePath(String dir, String base, String ext)
    {
    	String result = "";
    	String fileName = base + ext;
    	File newFile = new File(dir, fileName);
    	int currentIndex = 0;
    	
    	while(newFile.exists())
    	{
    		currentIndex++;
    		fileName = base + currentIndex + ext;
    		newFile = new File(dir, fileName);
    	}
    	
    	result = "file://" + dir + File.separator + fileName;
    	
    	return result;
    }
    
    /**
     * Copies the asset in 8 KB chunks and closes both streams in finally. IOExceptions are printed
     * and rethrown, so the catch in exportPhoto sees them.
     */
    private static void copyStream(AssetFileDescriptor af, File dstFile) throws IOException
    {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        
        try {
        	final byte[] buffer = new byte[8 * 1024];
        	int len = 0;
        	bis = new BufferedInputStream(af.createInputStream());
        	bos = new BufferedOutputStream(new FileOutputStream(dstFile));
        	while((len = bis.read(buffer)) != -1)
        	{
        		bos.write(buffer, 0, len);
        	}
        	
        } catch(IOException e)
        {
        	e.printStackTrace();
        	throw e;
        } finally {
        	try {
        		if(bis != null)
        		{
        			bis.close();
        		}
        		if(bos != null)
        		{
        			bos.close();
        		}
        	} catch(IOException e) {
        		e.printStackTrace();
        		throw e;
        	}
        }
    }
	
	private void applyWallpaper(int index)
	{
		if(!wallpaperEnabled)
		{
			return;
		}
		
		Uri imageUri = null;
		
		// On API 9 and later, or when WallpaperHelper reports set-as support, the photo is
		// exported and offered through an ACTION_ATTACH_DATA chooser. Otherwise the asset stream
		// goes straight to WallpaperManager.
		if (Build.VERSION.SDK_INT >= 9 || WallpaperHelper.supportsSetAs()) {
			// offer the image to a "set as" chooser
			if (wallpaperEnabled) {
				
				String assetFile = getAssetPath(index);
				if(assetFile != "")
				{
					// wallpaperEnabled is always true at this point because the method returned
					// early otherwise, so the export is named "wallpaper".
					imageUri = exportPhoto(index, wallpaperEnabled);
					File imageFile = new File(imageUri.getPath());
					String absPath = imageFile.getAbsolutePath(); // get the absolute path for the MediaStore
					final ContentResolver cr = getContentResolver();
					Uri uri = null;
	
					// Looks up the exported file in MediaStore by its absolute path in the DATA
					// column to get a content URI that other apps can open.
					final Cursor mediaCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ",
							new String[] { absPath }, null);
	
					int nImageId = 0;
					if (mediaCursor != null && mediaCursor.moveToFirst()) {
						nImageId = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
						uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(nImageId));
					} else {
						// file has not been indexed yet by MediaStore
						if(imageFile.exists())
						{
							// Inserts a row holding only DATA, so a content URI exists without
							// waiting for the scanner broadcast sent by exportPhoto.
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.ImageColumns.DATA, absPath);
	
							uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					}
					if (mediaCursor != null) {
						mediaCursor.close();
					}
	
					if (uri != null) {
						final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						String mimeType = "image/*";
						intent.setDataAndType(uri, mimeType);
						intent.putExtra("mimeType", mimeType);
						Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						// FLAG_ACTIVITY_NEW_TASK makes the picked app start in its own task rather
						// than on top of this activity.
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(chooser);
						} catch (ActivityNotFoundException anfException) {
							// When no app can take the chooser, WallpaperHelper's fallback runs if
							// it has one; otherwise the raw asset is set through WallpaperManager.
							if (WallpaperHelper.hasFallback()) {
								WallpaperHelper.runFallback(this);
							} else {
								try {
									// set wallpaper using wallpaper manager
									if (assetFile != "") {
										try {
											// Set before setStream so the ACTION_WALLPAPER_CHANGED
											// broadcast that follows finds it true and shows the
											// success toast.
											wallpaperPending = true;
											final InputStream stream = getResources().getAssets().open(assetFile);
	
											WallpaperManager.getInstance(this).setStream(stream);
										} catch (IOException exception) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException npe) {
								}
							}
						}
						
					}
				}
				// if we weren't able to create a share URI, fail silently
				
			}
		} else {
			// set wallpaper using the wallpaper manager
			if (wallpaperEnabled) {
				String assetFile = getAssetPath(index);
				if (assetFile != "") {
					try {
						// Same ordering as in the chooser fallback: mark pending first so the
						// change broadcast can report success.
						wallpaperPending = true;
						final InputStream stream = getResources().getAssets().open(assetFile);

						WallpaperManager.getInstance(this).setStream(stream);
					} catch (IOException exception) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	@Override
    public void onBackPressed() 
    {
        super.onBackPressed();
    }
	
	/**
	 * Shows one tile per entry of the photo_index_files array and loads thumbnails through the
	 * shared ImageCache. Positions from this list are also used by getAssetPath as indices into
	 * photo_files, so both arrays need their entries in the same order.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ThumbnailHolder>  {
		private Context context;
		private final LayoutInflater inflater;
		private ImageCache imageLoader = null;
		int photoIndexRes = R.array.Gallery100757_photo_index_files;

		/**
		 * These fields are initialised when the adapter is constructed, from the outer activity's
		 * resources.
		 */
		Resources resources = Gallery100757.this.getResources();
		String[] photoNames = resources.getStringArray(photoIndexRes);

		public PhotoAdapter(Context context)
		{
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.imageLoader = ImageCache.getInstance(context);   
		}

        @Override
        public int getItemCount()
        {
            return photoNames.length;
        }

        @Override
        public void onBindViewHolder(ThumbnailHolder holder, int position)
        {
            if(holder == null || holder.thumbnail == null) {
                return;
            }

            // This path serves both as the cache key and as the thumbnail's tag.
            String path = "Gallery100757" + "/" + "gallery_656997_663231_100757" + "/" +  photoNames[position];
            ImageLoadTask task = new ImageLoadTask(holder.thumbnail, path);
            // The tag records the path this view is waiting for. It is cleared at once when the
            // cache already holds the drawable, because nothing is pending then.
            holder.thumbnail.setTag(path);
            BitmapDrawable bd = imageLoader.get(path, task);
            if(bd != null) {
                holder.thumbnail.setImageDrawable(bd);
                holder.thumbnail.setTag(null);
            }
        }

        @Override
        public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View grid = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry,parent,false); //INFLATE GRID ENTRY
            ThumbnailHolder td = new ThumbnailHolder(grid); //AND RETURN IT
            return td;

        }
		
		/**
		 * Gives each thumbnail a square size of thumbnailSize, forwards taps to the content
		 * activity, and builds the long-press menu.
		 */
		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			public ThumbnailHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);
				
				// The menu listener is attached only when at least one of the two actions is
				// enabled; with both off, a long press shows no menu.
				if (wallpaperEnabled || shareEnabled) {
	                itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if(thumbnail != null)
				{
					// thumbnailSize comes from the outer activity and is set in onCreate before
					// the adapter exists, so every holder gets the final size.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(lp);
				}
			}

            // Here we take a click on the image and pushes the information back to the activity to launch a new activity
			@Override
            public final void onClick(View v) {
				// getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is not
				// bound; the value is passed on unchanged as "index_position".
				int index = getAdapterPosition();

				Class gallery = null;
				try {
					// The target class is looked up by name; if it cannot be found, the exception
					// is swallowed and the tap does nothing.
					gallery = Class.forName("com.mivorio.dev663231.app656997.Gallery100757_Content");
					Intent i = new Intent(Gallery100757.this, gallery);
					// CLEAR_TOP removes any activities above an existing instance of the content
					// activity instead of stacking a new one on top.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					i.putExtra("index_position", index);
					ActivityLauncher.launch(Gallery100757.this, i);
				} catch (ClassNotFoundException e) {}
                
            }

            // This is the creation of the RecyclerView context menu. It adds the "set as wallpaper" and "share photo" menu items.
            @Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The item id carries the adapter position and the group id carries the action (1
				// for wallpaper, 3 for share); onContextItemSelected decodes both.
				int index = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, index, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	/**
	 * Registered in onCreate for ACTION_WALLPAPER_CHANGED and unregistered in onDestroy. It shows
	 * the success toast only when wallpaperPending is set, then clears it so the toast is shown
	 * once.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver
	{
		@Override
        public final void onReceive(Context context, Intent intent)
        {
			if(wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
        }
	}
	
	/**
	 * Request code used by the rationale dialog. It is set to 2 so its result lands in the
	 * matching case of onRequestPermissionsResult.
	 */
	int permissionRequest;
	/**
	 * Remembers the chosen photo across the asynchronous permission request, so the result
	 * callback knows which one to apply.
	 */
	private int pendingPosition;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	
	@Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        final int position = item.getItemId();
        // An id of -1 matches NO_POSITION from getAdapterPosition, so such items are handed to the
        // superclass instead.
        if(position != -1)
        {
            switch (item.getGroupId())
            {
            case 1: // wallpaper
            	
				if (wallpaperEnabled) {
					permissionRequest = 2;
					pendingPosition = position;
					// Any result other than PackageManager.PERMISSION_GRANTED leads
					// to a permission request instead of setting the wallpaper.
					if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// When a rationale is due, a dialog explains it first. Only OK requests
						// the permission; Cancel dismisses the dialog and the wallpaper is not
						// set.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							final String message = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(Gallery100757.this,
													new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
													permissionRequest);
											break;
									}
								}
							};
							
							new android.support.v7.app.AlertDialog.Builder(this)
									.setMessage(message)
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener)
									.create()
									.show();
						} else {
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
						}
					} else {
						applyWallpaper(pendingPosition);
					}
				}
            	
            	break;
            // The menu built here adds only groups 1 and 3, so group 2 is consumed without any
            // action.
            case 2: // email
                break;
            case 3: // share
                if(shareEnabled)
                {
                    Intent share = null;
                    // shareIntent returns null for an empty asset entry, and in that case nothing
                    // is started.
                    share = shareIntent(position);
                    if(share != null)
                    {
                        startActivity(share);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2:
				// Only a grant of the first requested permission continues with the remembered
				// position; a denial or an empty result does nothing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applyWallpaper(pendingPosition);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
     * share intent
     * 
     * @param index
     *            the index position of the image to share
     * @return the share intent
     */
    private Intent shareIntent(int index)
    {
        Intent share = null;

		share = new Intent(Intent.ACTION_SEND);

        String filePath = getAssetPath(index);
        if(filePath != "") {
           
            share.setType("image/jpeg");
        	// The stream URI is the provider authority followed by the asset path from
        	// getAssetPath. The MIME type is fixed to image/jpeg whatever the file's extension.
        	share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider" + "/" + filePath));
            share = Intent.createChooser(share, getString(R.string.share_using));
        } else {
        	share = null;
        }
        return share;
    }

	/**
	 * Both values are computed in onCreate from the display size and stay 0 until then.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	
	protected RecyclerView recyclerView;
	PhotoAdapter adapter;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * A value of 1 selects a grid with columnCount columns; 0 or any other value selects a
	 * vertical list.
	 */
	private int layoutType = 1;

    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registered first thing after super.onCreate and paired with unregisterReceiver in
        // onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		this.registerReceiver(wallpaperReceiver, filter);
		
		if ( this.windowColor == -1 ){
			this.windowColor = ThemeResolver.resolveWindowColor(this);
		}
		
		setToolbarTitle(R.string.Gallery100757_activity_title);
		
		recyclerView = (RecyclerView)findViewById(R.id.recycler);

		if(recyclerView != null) {
            // size the tiles first
            WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);

            Display display = wm.getDefaultDisplay();

            // Example: on a 1080x1920 display, len is min(360, 640) = 360, giving 3 columns of 360
            // px. On a 1000x1900 display, len is 333 and 1000/333 = 3, but 3 < 3.003 raises it to
            // 4 columns, so the tiles become 250 px.
            int len = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            thumbnailSize = len;
            columnCount = display.getWidth() / len;
            // Rounds the column count up when the width is not an exact multiple of len, so the
            // resized tiles then fill the width.
            if(columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount += 1;
            }

            // Integer division can leave up to columnCount-1 pixels unused at the row's edge.
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            switch (layoutType){
                case(0):
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case(1):
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
           }
           recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this);
            // If the grid mode is selected
            if(layoutType == 1) {
                // The spacing decoration is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            recyclerView.setAdapter(adapter);
		}

		// Then we set up the ad layout from the AdLoader class
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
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
    public void onDestroy()
    {
        super.onDestroy();
        // Undoes the registration made in onCreate; without it, the activity's receiver would stay
        // registered after the activity is destroyed.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }
}
