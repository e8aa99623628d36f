/*
 * Shows a grid of bundled asset photos and lets the user open one, share it, or set it as
 * wallpaper. onCreate sizes square thumbnails from the display, builds the list with
 * PhotoIndexAdapter, and registers a wallpaper-change receiver that onDestroy unregisters. A tap
 * opens the detail screen for that position. Context menu items carry the adapter position as item
 * id and the action as group id (1 wallpaper, 3 share), and a wallpaper request passes through the
 * write-storage permission flow, parking the position in pendingPosition until applyWallpaper
 * runs. wallpaperPending links a change started here to the receiver's success toast.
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

public class Gallery100747 extends MivorioActivity {

	/**
	 * Holds -1 until onCreate resolves the window color from the theme.
	 */
	int windowColor = -1;

	private int selectedIndex = -1;
	
	/**
	 * Computed once when the activity is constructed; it decides whether the context menu offers
	 * the wallpaper item and whether applyWallpaper does anything at all.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareEnabled = true;
	
	/**
	 * Set to true just before the WallpaperManager.setStream calls and cleared on IOException or
	 * by the receiver, so only those direct changes produce the success toast.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperResultReceiver();
	
	/**
	 * thumbnailSize and spanCount are filled in onCreate before the adapter exists, because each
	 * ThumbnailViewHolder reads thumbnailSize when it is created.
	 */
	private int thumbnailSize = 0;
	private int spanCount = 0;
	/**
	 * 1 selects a grid plus the spacing decoration; 0 or any other value selects a plain vertical
	 * list.
	 */
	private int layoutStyle = 1;
    /**
     * Set to 2 before a permission request so the rationale dialog's OK button reuses the same
     * code that onRequestPermissionsResult checks.
     */
    int pendingRequestCode;

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	private static MivorioActivity.ThemeChecker helper = new MivorioActivity.ThemeChecker();
	
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
    PhotoIndexAdapter adapter;
    
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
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
	protected boolean isToolbarEnabled () {
    	return true;
	}

	@Override
	protected boolean isParentReachable() {
	    // Parent navigation is offered only when the current theme is "material".
	    return helper.isTheme(this, "material");
	}
	
    public final class PhotoIndexAdapter extends RecyclerView.Adapter {

		private final LayoutInflater inflater;
    	private Context context;
    	
    	/**
    	 * The names are read from the outer activity's resources when the adapter is built, so
    	 * getItemCount is simply the length of this array.
    	 */
    	int arrayResId = R.array.Gallery100747_photo_index_files;
        Resources resources = getResources();
        String[] fileNames = resources.getStringArray(arrayResId);
		private ImageCache imageCache = null;
        
        public PhotoIndexAdapter(Context inContext){
            context = inContext;
            inflater = LayoutInflater.from(inContext);
            imageCache = ImageCache.getInstance(context);
        }

		@Override
		public final int getItemCount() {
			return (fileNames.length);
		}
		
		/**
		 * The path is stored as the view tag before the cache lookup; on a cache hit the drawable
		 * is shown at once and the tag cleared, otherwise the view keeps the tag and only the
		 * ImageLoadTask handed to the cache refers to the thumbnail.
		 */
		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

			final ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder)holder;
			if (thumbnailViewHolder != null && thumbnailViewHolder.thumbnail != null) {
				// Same folder prefix that getAssetPath builds, applied here to the names from the
				// index array.
				String path = "Gallery100747/gallery_656997_663231_100747/" + fileNames[position];
				final ImageLoadTask task = new ImageLoadTask(thumbnailViewHolder.thumbnail, path);
				
				thumbnailViewHolder.thumbnail.setTag(path);
				BitmapDrawable cachedDrawable = imageCache.get(path, task);
				if (cachedDrawable != null) {
					thumbnailViewHolder.thumbnail.setImageDrawable(cachedDrawable);
					thumbnailViewHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        View v = LayoutInflater.from(parent.getContext())
	                               .inflate(R.layout.index_grid_entry, parent, false);
	        return new ThumbnailViewHolder(v);
		}

	    public final class ThumbnailViewHolder extends RecyclerView.ViewHolder
		        implements View.OnClickListener, View.OnCreateContextMenuListener {
			
	    	ImageView thumbnail = null;
	    	
	        /**
	         * Every row gets a click listener, but the long-press menu is attached only when at
	         * least one of wallpaper or share is enabled; the thumbnail is forced to a
	         * thumbnailSize square.
	         */
	        public ThumbnailViewHolder(View v) {
	            super(v);
	            v.setOnClickListener(this);
	            if (wallpaperEnabled || shareEnabled) {
	                v.setOnCreateContextMenuListener(this);
	            }
	            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
	            if (thumbnail != null) {
	                thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
	            }
	        }

	        /**
	         * The item id carries the adapter position and the group id the action, which is how
	         * onContextItemSelected later knows which image and what to do.
	         */
	        @Override
	        public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

	        	int pos = getAdapterPosition();
	            menu.setHeaderTitle(R.string.photo_context_menu_title);
	            if (wallpaperEnabled) {
		        	menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
	            }
	            if (shareEnabled) {
		        	menu.add(3, pos, 0, R.string.photo_context_menu_share);
	            }
	        }
	        
	        /**
	         * The detail class is looked up by name; if it cannot be loaded the tap does nothing,
	         * and otherwise the tapped position is sent as "index_position" with CLEAR_TOP.
	         */
	        @Override
	        public final void onClick(View view) {

	        	int pos = getAdapterPosition();
        		Class<?> destination;
				try {
					destination = Class.forName("com.mivorio.dev663231.app656997.Gallery100747_Content");
	        		Intent ItemIntent = new Intent(Gallery100747.this, destination);
	                ItemIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
	                ItemIntent.putExtra("index_position", pos);
	        		ActivityLauncher.launch(Gallery100747.this, ItemIntent);
				} catch (ClassNotFoundException e) {
					// ignore
				}
	        }
	    }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		
		// The theme is resolved only while windowColor still holds its -1 unset marker.
		if (windowColor == -1)
			windowColor = ThemeResolver.resolveWindowColor(Gallery100747.this);
        
        setToolbarTitle(R.string.Gallery100747_activity_title);
        
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
            // Worked example: a 1080x1920 display gives min(360, 640) = 360, span 1080/360 = 3
            // with no remainder, size 360; a 1000x1500 display gives 333, span 3 rounded up to 4
            // because 1000/333 is 3.003, then size 1000/4 = 250, so the columns never exceed the
            // width.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbnailSize;
            if (spanCount < (double)display.getWidth() / thumbnailSize) {
            	spanCount++;
            }
            thumbnailSize = display.getWidth() / spanCount;
			recyclerView.setHasFixedSize(true);
			switch (layoutStyle) {
				case 0: {
					layoutManager = new LinearLayoutManager(this);
					break;
				}
				case 1: {
					layoutManager = new GridLayoutManager(this, spanCount);
					break;
				}
				default: {
					layoutManager = new LinearLayoutManager(this);
					break;
				}
			}
			recyclerView.setLayoutManager(layoutManager);
			adapter = new PhotoIndexAdapter(this);
			// Spacing is added only for the grid layout.
			if (layoutStyle == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(Gallery100747.this));
			}
			recyclerView.setAdapter(adapter);
		}

	    // The ad is requested even when the layout has no recycler view.
	    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
	}
	
	/**
	 * An item id of -1 is RecyclerView's NO_POSITION, meaning the row's position was unknown when
	 * the menu was built, so such items go to the superclass; otherwise group 1 sets wallpaper,
	 * group 2 is a no-op, group 3 shares and other groups also go to the superclass.
	 */
	@Override
    public boolean onContextItemSelected(MenuItem item) {

		boolean result = true;
		
		int index = item.getItemId();
		if (index == -1) {
			result = super.onContextItemSelected(item);
		}
		else {
			switch (item.getGroupId()) {
				case 1:
				{
					if (wallpaperEnabled) {
						// The position is stored before the asynchronous permission flow because
						// the grant arrives later in onRequestPermissionsResult, which has no
						// other way to know which image was chosen.
						pendingRequestCode = 2;
						pendingPosition = index;
						int permissionCheck = ContextCompat.checkSelfPermission(this,
				                Manifest.permission.WRITE_EXTERNAL_STORAGE);

						if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
							// When the system asks for an explanation, the dialog's OK button
							// requests the permission and Cancel drops the request, leaving the
							// wallpaper unchanged.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String message = getString(R.string.file_save_permission_request);
								AlertDialog.OnClickListener listener = new AlertDialog.OnClickListener() {

									public final void onClick(DialogInterface dialog, int which) {

								        switch (which){
								            case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery100747.this,
									                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									                    pendingRequestCode);
								                break;

							                default:
							                	// no action
								                break;
								        }									
									}
									
								};
							    AlertDialog alert = new	AlertDialog.Builder(this)
							    .setMessage(message)
							    .setPositiveButton(android.R.string.ok, listener)
							    .setNegativeButton(android.R.string.cancel, listener)
							    .create();
							    alert.show();
							}
							else {
								// Request code 2 matches the only case handled in
								// onRequestPermissionsResult.
								ActivityCompat.requestPermissions(this,
					                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					                    2);
							}
						}
						else {
							// Permission is already held, so the wallpaper is applied straight
							// away.
							applyWallpaper(pendingPosition);
						}
					}
					break;
				}
				case 2:
				{
					break;
				}
				case 3:
				{
					if (shareEnabled) {
					    Intent shareIntent = null;
						if (shareEnabled) {
							// The stream URI is the asset provider authority followed by the asset
							// path, e.g. a file named a.jpg becomes
							// .../FileAssetProvider/Gallery100747/gallery_656997_663231_100747/a.jpg;
							// the chooser is shown only when a path was found.
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
						    sendIntent.setType("image/jpeg"); 
				        	String assetPath = getAssetPath(index);
				        	if (assetPath != "") {
						        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
						        		"content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetPath));
						        shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
				        	}
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				}
				default:
				{
					result = super.onContextItemSelected(item);
				}
			}
		}
		return result;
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
    protected void onStart() {
        super.onStart();        // Controlo di questa Activity sarà disponibile all'utente; l'Activity entra nello stato "Started"
    }

    @Override
    protected void onStop() {
        super.onStop();         // Controlo di questa Activity non sarà più disponibile all'utente; l'Activity entra nello stato "Stopped"

    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	// Copies the asset at the given index into the public pictures folder and returns its file URI.
	private Uri exportImage(int index, boolean forWallpaper) {
		
		// Null is returned when the index has no asset name; note that exportUri is assigned
		// before the copy, so a failed copy still returns the target URI.
		Uri exportUri = null;
		File exportFile = null;
		
    	String srcPath = getAssetPath(index);
        if (srcPath != "") {
        	Uri srcUri = Uri.parse(srcPath);
	        if (srcUri != null) {
	        	String assetName = srcUri.getLastPathSegment();
	        	String assetExt = (assetName != null && assetName.lastIndexOf(".") >= 0) ? assetName.substring(assetName.lastIndexOf(".")) : "";
		         
	    		// Naming rules: for wallpaper the name becomes "wallpaper" keeping the asset's
	    		// extension, e.g. sunset.png becomes wallpaper.png, or wallpaper.jpg when there is
	    		// no dot; otherwise the asset name is kept, falling back to image.jpg when it is
	    		// empty.
	    		if (forWallpaper) {
	    			if (assetName != null && assetName.lastIndexOf(".") >= 0) {
	    	        	assetExt = assetName.substring(assetName.lastIndexOf("."));
	    	        	assetName = "wallpaper";
	    			}
	    			else {
	    				assetName = "wallpaper";
	    				assetExt = ".jpg";
	    			}
	    		}
	    		else if (assetName == null || "".equals(assetName)) {
	    			assetName = "image";
	    			assetExt = ".jpg";
	    		}
		        File picturesDir = null;
	        	// FROYO and later use the public Pictures directory; older builds assemble the
	        	// same location from the external storage root.
	        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
	        		picturesDir = new File(Environment.getExternalStoragePublicDirectory(
	        	    		Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
	        	}
	        	else
	        	{
	        		picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
	        	}
	        	// The result of mkdirs is not checked; a missing folder shows up later as an
	        	// IOException from the copy, which is only logged.
	        	if (!picturesDir.exists()) {
	        		picturesDir.mkdirs();
	        	}
	        	String exportDir = picturesDir.getAbsolutePath();
		        if (exportDir != null) {
		        	
		        	String exportPath = uniqueFileUri(exportDir, assetName, assetExt);
		        	if (exportPath != null) {
			        	exportUri = Uri.parse(exportPath);
			        	if (exportUri != null) {
			        		exportFile = new File(exportUri.getPath());
			        	}
		        	}
		        }
	        	
		        if (exportFile != null) {
	    	        try {
						copyAsset(getResources().getAssets().openFd(srcPath), exportFile);
	    		        // The media scanner broadcast lets the MediaStore index the new file,
	    		        // which applyWallpaper then queries by path.
	    		        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri));
					} catch (IOException e) {
						e.printStackTrace();
					}
		        }
	        }
        }
        return exportUri;
	}

    /**
     * The index must be within the photo_files array or an ArrayIndexOutOfBoundsException is
     * thrown; an empty name yields "" instead of a path.
     */
    private String getAssetPath(int index) {
    	String result = "";
        String[] fileNames = getResources().getStringArray(R.array.Gallery100747_photo_files);
    	if (!"".equals(fileNames[index])) {
    		result = "Gallery100747/gallery_656997_663231_100747/" + fileNames[index];
    	}
		return result;
    }

    private static String uniqueFileUri(String rootPath, String fileBase, String fileExt) {
		String result = null;
		int suffix = 0;
		String fileName;
		File testFile;
		fileName = fileBase + fileExt;
		testFile = new File(rootPath, fileName);
		while (testFile.exists()) {
			fileName = fileBase + (++suffix) + fileExt;
			testFile = new File(rootPath, fileName);
		}
		result = "file://" + rootPath + File.separator + fileName; 
		return result;
	}

	/**
	 * Copies in 8192-byte chunks until read returns -1; both streams are closed in finally, and
	 * any IOException is logged and rethrown to the caller.
	 */
	private static void copyAsset(AssetFileDescriptor fileDescriptor, File destinationFile) throws IOException {
		
        byte[] buffer = new byte[8192];
        int read;
        
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
	        in = new BufferedInputStream(fileDescriptor.createInputStream());
	        out = new BufferedOutputStream(
	        		new FileOutputStream(destinationFile));
	        while ((read = in.read(buffer)) != -1) {
	            out.write(buffer, 0, read);
	        }
        }
        catch (IOException e){
        	e.printStackTrace();
        	throw e;
        }
        finally {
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
     * Written in onContextItemSelected before a permission request and read again when the grant
     * arrives.
     */
    private int pendingPosition;
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                	applyWallpaper(pendingPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }
    
    /**
     * Two routes: on SDK levels below 9 without set-as support the asset is streamed straight into
     * WallpaperManager; otherwise it is exported to the pictures folder and handed to a set-as
     * chooser.
     */
    private void applyWallpaper(int position) {
    	
    	if (wallpaperEnabled) {
    		if (android.os.Build.VERSION.SDK_INT < 9 &&
	            !WallpaperHelper.supportsSetAs()) {
	        	String assetPath = getAssetPath(position);
	        	if (assetPath != "") {
	        		try {
	        			// The flag is raised before setStream so the resulting broadcast finds it
	        			// set; an IOException lowers it and shows a failure toast instead.
	        			wallpaperPending = true;
	        			InputStream wallpaperInputStream = getResources().getAssets().open(assetPath);
	        			WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
	        			wallpaperManager.setStream(wallpaperInputStream);
	    		    }
	    		    catch (IOException e){
	    		    	wallpaperPending = false;
	        			Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
	    		    	toast.show();
	    		    }
            	}
	        }
	        else {
	        	if (wallpaperEnabled) {
		            String assetPath = getAssetPath(position);
		            if (assetPath != "") {
	                	// forWallpaper is true here, so the exported file is named "wallpaper".
	                	Uri imageUri = exportImage(position, wallpaperEnabled);
	                	Uri contentUri = null;
	                    // The MediaStore row is looked up by the exported file's absolute path; if
	                    // none exists but the file does, a new row is inserted, because
	                    // ACTION_ATTACH_DATA needs a content URI rather than a file URI.
	                    File exportFile = new File(imageUri.getPath());
	                    String filePath = exportFile.getAbsolutePath();
	                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
	                    		new String[] { MediaStore.Images.Media._ID },
	                            MediaStore.Images.Media.DATA + "=? ",
	                            new String[] {filePath}, null);
	                    if (cursor != null && cursor.moveToFirst()) {
	                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
	                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
	                    } else if (exportFile.exists()) {
	                        ContentValues values = new ContentValues();
	                        values.put(MediaStore.Images.Media.DATA, filePath);
	                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	                    }		                	
	                    if (cursor != null) {
	                        cursor.close();
	                    }
	                	if (contentUri != null) {
		                	// The chooser offers every app that accepts image attach data, with
		                	// the MIME type also passed as the "mimeType" extra; NEW_TASK is added
		                	// to the chooser intent.
		                	Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		                    intent.setDataAndType(contentUri, "image/*");
		                    intent.putExtra("mimeType", "image/*");
		                    Intent chooser = Intent.createChooser(intent,
		                    		getString(R.string.set_as_chooser_title));
		                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                    try {
		                        startActivity(chooser);
		                    } catch (ActivityNotFoundException e) {
		                    	// When no app handles the chooser, the helper's fallback is used
		                    	// if present, otherwise the asset is streamed into
		                    	// WallpaperManager as on the older path, and a
		                    	// NullPointerException there is swallowed.
		                    	if (WallpaperHelper.hasFallback()) {
		                    		WallpaperHelper.runFallback(this);
		                    	}
		                    	else {
		                    		try {
	    	        	        		if (assetPath != "") {
	    	        	        			try {
	    	        	        				wallpaperPending = true;
	    	        	        				InputStream wallpaperInputStream = getResources().getAssets().open(assetPath);
	    	        	        				WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
	    	        	        				wallpaperManager.setStream(wallpaperInputStream);
	    	        	    		    	}
	    	        	    		    	catch (IOException ex){
	    	        	    		    		wallpaperPending = false;
	    	        	        				Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
	    	        	    		    		toast.show();
	    	        	    		    	}
	    	        	        		}
		                    		} catch (NullPointerException npe) {
		                    			// ignore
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
     * Receives ACTION_WALLPAPER_CHANGED for as long as the activity is alive; clearing the flag
     * after one toast keeps later changes, including ones made through the chooser route, which
     * never sets the flag, from showing it again.
     */
    private final class WallpaperResultReceiver extends BroadcastReceiver {

		@Override
	    public final void onReceive(Context context, Intent intent) {
	    	// Report success only for a wallpaper change started from this screen.
	    	if (wallpaperPending) {
	    		Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				toast.show();
	    		wallpaperPending = false;
	    	}
	    }
    }
}
