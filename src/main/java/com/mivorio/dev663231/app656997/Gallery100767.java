/*
 * Shows a grid of photos bundled as app assets and lets the user open one in a detail screen, set
 * it as the wallpaper or share it. The adapter reads file names from a string array, builds asset
 * paths and gets thumbnails through a shared image cache. A long press opens a context menu whose
 * item id is the adapter position and whose group id picks the action. For a wallpaper, the code
 * first checks the storage permission. It then copies the asset into the public Pictures folder,
 * finds or creates its MediaStore entry and offers a "set as" chooser, with
 * WallpaperManager.setStream as the fallback. A receiver registered in onCreate and unregistered
 * in onDestroy shows a success toast only while a wallpaper request from this screen is pending.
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

public class Gallery100767 extends MivorioActivity {
	
	/**
	 * Shared theme checker, used only by isParentReachable to test for the "material" theme.
	 */
	private static MivorioActivity.ThemeChecker helper = new ThemeChecker(); 

	@Override
    protected String getActivityTypeForAnalytics() {
        // Label this screen reports to analytics.
        return "Photo Index";
    }

	@Override
	protected boolean getHandleCustomWindowColor() { 
		return false; 
	}
	
    /**
     * -1 means the color has not been resolved yet; onCreate resolves it once through
     * ThemeResolver.
     */
    int windowColor = -1;
    private int selectedIndex = -1;
    /**
     * Fixed when the activity is built. It decides whether the wallpaper menu entry is added and
     * whether applyWallpaper does anything.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    /**
     * Set to true just before a direct setStream call. It is cleared when that call fails or by
     * the receiver after it shows the success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Both values stay 0 until onCreate works them out from the display size; the view holders
     * read thumbnailSize when they size their images.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid layout; any other value falls back to a vertical list with no spacing
     * decoration.
     */
    private int layoutType = 1;

    private Uri saveAssetToPictures(int position, boolean isWallpaperFile) {
        String assetPath = getAssetPath(position);
        Uri toUri = null;
        if (assetPath != "") {
            Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                java.io.File destFile = null;
                String displayName = uri.getLastPathSegment();
                // The extension runs from the last dot, so "sunset.png" gives ".png"; a name with
                // no dot gives "".
                String extension = (displayName != null && displayName.lastIndexOf(".") >= 0) ? displayName.substring(displayName.lastIndexOf(".")) : "";
                String title = displayName;
                if (isWallpaperFile) {
                    // Wallpaper copies are always titled "wallpaper": "sunset.png" becomes
                    // "wallpaper.png", and a name with no dot becomes "wallpaper.jpg".
                    if ((displayName != null) && displayName.lastIndexOf(".") >= 0) {
                        extension = displayName.substring(displayName.lastIndexOf("."));
                        title = "wallpaper";
                    } else {
                        title = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    // A normal save falls back to "image.jpg" only when the asset name is missing
                    // or empty.
                    if ((displayName == null) || "".equals(displayName)) {
                        title = "image";
                        extension = ".jpg";
                    }
                }

                java.io.File downloadsFolder;
            	// API 8 and later can ask for the public Pictures directory; older releases build
            	// the same path by hand under the external storage root.
            	if (android.os.Build.VERSION.SDK_INT >= 8) {
            	    downloadsFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), java.io.File.separator + "ViberContacts");
            	} else {
            	    downloadsFolder = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + "Pictures" + java.io.File.separator + "ViberContacts");
            	}

                // Creates the whole folder tree on first use, so the file copy below has a parent
                // directory to write into.
                if (!downloadsFolder.exists()) {
                    downloadsFolder.mkdirs();
                }

                String downloadPath = downloadsFolder.getAbsolutePath();
                if (downloadPath != null) {
                    downloadPath = uniqueFileUri(downloadPath, title, extension);
                }

                if (downloadPath != null) {
                    toUri = Uri.parse(downloadPath);
                    if (toUri != null) {
                        destFile = new java.io.File(toUri.getPath());
                    }
                }

                if (destFile != null) {
                    try {
                        AssetFileDescriptor assetFdo = null;
                        android.content.res.AssetManager assetManager = getResources().getAssets();
                        assetFdo = assetManager.openFd(assetPath);
                        copyAssetToFile(assetFdo, destFile);
                        // The scan broadcast asks the system to add the new file to MediaStore;
                        // applyWallpaper looks the file up there straight afterwards.
                        Intent scanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, toUri);
                        sendBroadcast(scanner);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return toUri;
    }
    
    /**
     * Maps a grid position to an asset path by prefixing the gallery folder to the entry in the
     * photo_files array. An empty entry gives "". Positions are expected to line up with the
     * photo_index_files array the adapter shows.
     */
    private String getAssetPath(int activePosition) {
    	Resources resources = this.getResources();
    	String[] photoFiles = resources.getStringArray(R.array.Gallery100767_photo_files);
    	
    	String path="";
		if(!"".equals(photoFiles[activePosition])){
    		path="Gallery100767/gallery_656997_663231_100767/"+photoFiles[activePosition];
    	}
    	return path;
    }
    
    private static String uniqueFileUri(String sdCard, String base, String extension) {
        String name = base + extension;
        java.io.File file = new java.io.File(sdCard, name);
        int i = 0;
        while (file.exists()) {
            i++;
            name = base + i + extension;
            file = new java.io.File(sdCard, name);
        }
        return "file://" + sdCard + java.io.File.separator + name;
    }
    
    /**
     * Streams the asset into the destination file in 8 KB chunks. Any IOException is printed and
     * then rethrown, so saveAssetToPictures skips the scan broadcast, and the finally block closes
     * both streams.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFile, java.io.File destFile) throws IOException {

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            byte[] buff = new byte[8192];
            bis = new BufferedInputStream(assetFile.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(destFile));

            while (true) {
                int len = bis.read(buff);
                // read returns -1 only at the end of the stream; before that it may fill just part
                // of the buffer, so only len bytes are written.
                if (len == -1) {
                    break;
                }

                bos.write(buff, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (bis != null) {
                    bis.close();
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

	/**
	 * Does nothing unless wallpaperEnabled is true. On API 9 and later, or when WallpaperHelper
	 * supports "set as", it saves a copy, resolves a MediaStore Uri and launches an ATTACH_DATA
	 * chooser. Otherwise it streams the asset straight into WallpaperManager.
	 */
	private void applyWallpaper(int activePosition) {
        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT >= 9) || WallpaperHelper.supportsSetAs()) {
                if (wallpaperEnabled) {
                    String assetPath = getAssetPath(activePosition);
                    if (assetPath != "") {
                        Uri savedLocation = saveAssetToPictures(activePosition, wallpaperEnabled);
                        java.io.File file = new java.io.File(savedLocation.getPath());
                        String fullPath = file.getAbsolutePath();
                        // Looks the copy up by its absolute path in the DATA column; only the _ID
                        // column is needed to build a content Uri.
                        String columns[] = new String[] { MediaStore.Images.Media._ID };
                        Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            columns, MediaStore.Images.Media.DATA + "=? ", new String[] { fullPath }, null);

                        Uri imageUri = null;

                        if (imagecursor != null && imagecursor.moveToFirst()) {
                            int imageId = imagecursor.getInt(imagecursor.getColumnIndex(MediaStore.Images.Media._ID));
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(imageId));
                        } else {
                            // The scan started by saveAssetToPictures may not have finished, so
                            // when no row is found a row is inserted directly, but only if the
                            // file is really on disk.
                            if (file.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, fullPath);
                                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        values);
                            }
                        }
                        if (imagecursor != null) {
                            imagecursor.close();
                        }

                        if (imageUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageUri, "image/*");
                            intent.putExtra("mimeType", "image/*");

                            Intent chooser = null;
                            chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                this.startActivity(chooser);
                            } catch (ActivityNotFoundException x) {
                                // Only reached when no activity can handle the chooser;
                                // WallpaperHelper's fallback comes first, then a direct set from
                                // the asset.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.runFallback(this);
                                } else {
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                // Set before setStream so that the
                                                // ACTION_WALLPAPER_CHANGED broadcast this causes is
                                                // shown to the user as a success.
                                                wallpaperPending = true;
                                                android.content.res.AssetManager assetManager = getResources()
                                                        .getAssets();
                                                java.io.InputStream is = assetManager.open(assetPath);
                                                // setStream reads the image straight from the asset
                                                // stream, so this path does not need the saved copy
                                                // or MediaStore.
                                                WallpaperManager.getInstance(this).setStream(is);
                                            } catch (IOException e) {
                                                wallpaperPending = false;
                                                Toast.makeText(Gallery100767.this, R.string.failed_to_set_wallpaper,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Branch for devices below API 9 without "set as" support: it sets the wallpaper
                // directly and skips the copy and the chooser.
                String assetPath = getAssetPath(activePosition);
                if (assetPath != "") {
                    try {
                        wallpaperPending = true;
                        android.content.res.AssetManager assetManager = getResources()
                            .getAssets();
                        java.io.InputStream is = assetManager.open(assetPath);
                        WallpaperManager.getInstance(Gallery100767.this).setStream(is);
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery100767.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
    
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        private WallpaperChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Wallpaper changes made elsewhere do not trigger the toast, because the flag is only
            // set by this screen's own setStream calls.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * The menu item id carries the adapter position and the group id picks the action: 1 sets the
     * wallpaper, 3 shares, 2 does nothing. A position of -1 and any other group go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        final int activePosition = item.getItemId();
        if (activePosition != -1) {
            switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // The request code and position are stored in fields because the permission
                    // result comes back later in onRequestPermissionsResult, which needs the same
                    // position to go on.
                    storageRequestCode = 2;
                    pendingPosition = activePosition;
                    if (ContextCompat.checkSelfPermission(this, 
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // If the system advises explaining the request, a dialog shows first; only
                        // OK goes on to request the permission, and Cancel leaves the action
                        // undone.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog,
                                        int which) {
                                    switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery100767.this, new String[] {
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE }, storageRequestCode);
                                        break;

                                    default:
                                        break;
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
                            .setNegativeButton(android.R.string.cancel, listener).create().show();
                        } else {
                            // The literal 2 matches storageRequestCode and the case handled in
                            // onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this,
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                        }
                    } else {
                        // Permission is already granted, so the wallpaper is applied at once.
                        applyWallpaper(pendingPosition);
                    }
                }
                break;
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // The type is always declared as image/jpeg, whatever the asset's
                        // extension.
                        intent.setType("image/jpeg");                       
                        String assetPath = getAssetPath(activePosition);
                        if (assetPath != "") {
                            // Shares the asset through this app's FileAssetProvider content Uri,
                            // with the asset path appended after the authority, so no copy in
                            // storage is needed.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetPath));
                            shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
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
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }
    
	/**
	 * Class names read from the activity_000_classes resource array.
	 */
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		// The parent screen counts as reachable only when the current theme is "material".
		return helper.isTheme(this,"material");
	}
	
    public void onBackPressed() { 
        super.onBackPressed();

    }

    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    int storageRequestCode;
    private int pendingPosition;

    /**
     * Registers the wallpaper receiver before anything else, then sizes the grid from the display
     * and attaches the adapter. The ad is loaded whether or not the recycler view exists.
     */
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (windowColor == -1) {
            windowColor = ThemeResolver.resolveWindowColor(this);
        }
        
        setToolbarTitle(R.string.Gallery100767_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // The starting size is a third of the shorter side. Then columns = width / size,
            // rounded up, and the size is set again to width / columns so the row fills the
            // screen. For 1000x1920: min(333, 640) = 333, 1000/333 = 3, but 3.003 > 3, so 4
            // columns of 250. For 1080x1920 the result is exactly 3 columns of 360.
            thumbnailSize = (Math.min(display.getWidth() / 3, display.getHeight() / 3));
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (display.getWidth() / (double) thumbnailSize)) {
                columnCount++;
            }
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            // Layout types: 0 = list, 1 = grid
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
            adapter = new PhotoAdapter(this);

            // The spacing decoration is only added for the grid layout.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            recyclerView.setAdapter(adapter);
        }
		AdLoader.loadAd(this,
				(LinearLayout) findViewById(R.id.contentAdLayout));
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean retval = super.onCreateOptionsMenu(menu);
        return retval;
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Adapter over the photo_index_files array. Its field initializers read the outer activity's
     * resources, so the file list is fixed when the adapter is built.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter  {
        private ImageCache imageLoader = null;
        private Context context;
        private final LayoutInflater inflater;
        int arrayResId = R.array.Gallery100767_photo_index_files;
        Resources resources = getResources();
        String[] fileNames = resources.getStringArray(arrayResId);

        public PhotoAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
        }

        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);

                // The long-press menu is only attached when at least one of its actions is
                // enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null){
                	// Uses the square size worked out in onCreate before the adapter was created,
                	// so all cells in a row share the screen width evenly.
                	thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
            	}
            }

            /**
             * Opens the detail screen by loading its class by name, with the position passed as
             * "index_position". If the class cannot be found, the tap does nothing. CLEAR_TOP
             * reuses an existing detail instance in the task.
             */
            public final void onClick(View view) {
                int position = getAdapterPosition();
                Class detailClass = null;
                try {
                    detailClass = Class.forName("com.mivorio.dev663231.app656997.Gallery100767_Content");

                } catch (ClassNotFoundException ex) {

                }
                if (detailClass != null) {
                    Intent intent = new Intent(Gallery100767.this, detailClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery100767.this, intent);
                }
            }

            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is used as the menu item id, so onContextItemSelected can tell
                // which photo was pressed; groups 1 and 3 match its switch.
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

        @Override
        public final int getItemCount() {
            int retval = 0;
            retval = fileNames.length;
            return retval;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        	PhotoViewHolder gridHolder = ((PhotoViewHolder) viewHolder);
            if (gridHolder != null && gridHolder.thumbnail != null) {
                // Builds the same folder-based asset path as getAssetPath, but from the index file
                // list.
                String fullPath = "Gallery100767/gallery_656997_663231_100767/"+fileNames[position];
                ImageLoadTask imageLoadTask = new ImageLoadTask(gridHolder.thumbnail, fullPath);
                // The ImageView is tagged with the path it should show. On a cache hit the
                // drawable is set at once and the tag is cleared; on a miss the tag stays on the
                // path, and the ImageLoadTask has been handed to the cache.
                gridHolder.thumbnail.setTag(fullPath);
                BitmapDrawable bitmapDrawable = imageLoader.get(fullPath, imageLoadTask);
                if (bitmapDrawable != null) {
                    gridHolder.thumbnail.setImageDrawable(bitmapDrawable);
                    gridHolder.thumbnail.setTag(null);
                } 
            }
        }

		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(
				ViewGroup parent, int type) {
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            PhotoViewHolder viewHolder;
            // Every view type inflates the same grid entry layout.
            int layoutResId = R.layout.index_grid_entry;
            View itemView = mInflater.inflate(layoutResId, parent, false);
            viewHolder = new PhotoViewHolder(itemView);
            return viewHolder;
		}
    }
    
    @Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	protected boolean isDetailActivity(){
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, 
			String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        // Request code 2 comes from the wallpaper menu action. If the permission is granted,
	        // the stored pendingPosition is applied; if it is denied, nothing happens.
	        case 2: {
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pendingPosition);
	            } 
	            break;
	        }
	        default:
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	            break;
	    }
	}
    
}
