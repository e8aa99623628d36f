/*
 * Shows a grid of photo thumbnails loaded from bundled assets, opens a detail screen when one is
 * tapped, and offers "set as wallpaper" and "share" from a long-press context menu. Thumbnails
 * come from one string array and full photos from another, and both are indexed by the same
 * adapter position. Setting a wallpaper may first need the external-storage write permission, so
 * the chosen index is kept in pendingItemId until onRequestPermissionsResult resumes the work. The
 * photo is then copied to public storage and handed to an ATTACH_DATA chooser, or else streamed
 * into WallpaperManager. wallpaperPending links that request to the WALLPAPER_CHANGED receiver,
 * which shows the success toast.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

public class Gallery100754 extends MivorioActivity {

	/**
	 * Starts as white as a marker; onCreate swaps in the theme's window colour only while the
	 * field still holds that value.
	 */
	int windowColor = Color.WHITE;
	/**
	 * Static, so every instance of this activity shares one checker; only isParentReachable reads
	 * it.
	 */
	private static MivorioActivity.ThemeChecker navigationHelper = new MivorioActivity.ThemeChecker();

	private int selectedIndex = -1;
	/**
	 * Computed once per instance. It gates the context menu entry, the menu handler and
	 * setWallpaperFromPhoto itself.
	 */
	private boolean wallpaperAllowed = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareAllowed = true;
	/**
	 * Set just before a stream goes to WallpaperManager and cleared on IOException or by the
	 * receiver. Wallpaper changes that arrive while it is false show no toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set in onCreate before the adapter exists; every ThumbnailHolder reads it to make its image
	 * view square.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid with spacing decoration; 0 and any other value select a plain vertical
	 * list.
	 */
	private int layoutMode = 1;
	
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	ThumbnailAdapter adapter;
	
	/**
	 * Stays 2 for the wallpaper flow; onRequestPermissionsResult matches it in its case 2.
	 */
	int permissionRequestCode;
	/**
	 * Holds the tapped position across the asynchronous permission request and dialog.
	 */
	private int pendingItemId;

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// The parent activity is reachable only when the helper reports the "material" theme.
		return navigationHelper.isTheme(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Registered before any wallpaper can be requested, so a success broadcast is never
		// missed.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		if (windowColor == Color.WHITE) {
			windowColor = ThemeResolver.resolveWindowColor(this);
		}
		// set toolbar title
		setToolbarTitle(R.string.Gallery100754_activity_title);
		
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null)
		{
			//CONFIGURE RECYCLERVIEW
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// Thumbnail size starts as the smaller of one third of the width and one third of the
			// height. On a 1080x1920 screen that gives min(360, 640) = 360.
			int screenWidth = display.getWidth() / 3;
			int screenHeight = display.getHeight() / 3;

			thumbnailSize = Math.min(screenWidth, screenHeight);
			
			// lets avoid gaps (weird looking gaps) in the last row
			columnCount = display.getWidth() / thumbnailSize;
			// Integer division truncates, so one column is added whenever the width does not
			// divide evenly. Example: on 1920x1080 the size is 360, 1920/360 = 5 but 5 < 5.33, so
			// 6 columns.
			if (columnCount < (double)display.getWidth() / thumbnailSize) columnCount++; 

			// Each thumbnail is then resized to fill the row. With 6 columns on a 1920-wide
			// display that is 320, and in the portrait example it stays 360.
			thumbnailSize = display.getWidth() / columnCount;

			// item changes do not affect the recyclerview's size
			recyclerView.setHasFixedSize(true);
			
			// choose a layout manager 
			switch (layoutMode)
			{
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
			
			//set the adapter for the recycler view
			adapter = new ThumbnailAdapter(this);
			
			//add item decoration for grid view
			if (layoutMode == 1)
			{
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}	
			
			//add adapter to recycler view
			recyclerView.setAdapter(adapter);
		}
		
		//Add ad
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
		// Loaded whether or not the recycler view was found.
		AdLoader.loadAd(this, layout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate; without it the receiver would outlive
		// the activity.
		unregisterReceiver(wallpaperReceiver);
	}

	/*
	 * Handle context menu selections on entries.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the index of the entry for which the menu item was selected
		int index = item.getItemId();

		if (index != -1)
		{
			switch (item.getGroupId())
			{
			case 1: // set as wallpaper
				if (wallpaperAllowed) {
					// Kept in a field so the rationale dialog's listener passes the same code that
					// onRequestPermissionsResult expects.
					permissionRequestCode = 2;
					pendingItemId = index;
					// check for permission to write to external storage
					if (ContextCompat.checkSelfPermission(this, 
							Manifest.permission.WRITE_EXTERNAL_STORAGE) 
							!= PackageManager.PERMISSION_GRANTED)
					{
						// When the system advises a rationale, a dialog explains it first;
						// otherwise the permission is requested straight away.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
						{
							String message = getString(R.string.file_save_permission_request);

							DialogInterface.OnClickListener listener =
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// request the permission
											switch (which){
											// Only the positive button requests the permission;
											// cancel closes the dialog and no wallpaper is set.
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery100754.this,
														new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
														permissionRequestCode);
											}
										}};

									AlertDialog.Builder builder = new AlertDialog.Builder(this);
									builder.setMessage(message)
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener);
									builder.create().show();

								} else {

									// request the permission
									ActivityCompat.requestPermissions(this,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											permissionRequestCode);
								}
							} else {
								// permission has been granted so set wallpaper
								setWallpaperFromPhoto(pendingItemId);
							}
						}
						break;

			// Group 2 is consumed with no action and still returns true.
			case 2:
				break;

			case 3: // share
				if (shareAllowed) {
					// Returns null when sharing is off or the asset entry is empty, and then
					// nothing is started.
					Intent shareIntent = getShareIntent(index);
					if (shareIntent != null) {
						startActivity(shareIntent);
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

	/**
	 * Two routes: devices older than Gingerbread without set-as support stream the asset into
	 * WallpaperManager. All others save a copy, find or create its MediaStore entry, and offer an
	 * ATTACH_DATA chooser, falling back to the helper and then to WallpaperManager.
	 */
	private void setWallpaperFromPhoto(int index) {
		// wallpaper is not supported on a restricted device
		if (!wallpaperAllowed)
			return;

		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
				&& !WallpaperHelper.supportsSetAs()) {
			// use the wallpaper manager
			String photoAssetPath = getPhotoAssetPath(index);

			if (photoAssetPath != "") {
				try {
					// Raised before setStream so the WALLPAPER_CHANGED broadcast that follows is
					// reported as success.
					wallpaperPending = true;

					Resources resMgr = getResources();
					InputStream is = resMgr.getAssets().open(photoAssetPath);

					WallpaperManager.getInstance(this).setStream(is);

				} catch (IOException e) {
					wallpaperPending = false;
					// failed to set wallpaper
					Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper,
							Toast.LENGTH_LONG);
					toast.show();
				}
			}
		} else {
			// check if wallpaper is allowed on this device
			if (wallpaperAllowed) {

				// Only the row id is needed to build the content URI.
				String[] PROJECTION = { MediaStore.Images.Media._ID, };
				Uri wallpaperUri = null;

				//get file information
				String photoAssetPath = getPhotoAssetPath(index);

				if (photoAssetPath != "")
				{	
					//save to local storage
					Uri fileAddedUri = saveImageToGallery(index, wallpaperAllowed);

					// Retrieve media id and use it to make the uri of the photo
					// within MediaStore:
					File file = new File(fileAddedUri.getPath());
					String filename = file.getAbsolutePath();

					ContentResolver resolver = getContentResolver();
					// Looks up an existing MediaStore row whose DATA column equals the copied
					// file's absolute path.
					Cursor cursor = resolver
							.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									PROJECTION, MediaStore.Images.Media.DATA + "=? ",
									new String[] { filename }, null);

					if (cursor != null && cursor.moveToFirst()) {
						// found an entry for the photo in MediaStore
						int idIndex = cursor
								.getColumnIndex(MediaStore.Images.Media._ID);
						int photoId = cursor.getInt(idIndex);
						// Example: row id 42 gives the external images content URI with "/42"
						// appended.
						wallpaperUri = Uri.withAppendedPath(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								String.valueOf(photoId));
					} else if (file.exists()) {
						// no entry in media store for this photo
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filename);
						wallpaperUri = resolver.insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					// Closed on both the found and not-found paths.
					if (cursor != null) {
						cursor.close();
					}

					if (wallpaperUri != null) {
						// Have photo uri in MediaStore so build and send intent to Chooser:
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(wallpaperUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						Intent chooser = Intent.createChooser(intent,
								getString(R.string.set_as_chooser_title));
						// add flag so activity is started in a new task
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						try {
							startActivity(chooser);
						} catch (ActivityNotFoundException e) {
							// The chooser is not available on this device.
							// Try using an alternate method for setting the
							// wallpaper.
							if (WallpaperHelper.hasFallback()) {
								// open the alternate wallpaper chooser
								WallpaperHelper.runFallback(this);
							} else {
								// fall back to the wallpaper manager
								try
								{
									if (photoAssetPath != "") {
										try {
											wallpaperPending = true;
											
											Resources resMgr = getResources();
											InputStream is = resMgr.getAssets().open(photoAssetPath);
									
											WallpaperManager.getInstance(this).setStream(is);
											
										} catch (IOException ex) {
											wallpaperPending = false;
											// failed to set wallpaper
											Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper,
													Toast.LENGTH_LONG);
											toast.show();
										}
									}
								}
								catch (NullPointerException exception)
								{}
								// end fallback
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Only request code 2 belongs to this activity; other codes go to the superclass.
		switch (requestCode) {
		case 2:
		{
			// load photo only if permission was granted
			if (grantResults.length > 0 && grantResults[0] == 
					PackageManager.PERMISSION_GRANTED) {
				setWallpaperFromPhoto(pendingItemId);
			}
			break;
		}

		default: 
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	// observer for wallpaper changed broadcast
	private final class WallpaperReceiver extends BroadcastReceiver {
		/**
		 * Runs on every wallpaper change but toasts only when this activity started one, then
		 * clears the flag so the toast appears once.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// display a "Wallpaper set successfully" message if appropriate
			if (wallpaperPending) {
				Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG);
				toast.show();
				wallpaperPending = false;
			}
		}
	}

	private Uri saveImageToGallery(int index, boolean wallpaper) {
		Uri fileAddedUri = null;
		
		//get the path of the file
		String photoAssetPath = getPhotoAssetPath(index);
		
		if (photoAssetPath != "") {
			//get the file name and extension of the file
			Uri uri = Uri.parse(photoAssetPath);
			String photoFilename = "";
			String photoFileExtension = "";
			
			if (uri != null) {
				//break file uri into title and extension
		    	photoFilename = uri.getLastPathSegment();
		    	// The extension keeps its dot, so "sunset.png" gives ".png"; a name without a dot
		    	// gives "".
		    	photoFileExtension = (photoFilename != null && photoFilename.lastIndexOf(".") >= 0) ? photoFilename.substring(photoFilename.lastIndexOf(".")) : "";
		    	
		    	//for wallpaper detect if it has a name and if so use it
		    	if (wallpaper) {
					// For wallpapers the base name is always "wallpaper", keeping the asset's
					// extension or using ".jpg" when there is none.
					if (photoFilename != null && photoFilename.lastIndexOf(".") >= 0) {
						photoFileExtension = photoFilename.substring(photoFilename.lastIndexOf("."));
						photoFilename = "wallpaper";
					}
					else {
						photoFilename = "wallpaper";
						photoFileExtension = ".jpg";
					}	
		    	}
		    	else {
		    		// Outside the wallpaper case only a missing or empty name is replaced, with
		    		// "image" plus ".jpg".
		    		if (photoFilename == null || "".equals(photoFilename)) {
		    			photoFilename = "image";
		    			photoFileExtension = ".jpg";
		    		}
		    	}
		    	
		    	//define folder in app storage directory to save file in
		    	File folder;
	            String desiredFilename;
	            File photoFile;

	            // API 8 and later ask the platform for the public Pictures directory; older builds
	            // join the same path onto the external storage root by hand.
	            if (Build.VERSION.SDK_INT >= 8) {
	            	folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
	            }
	            else { 
	                folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
	            }
	            
	            //If folder doesn't exist then create it
	            if (!folder.exists())
	    			folder.mkdirs();
	
	            //make file name unique and get uri
				String folderPath = folder.getAbsolutePath();
	            if (folderPath != null)
	    			desiredFilename = uniqueFileUri(folderPath, photoFilename, photoFileExtension);
		    	else
		    		desiredFilename = null;
	    		
	    		//save the file in the desired folder
				if (desiredFilename != null) {
	    			fileAddedUri = Uri.parse(desiredFilename);
	    			
	            	if (fileAddedUri != null) {
	            		photoFile = new File(fileAddedUri.getPath());
	    			}
	    			else {
	    				photoFile = null;
	    			}
				}
				else {
	    			photoFile = null;
				}
	
				if (photoFile != null) {
					try {
						AssetManager am = getResources().getAssets();
						AssetFileDescriptor afd = am.openFd(photoAssetPath);
						copyAssetToFile(afd, photoFile);
						// The media scan broadcast lets gallery apps index the new file. An
						// IOException is only printed, and the URI is still returned.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileAddedUri);
						sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return fileAddedUri;
	}
	
	/**
	 * Maps a position to "Gallery100754/gallery_656997_663231_100754/<entry>" using the full-size
	 * photo array. An empty entry gives "". The index must be within the array, or the lookup
	 * throws.
	 */
	private String getPhotoAssetPath(int index) {
		String photoAssetPath = "";
		String[] photoFiles = null;
		int photoFilesArrayId;

		// get the file at the index passed in from the resource
		photoFilesArrayId = R.array.Gallery100754_photo_files;

		Resources resMgr = getResources();
		photoFiles = resMgr.getStringArray(photoFilesArrayId);

		if (!"".equals(photoFiles[index])) {
			photoAssetPath = "Gallery100754" + "/" + "gallery_656997_663231_100754"
					+ "/" + photoFiles[index];
		}
		return photoAssetPath;
	}

	private static String uniqueFileUri(String folderPath, String filename, String extension) {
		
		String filenameBase = filename;
		filename = filenameBase + extension;
		int counter = 0;
		File file = new File(folderPath,filename);
		
		while (file.exists()) {
			counter++;
		    filename = filenameBase + counter + extension;
		    file = new File(folderPath,filename);
		}
		
		return "file://" + folderPath + File.separator + filename;  
	}

	private static void copyAssetToFile(AssetFileDescriptor afd, File file)
			throws IOException {
		InputStream is = null;
		BufferedOutputStream bos = null;

		try {
			// Copies in 8 KB chunks until read returns -1.
			final byte[] buf = new byte[8192];
			int cnt = 0;

			is = new BufferedInputStream(afd.createInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(file));

			while ((cnt = is.read(buf)) != -1) {
				bos.write(buf, 0, cnt);
			}
		} catch (IOException e) {
			// Failures are printed and rethrown so the caller's catch skips the media scan.
			e.printStackTrace();
			throw e;
		} finally {
			// Both streams are closed in finally whether the copy succeeded or not.
			try {
				if (is != null) {
					is.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	// adapter for the thumbnail grid
	public final class ThumbnailAdapter extends RecyclerView.Adapter{

		/**
		 * Shared cache from ImageCache.getInstance; onBindViewHolder reads it for each thumbnail.
		 */
		private ImageCache imageCache = null;
	    private final LayoutInflater inflater;
	    private Context context;
	    
	    /**
	     * The thumbnail array is separate from the full-size photo array, but the two share
	     * positions.
	     */
	    int photoFilesArrayId = R.array.Gallery100754_photo_index_files;
		
		Resources resources = getResources();
		
		/**
		 * Field initialisers read the outer activity's resources, so the adapter must be built
		 * after onCreate has started.
		 */
		String[] photoFiles = resources.getStringArray(photoFilesArrayId);
	    
	    public ThumbnailAdapter(Context ctx) {
	        context = ctx;
	        inflater = LayoutInflater.from(ctx);
	        imageCache = ImageCache.getInstance(context);
	    }
	    
	    @Override
	    public int getItemCount() {
	        // The item count comes from the thumbnail array only.
	        return photoFiles.length;
	    }
	    
	    @Override
	    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
	        ThumbnailHolder viewHolder = new ThumbnailHolder(view);
	        return viewHolder;
	    }
	    
	    @Override
	    public void onBindViewHolder(RecyclerView.ViewHolder thumbnailHolder, int position) {
			ThumbnailHolder holder = (ThumbnailHolder)thumbnailHolder;
			
			if (holder != null)		 {
				if ((holder != null) && (holder.thumbnail != null)) {		
					
					// Uses the same folder prefix as getPhotoAssetPath, but with the thumbnail
					// file name.
					String photoAssetPath = "Gallery100754"+"/"+"gallery_656997_663231_100754"+"/"+photoFiles[position];
					
					ImageLoadTask task = new ImageLoadTask(holder.thumbnail, photoAssetPath);
					
					// The path is tagged onto the view before the cache lookup. On a hit the
					// drawable is shown at once and the tag cleared; on a miss the tag stays and
					// the image is left to the task handed to the cache.
					holder.thumbnail.setTag(photoAssetPath);
			
					BitmapDrawable bd = imageCache.get(photoAssetPath, task);
					if (bd != null) {
						holder.thumbnail.setImageDrawable(bd);
		            	holder.thumbnail.setTag(null);
					}
				}			
    		}
	    }
	   
	    public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
	        
	        /**
	         * Taps are always handled. The context menu is attached only when at least one of its
	         * two actions is enabled, and the image view is made square from thumbnailSize.
	         */
	        public ThumbnailHolder(View view) {
	        	super(view);
	        	view.setOnClickListener(this);
	        	
	        	// enable context menu for this item
	    		if (wallpaperAllowed || shareAllowed) {
	    			view.setOnCreateContextMenuListener(this);
	    		}
	    		
				// get a reference to the image view
				thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

				if (thumbnail != null) {
					LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
							thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(lParams);
				}	
	        }
	        
	        @Override
	        public void onClick(View view) {
	        	Class<?> launchedClass = null;
	        	int positionIndex = getAdapterPosition();

				try {
					// The detail class is looked up by name; if it is absent the exception is
					// ignored and the tap does nothing.
					launchedClass = Class.forName("com.mivorio.dev663231.app656997.Gallery100754_Content");
					Intent launch = new Intent(Gallery100754.this, launchedClass);
					launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The detail screen receives the tapped position under "index_position".
					launch.putExtra("index_position", positionIndex);
					ActivityLauncher.launch(Gallery100754.this, launch);

				} catch (ClassNotFoundException e) {
				}
	        }
	        
	        @Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// The position becomes the menu item id, which onContextItemSelected reads back as
				// the photo index.
				int index = getAdapterPosition();

				// init the context menu; group 1 sets the wallpaper, group 3 shares
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperAllowed) {
					menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareAllowed) {
					menu.add(3, index, 0, R.string.photo_context_menu_share);
				}
			}
	    }
	}

	/**
	 * Builds a chooser for ACTION_SEND with a fixed JPEG type and a content URI that points the
	 * app's asset provider at the photo path. Returns null when sharing is off or the asset entry
	 * is empty.
	 */
	private Intent getShareIntent(int index) {
		// shared contentID does not matter
		if (!shareAllowed)
			return null;

		// build the share intent
		// make an intent to send an image
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("image/jpeg");

		String photoAssetPath = getPhotoAssetPath(index);
		if (photoAssetPath != "") {
			sendIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + photoAssetPath));

			// make intent chooser
			Intent chooser = Intent
					.createChooser(sendIntent, getString(R.string.share_using));
			return chooser;
		}
		return null;
	}
}
