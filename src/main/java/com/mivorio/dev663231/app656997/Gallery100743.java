/*
 * Shows a grid or list of bundled photo assets and lets the user open one, share it or set it as
 * wallpaper. onCreate sizes square thumbnails from the display and attaches PhotoIndexAdapter,
 * whose ThumbnailHolder launches a detail activity on click and builds a context menu. Menu
 * choices come back to onContextItemSelected, keyed by group. The wallpaper path may first pass
 * through a runtime storage-permission request, then runs applyWallpaper, which either streams the
 * asset to WallpaperManager or copies it to public Pictures and offers a "set as" chooser. The
 * wallpaperSetPending flag links the set request to WallpaperReceiver, which toasts once the
 * system reports a change.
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
import java.io.OutputStream;

public class Gallery100743 extends MivorioActivity {

    /**
     * Shared across instances and read only by isParentReachable to test the current theme.
     */
    private static MivorioActivity.ThemeChecker themeHelper = new MivorioActivity.ThemeChecker();
    /**
     * -1 marks "not yet resolved", so onCreate asks ThemeResolver only when the value is still at
     * this sentinel.
     */
    int windowColor=-1;
    private int selectedPosition = -1;
    /**
     * Wallpaper actions are enabled only when DeviceCapabilities.isWallpaperRestricted() returns false.
     */
    private boolean wallpaperEnabled = !(DeviceCapabilities.isWallpaperRestricted());
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoIndexAdapter photoAdapter;
    /**
     * Request code the rationale dialog passes to requestPermissions; it is set to
     * WALLPAPER_PERMISSION_REQUEST before the dialog can show.
     */
    int permissionRequestCode;
    private static final int WALLPAPER_PERMISSION_REQUEST = 2;
    /**
     * Adapter position saved when the wallpaper item is picked, so it can be applied after an
     * asynchronous permission grant.
     */
    private int pendingItemId;
    private boolean shareEnabled = true;
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on failure or by
     * WallpaperReceiver after the success toast, so only changes this screen asked for produce a
     * toast.
     */
    private boolean wallpaperSetPending =false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both are computed in onCreate from the display size and read by ThumbnailHolder to size each
     * image.
     */
    private int thumbnailSize =0;
    private int columnCount=0;
    /**
     * 1 selects a grid with spacing decoration; 0 and any other value select a vertical list.
     */
    private int layoutMode=1;

    private Uri copyAssetToPictures(int itemId, boolean wallpaper) {
        String url = getAssetPath(itemId);
        if (!"".equals(url)) {
            Uri assetUri = Uri.parse(url);
            if (assetUri != null) {
                String photoFileName = assetUri.getLastPathSegment();
                // Extension includes the dot, for example ".png" from "beach.png", and is empty
                // when the name has no dot.
                String extension = (photoFileName != null && photoFileName.lastIndexOf(".") >= 0) ? photoFileName.substring(photoFileName.lastIndexOf(".")) : "";

                // For wallpapers the base name becomes "wallpaper" while the asset's own extension
                // is kept: "beach.png" becomes "wallpaper.png", and a name with no dot becomes
                // "wallpaper.jpg".
                if (wallpaper) {
                    if (photoFileName == null || photoFileName.lastIndexOf(".") < 0) {
                        photoFileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = photoFileName.substring(photoFileName.lastIndexOf("."));
                        photoFileName = "wallpaper";
                    }
                } else {
                    // Shared copies keep the asset's file name; only a missing or empty name falls
                    // back to "image.jpg".
                    if (photoFileName == null || "".equals(photoFileName)) {
                        extension = ".jpg";
                        photoFileName = "image";
                    }
                }
                File picDir;
                // From API 8 the platform's public Pictures directory is used; older devices build
                // the same kind of path by hand under external storage.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    picDir =
                            new File(
                                    Environment
                                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                    File.separator + "ViberContacts");

                } else {
                    String picDirPath = Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "ViberContacts";
                    picDir = new File(picDirPath);
                }

                // The result of mkdirs is not checked; a failure would show up later as an
                // IOException from the copy, which is caught below.
                if (!picDir.exists()) {
                    picDir.mkdirs();
                }

                String urlString = picDir.getAbsolutePath();
                if (urlString != null) {
                    // Picks a name that does not clash with files already in the folder, so
                    // earlier copies are never overwritten.
                    urlString = buildUniqueFileUrl(urlString, photoFileName, extension);
                }

                File copyFile = null;
                Uri sharedUri = null;
                if (urlString != null) {
                    sharedUri = Uri.parse(urlString);
                    if (sharedUri != null) {
                        copyFile = new File(sharedUri.getPath());
                    }
                }

                if (copyFile != null) {
                    AssetFileDescriptor inputFileDescriptor = null;
                    try {
                        inputFileDescriptor =
                                this.getResources().getAssets().openFd(url);
                        copyAssetToFile(inputFileDescriptor, copyFile);
                        // Asks the media scanner to index the new file so it appears in gallery
                        // apps and can be found in MediaStore.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sharedUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return sharedUri;
            }
        }

        return null;
    }

    /**
     * Maps a list position to an asset path through the photo_files array, adding the gallery
     * folder prefix; an empty array entry is returned as "" so callers can skip it.
     */
    private String getAssetPath(int position) {
        int photoFilesArrayId = R.array.Gallery100743_photo_files;
        // Positions come from the adapter, which counts the photo_index_files array, so both
        // arrays must line up by index or this lookup can go out of range.
        String filePath = this.getResources().getStringArray(photoFilesArrayId)[position];
        if (!"".equals(filePath)) {
            filePath = "Gallery100743/gallery_656997_663231_100743/" + filePath;
        }
        return filePath;
    }
    private static String buildUniqueFileUrl(String baseFilePath, String name,
                                             String extension) {
        String filename = name + extension;
        File file = new File(baseFilePath, filename);
        int suffix = 0;
        while (file.exists()) {
            suffix++;
            filename = name + suffix + extension;
            file = new File(baseFilePath, filename);
        }

        return "file://" + baseFilePath + File.separator + filename;
    }


    /**
     * Streams the asset into outputFile in 8 KB chunks, overwriting any existing file;
     * IOExceptions are logged and rethrown so the caller decides how to recover.
     */
    private static void copyAssetToFile(AssetFileDescriptor inputFileDescriptor, File outputFile)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {

            byte[] buffer = new byte[8192];
            int read;

            in = new BufferedInputStream(inputFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));

            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams share one try, so if closing the input throws, the output is not closed
            // and the exception is rethrown.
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
     * Sets the asset at position as wallpaper, either by streaming it straight to WallpaperManager
     * or through a system "set as" chooser on a copied file; does nothing when wallpaper actions
     * are disabled.
     */
    private void applyWallpaper(int position) {
        Uri imageUri = null;
        if(this.wallpaperEnabled){
            // Before Gingerbread, unless WallpaperHelper reports "set as" support, the asset bytes
            // go straight to WallpaperManager with no copy on disk.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsSetAs()) {
                String assetPath = this.getAssetPath(position);
                if (!"".equals(assetPath)) {
                    try {
                        // The flag is raised before setStream so the broadcast that follows a
                        // successful change finds it set and shows the success toast.
                        this.wallpaperSetPending =true;
                        InputStream is = this.getResources().getAssets().open(assetPath);
                        WallpaperManager.getInstance(this).setStream(is);
                    } catch (IOException e) {
                        this.wallpaperSetPending = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (this.wallpaperEnabled) {
                String url = getAssetPath(position);
                if (!"".equals(url)) {
                    // wallpaperEnabled is always true inside this branch, so the copy is named
                    // wallpaper.<ext>.
                    Uri copiedUri = copyAssetToPictures(position, this.wallpaperEnabled);
                    File file = new File(copiedUri.getPath());
                    String path = file.getAbsolutePath();
                    Cursor cursor = getContentResolver()
                            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    new String[]{MediaStore.Images.Media._ID},
                                    MediaStore.Images.Media.DATA + "=? ",
                                    new String[]{path}, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.MediaColumns._ID));
                        imageUri = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, path);

                        imageUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (imageUri != null) {
                        // ACTION_ATTACH_DATA with an image MIME type lets any installed handler
                        // (wallpaper, contact photo and so on) take the image.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        Intent chooserIntent = Intent.createChooser(intent,
                                this.getString(R.string.set_as_chooser_title));
                        // NEW_TASK makes the chooser start in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // With no handler for the chooser, WallpaperHelper's fallback is used
                            // when one exists; otherwise the original asset is streamed directly
                            // to WallpaperManager.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.runFallback(this);
                            } else {
                                try {
                                    if (!"".equals(url)) {
                                        try {
                                            this.wallpaperSetPending = true;
                                            InputStream is = this.getResources().getAssets().open(url);
                                            WallpaperManager.getInstance(this).setStream(is);
                                        } catch (IOException ex) {
                                            this.wallpaperSetPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException ex) {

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
        // Label that identifies this screen to the MivorioActivity base class.
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity(){
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen is reachable only under the "material" theme.
        return (Gallery100743.themeHelper.isTheme(this, "material"));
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
     * Handles context menu picks made in ThumbnailHolder, where the item id is the adapter
     * position and the group picks the action: 3 share, 1 wallpaper, 2 nothing; other groups go to
     * the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // An id of -1 means the item carries no adapter position, so the base class handles it.
        if (id != -1) {
            switch (item.getGroupId()) {
                case 3: {
                    if (this.shareEnabled) {
                        Intent shareIntent = null;

                        if (this.shareEnabled) {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("image/jpeg");
                            String assetUrl = getAssetPath(id);
                            if (!"".equals(assetUrl)) {
                                // Shares through the app's content provider URI, built from the
                                // provider authority plus the asset path, so no copy is written
                                // for sharing.
                                sendIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/"
                                                + assetUrl));
                                shareIntent = Intent.createChooser(sendIntent,
                                        this.getString(com.mivorio.dev663231.app656997.R.string.share_using));
                            }
                        }

                        // No chooser is started when the position maps to an empty asset path.
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                }

                case 2:
                    break;

                case 1: {
                    String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
                    if (this.wallpaperEnabled) {
                        // Code and position are stored first because both the dialog callback and
                        // onRequestPermissionsResult read them later.
                        this.permissionRequestCode = WALLPAPER_PERMISSION_REQUEST;
                        this.pendingItemId = id;

                        if (ContextCompat.checkSelfPermission(this,
                                permission) != PackageManager.PERMISSION_GRANTED) {

                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    permission)) {
                                {
                                    String message = getString(R.string.file_save_permission_request);
                                    DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ActivityCompat.requestPermissions(Gallery100743.this,
                                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            Gallery100743.this.permissionRequestCode);
                                                    break;
                                            }
                                        }
                                    };

                                    new android.support.v7.app.AlertDialog.Builder(this)
                                            .setMessage(message)
                                            .setPositiveButton(android.R.string.ok, buttonListener)
                                            .setNegativeButton(android.R.string.cancel, buttonListener)
                                            .create()
                                            .show();
                                }

                                result = true;
                            } else {
                                // No explanation needed, we can request the permission.

                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        WALLPAPER_PERMISSION_REQUEST);

                                result = true;
                            }
                        } else {
                            // Permission already granted, so the wallpaper is applied at once.
                            this.applyWallpaper(this.pendingItemId);
                        }
                    }

                    break;
                }

                default:{
                    result = super.onContextItemSelected(item);
                    break;
                }
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver lives from onCreate to onDestroy, which unregisters it; a pending toast can
        // only appear while the activity exists.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperReceiver, filter);
        if(windowColor==-1)
            windowColor = ThemeResolver.resolveWindowColor(this);
        this.setToolbarTitle(com.mivorio.dev663231.app656997.R.string.Gallery100743_activity_title);

        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        if (this.recyclerView !=null){
            Display display = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Takes a third of the shorter screen side as the first cell size, then fits whole
            // columns across the width; for example 1000x1800 gives 333, 1000/333 = 3 columns, and
            // since 3 < 3.003 this becomes 4.
            int shorterEdge = Math.min(display.getWidth()/3, display.getHeight()/3);
            this.thumbnailSize=shorterEdge;
            this.columnCount = display.getWidth() / this.thumbnailSize;
            if (this.columnCount < ((double) display.getWidth() / this.thumbnailSize))
                this.columnCount ++;
            // Stretches cells to fill the width exactly: with 4 columns on a 1000-pixel width each
            // thumbnail becomes 250 pixels.
            this.thumbnailSize = display.getWidth() / this.columnCount;
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutMode){
                case 0: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                }
                default: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.photoAdapter = new PhotoIndexAdapter(this);
            // Spacing decoration is added only in grid mode.
            if (this.layoutMode == 1)
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            this.recyclerView.setAdapter(this.photoAdapter);
        }
        LinearLayout adContainer =
                (LinearLayout) this.findViewById(R.id.contentAdLayout);
        // Fills the content ad container; this happens even when the recycler view is missing.
        AdLoader.loadAd(this, adContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean result = false;
        result = super.onCreateOptionsMenu(menu);
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case WALLPAPER_PERMISSION_REQUEST: {
                // An empty results array means the request was interrupted, and that case is
                // treated as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.applyWallpaper(this.pendingItemId);   // apply the wallpaper once permission is granted
                }
            }
            break;
            default:
                // Other request codes go to the base class; the break above keeps the wallpaper
                // case from falling into this one.
                super.onRequestPermissionsResult(
                        requestCode, permissions, grantResults);
        }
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

    /**
     * Called by the base class to supply this screen's layout, which holds the recycler and the ad
     * container.
     */
    @Override
    protected void setContentView()
    {
        setContentView(com.mivorio.dev663231.app656997.R.layout.photo_index_main);
    }
    /**
     * Toasts success for the wallpaper change event only when this screen set the wallpaper
     * directly, then clears the flag so later changes stay silent.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Gallery100743.this.wallpaperSetPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery100743.this.wallpaperSetPending = false;
            }
        }
    }

    /**
     * Supplies one square thumbnail per entry of the photo_index_files array, loading each through
     * ImageCache with an ImageLoadTask as the loader.
     */
    public final class PhotoIndexAdapter
            extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        Resources resources;
        int filesArrayId = R.array.Gallery100743_photo_index_files;
        String[] fileNames;

        private Context context;
        public PhotoIndexAdapter(Context context) {
            super();
            this.resources = Gallery100743.this.getResources();
            this.fileNames = this.resources.getStringArray(this.filesArrayId);
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            return this.fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbHolder = (ThumbnailHolder)holder;
            if (thumbHolder != null && thumbHolder.thumbnail != null) {
                // Uses the same folder prefix as getAssetPath, but with names taken from the index
                // array.
                String thumbPath = "Gallery100743/gallery_656997_663231_100743/" + this.fileNames[position];
                ImageLoadTask task = new ImageLoadTask(
                        thumbHolder.thumbnail, thumbPath);
                thumbHolder.thumbnail.setTag(thumbPath);
                BitmapDrawable thumbDrawable = this.imageCache.get(thumbPath, task);
                if (thumbDrawable != null) {
                    thumbHolder.thumbnail.setImageDrawable(thumbDrawable);
                    thumbHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view);
        }

        /**
         * Binds one grid cell: a tap opens the detail screen, and a long press builds the context
         * menu whose picks reach onContextItemSelected.
         */
        public final class ThumbnailHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public ThumbnailHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // The context menu listener is attached only when it can offer at least one item.
                if(Gallery100743.this.wallpaperEnabled ||  Gallery100743.this.shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if(this.thumbnail != null) {
                    // Square size taken from the value computed in onCreate, so cells match the
                    // column width.
                    this.thumbnail.setLayoutParams(
                            new LinearLayout.LayoutParams(Gallery100743.this.thumbnailSize, Gallery100743.this.thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                // The current adapter position is passed to the detail screen as "index_position".
                final int pos = this.getAdapterPosition();
                try {
                    // The detail activity class is looked up by name at run time; if it cannot be
                    // found the tap does nothing.
                    Class contentClass = Class.forName(
                            "com.mivorio.dev663231.app656997.Gallery100743_Content");
                    Intent openPhotoIntent = new Intent(Gallery100743.this, contentClass);
                    openPhotoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    openPhotoIntent.putExtra("index_position", pos);
                    ActivityLauncher.launch(Gallery100743.this, openPhotoIntent);
                } catch (ClassNotFoundException e) {
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu,
                                                  View view, ContextMenu.ContextMenuInfo menuInfo) {

                // Adapter position stored as the item id, which onContextItemSelected passes to
                // getAssetPath and applyWallpaper.
                int id = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery100743.this.wallpaperEnabled) {
                    // Group 1 is the wallpaper action and group 3 is share; these numbers must
                    // match the cases in onContextItemSelected.
                    menu.add(1, id, 0,
                            R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, id, 0,
                            R.string.photo_context_menu_share);
                }
            }
        }
    }
}
