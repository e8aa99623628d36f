/*
 * Shows the app's bundled photos as a grid of square thumbnails and offers actions on each photo.
 * A tap opens the detail activity with the tapped position, and a long press opens a context menu
 * with wallpaper and share entries, handled in onContextItemSelected. The menu item id is the
 * adapter position, and getAssetPath turns it into an asset path. The wallpaper action first
 * checks storage permission, resuming in onRequestPermissionsResult through pendingItemId.
 * applyWallpaper then copies the asset into the public pictures folder, registers it in the media
 * store and offers a "set as" chooser, falling back to WallpaperManager. The wallpaperPending flag
 * tells WallpaperReceiver, registered in onCreate and unregistered in onDestroy, when to confirm
 * success.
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

public class Gallery100765 extends MivorioActivity {
protected RecyclerView.LayoutManager layoutManager;
protected RecyclerView recyclerView;
	
	int windowColor = -1;
	private int selectedIndex = -1;
	/**
	 * Captured once at construction; it gates both the context menu entry and applyWallpaper.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareEnabled = true;
	private boolean wallpaperPending = false;
	private final WallpaperReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Static, so one instance is shared by every instance of this activity.
	 */
	private static MivorioActivity.ThemeChecker navigationHelper = new MivorioActivity.ThemeChecker();
	
	/**
	 * Both are computed in onCreate from the screen size and read later by ThumbnailHolder, so
	 * holders must be created after onCreate has run.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	private int layoutType = 1;
	
	PhotoAdapter photoAdapter;
	/**
	 * Set to 2 before a request, matching the case 2 branch in onRequestPermissionsResult.
	 */
	int permissionRequestCode; 
	/**
	 * Holds the photo index across the asynchronous permission request so the callback knows which
	 * photo to apply.
	 */
	private int pendingItemId;
	
	private Uri copyAssetToGallery(int id, boolean wallpaper){
		Uri assetUri = null;
		File assetFile = null;
		
		//retrieve the asset url
		String assetUrl = getAssetPath(id);
		if(assetUrl != ""){
			assetUri = Uri.parse(assetUrl);
		}else{
			return null;
		}
		
		if(assetUri != null){
			//determine file name and extension			
			String fileName = assetUri.getLastPathSegment();
			String fileExtension = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";			
			
			// In wallpaper mode the name is replaced but the extension is kept, e.g. "sunset.png"
			// becomes "wallpaper.png", while a name without a dot becomes "wallpaper.jpg".
			if (wallpaper){
				if (fileName == null || fileName.lastIndexOf(".") < 0){
					fileName = "wallpaper";
					fileExtension = ".jpg";
				}
				else{
					fileExtension = fileName.substring(fileName.lastIndexOf("."));
					fileName = "wallpaper";
				}
			}
			else{
				// Outside wallpaper mode the asset name is kept as is, so a name without a dot
				// gets no extension; only a null or empty name falls back to "image.jpg".
				if (fileName == null || "".equals(fileName)){
					fileName = "image";
					fileExtension = ".jpg";
				}
			}
			
			//create images folder reference
			File imagesFolder;
			// getExternalStoragePublicDirectory exists from API 8, so older devices build the same
			// Pictures path by hand.
			if(Build.VERSION.SDK_INT >= 8){
				imagesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
			}else{
				imagesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts"); 
			}
			
			//create images folder if necessary
			if (!imagesFolder.exists()){
				imagesFolder.mkdirs();
			}
			
			//create a new file path for the copy of the asset
			String filePath = imagesFolder.getAbsolutePath(); 
			if(filePath != null){
				filePath = uniqueFileUrl(filePath, fileName, fileExtension);
			}
			
			//create copy
			if(filePath != null){
				assetUri = Uri.parse(filePath);
				if(assetUri != null){
					assetFile = new File(assetUri.getPath());
				}
			}else{
				assetUri = null;
			}
			if(assetFile != null){
				try {
					copyAssetToFile(getResources().getAssets().openFd(assetUrl), assetFile);
					
					// Lets the media scanner index the new file so other apps can see it.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, assetUri));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return assetUri;
	}
	
	//retrieve an asset file path from a photo index
	private String getAssetPath(int photoId){		
		String assetUrl = "";
		String assetFolder = "Gallery100765/gallery_656997_663231_100765/";

		Resources r = getResources();
		String[] files = r.getStringArray(R.array.Gallery100765_photo_files);
		
		if (!"".equals(files[photoId])){
			assetUrl = assetFolder + files[photoId];
		}
		return assetUrl;
	}
	
	//compute unique filename
	private static String uniqueFileUrl(String folder, String fileName, String fileExtension){
		String filePath = null;
		String file = fileName + fileExtension;
		 
		File newFile = new File(folder, file);
		int i = 0;
		 
		//iterate over available file names
		while(newFile.exists()){
			i++;
			file = fileName + i + fileExtension;
			newFile = new File(folder, file);
		}
		
		//file is unique, use it
		filePath = "file://" + folder + File.separator + file;
		 
		return filePath;
	}
	
	//copy from an asset file to an external file
	private static void copyAssetToFile(AssetFileDescriptor input, File output) throws IOException{
		
		BufferedOutputStream out = null;
		BufferedInputStream inStream = null;
		
		try {
			byte[] buf = new byte[8192];
			inStream = new BufferedInputStream(input.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(output));
			int c;
			while ((c = inStream.read(buf)) != -1) { 
				out.write(buf, 0, c);
			}	    	 
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally{
			try{
				if(inStream != null){
					inStream.close();
				}
				if(out != null){
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}	 
	
	@Override
	public boolean onContextItemSelected(MenuItem item){
		boolean result = true;
		int id = item.getItemId();
		if(id != -1){
			switch(item.getGroupId()){
			case 1://wallpaper
				if (wallpaperEnabled){
					// The code and item are stored before any request because the permission
					// callback arrives later and reads both fields.
					permissionRequestCode = 2; 
					pendingItemId = id;
					int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
						// When a rationale is due, a dialog explains the request first; only OK
						// starts the system request, and Cancel leaves the wallpaper unset.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String message = getString(R.string.file_save_permission_request);
							    
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface dialog, int which) {
							    	switch (which){
							        case DialogInterface.BUTTON_POSITIVE:  
							        	ActivityCompat.requestPermissions(Gallery100765.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
							        default:  
							            break;  
							    	}
							    }
							};	
							
							android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this) 
							    .setMessage(message)  
							    .setPositiveButton(android.R.string.ok, listener) 
							    .setNegativeButton(android.R.string.cancel, listener)  
							    .create();  
	
							dialog.show();
					    } else {
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
					    }
					}else{
						// Permission already granted, so the wallpaper is applied at once without
						// a round trip.
						applyWallpaper(pendingItemId);
					}
				}
				break;
			// Group 2 is consumed without doing anything.
			case 2:
				break;
			case 3://share
				if (shareEnabled){
					Intent shareIntent = null;
					if (shareEnabled){
						shareIntent = new Intent(Intent.ACTION_SEND);
					    shareIntent.setType("image/jpeg"); 
					    String filePath = getAssetPath(id);
					    if(filePath != ""){
					    	// The photo is exposed through the app's file provider rather than as
					    	// a file, and the chooser lets the user pick the target app. An empty
					    	// asset path leaves shareIntent null, so nothing starts.
					    	shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + filePath));
					    	shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
					    }else{
					    	shareIntent = null;
					    }
					}
				    if (shareIntent != null) {
				    	startActivity(shareIntent);
				    }					
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		}else{
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}
	
	//set the selected photo as wallpaper
	private void applyWallpaper(int id){
		if (wallpaperEnabled){
			//use new methods
			if (Build.VERSION.SDK_INT >= 9 || WallpaperHelper.supportsSetAs()){ 
				//retrieve the asset url
				String assetUrl = "";
				if (wallpaperEnabled){
					assetUrl = getAssetPath(id);
					if(assetUrl != ""){
						//create a copy for Android Gallery
						Uri fileUri = copyAssetToGallery(id, wallpaperEnabled);

						 //look up or register the copy in the media store
						File file = new File(fileUri.getPath()); 
						String filePath = file.getAbsolutePath();
						Uri imageUri = null;
						// Finds an existing media store row whose file path matches the copy; if
						// none exists yet but the file is on disk, a new row is inserted with that
						// path.
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",new String[] { filePath }, null);
						if (cursor != null && cursor.moveToFirst()) {
						  int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						  imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
						} else if (file.exists()) {
						  ContentValues values = new ContentValues();
						  values.put(MediaStore.Images.Media.DATA, filePath);
						  imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) {
						  cursor.close();
						}
						if(imageUri != null){
							Intent setAsIntent  = new Intent(Intent.ACTION_ATTACH_DATA);					
							setAsIntent.setDataAndType(imageUri, "image/*");
							setAsIntent.putExtra("mimeType","image/*");
							setAsIntent = android.content.Intent.createChooser(setAsIntent,
									getString(R.string.set_as_chooser_title));
							// NEW_TASK is added so the chooser starts in its own task.
							setAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try{
								startActivity(setAsIntent);
							}catch(ActivityNotFoundException e){
								//no activity found to handle the chooser
								if(WallpaperHelper.hasFallback()){
									WallpaperHelper.runFallback(this);
								}else{
									try{
										if (assetUrl != ""){
											try {
												// Set before setStream so the
												// ACTION_WALLPAPER_CHANGED broadcast that follows
												// finds it true and shows the success toast. It is
												// reset on failure, so a later change from elsewhere
												// does not show the toast.
												wallpaperPending = true;
												InputStream inputStream = getResources().getAssets().open(assetUrl);
												WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
												wallpaperManager.setStream(inputStream);
											} catch (IOException e2) {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}catch(NullPointerException e1){
										//do not set wallpaper
									}
								}		
							}
						}
					}	
				}
			}else {
				//use dedicated wallpaper manager
				String assetUrl = getAssetPath(id);
				if (assetUrl != ""){
					try {
						wallpaperPending = true;
						InputStream inputStream = getResources().getAssets().open(assetUrl);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						wallpaperManager.setStream(inputStream);
					} catch (IOException e2) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@SuppressWarnings("deprecation")	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		//register wallpaper change receiver
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; the receiver must stay registered while a
		// wallpaper change may still be reported.
		this.registerReceiver(wallpaperReceiver, intentFilter);

		//retrieve the theme to use		
		if(windowColor == -1){
			windowColor = ThemeResolver.resolveWindowColor(this);			
		}
		
		setToolbarTitle(R.string.Gallery100765_activity_title);
		
		//create recycler view layout
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if(recyclerView != null){
			//retrieve the screen characteristics to determine the size of thumbnails to display
			int screenWidth;
			int screenHeight;
			int thumbnailWidth;
			int thumbnailHeight;
			
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
			
			//retrieve the thumbnail size
			thumbnailWidth = screenWidth / 3;
			thumbnailHeight = screenHeight / 3;
			thumbnailSize = Math.min(thumbnailWidth,  thumbnailHeight);
			
			//compute the number of columns for full width
			columnCount = (screenWidth/thumbnailSize);
			if (columnCount < ((double)(screenWidth)/(double)(thumbnailSize))){
				columnCount += 1;
			}
			//increase thumbnail size to occupy full width
			thumbnailSize = screenWidth / columnCount;
			
			recyclerView.setHasFixedSize(true);

			// use a linear or grid layout manager
			switch(layoutType){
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

			// specify an adapter
			photoAdapter = new PhotoAdapter(this);
			// The spacing decoration only applies to the grid layout.
			if(layoutType == 1){
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			recyclerView.setAdapter(photoAdapter);
		}
		
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		//unregister wallpaper change receiver
		unregisterReceiver(wallpaperReceiver);		
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}	
	
	@Override
	protected void onPause() {
		super.onPause();		
	}
	
	//handle wallpaper permission response
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 2, the wallpaper request, is handled here. A cancelled request yields empty
		// arrays and a denial yields a non-granted result, and in both cases the photo is not
		// applied.
		switch (requestCode) {
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				applyWallpaper(pendingItemId);
			}
			break;
		}
		default:
			  super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
	public String[] getParentClassNamesArray(){
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isParentReachable(){
		return navigationHelper.isTheme(this, "material");
	}	
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);	
	}
	
	@Override
	protected boolean getHandleCustomWindowColor(){
		return false;		
	}
	
	protected boolean isToolbarEnabled(){
		return true;
	}
	
	protected boolean isDetailActivity(){
		return false;
	}
	
	@Override
	protected String getActivityTypeForAnalytics(){
		return "Photo Index";
	}
	
	/**
	 * Binds one square thumbnail per entry of the photo_index_files array. The positions it hands
	 * out are the same indexes getAssetPath uses on photo_files, so the two arrays must line up
	 * entry for entry.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter{
		private Context context;
		private final LayoutInflater inflater;
		private ImageCache imageLoader = null;
		
		int fileArrayId = R.array.Gallery100765_photo_index_files;
		Resources resources = getResources();
		/**
		 * Read once when the adapter is built; getItemCount returns its length.
		 */
		String[] fileNames = resources.getStringArray(fileArrayId);
		
		
		public PhotoAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.imageLoader = ImageCache.getInstance(context);
		}		
		
		@Override
		public int getItemCount() {
			return fileNames.length;
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
			
			if(thumbnailHolder != null){
				if(thumbnailHolder.thumbnail != null){
					// The view is tagged with the path it should show. When the cache already
					// holds the drawable, it is shown at once and the tag cleared. Otherwise the
					// view is left to loadTask, which was handed to the cache.
					String path = "Gallery100765/gallery_656997_663231_100765/" + fileNames[position];
					
	    			ImageLoadTask loadTask = new ImageLoadTask(thumbnailHolder.thumbnail, path);
    				thumbnailHolder.thumbnail.setTag(path);
					BitmapDrawable cachedDrawable = imageLoader.get(path, loadTask);
					
					if(cachedDrawable != null){
						thumbnailHolder.thumbnail.setImageDrawable(cachedDrawable);
						thumbnailHolder.thumbnail.setTag(null);
					}
				}
			}			
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.index_grid_entry, parent, false);
 			return new ThumbnailHolder(v);
		}
		
		/**
		 * Holds one grid cell and attaches both the tap handler and, when either action is
		 * enabled, the context menu.
		 */
		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener{
			ImageView thumbnail = null;

			public ThumbnailHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);
				if (wallpaperEnabled || shareEnabled){
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if(thumbnail != null){
					// Forces each cell to a thumbnailSize square so the grid fills the screen
					// width.
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(param);
				}				
			}

			@Override
			public void onClick(View v) {
				int position = getAdapterPosition();
				Intent intent;
				try {
					// The detail activity is looked up by name. If the class is missing, the
					// exception is swallowed and the tap does nothing. CLEAR_TOP avoids stacking a
					// second copy of that activity.
					intent = new Intent(Gallery100765.this,Class.forName("com.mivorio.dev663231.app656997.Gallery100765_Content"));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", position );
					ActivityLauncher.launch(Gallery100765.this, intent);
				} catch (ClassNotFoundException e) {
				}
			}
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
				// Group ids 1 and 3 match the wallpaper and share cases in onContextItemSelected,
				// and the position travels as the item id.
				int thisIndex = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled)
					menu.add(1, thisIndex, 0, R.string.photo_context_menu_wallpaper); 
				if (shareEnabled) 
					menu.add(3, thisIndex, 0, R.string.photo_context_menu_share);
			}
		}	
	}
	
	/**
	 * Shows a toast only when this activity set the wallpaper through WallpaperManager. The flag
	 * is then cleared, so each such call gets a single toast, and changes made through the chooser
	 * or by other apps stay silent.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			//display message when wallpaper has been set			
			if(wallpaperPending == true){
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
