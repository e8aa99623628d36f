/*
 * Shows a grid of photo thumbnails bundled as app assets and lets the user open, share or set each
 * one as wallpaper. onCreate sizes square thumbnails from the display and attaches a PhotoAdapter
 * whose holders get each thumbnail from an image cache. A tap opens a detail activity with the
 * position, and a long press builds a context menu whose item ids are adapter positions. Choosing
 * wallpaper passes a storage-permission check, with the position kept in pendingItemId across the
 * permission callback. It then either streams the asset straight to WallpaperManager or copies it
 * into the public Pictures folder, registers it with MediaStore and offers a set-as chooser.
 * Sharing sends a content URI for the asset, and a wallpaper-changed receiver, live from onCreate
 * to onDestroy, reports success only while wallpaperPending is set.
 */
package com.mivorio.dev663231.app656997;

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

/**
 * Most lifecycle overrides here only call through to the base activity; the behaviour specific to
 * this screen sits in onCreate, the context-menu handler and the permission callback.
 */
public class Gallery100756 extends MivorioActivity {
    /**
     * Shared by all instances and used only to test whether the current theme is the material one
     * when deciding whether the parent screen can be reached.
     */
    private static MivorioActivity.ThemeChecker navHelper = new MivorioActivity.ThemeChecker();
    /**
     * Starts at -1 from the constructor as a marker for not yet resolved; onCreate replaces it
     * with the theme's window colour.
     */
    int windowColor;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    /**
     * Request code for the storage permission, set to 2 before asking so that the dialog's
     * positive button and onRequestPermissionsResult use the same code.
     */
    int pendingPermissionRequest;
    /**
     * Adapter position of the photo whose wallpaper action waits on the permission result; it is
     * the menu item id set in onCreateContextMenu.
     */
    private int pendingItemId;
    private int selectedIndex;
    /**
     * Fixed in the constructor from the device restriction check; it gates the wallpaper menu
     * entry, the wallpaper action and whether holders get a context menu at all.
     */
    private boolean wallpaperSupported;
    private boolean shareEnabled;
    /**
     * True from just before a wallpaper stream is handed to WallpaperManager until the receiver
     * sees the change broadcast or the set fails, so wallpaper changes seen while it is false
     * produce no toast.
     */
    private boolean wallpaperPending;
    private final BroadcastReceiver wallpaperChangedReceiver;
    /**
     * Side in pixels of each square thumbnail; it is 0 until onCreate computes it, and every
     * ThumbnailHolder reads it when created.
     */
    private int thumbSize;
    private int spanCount;
    /**
     * 1 selects a grid with spanCount columns and spacing; 0 or any other value gives a
     * single-column list. The constructor sets 1.
     */
    private int layoutType;

    /**
     * Copies the full-size asset at index into a fixed subfolder of the shared Pictures directory
     * and returns its file URI, or null when the index has no asset path. With wallpaper true the
     * file is named wallpaper plus the asset's extension; otherwise the asset's own name is kept,
     * and a numeric suffix avoids overwriting.
     */
    private Uri copyAssetToPictures(int index, boolean wallpaper) {
        Uri fileUri = null;
        String assetPath = this.assetPath(index);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                File destFile = null;
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot: for sunset.png it is .png, and a name with no dot
                // gets an empty extension.
                String extension = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";
                // Example: an asset photos/sunset.png copied for wallpaper becomes wallpaper.png,
                // while a nameless or dotless asset becomes wallpaper.jpg.
                if (wallpaper) {
                    if (fileName == null || fileName.lastIndexOf(".") < 0) {
                        extension = ".jpg";
                        fileName = "wallpaper";
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    extension = ".jpg";
                    fileName = "image";
                }
                // API level 8 added getExternalStoragePublicDirectory; older devices build the
                // same Pictures path by hand from the external storage root.
                File destDir = Build.VERSION.SDK_INT >= 8 ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), new StringBuilder().append(File.separator).append("ViberContacts").toString()) : new File(new StringBuilder().append(Environment.getExternalStorageDirectory()).append(File.separator).append(Environment.DIRECTORY_PICTURES).append(File.separator).append("ViberContacts").toString());
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                String fileUriStr = destDir.getAbsolutePath();
                if (fileUriStr != null) {
                    fileUriStr = Gallery100756.uniqueFileUri(fileUriStr, fileName, extension);
                }
                // The unique name comes back as a file URI string, so parsing it and taking
                // getPath yields the plain filesystem path for the File.
                if (fileUriStr != null) {
                    fileUri = Uri.parse(fileUriStr);
                    if (fileUri != null) {
                        destFile = new File(fileUri.getPath());
                    }
                }
                if (destFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed; for others it throws
                        // an IOException, which is caught below like any copy failure.
                        Gallery100756.copyAsset(this.getResources().getAssets().openFd(assetPath), destFile);
                        // Asks the media scanner to index the new file so it shows up in
                        // MediaStore and in gallery apps.
                        Intent scanFileIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri);
                        this.sendBroadcast(scanFileIntent);
                        return fileUri;
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    return fileUri;
                }
            }
        }
        return null;
    }

    /**
     * Maps a photo position to its full-size asset path under the gallery folder, or to an empty
     * string when that array entry is empty. The index is not range-checked, and positions come
     * from the adapter's thumbnail array, so both arrays must list photos in the same order.
     */
    private String assetPath(int index) {
        String[] pathArray = this.getResources().getStringArray(R.array.Gallery100756_photo_files);
        return !"".equals(pathArray[index]) ? new StringBuilder().append("Gallery100756/gallery_656997_663231_100756/").append(pathArray[index]).toString() : "";
    }

    private static String uniqueFileUri(String path, String fileName, String extension) {
        String uniqueName = fileName;
        int idx = 0;
        File f = new File(path, new StringBuilder().append(uniqueName).append(extension).toString());
        while (f.exists()) {
            // The counter is appended to the base name, not to the previous candidate, so names go
            // wallpaper1, wallpaper2 rather than wallpaper12.
            uniqueName = new StringBuilder().append(fileName).append(++idx).toString();
            f = new File(path, new StringBuilder().append(uniqueName).append(extension).toString());
        }
        StringBuilder result = new StringBuilder().append("file://").append(path).append(File.separator).append(uniqueName).append(extension);
        return result.toString();
    }

    /**
     * Copies the asset's bytes to destFile in 8 KB chunks. Any IOException is printed and rethrown
     * to the caller; after a successful copy both streams are closed after the try block.
     */
    private static void copyAsset(AssetFileDescriptor afd, File destFile) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        boolean copied = false;
        try {
            int len;
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            // read returns -1 only at end of stream; a short read still writes just the len bytes
            // it got.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Set only after the last write, so the finally block can tell a completed copy from
            // one that threw.
            copied = true;
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            // streams are only cleaned up here when copying failed
            if (!copied) {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
                catch (IOException e2) {
                    e2.printStackTrace();
                    throw e2;
                }
            }
        }
        // On this path the copy finished, so both streams are non-null; closing out also flushes
        // the buffered tail to the file.
        try {
            in.close();
            out.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Sets the photo at index as wallpaper in one of two ways. When wallpaper is supported, the
     * API level is below 9 and WallpaperHelper reports no set-as support, the asset streams
     * straight into WallpaperManager. Otherwise, when supported, the asset is copied to Pictures,
     * resolved to a MediaStore content URI and offered in a set-as chooser.
     */
    private void applyWallpaper(int index) {
        if (this.wallpaperSupported && (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.supportsSetAs() || !this.wallpaperSupported)) {
            String assetName = this.assetPath(index);
            if (assetName != "") {
                try {
                    // The flag is raised before setStream so the change broadcast that follows
                    // shows the success toast, and lowered again if the asset cannot be opened or
                    // set.
                    this.wallpaperPending = true;
                    InputStream ins = this.getResources().getAssets().open(assetName);
                    WallpaperManager.getInstance(this).setStream(ins);
                }
                catch (IOException ioe) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else if (this.wallpaperSupported) {
            String assetName = this.assetPath(index);
            if (assetName != "") {
                Uri imageUri = null;
                // Passes wallpaperSupported, which is true in this branch, so the copy is named
                // wallpaper.
                Uri wallpaperFileUri = this.copyAssetToPictures(index, this.wallpaperSupported);
                File imageFile = new File(wallpaperFileUri.getPath());
                String imagePath = imageFile.getAbsolutePath();
                // Looks up an existing MediaStore row whose _data column holds this path; a match
                // becomes a content URI by appending its _id, so id 42 gives the images media URI
                // ending in /42.
                Cursor cur = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{imagePath}, null);
                if (cur != null && cur.moveToFirst()) {
                    int id = cur.getInt(cur.getColumnIndex("_id"));
                    imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put("_data", imagePath);
                    imageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cur != null) {
                    cur.close();
                }
                if (imageUri != null) {
                    // ATTACH_DATA asks another app to use the image, for example as wallpaper; the
                    // mimeType extra repeats the type for handlers that read it from extras.
                    Intent setAsIntent = new Intent("android.intent.action.ATTACH_DATA");
                    setAsIntent.setDataAndType(imageUri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    Intent chooser = Intent.createChooser(setAsIntent, this.getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        this.startActivity(chooser);
                    }
                    catch (ActivityNotFoundException anfe) {
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.runFallback(this);
                        } else {
                            try {
                                if (assetName != "") {
                                    try {
                                        this.wallpaperPending = true;
                                        InputStream ins = this.getResources().getAssets().open(assetName);
                                        WallpaperManager.getInstance(this).setStream(ins);
                                    }
                                    catch (IOException ioe) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException npe) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Label this screen reports to the base activity's analytics.
     */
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
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * The parent screen counts as reachable only under the material theme.
     */
    @Override
    protected boolean isParentReachable() {
        return Gallery100756.navHelper.isTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the thumbnail context menu, where the group id picks the action and the item id
     * carries the adapter position. Item id -1 is RecyclerView.NO_POSITION, which
     * getAdapterPosition returns for an unbound holder, so such items go to the base class along
     * with unknown groups; group 2 is consumed without action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default: {
                break;
            }
            case -1: {
                return super.onContextItemSelected(item);
            }
        }
        switch (item.getGroupId()) {
            default: {
                return super.onContextItemSelected(item);
            }
            case 2: {
                return true;
            }
            // Share builds a content URI made of the file provider authority, a slash and the
            // asset path, and offers it in a chooser as image/jpeg; nothing starts when the
            // position has no asset path.
            case 3: {
                Intent chooserIntent;
                if (this.shareEnabled) {
                    chooserIntent = null;
                    if (this.shareEnabled) {
                        Intent shareIntent = new Intent("android.intent.action.SEND");
                        shareIntent.setType("image/jpeg");
                        String imagePath = this.assetPath(item.getItemId());
                        if (imagePath != "") {
                            shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse(new StringBuilder().append("content://").append("com.mivorio.dev663231.app656997.provider.FileAssetProvider").append("/").append(imagePath).toString()));
                            chooserIntent = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
                        }
                    }
                    if (chooserIntent != null) {
                        this.startActivity(chooserIntent);
                    }
                }
                return true;
            }
            // The position and request code are stored before any permission prompt because the
            // result arrives later in onRequestPermissionsResult, which reads pendingItemId.
            case 1: {
                if (!this.wallpaperSupported) return true;
                this.pendingPermissionRequest = 2;
                this.pendingItemId = item.getItemId();
                // Without a rationale the request is made at once;
                // otherwise a dialog explains the need first.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                        return true;
                    }
                    String message = this.getString(R.string.file_save_permission_request);
                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener(){

                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // After the request the case falls
                                // through to return, and any other button just closes the dialog.
                                case DialogInterface.BUTTON_POSITIVE: {
                                    ActivityCompat.requestPermissions(Gallery100756.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery100756.this.pendingPermissionRequest);
                                }
                                default: {
                                    return;
                                }
                            }
                        }
                    };
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
                    return true;
                }
                // Permission is already granted, so the wallpaper is applied right away for the
                // stored position.
                this.applyWallpaper(this.pendingItemId);
                return true;
            }
        }
    }

    /**
     * Registers the wallpaper receiver first so it is live for the whole activity and matched by
     * the unregister in onDestroy, then builds the thumbnail list and passes contentAdLayout to
     * AdLoader.loadAd.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        this.registerReceiver(this.wallpaperChangedReceiver, filter);
        // Resolved only while still at the constructor's -1 marker.
        if (this.windowColor == -1) {
            this.windowColor = ThemeResolver.resolveWindowColor(this);
        }
        this.setToolbarTitle(R.string.Gallery100756_activity_title);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        // Without a recycler view in the layout the grid is skipped entirely, but the ad is still
        // loaded.
        if (this.recyclerView != null) {
            WindowManager wm = (WindowManager)this.getSystemService("window");
            Display display = wm.getDefaultDisplay();
            // thumbnails are about a third of the shorter screen side, stretched to fill the row exactly
            this.thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Worked example: a 1000x1800 display gives thumbSize min(333, 600) = 333 and integer
            // spanCount 1000 / 333 = 3; since 3 < 3.003 the count rises to 4 and thumbSize becomes
            // 1000 / 4 = 250. On 1080x1920, 360 divides evenly, so 3 columns of 360 remain.
            this.spanCount = display.getWidth() / this.thumbSize;
            // Rounds the column count up whenever the integer division dropped a remainder, so the
            // final thumbnail side is never larger than the first estimate.
            if ((double)this.spanCount < (double)display.getWidth() / (double)this.thumbSize) {
                ++this.spanCount;
            }
            this.thumbSize = display.getWidth() / this.spanCount;
            // Tells RecyclerView its own size does not change when items change, which lets it
            // skip relayout on updates.
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutType) {
                case 1: {
                    this.layoutManager = new GridLayoutManager(this, this.spanCount);
                    break;
                }
                case 0: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
                default: {
                    this.layoutManager = new LinearLayoutManager(this);
                }
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.adapter = new PhotoAdapter(this);
            // The spacing decoration applies only to the grid layout.
            if (this.layoutType == 1) {
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        this.unregisterReceiver(this.wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only request code 2, the storage request made for the wallpaper action, is handled here; it
     * reuses the pendingItemId saved before asking.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 2: {
                // The results array is empty when the request was interrupted. Only an explicit
                // grant applies the wallpaper.
                if (grantResults.length <= 0) break;
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) break;
                this.applyWallpaper(this.pendingItemId);
                break;
            }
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

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_index_main);
    }

    /**
     * Defaults are set in the constructor, so they are in place before any lifecycle call; true ^
     * x is the negation of the restriction check.
     */
    public Gallery100756() {
        this.windowColor = -1;
        this.selectedIndex = -1;
        this.wallpaperSupported = true ^ DeviceCapabilities.isWallpaperRestricted();
        this.shareEnabled = true;
        this.wallpaperPending = false;
        this.wallpaperChangedReceiver = new WallpaperReceiver();
        this.thumbSize = 0;
        this.spanCount = 0;
        this.layoutType = 1;
    }

    /**
     * Reacts to the system wallpaper-changed broadcast by showing the success toast once per
     * pending set and then clearing the flag, so later changes stay silent.
     */
    private final class WallpaperReceiver
    extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery100756.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery100756.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Supplies one ThumbnailHolder per entry of the thumbnail file array; the item count is that
     * array's length, read once when the adapter is built.
     */
    public final class PhotoAdapter
    extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageCache imageCache;
        private Context context;
        int photoIndexFilesRes;
        Resources resources;
        String[] photoIndexFiles;

        @Override
        public final int getItemCount() {
            return this.photoIndexFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // The null checks cover a layout without a thumbnail view, since the holder leaves
            // thumbnail null then.
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder)viewHolder;
            if (thumbnailHolder == null) {
                return;
            }
            if (thumbnailHolder.thumbnail == null) {
                return;
            }
            // Thumbnails come from the photo_index_files array, while full-size actions use
            // photo_files through assetPath, both under the same gallery folder.
            String imagePath = new StringBuilder().append("Gallery100756/gallery_656997_663231_100756/").append(this.photoIndexFiles[i]).toString();
            ImageLoadTask imageLoadTask = new ImageLoadTask(thumbnailHolder.thumbnail, imagePath);
            // The tag records the path the view now expects before the cache lookup; when the
            // cache returns a drawable at once it is shown and the tag cleared, otherwise the view
            // keeps the path as its tag.
            thumbnailHolder.thumbnail.setTag(imagePath);
            BitmapDrawable bitmapDrawable = this.imageCache.get(imagePath, imageLoadTask);
            if (bitmapDrawable != null) {
                thumbnailHolder.thumbnail.setImageDrawable(bitmapDrawable);
                thumbnailHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            // Inflated without attaching, since RecyclerView adds item views to the parent itself.
            View view = layoutInflater.inflate(R.layout.index_grid_entry, viewGroup, false);
            return new ThumbnailHolder(view);
        }

        /**
         * Built in onCreate after thumbSize is set; the cache comes from ImageCache.getInstance
         * and the thumbnail names are read once here.
         */
        public PhotoAdapter(Context context) {
            this.imageCache = null;
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.imageCache = ImageCache.getInstance(this.context);
            this.photoIndexFilesRes = R.array.Gallery100756_photo_index_files;
            this.resources = Gallery100756.this.getResources();
            this.photoIndexFiles = this.resources.getStringArray(this.photoIndexFilesRes);
        }

        public final class ThumbnailHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener,
        View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            @Override
            public final void onClick(View view) {
                // The current position of this holder is passed as index_position to the content
                // activity, which is looked up by class name; if that class is missing the tap
                // does nothing.
                int position = this.getAdapterPosition();
                try {
                    Class<?> contentClass = Class.forName("com.mivorio.dev663231.app656997.Gallery100756_Content");
                    Intent intent = new Intent(Gallery100756.this, contentClass);
                    // CLEAR_TOP closes any activities above an existing instance of the content
                    // activity in the task and delivers the intent to it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery100756.this, intent);
                }
                catch (ClassNotFoundException classNotFoundException) {
                }
            }

            /**
             * Every holder opens the content screen on tap, but the long-press menu is attached
             * only when at least one of its actions is enabled. Thumbnails are forced to a
             * thumbSize square through LinearLayout params, which fit a LinearLayout parent.
             */
            public ThumbnailHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                if (Gallery100756.this.wallpaperSupported || Gallery100756.this.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Gallery100756.this.thumbSize, Gallery100756.this.thumbSize);
                    this.thumbnail.setLayoutParams(layoutParams);
                }
            }

            /**
             * Item ids carry the adapter position and group ids pick the action, 1 for wallpaper
             * and 3 for share, matching the groups read in onContextItemSelected.
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery100756.this.wallpaperSupported) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery100756.this.shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }

        }

    }

}
