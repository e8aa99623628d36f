/*
 * Shows a grid of photo thumbnails loaded from app assets and lets the user open a photo, set it
 * as wallpaper, or share it. The adapter binds each thumbnail through ImageCache. A tap launches
 * the content screen with the adapter position. A long press builds a context menu whose item ids
 * are adapter positions and whose group ids pick the action in onContextItemSelected. Setting a
 * wallpaper needs the write-storage permission, so selectedItemId carries the chosen position
 * across the permission callback into setWallpaperFromPhoto. wallpaperPending links a direct
 * setStream call to the receiver, which shows one success toast per wallpaper-changed broadcast.
 */
package com.mivorio.dev663231.app656997;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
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

public class Gallery100764 extends MivorioActivity {

    /**
     * Static, so every instance shares one checker; here it is only used to test the current theme
     * in isParentReachable.
     */
    private static MivorioActivity.ThemeChecker sharedHelper = new MivorioActivity.ThemeChecker();
    /**
     * -1 marks the colour as not yet resolved; onCreate replaces it with the theme's window colour
     * on first creation.
     */
    int windowColor = -1;
    private int savedIndex = -1;

    /**
     * Fixed when the activity is constructed; it gates the wallpaper menu entry, the wallpaper
     * branch of onContextItemSelected and setWallpaperFromPhoto itself.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    /**
     * Set just before each direct WallpaperManager.setStream call and cleared on failure or by the
     * receiver, so the success toast appears only for wallpapers set here and not for ones set
     * through the chooser.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired across
     * the activity's lifetime.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    // Request code used when the rationale dialog requests the permission
    int permissionRequestCode;
    /**
     * Adapter position of the photo picked from the context menu, kept so the wallpaper can still
     * be set when the asynchronous permission result arrives.
     */
    private int selectedItemId;

    private Uri exportPhotoToPictures(int photoId, boolean isWallpaper) {
        Uri imageUri = null;
        File imageFile = null;

        String assetPath = getPhotoAssetPath(photoId);

        if (assetPath != "") {
            Uri uri = Uri.parse(assetPath);

            if (uri != null) {
                String imageFilename = uri.getLastPathSegment();
                // Extension including the dot, for example "beach.png" gives ".png"; a name
                // without a dot gives an empty extension.
                String imageExtension = (imageFilename != null && imageFilename.lastIndexOf(".") >= 0) ? imageFilename.substring(imageFilename.lastIndexOf(".")) : "";

                String baseImageName;
                // Wallpaper exports always use the base name "wallpaper", keeping the source
                // extension or falling back to ".jpg", so "beach.png" is saved as wallpaper.png,
                // then wallpaper1.png on the next export.
                if (isWallpaper) {
                    if (imageFilename == null || imageFilename.lastIndexOf(".") < 0) {
                        baseImageName = "wallpaper";
                        imageExtension = ".jpg";
                    } else {
                        baseImageName = "wallpaper";
                        imageExtension = imageFilename.substring(imageFilename.lastIndexOf("."));
                    }
                } else {
                    if (imageFilename == null || "".equals(imageFilename)) {
                        baseImageName = "image";
                        imageExtension = ".jpg";
                    } else {
                        baseImageName = imageFilename;
                    }
                }

                File picturesDir;
                // The public Pictures directory API exists from API 8; older releases build the
                // same Pictures path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
                } else {
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator
                            + "Pictures" + File.separator
                            + "ViberContacts");
                }

                // The folder is created on the first export and reused afterwards.
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }

                String imagePath = picturesDir.getAbsolutePath();
                if (imagePath != null) {
                    imagePath = uniqueFilePath(imagePath, baseImageName, imageExtension);
                }

                if (imagePath != null) {
                    imageUri = Uri.parse(imagePath);
                    if (imageUri != null) {
                        imageFile = new File(imageUri.getPath());
                    }
                }

                if (imageFile != null) {
                    try {
                        // The asset is opened as a file descriptor; copyAssetToFile closes the
                        // streams it creates from it.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), imageFile);

                        // Intent for media scan
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return imageUri;
    }

    /**
     * Maps an adapter position to an asset path using the photo_files array, returning an empty
     * string when that entry is blank. The position must lie within the array, and it has to line
     * up entry for entry with the thumbnail array the adapter uses.
     */
    private String getPhotoAssetPath(int photoId) {
        final Resources resources = getResources();
        final String[] photoNames = resources.getStringArray(R.array.Gallery100764_photo_files);
        String assetPath = "";
        if (!"".equals(photoNames[photoId])) {
            assetPath = "Gallery100764/gallery_656997_663231_100764/" + photoNames[photoId];
        }
        return assetPath;
    }

    // Select a file name that doesn't already exist in given directory.
    private static String uniqueFilePath(String dir, String title, String extension) {
        // Tries title+extension first, then appends a rising counter: if wallpaper.jpg exists it
        // tries wallpaper1.jpg, then wallpaper2.jpg, and stops at the first name that is free.
        File file = new File(dir, title + extension);
        int counter = 0;
        while (file.exists()) {
            file = new File(dir, (title + ++counter) + extension);
        }

        return "file://" + dir + File.separator + file.getName();
    }

    /**
     * Streams the asset into destFile in 8 KB chunks, logs and rethrows any IOException, and
     * closes both streams in the finally block.
     */
    private static void copyAssetToFile(AssetFileDescriptor srcFileDescr, File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8*1024];
            int read;
            in = new BufferedInputStream(srcFileDescr.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));

            // read returns -1 at end of stream; only the bytes actually read are written because
            // the last chunk is usually partial.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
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

    @Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

    @Override
    public String[] getParentClassNamesArray() {
        final Resources resources = getResources();
        // The parent class names come from a resource array shared with other screens rather than
        // one specific to this gallery.
        return resources.getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /** This method should, at a minimum, set the content view via
     * <code>setContentView(int)</code>.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to the parent is offered only when the theme check matches "material".
        return sharedHelper.isTheme(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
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

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    GalleryAdapter adapter;

    private int thumbnailSize = 0;
    private int columnCount = 0;

    // 0 = vertical list, 1 = grid
    private int layoutType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register for wallpaper changed events
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper action can start, so the broadcast from a direct
        // setStream call is not missed.
        registerReceiver(wallpaperReceiver, filter);

        if (windowColor == -1) {
            windowColor = ThemeResolver.resolveWindowColor(this);
        }

        // Set toolbar title
        setToolbarTitle(R.string.Gallery100764_activity_title);

        // Get a reference to the RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Calculate thumbnail size & column count
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // First guess at a square side: a third of the smaller screen dimension.
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);

            // Column count is the ceiling of width/side. For 1080x1920 the guess is 360, and
            // 1080/360 is exactly 3, so there are 3 columns. For 1000x1800 the guess is 333, and
            // 1000/333 is 3.003, so the count is bumped to 4.
            columnCount = display.getWidth()/thumbnailSize;
            if (columnCount < (double)display.getWidth()/(double)thumbnailSize) {
                columnCount++;
            }

            // The side is recomputed from the column count so the columns fill the width: 1000/4
            // gives 250-pixel thumbnails.
            thumbnailSize = display.getWidth() / columnCount;

            // Set a fixed size for how big items can be
            recyclerView.setHasFixedSize(true);

            // layoutType is fixed at 1, so the grid branch runs; the linear branches cover the
            // list setting.
            switch (layoutType) {
                case 1:
                    // Use a grid layout manager
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case 0:
                    // Use a linear layout manager
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // Create the adapter for the RecyclerView
            adapter = new GalleryAdapter(this);

            // Add ItemDecoration to add extra space around items in grid view
            if (layoutType == 1) {
                // Spacing is added only in grid mode because the decoration is written for a grid.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }

            recyclerView.setAdapter(adapter);
        }


        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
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

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clean up resources
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids are adapter positions set in onCreateContextMenu; -1 means the holder had no
        // position, so the base class handles it.
        boolean isDone = true;
        final int itemId = item.getItemId();

        if (itemId != -1) {
            final int groupId = item.getGroupId();

            // Group ids match the ones added in onCreateContextMenu: 1 sets the wallpaper and 3
            // shares. Group 2 is consumed without any action.
            switch (groupId) {
                case 1:     // Set as Wallpaper
                    if (wallpaperEnabled) {
                        // Request code 2 matches the case in onRequestPermissionsResult. The
                        // position is stored so that callback can finish the job.
                        permissionRequestCode = 2;
                        selectedItemId = itemId;

                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an alert dialog explaining why access to external storage is needed, then request permission
                                final String message = getString(R.string.file_save_permission_request);
                                // Both dialog buttons share this listener, but only the positive
                                // button requests the permission; cancel just dismisses the
                                // dialog.
                                android.content.DialogInterface.OnClickListener buttonListener =
                                        new android.content.DialogInterface.OnClickListener() {
                                            public void onClick(android.content.DialogInterface dialog, int which) {
                                                switch (which){
                                                    case android.content.DialogInterface.BUTTON_POSITIVE:
                                                        ActivityCompat.requestPermissions(Gallery100764.this,
                                                                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                                permissionRequestCode);
                                                        break;
                                                }
                                            }
                                        };

                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                builder.setMessage(message)
                                        .setPositiveButton(android.R.string.ok, buttonListener)
                                        .setNegativeButton(android.R.string.cancel, buttonListener)
                                        .create().show();
                            } else {
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // Permission is already granted, so the wallpaper is set at once
                            // without a callback.
                            setWallpaperFromPhoto(selectedItemId);
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:     // Share Photo
                    if (shareEnabled) {
                        Intent sendIntent = null;

                        if (shareEnabled) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            // Sharing uses the same position-to-asset mapping as the wallpaper
                            // path; with a blank asset name no chooser is built and nothing
                            // starts.
                            String assetPath = getPhotoAssetPath(itemId);

                            if (assetPath != "") {
                                // The stream Uri is the provider authority followed by the asset
                                // path, so sharing does not export a file or need the storage
                                // permission.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetPath));
                                sendIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                        }

                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                default:
                    isDone = super.onContextItemSelected(item);
                    break;
            }
        } else {
            isDone = super.onContextItemSelected(item);
        }

        return isDone;
    }

    /**
     * Sets the photo at photoId as wallpaper by one of two paths. Before Gingerbread, when set-as
     * is unsupported, the asset is streamed straight to WallpaperManager. Otherwise the photo is
     * exported, a MediaStore content Uri is resolved, and an attach-data chooser lets another app
     * set it.
     */
    private void setWallpaperFromPhoto(int photoId) {
        if (wallpaperEnabled) {

            Uri photoUri = null;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsSetAs()) {
                final String assetPath = getPhotoAssetPath(photoId);

                if (assetPath != "") {
                    try {
                        // The flag is raised before setStream so the wallpaper-changed broadcast
                        // is credited to this call; it is lowered again if opening or setting
                        // fails.
                        wallpaperPending = true;
                        InputStream imageStream = getResources().getAssets().open(assetPath);
                        WallpaperManager.getInstance(this).setStream(imageStream);
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    String assetPath = getPhotoAssetPath(photoId);

                    if (assetPath != "") {
                        // Export photo from assets folder to SD card Pictures directory
                        // so that we can get a content Uri for use with intents.
                        photoUri = exportPhotoToPictures(photoId, wallpaperEnabled);

                        File imageFile = new File(photoUri.getPath());
                        String filePath = imageFile.getAbsolutePath();

                        // Check if there's already a media entry for this image
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] {MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[] {filePath}, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                        } else if (imageFile.exists()) {
                            // Add to MediaStore to support setAs
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed after either branch, whether or not a row was
                        // found.
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (photoUri != null) {
                            // Set as wallpaper intent
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(photoUri, "image/*");
                            // The MIME type is also passed as a "mimeType" extra alongside
                            // setDataAndType.
                            intent.putExtra("mimeType", "image/*");
                            Intent wallpaperIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start in its own task.
                            wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(wallpaperIntent);
                            } catch (ActivityNotFoundException e) {
                                // When nothing can handle the chooser, the helper's fallback runs
                                // if one exists; otherwise the asset is streamed directly to
                                // WallpaperManager, with the pending flag handled as in the older
                                // path.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.runFallback(this);
                                } else {
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                wallpaperPending = true;
                                                InputStream imageStream = getResources().getAssets().open(assetPath);
                                                WallpaperManager.getInstance(this).setStream(imageStream);
                                            } catch (IOException e2) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ignored) {
                                        // Swallow exception
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Adapter to store and serve photos within RecyclerView
    public final class GalleryAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private Context context;
        private ImageCache imageCache = null;
        /**
         * Thumbnail names come from photo_index_files, while getPhotoAssetPath uses photo_files
         * for the same position, so both arrays must have the same order and length.
         */
        int photoArrayRes = R.array.Gallery100764_photo_index_files;

        /**
         * These initializers use the outer activity's resources, so the adapter can only be built
         * once the activity has been created.
         */
        Resources resources = getResources();
        String[] photoNames = resources.getStringArray(photoArrayRes);

        public GalleryAdapter(Context c) {
            this.context = c;
            this.inflater = LayoutInflater.from(c);
            this.imageCache = ImageCache.getInstance(c);
        }

        @Override
        public int getItemCount() {
            return photoNames.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates ThumbnailViewHolder
            // instances.
            final ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) holder;
            if (thumbnailViewHolder != null && thumbnailViewHolder.thumbnail != null) {

                // Load the image path
                String assetPath = "Gallery100764/gallery_656997_663231_100764/" + photoNames[position];
                ImageLoadTask task = new ImageLoadTask(thumbnailViewHolder.thumbnail, assetPath);
                // The view is tagged with the path it is waiting for. When the cache returns a
                // drawable it is shown at once and the tag is cleared; otherwise the tag stays and
                // the image is left to the task given to the cache.
                thumbnailViewHolder.thumbnail.setTag(assetPath);
                BitmapDrawable drawable = imageCache.get(assetPath, task);

                if (drawable != null) {
                    // Bitmap cached, set it immediately
                    thumbnailViewHolder.thumbnail.setImageDrawable(drawable);
                    thumbnailViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new ThumbnailViewHolder(view);
        }

        public final class ThumbnailViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            /**
             * Holders are created after onCreate has set thumbnailSize, so the square size used
             * below is already final.
             */
            public ThumbnailViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);

                // A context menu is attached only when at least one of its actions is enabled.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                // Store the thumbnail image and set its size based on screen width
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View v) {
                // The adapter position goes to the content screen as "index_position". The target
                // class is looked up by name, and if it is missing the exception is swallowed and
                // the tap does nothing.
                int index = getAdapterPosition();

                try {
                    Class<?> tempClass = Class.forName("com.mivorio.dev663231.app656997.Gallery100764_Content");

                    Intent intent = new Intent(Gallery100764.this, tempClass);

                    // CLEAR_TOP reuses an existing content screen in the task instead of stacking
                    // another one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent.putExtra("index_position", index);
                    ActivityLauncher.launch(Gallery100764.this, intent);
                } catch (ClassNotFoundException e) {}
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Use the adapter position as the menu item id
                int position = getAdapterPosition();

                // Group ids 1 and 3 are the ones onContextItemSelected switches on, and each entry
                // carries the position as its item id.
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Shows the success toast only while a direct set is pending, then clears the flag so later
     * wallpaper changes from elsewhere show nothing.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 2 is used both by the rationale dialog and by the direct request, so both routes
        // end here and reuse the stored selectedItemId.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setWallpaperFromPhoto(selectedItemId);
                }
                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
