/*
 * Shows the photos bundled as app assets in a grid of thumbnails. Tapping a photo opens a content
 * screen, and a long press offers to set it as wallpaper or share it. onCreate sizes the grid
 * cells from the display and attaches PhotoAdapter, which loads thumbnails through ImageCache.
 * Menu choices reach onContextItemSelected with the adapter position as the item id. For
 * wallpaper, the position waits in pendingItemId until write-storage permission is granted.
 * setAsWallpaper then copies the asset into a public pictures folder, registers it with MediaStore
 * and opens an attach-data chooser, falling back to WallpaperManager; wallpaperPending ties a
 * direct wallpaper write to the receiver that reports success.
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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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

public class Gallery100775 extends MivorioActivity {
	
	/**
	 * Static, so every instance of this screen shares one checker; isParentReachable asks it
	 * whether the material theme is active.
	 */
	private static ThemeChecker reachabilityChecker = new ThemeChecker();
	
	// Window colour, resolved on create unless already set.
	int windowColor = -1;
	
	private int lastIndex = -1;
	
	// Flags used to store state.
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareEnabled = true;
	/**
	 * Set to true just before a direct WallpaperManager write and cleared on an IO failure or when
	 * the change broadcast arrives, so the success toast only follows a write started here.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Final so that the same instance is passed to registerReceiver in onCreate and to
	 * unregisterReceiver in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	
	// Dimension values used in other places.
	private int thumbnailSize = 0, columnCount = 0;
	
	// Layout type values
	private static final int LAYOUT_LINEAR = 0;
	private static final int LAYOUT_GRID = 1;	
	/**
	 * Fixed to the grid layout, so onCreate always builds a GridLayoutManager with columnCount
	 * columns and adds spacing.
	 */
	private int layoutType = LAYOUT_GRID;
	
    // The view/adapter.
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

	@Override
    protected String getActivityTypeForAnalytics() {
		return "Photo Index";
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
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return reachabilityChecker.isTheme(this, "material");
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
    
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the adapter position stored by onCreateContextMenu. Group 1 means
		// wallpaper, group 3 means share, and group 2 is consumed without any action.
		final int position = item.getItemId();
		boolean handled = true;
		// A position of -1 (a holder with no adapter position) is left to the superclass instead
		// of being treated as a photo.
		if (position != -1) {
			switch (item.getGroupId()) {
	    	case 1:
	    		if (wallpaperEnabled) {
					// Request code 2 matches the case in onRequestPermissionsResult. The position
					// is kept because the permission result arrives later, through a separate
					// callback.
					permissionRequestCode = 2;
	    			pendingItemId = position;
					
					// Check permissions
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// Both dialog buttons share one listener, but only the positive button
						// requests the permission; cancel just closes the dialog.
						if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String message = getString(R.string.file_save_permission_request);

							DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which){
									case DialogInterface.BUTTON_POSITIVE:
										android.support.v4.app.ActivityCompat.requestPermissions(Gallery100775.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
										break;
									}
								}
							};
							new AlertDialog.Builder(this)
									.setMessage(message)
									.setPositiveButton(android.R.string.ok, okListener)
									.setNegativeButton(android.R.string.cancel, okListener)
									.create()
									.show();
						} else {
							// No explanation needed; request the permission
							android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
						}
					} else {
						// Permission has already been granted
						setAsWallpaper(pendingItemId);
					}
	    		}
	    		break;
	    	case 2:
	    		break;
	    	case 3:
	    		if (shareEnabled) {
	    			// Prepare a mutable share intent.
	    			Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    			// The MIME type is fixed to JPEG whatever the asset's extension.
	    			shareIntent.setType("image/jpeg");
	    			
	    			Intent chooser = null;
	    			if (shareEnabled) {
	    				// Create asset URI and add to the intent.
	    				
	    				// Get path for this index
	    				String assetPath = getAssetPath(position);
	    				// An empty path means the photo_files entry for this position is blank; no
	    				// chooser is built and nothing is started.
	    				if(assetPath != "") {
		     				// The relative asset path is appended to the provider authority, so
		     				// the receiving app reads the image through that provider instead of
		     				// from storage.
		     				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetPath));
		    				
		    				chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
	    				}
	    			}
	    			if (chooser != null) {
	    				startActivity(chooser);
	    			}
	    		}
	    		break;
			default:
		    	// Groups other than 1, 2 and 3 fall back to the superclass handling.
		    	handled = super.onContextItemSelected(item);
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Register wallpaper receiver
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// activity lifetime.
		registerReceiver(wallpaperReceiver, wallpaperFilter);
		
		// -1 marks an unset colour; a subclass that assigns windowColor before this point keeps
		// its value.
		if (windowColor == -1) {
			// Look up the windowColor if it hasn't already been initialized
			// by a subclass.
			windowColor = ThemeResolver.resolveWindowColor(this);
		}
		
		setToolbarTitle(R.string.Gallery100775_activity_title);
		// Get the recycler view.
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		// If the layout has no recycler view, no layout manager or adapter is created and adapter
		// stays null.
		if (recyclerView != null) {
			
	         // Compute the average dimensions of a 3x3 grid thumbnail
	         final WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	         final Display display = w.getDefaultDisplay();

	         // Assume no thumbnail is larger than 1/3 of the screen.
	         thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
	         // Continuing the example, 1920/360 truncates to 5 columns.
	         columnCount = display.getWidth()/thumbnailSize;
	         // Because 5 < 5.33, the count is rounded up to 6, so the cells shrink rather than
	         // leave a gap at the edge. On 1080x1920 the division is exact and the count stays at
	         // 3.
	         if (columnCount < (double)display.getWidth()/thumbnailSize) {
	        	 columnCount++;
	         }
	         // Recomputed so the columns fill the width: 1920/6 gives 320. Any remainder pixels
	         // are dropped by integer division.
	         thumbnailSize = display.getWidth()/columnCount;
			// Set the fixed size flag (no need to resize on data changes).
			recyclerView.setHasFixedSize(true);
			// Choose the layout manager.
			switch(layoutType) {
			case LAYOUT_LINEAR:
				layoutManager = new LinearLayoutManager(this);
				break;
			case LAYOUT_GRID:
				layoutManager = new GridLayoutManager(this, columnCount);
				break;
			default:
				layoutManager = new LinearLayoutManager(this);							
			}
			recyclerView.setLayoutManager(layoutManager);
			// Create the adapter.
			adapter = new PhotoAdapter(this);
			// If we're using a grid, add some spacing.
			if (layoutType == LAYOUT_GRID) {
				// Spacing is added only for the grid, matching the layout manager chosen above.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			recyclerView.setAdapter(adapter);
		}
				
		// The ad is loaded whether or not the recycler view was found.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean val = super.onCreateOptionsMenu(menu);
		return val;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering balances the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = super.onOptionsItemSelected(item);
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Set to 2 by the wallpaper menu action and reused by the rationale dialog when it requests
	 * the permission.
	 */
	int permissionRequestCode;
	/**
	 * Position of the photo waiting for the permission result; it is read by setAsWallpaper once
	 * permission is granted.
	 */
	private int pendingItemId;
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Only code 2 is handled here. A denial does nothing, so the user has to choose the
		// wallpaper action again.
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Permission was granted.
				setAsWallpaper(pendingItemId);
			}
			// Returning here keeps a handled wallpaper request from also reaching the superclass.
			return;
		}
		default: {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
      super.onStop();
	}
	
	// Custom adapter to back the recyclerview.
	public final class PhotoAdapter extends RecyclerView.Adapter {
		/**
		 * The image cache, taken from ImageCache.getInstance in the constructor; onBindViewHolder
		 * looks thumbnails up in it.
		 */
		private ImageCache imageLoader;
		{
			imageLoader = null;
		}
		private Context context;
		private final LayoutInflater inflater;
		
		// Reference to names array.
		int photoArrayId = R.array.Gallery100775_photo_index_files;
		Resources resources = Gallery100775.this.getResources();
		/**
		 * Field initializers run before the constructor body, so the names are read once per
		 * adapter; getItemCount uses the array's length. Positions here index photo_files in
		 * getAssetPath too, so both arrays must list the photos in the same order.
		 */
		String[] photoNames = resources.getStringArray(photoArrayId);
		
		// Viewholder class for thumbnails.
		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail;
			{
				thumbnail = null;
			}
			
			public ThumbnailHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);
				// The long-press menu is attached only if at least one of its two actions is
				// enabled.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				// Size the thumbnail to the computed grid cell.
				thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Each thumbnail is made a square of the thumbnailSize computed in onCreate,
					// so it matches the grid cell width.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
					
			}
			@Override
			public void onClick(View v) {
				// Can be -1 if the holder is no longer bound; the value is passed on unchecked as
				// index_position.
				int position = getAdapterPosition();
				
				try {
					// The content screen is looked up by name at runtime. If the class is missing,
					// the click silently does nothing.
					Class<?> contentClass = Class.forName("com.mivorio.dev663231.app656997.Gallery100775_Content");
	                Intent intent = new Intent(Gallery100775.this, contentClass);
	                // If the content screen is already in the task, the activities above it are
	                // cleared instead of another copy being stacked.
	                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                intent.putExtra("index_position", position);
	                ActivityLauncher.launch(Gallery100775.this, intent);
				}
				catch (ClassNotFoundException cnfe) {
					;
				}
			}
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The position becomes the item id, and group ids 1 and 3 select the action in
				// onContextItemSelected.
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	
		// Adapter constructor; the names array is loaded by the field initializers.
		public PhotoAdapter(final Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			// The shared cache instance for this context; it replaces the null set by the instance
			// initializer.
			this.imageLoader = ImageCache.getInstance(context);
		}
		 
		@Override
		public int getItemCount() {
			return photoNames.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			ThumbnailHolder holder = (ThumbnailHolder)viewHolder;
			if (holder != null) {
				if (holder.thumbnail != null) {
					// Get the asset URI.
					String assetURI = "Gallery100775/gallery_656997_663231_100775/" + photoNames[position];
					ImageLoadTask loader = new ImageLoadTask(holder.thumbnail, assetURI);
					// The tag records which URI the view is waiting for, and it is cleared below
					// when the cache answers at once.
					holder.thumbnail.setTag(assetURI);
					// A non-null result is shown immediately; otherwise the view is left for the
					// loader created above.
					BitmapDrawable draw = imageLoader.get(assetURI, loader);
					if (draw != null) {
						holder.thumbnail.setImageDrawable(draw);
						holder.thumbnail.setTag(null);
					}
				}
			}
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view;
			// Passing the parent with attachToRoot false lets the row use the parent's layout
			// params without being added to it here.
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			ThumbnailHolder holder = new ThumbnailHolder(view);
			return(holder);
		}
	}
	
	// Utility method to get the asset path for a given photo index.
	private String getAssetPath(int which) {
		// Stays empty when the photo_files entry is blank. A position outside the array throws
		// ArrayIndexOutOfBoundsException.
		String assetPath = "";
		String[] fileNames = getResources().getStringArray(R.array.Gallery100775_photo_files);
		if (!"".equals(fileNames[which])) {
			assetPath = "Gallery100775/gallery_656997_663231_100775/" + fileNames[which];
		}
		return assetPath;
	}
    
    // Utility method to copy an asset file from the app to Pictures.
    private Uri copyAssetToPictures(int which, boolean isWallpaper) {
    	// Returns null when the asset path is empty or no destination file name could be made.
    	Uri contentUri = null;
    	
		String assetPath = getAssetPath(which);
		if (assetPath != "") {
			// The relative asset path is parsed only to extract its last segment for naming the
			// copy.
			contentUri = Uri.parse(assetPath);
			if (contentUri != null) {
    			// Extract the prefix and suffix parts of a name for the file to be saved.
    			String prefix = "image", suffix = ".jpg";
    			
    			String portion = contentUri.getLastPathSegment();
    			
    			// Example: for the segment photo.jpg the suffix is .jpg; a segment with no dot
    			// gives an empty suffix unless a branch below sets .jpg.
    			suffix = (portion != null && portion.lastIndexOf(".") >= 0) ? portion.substring(portion.lastIndexOf(".")) : "";
    			// setAsWallpaper passes wallpaperEnabled here, which is true on that path, so its
    			// copies are named wallpaper plus the suffix.
    			if (isWallpaper) {
    				prefix = "wallpaper";
    				if (portion == null || portion.lastIndexOf(".") < 0) {
    					suffix = ".jpg";
    				}
    			} else if (portion == null || "".equals(portion)) {
    				suffix = ".jpg";
    			} else {
    				prefix = portion;
    			}
    			
				// Copy the asset to a new sdcard folder.
    			
    			// Get the SDCARD folder location.
    			File folder = null;
    			// The public pictures directory call needs API 8; older releases build the same
    			// path by hand under external storage.
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        			folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
        		}
        		else {
        			folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
        		}

    			if (! folder.exists()) {
    				// Creates the destination folder and any missing parents before a unique name
    				// is chosen inside it.
    				folder.mkdirs();
    			}
    			
    			String folderPath = folder.getAbsolutePath();
    			String contentPath = null;
    			if (folderPath != null) {
	    			// The unique name keeps earlier copies from being overwritten.
	    			contentPath = uniqueFileUri(folderPath, prefix, suffix);
    			}
    			
    			// Resolve the destination file.
    			File dstFile = null;
    			if (contentPath != null) {
	    			contentUri = Uri.parse(contentPath);
	    			if (contentUri != null) {
	    				dstFile = new File(contentUri.getPath());
	    			}
    			} else {
    				contentUri = null;
    			}

    			if (dstFile != null) {
        			// Copy the stream from the asset to the sdcard location.
        			try {
        				// openFd needs the asset stored uncompressed in the package; otherwise it
        				// throws an IOException that the catch below logs.
        				copyStream(getResources().getAssets().openFd(assetPath), dstFile);
        				
            			// Inform media scanner.
            			sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
        			} catch (IOException e) {
        				// After a failed copy the method still returns the destination URI;
        				// setAsWallpaper checks whether the file exists before inserting it.
        				e.printStackTrace();
        			}
    			}
			}
		}
    	
    	return contentUri;
    }
    
    // Utility to produce a unique filename based on a prefix.
    private static String uniqueFileUri(String path, String base, String suffix) {
		// Example: if wallpaper.jpg exists it tries wallpaper1.jpg, then wallpaper2.jpg, until a
		// free name is found.
		String name = base + suffix;
		File file = new File(path, name);
		int attempt = 0;
		while (file.exists()) {
			attempt++;
			name = base + attempt + suffix;
			file = new File(path, name);
		}
		return "file://" + path + File.separator + name;    	
    }
    
    // Utility method to copy a stream to file.
	private static void copyStream(AssetFileDescriptor stream, File dstFile) throws IOException {
		BufferedInputStream in = null;
	  	BufferedOutputStream out = null;
		try {
			// Copies in 8 KB chunks.
			byte[] buf = new byte[8192];  
			in = new BufferedInputStream(stream.createInputStream());  
			out = new BufferedOutputStream(new FileOutputStream(dstFile));
			while (true) {  
				int read = in.read(buf); 
				// read returns -1 only at the end of the stream; shorter reads write just the
				// bytes read.
				if (read == -1){break;}  
				out.write(buf, 0, read);  
			}  
		} catch (IOException e) {
			e.printStackTrace();
			// Logged, then rethrown so that the caller's catch handles the failure.
			throw(e);
		} finally {
			try {
				if (in != null)in.close();
				if (out != null)out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw(e);
			}
		}
	}
    
    // Set the specified index as the Wallpaper.
	private void setAsWallpaper(int position) {
		Uri uri = null;
		// Every action here requires wallpaper support to be enabled.
		if (wallpaperEnabled) {
			// With API 9 or later, or helper support for Set As, an attach chooser is used;
			// otherwise the asset is written straight to WallpaperManager.
			if (Build.VERSION.SDK_INT >= 9 || WallpaperHelper.supportsSetAs()) {
				// Attempt to use the "Set As" chooser.
				if (wallpaperEnabled) {
	    			String assetPath = getAssetPath(position);
    				if (assetPath!= "") {
    					// Copy the asset to a user-accessible location.
	    				Uri contentUri = copyAssetToPictures(position, wallpaperEnabled);
	
	    				File f = new File(contentUri.getPath());
	    				
	    				String filePath = f.getAbsolutePath();
					    // Looks for an existing MediaStore row for this file path, so that a
					    // repeated copy of the same file reuses its id.
					    Cursor cursor = getContentResolver().query(
					    		MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					    		new String[]{MediaStore.Images.ImageColumns._ID},
					    		MediaStore.Images.ImageColumns.DATA + "=? ",
					    		new String[]{ filePath },
					    		null);
					    if (cursor != null && cursor.moveToFirst()) {
					    	int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
					    	Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					    	uri = Uri.withAppendedPath(baseUri, String.valueOf(id));
				    	} else if (f.exists()) {
					    	ContentValues values = new ContentValues();
					    	values.put(MediaStore.Images.Media.DATA, filePath);
					    	uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				    	}
					    // The cursor is closed whether or not a row was found.
					    if (cursor != null) {
					    	cursor.close();
					    }
					    if (uri != null) {
						    // ACTION_ATTACH_DATA with an image type lets the chooser offer apps
						    // that can use the image, such as wallpaper setters.
						    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						    intent.setDataAndType(uri, "image/*");
						    intent.putExtra("mimeType", "image/*");
						    final Intent attachIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						    // NEW_TASK starts the chooser in its own task.
						    attachIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    try {
							    startActivity(attachIntent);
						    } catch (ActivityNotFoundException e) {
							    // Runs only when no activity can handle the chooser; the helper's
							    // fallback is tried before the direct write.
							    if (WallpaperHelper.hasFallback()) {
							        WallpaperHelper.runFallback(this);
							    } else {
									// The otherwise standard handling.
									try {
										if (assetPath!= "") {
											try {
												// Marked pending before setStream, so the change
												// broadcast it causes is recognised as this screen's
												// write.
												wallpaperPending = true;
												InputStream in = getResources().getAssets().open(assetPath);
												WallpaperManager wmanager = WallpaperManager.getInstance(this);
												wmanager.setStream(in);
											} catch (IOException ioe) {
												// Cleared on failure, so a later wallpaper change
												// from elsewhere does not show the success toast.
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									catch(NullPointerException npe) {
										; // Do nothing
									}
							    }
						    }
					    }
				    }
				}
			} else {
    			// Direct path: the asset stream goes straight to WallpaperManager without being
    			// copied to storage.
    			String assetPath = getAssetPath(position);
				if (assetPath!= "") {
					try {
						wallpaperPending = true;
						InputStream in = getResources().getAssets().open(assetPath);
						WallpaperManager wmanager = WallpaperManager.getInstance(this);
						wmanager.setStream(in);
					} catch (IOException ioe) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only when a write from this screen is pending, then clears the flag so the
			// toast appears once.
			if(wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
	    }
	}
}
