/*
 * Shows the bundled gallery photos as a grid of square thumbnails read from app assets, and lets
 * each one be opened, set as wallpaper or shared. Tapping a thumbnail starts the detail activity
 * with the tapped position. Long-pressing opens a context menu whose item id carries that position
 * into onContextItemSelected. The wallpaper action first secures the external-storage write
 * permission, keeping the position in pendingItemId across the permission callback, then runs
 * setAsWallpaper. wallpaperPending links setAsWallpaper to WallpaperReceiver so a success toast
 * appears only for wallpapers this screen set; the receiver lives from onCreate to onDestroy.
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

public class Gallery100751 extends MivorioActivity {

    /**
     * Shared by all instances and created once in the static block; isParentReachable asks it
     * whether the current theme is the material one.
     */
    private static ThemeChecker reachabilityChecker;
    PhotoIndexAdapter adapter;
    /**
     * -1 marks the color as not yet resolved, so onCreate resolves it only on the first pass.
     */
    int windowColor;
    private int selectedIndex;
    /**
     * Both start at 0 and are computed in onCreate before the adapter exists; ThumbnailHolder
     * reads columnWidth to size every thumbnail as a square.
     */
    private int columnCount;
    private int columnWidth;
    /**
     * 0 selects a vertical list, 1 a grid with spacing decoration, and any other value falls back
     * to the list; the constructor fixes it at 1.
     */
    private int layoutMode;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private boolean shareEnabled;
    private boolean wallpaperEnabled;
    /**
     * Raised just before WallpaperManager.setStream and lowered either by WallpaperReceiver after
     * it shows its toast or by the IOException handler, so only wallpapers set here produce the
     * success toast.
     */
    private boolean wallpaperPending;
    private final BroadcastReceiver wallpaperReceiver;
    /**
     * Set to 2 before the rationale dialog asks for permission, matching the case
     * onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    /**
     * Holds the adapter position chosen in the context menu so the wallpaper can still be set
     * after the asynchronous permission result arrives.
     */
    private int pendingItemId;

    static {
        reachabilityChecker = new ThemeChecker();
    }

    public Gallery100751() {
        windowColor = -1;
        selectedIndex = -1;
        // The wallpaper menu entry and both wallpaper paths are enabled unless DeviceCapabilities
        // reports a restriction; sharing is always on.
        wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
        shareEnabled = true;
        wallpaperPending = false;
        wallpaperReceiver = new WallpaperReceiver();
        columnWidth = 0;
        columnCount = 0;
        layoutMode = 1;
    }

    private Uri copyAssetToPictures(int assetIndex, boolean isWallpaper) {
        Uri resultFileUri = null;
        File destFile = null;
        String asset = getAssetPath(assetIndex);
        if (asset != "") {
            Uri assetUri = Uri.parse(asset);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension is everything from the last dot, so "sunset.png" yields ".png"; a
                // name without a dot yields "".
                String fileExtension = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";
                String imageBaseName = fileName;
                // Wallpaper copies always use the base name "wallpaper", keeping the asset's
                // extension or defaulting to ".jpg", so "sunset.png" becomes "wallpaper.png" and
                // "sunset" becomes "wallpaper.jpg".
                if (isWallpaper) {
                    if (fileName != null && fileName.lastIndexOf(".") >= 0) {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        imageBaseName = "wallpaper";
                    } else {
                        imageBaseName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    imageBaseName = "image";
                    fileExtension = ".jpg";
                }
                File localPhotosRoot;
                // From API 8 the platform Pictures directory is used; older releases build the
                // same path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    localPhotosRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
                } else {
                    localPhotosRoot = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
                }
                // The folder is created on first use so the uniqueness check and the output stream
                // have a parent directory.
                if (!localPhotosRoot.exists()) {
                    localPhotosRoot.mkdirs();
                }
                String imageDir = localPhotosRoot.getAbsolutePath();
                if (null != imageDir) {
                    fileName = buildUniqueFileUri(imageDir, imageBaseName, fileExtension);
                } else {
                    fileName = null;
                }
                if (fileName != null) {
                    resultFileUri = Uri.parse(fileName);
                    if (resultFileUri != null) {
                        destFile = new File(resultFileUri.getPath());
                    }
                }
                if (destFile != null) {
                    try {
                        // The asset is opened as a file descriptor for the copy, and the scan
                        // broadcast follows only after a successful copy so the gallery indexes a
                        // complete file.
                        copyStream(getResources().getAssets().openFd(asset), destFile);
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", resultFileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return resultFileUri;
    }

    /**
     * Maps a position to an asset path under the gallery folder using the photo_files string
     * array; a blank entry yields "" which every caller treats as no asset. A position outside the
     * array throws ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int assetIndex) {
        int assetFilesResId = R.array.Gallery100751_photo_files;
        String asset = "";
        String[] photoFiles = getResources().getStringArray(assetFilesResId);
        if (!"".equals(photoFiles[assetIndex])) {
            asset = "Gallery100751/gallery_656997_663231_100751/" + photoFiles[assetIndex];
        }
        return asset;
    }

    // Appends a counter to the base name until no file with that name exists.
    private static String buildUniqueFileUri(String dirPath, String fileName, String fileExt) {
        int duplicate = 0;
        String uniqueFileName = fileName + fileExt;
        File file = new File(dirPath, uniqueFileName);
        while (file.exists()) {
            duplicate++;
            uniqueFileName = fileName + duplicate + fileExt;
            file = new File(dirPath, uniqueFileName);
        }
        return "file://" + dirPath + File.separator + uniqueFileName;
    }

    /**
     * Streams the asset into the destination in 8192-byte chunks until read returns -1; both
     * streams are closed in the finally block even when copying throws.
     */
    private static void copyStream(AssetFileDescriptor source, File dest) throws IOException {
        BufferedOutputStream outstream = null;
        BufferedInputStream instream = null;
        byte[] tmp = new byte[8192];
        try {
            instream = new BufferedInputStream(source.createInputStream());
            outstream = new BufferedOutputStream(new FileOutputStream(dest));
            while (true) {
                int length = instream.read(tmp);
                if (length == -1) {
                    break;
                }
                outstream.write(tmp, 0, length);
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            // The failure is logged and then propagated so copyAssetToPictures skips the
            // media-scanner broadcast.
            throw exception;
        } finally {
            try {
                if (instream != null) {
                    instream.close();
                }
                if (outstream != null) {
                    outstream.close();
                }
            } catch (IOException closeException) {
                closeException.printStackTrace();
                throw closeException;
            }
        }
    }

    /**
     * Sets the photo at itemId as wallpaper. On API 9 and later, or when WallpaperHelper supports
     * it, the asset is copied to shared storage, found or inserted in the media store, and offered
     * to other apps through an ATTACH_DATA chooser. Older devices write the asset straight to
     * WallpaperManager. Nothing happens when wallpapers are disabled or the asset entry is blank.
     */
    private void setAsWallpaper(int itemId) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAs()) {
                if (wallpaperEnabled) {
                    String asset = getAssetPath(itemId);
                    Uri mediaUri = null;
                    if (asset != "") {
                        // The copy is needed because the chooser target can only read a file
                        // registered in the media store, not a private asset.
                        Uri copiedUri = copyAssetToPictures(itemId, wallpaperEnabled);
                        File copiedFile = new File(copiedUri.getPath());
                        String absolutePath = copiedFile.getAbsolutePath();
                        // Look up the copied file in the media store, registering it if missing.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                        } else if (copiedFile.exists()) {
                            // Only when the query found no row and the copied file exists is a new
                            // media row inserted pointing at the file's path.
                            ContentValues values = new ContentValues();
                            values.put("_data", absolutePath);
                            mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed after both branches since the insert path also
                        // leaves it open when the query returned an empty cursor.
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (mediaUri != null) {
                            // ATTACH_DATA with an image MIME type lets the user pick a wallpaper
                            // or contact-photo app; the mimeType extra repeats the type for
                            // receivers that read it there.
                            Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                            intent.setDataAndType(mediaUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start in its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // When no app handles the chooser, WallpaperHelper's fallback runs
                                // if present; otherwise the asset is written directly to
                                // WallpaperManager.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.runFallback(this);
                                } else {
                                    try {
                                        if (asset != "") {
                                            try {
                                                // The flag must be set before setStream, because the
                                                // WALLPAPER_CHANGED broadcast that WallpaperReceiver
                                                // checks follows the change.
                                                wallpaperPending = true;
                                                WallpaperManager.getInstance(this).setStream(getResources().getAssets().open(asset));
                                            } catch (IOException e1) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e2) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Pre-API-9 path with no helper support: the asset stream goes straight to
                // WallpaperManager with no copy or media store entry.
                String asset = getAssetPath(itemId);
                if (asset != "") {
                    try {
                        wallpaperPending = true;
                        WallpaperManager.getInstance(this).setStream(getResources().getAssets().open(asset));
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed label passed to the base activity for analytics.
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
        // The parent screen is reachable only when the active theme is the material theme.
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
        boolean result = true;
        int index = item.getItemId();
        // getAdapterPosition gives -1 when the holder is not bound, so such items are passed to
        // the base activity instead of indexing the assets.
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        permissionRequestCode = 2;
                        pendingItemId = index;
                        // With permission already granted the wallpaper is set at once; otherwise
                        // the request is made and the flow resumes in onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            // When the system says a rationale should be shown, a dialog explains
                            // the need and its OK button fires the permission request with
                            // permissionRequestCode.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery100751.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
                                                break;
                                        }
                                    }
                                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery100751.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
                                                return;
                                            default:
                                                return;
                                        }
                                    }
                                }).create().show();
                            } else {
                                // Without a rationale the request is made directly with code 2,
                                // which onRequestPermissionsResult handles.
                                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                            }
                        } else {
                            setAsWallpaper(pendingItemId);
                            break;
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    // Builds a SEND intent whose stream is a content Uri served by the app's
                    // FileAssetProvider, so the receiving app reads the asset without a copy to
                    // storage.
                    if (shareEnabled) {
                        Intent intent = null;
                        if (shareEnabled) {
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("image/jpeg");
                            String asset = getAssetPath(index);
                            if (asset != "") {
                                intent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + asset));
                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                // A blank asset entry leaves intent null, so nothing is launched.
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                            break;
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregisterReceiver in onDestroy; the receiver must be
        // live before any wallpaper action can run.
        registerReceiver(wallpaperReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        if (windowColor == -1) {
            windowColor = ThemeResolver.resolveWindowColor(this);
        }
        setToolbarTitle(R.string.Gallery100751_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
            // Columns are sized from a third of the shorter screen side, then rounded up to fill
            // the width. For 1000x1920: width 333, count 1000/333 = 3, and since 3 < 3.003 it
            // becomes 4, giving a final width of 250.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;
            if (((double) columnCount) < ((double) display.getWidth()) / ((double) columnWidth)) {
                columnCount++;
            }
            // Dividing the full width by the final count makes the columns fill the row exactly;
            // on 1080x1920 this stays at 3 columns of 360.
            columnWidth = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            // Only layout mode 1 produces a grid; mode 0 and unknown values use a vertical list.
            switch (layoutMode) {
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
            adapter = new PhotoIndexAdapter(this);
            // Spacing decoration is added only for the grid, matching the layout manager chosen
            // above.
            if (layoutMode == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            recyclerView.setAdapter(adapter);
        }
        // Runs whether or not the recycler view was found.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate so it does not outlive the activity.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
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
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Supplies one thumbnail per entry of the photo_index_files array, loading images by asset
     * path through ImageCache; the position it binds is later used by getAssetPath to index
     * photo_files.
     */
    public final class PhotoIndexAdapter extends RecyclerView.Adapter {
        private Context context;
        private ImageCache imageLoader;
        private final LayoutInflater inflater;
        int photoIndexResId;
        Resources resources;
        String[] fileNames;

        public PhotoIndexAdapter(Context context) {
            this.imageLoader = null;
            photoIndexResId = R.array.Gallery100751_photo_index_files;
            this.resources = getResources();
            // The names are read once at construction, so the item count stays fixed for the
            // adapter's lifetime.
            this.fileNames = this.resources.getStringArray(photoIndexResId);
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            return this.fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                String filename = "Gallery100751/gallery_656997_663231_100751/" + this.fileNames[position];
                ImageLoadTask loadTask = new ImageLoadTask(thumbnailHolder.thumbnail, filename);
                thumbnailHolder.thumbnail.setTag(filename);
                BitmapDrawable thumb = imageLoader.get(filename, loadTask);
                if (thumb != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(thumb);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            // Each entry is inflated from index_grid_entry with the parent's context and sized in
            // the holder constructor.
            return new ThumbnailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false));
        }

        /**
         * Wires one grid cell: clicks open the detail screen and long presses build the wallpaper
         * and share menu.
         */
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail;

            public ThumbnailHolder(View view) {
                super(view);
                this.thumbnail = null;
                view.setOnClickListener(this);
                // The context menu listener is attached only if at least one of its two actions is
                // enabled, so an empty menu is never shown.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Width and height are both columnWidth, making each thumbnail a square
                    // filling its grid column.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnWidth));
                }
            }

            @Override
            public final void onClick(View v) {
                int position = getAdapterPosition();
                try {
                    Class<?> cls = Class.forName("com.mivorio.dev663231.app656997.Gallery100751_Content");
                    Intent intent = new Intent(Gallery100751.this, cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery100751.this, intent);
                } catch (ClassNotFoundException e) {
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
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
    }

    /**
     * Listens for WALLPAPER_CHANGED broadcasts while the activity exists.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a change that follows this screen's setStream call, signalled by
            // wallpaperPending, shows the success toast; the flag is then cleared so later changes
            // stay silent.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
