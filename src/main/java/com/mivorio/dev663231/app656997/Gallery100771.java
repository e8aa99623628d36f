/*
 * Shows a scrollable grid of photo thumbnails read from the app's bundled assets, and lets the
 * user open, share or set a photo as wallpaper. The adapter fills each square thumbnail through a
 * shared image cache. A tap opens a detail activity at the tapped position. A long press builds a
 * context menu whose item id is that position, which onContextItemSelected hands to the share or
 * wallpaper path. The wallpaper path may first ask for storage permission, parking the position in
 * pendingItemId until onRequestPermissionsResult resumes it, and a receiver registered in onCreate
 * and removed in onDestroy reports a successful direct wallpaper change.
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

public class Gallery100771 extends MivorioActivity
{
    PhotoIndexAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recycler;
    /**
     * Request code reused when the rationale dialog asks for storage permission; the wallpaper
     * path sets it to 2, matching the case handled in onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Adapter position chosen from the context menu, kept so applyWallpaper can run for it after
     * the asynchronous permission result arrives.
     */
    private int pendingItemId;
    private static ThemeChecker themeChecker = new ThemeChecker();
    /**
     * The value -1 means the window color has not been resolved yet, so onCreate looks it up only
     * once.
     */
    int windowColor = -1;
    private int lastPosition = -1;
    /**
     * Decided once per instance from the device; when false, no wallpaper menu entry is added and
     * applyWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    /**
     * Set just before a direct WallpaperManager write, so the change broadcast shows a success
     * toast only for changes this screen started.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both are zero until onCreate measures the display, and view holders are only created after
     * that.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid with spacing decoration; 0 or any other value gives a plain vertical
     * list.
     */
    private int layoutType = 1;

    /**
     * Binds one cached thumbnail per entry of the photo index array; the item count and asset
     * paths both come from that array, so its order defines the positions used elsewhere.
     */
    public final class PhotoIndexAdapter extends RecyclerView.Adapter
    {
        private ImageCache imageLoader = null;
        int photoArrayId = R.array.Gallery100771_photo_index_files;
        private Context context;
        private final LayoutInflater inflater;
        Resources resources = getResources();
        String[] photoFiles = this.resources.getStringArray(this.photoArrayId);

        /**
         * Registers itself as both click and context-menu listener on the row view, so the adapter
         * position drives every action.
         */
        public final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, View.OnClickListener
        {
            ImageView thumbnail = null;

            public ThumbnailViewHolder(View v)
            {
                super(v);
                v.setOnClickListener(this);
                // The long-press menu is attached only when at least one of its actions can be
                // offered, so an empty menu is never shown.
                if (wallpaperEnabled || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Forces a square cell of the width computed in onCreate, so the grid columns
                    // exactly fill the screen width.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            public final void onClick(View v)
            {
                int position = getAdapterPosition();
                try {
                    // The detail activity is looked up by name at runtime; if the class cannot be
                    // found, the exception is swallowed and the tap does nothing.
                    Intent i = new Intent(Gallery100771.this, Class.forName("com.mivorio.dev663231.app656997.Gallery100771_Content"));
                    // Clears any activities above an existing detail instance, so repeated taps do
                    // not stack detail screens.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery100771.this, i);
                } catch (ClassNotFoundException e) {
                }
            }

            /**
             * The group id encodes the action (1 wallpaper, 3 share) and the item id carries the
             * adapter position, which is how onContextItemSelected recovers both.
             */
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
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

        public PhotoIndexAdapter(Context context)
        {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageCache.getInstance(context);
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new ThumbnailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false));
        }

        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            int i = position;
            ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;
            if (viewHolder != null && viewHolder.thumbnail != null) {
                // The relative asset path doubles as the cache key and as the view tag.
                String assetPath = "Gallery100771/gallery_656997_663231_100771/" + this.photoFiles[i];
                ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, assetPath);
                // The tag records which asset was requested for this view; on a cache hit it is
                // cleared at once, since the image is already in place.
                viewHolder.thumbnail.setTag(assetPath);
                BitmapDrawable cachedImage = this.imageLoader.get(assetPath, task);
                if (cachedImage != null) {
                    viewHolder.thumbnail.setImageDrawable(cachedImage);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * Matches the length of the index array, so positions from 0 to length-1 are valid for
         * both the adapter and the menu item ids.
         */
        public final int getItemCount()
        {
            return this.photoFiles.length;
        }
    }

    private final class WallpaperReceiver extends BroadcastReceiver
    {
        private WallpaperReceiver()
        {
        }

        public final void onReceive(Context context, Intent intent)
        {
            // Ignores wallpaper changes not started here, and clears the flag so a later external
            // change stays silent.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Routes context menu picks by group id, using the item id as the photo position; unknown
     * groups and the id -1 fall through to the superclass.
     */
    public boolean onContextItemSelected(final MenuItem item)
    {
        boolean handled = true;
        int itemId = item.getItemId();
        // A holder with no adapter position reports -1 as its position, so such a menu item is not
        // treated as a photo.
        if (itemId != -1) {
            Intent shareIntent;
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // The position is stored before any permission request, because the grant
                        // arrives later in onRequestPermissionsResult.
                        this.permissionRequestCode = 2;
                        this.pendingItemId = itemId;
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            // When the system suggests an explanation, a dialog is shown first and
                            // the request is made only from its OK button, so the code exits this
                            // case here.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                                {
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Any other button leaves the request unmade.
                                                ActivityCompat.requestPermissions(Gallery100771.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery100771.this.permissionRequestCode);
                                                return;
                                            default:
                                                return;
                                        }
                                    }
                                };
                                // Both buttons share one listener; only the positive button
                                // triggers the request.
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                                break;
                            }
                            // No explanation is needed, so the permission is requested directly
                            // with the same code 2.
                            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                        } else {
                            // Permission is already held, so the wallpaper is applied immediately.
                            applyWallpaper(this.pendingItemId);
                        }
                    }
                    break;
                // Group 2 is never added to the menu, so it is consumed without any action.
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        shareIntent = null;
                        if (this.shareEnabled) {
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("image/jpeg");
                            String assetPath = getAssetPath(itemId);
                            // An empty path means the files array has a blank entry at this
                            // position, in which case no share is started.
                            if (assetPath != "") {
                                // The stream is exposed through a content URI naming the app's
                                // asset provider and the asset path, so the receiving app reads
                                // the bundled file without it being copied out.
                                shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetPath));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    protected void onPause()
    {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case 2:
                // Only an actual grant continues; a denial or an empty result (an interrupted
                // request) leaves the stored position unused.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(this.pendingItemId);
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Copies the asset at a position into a subfolder of the public Pictures directory under a
     * name that does not clash, asks the media scanner to index it, and returns its file URI. It
     * returns null for a blank asset entry.
     */
    private Uri saveAssetToGallery(int position, boolean isWallpaper)
    {
        String assetPath = getAssetPath(position);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String imageFilename = assetUri.getLastPathSegment();
                String extension = (imageFilename != null && imageFilename.lastIndexOf(".") >= 0) ? imageFilename.substring(imageFilename.lastIndexOf(".")) : "";
                // For wallpaper the saved name is always "wallpaper" with the asset's own
                // extension, for example "sunset.png" becomes "wallpaper.png", and a name without
                // a dot becomes "wallpaper.jpg".
                if (isWallpaper) {
                    if (imageFilename == null || imageFilename.lastIndexOf(".") < 0) {
                        imageFilename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = imageFilename.substring(imageFilename.lastIndexOf("."));
                        imageFilename = "wallpaper";
                    }
                } else if (imageFilename == null || "".equals(imageFilename)) {
                    imageFilename = "image";
                    extension = ".jpg";
                }
                File imageFile = null;
                // API 8 and later use the platform's public Pictures directory; older versions
                // build the same path by hand under external storage.
                File saveDirectory = Build.VERSION.SDK_INT >= 8 ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
                if (!saveDirectory.exists()) {
                    saveDirectory.mkdirs();
                }
                String saveDirectoryPath = saveDirectory.getAbsolutePath();
                if (saveDirectoryPath != null) {
                    // Replaces the directory path with a file URI for a name not yet taken in that
                    // directory.
                    saveDirectoryPath = uniqueFileUri(saveDirectoryPath, imageFilename, extension);
                }
                Uri savedImageUri = null;
                if (saveDirectoryPath != null) {
                    savedImageUri = Uri.parse(saveDirectoryPath);
                    if (savedImageUri != null) {
                        imageFile = new File(savedImageUri.getPath());
                    }
                }
                if (imageFile != null) {
                    try {
                        copyAssetStream(getResources().getAssets().openFd(assetPath), imageFile);
                        // The scan broadcast lets the media store pick up the new file, which
                        // applyWallpaper then looks up by path.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", savedImageUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // If copying failed, the exception is only printed and the URI is still returned,
                // even though the file may be missing or partial.
                return savedImageUri;
            }
        }
        return null;
    }

    /**
     * Reads the full-size photo list, a different array resource from the adapter's index list, at
     * the same position, and returns "" when that entry is blank.
     */
    private String getAssetPath(int position)
    {
        String assetPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery100771_photo_files);
        if (!"".equals(photoFiles[position])) {
            return "Gallery100771/gallery_656997_663231_100771/" + photoFiles[position];
        }
        return assetPath;
    }

    /**
     * Sets a photo as wallpaper in one of two ways. On old platforms without a set-as helper, it
     * streams the asset directly into WallpaperManager. Otherwise it saves a copy to the gallery,
     * finds or creates its media store row, and offers an ATTACH_DATA chooser so another app
     * applies it.
     */
    private void applyWallpaper(int position)
    {
        if (wallpaperEnabled) {
            // Below API 9, and only when the helper offers no set-as route, the asset is written
            // straight to the wallpaper, and the change broadcast later confirms success.
            if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.supportsSetAs()) {
                String assetPath = getAssetPath(position);
                if (assetPath != "") {
                    try {
                        this.wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(assetPath);
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    } catch (IOException ioe) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (this.wallpaperEnabled) {
                String assetFile = getAssetPath(position);
                if (assetFile != "") {
                    Uri pictureUri = null;
                    // The saved copy gives the media store a real file path, which the set-as
                    // chooser needs instead of an asset path.
                    Uri savedImageUri = saveAssetToGallery(position, this.wallpaperEnabled);
                    File imageFile = new File(savedImageUri.getPath());
                    String absPath = imageFile.getAbsolutePath();
                    // Looks for an existing media row whose stored data path matches the saved
                    // file, so an already indexed file is reused rather than inserted again.
                    Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absPath}, null);
                    // No matching row yet (the scan may not have finished), so a row is inserted
                    // for the file if it exists on disk.
                    if (cur == null || !cur.moveToFirst()) {
                        if (imageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put("_data", absPath);
                            pictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    } else {
                        // Builds the row URI by appending the found _id to the external images
                        // URI.
                        pictureUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cur.getInt(cur.getColumnIndex("_id"))));
                    }
                    // The cursor is closed in both branches once the id has been read.
                    if (cur != null) {
                        cur.close();
                    }
                    if (pictureUri != null) {
                        // ATTACH_DATA with an image type lets apps that accept pictures, such as
                        // wallpaper or contact-photo handlers, appear in the chooser.
                        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                        intent.setDataAndType(pictureUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK is added so the chooser starts in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.runFallback(this);
                            } else {
                                try {
                                    if (assetFile != "") {
                                        try {
                                            this.wallpaperPending = true;
                                            InputStream inputStream = getResources().getAssets().open(assetFile);
                                            WallpaperManager.getInstance(this).setStream(inputStream);
                                        } catch (IOException ioe) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    protected void onResume()
    {
        super.onResume();
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    protected void onStart()
    {
        super.onStart();
    }

    protected void onStop()
    {
        super.onStop();
    }

    protected void setContentView()
    {
        setContentView(R.layout.photo_index_main);
    }

    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    protected boolean isToolbarEnabled()
    {
        return true;
    }

    /**
     * Registers the wallpaper receiver, resolves the window color once, then sizes thumbnails to
     * the display and attaches the layout manager, spacing decoration and adapter before loading
     * the ad.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity instance.
        registerReceiver(this.wallpaperReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        if (this.windowColor == -1) {
            this.windowColor = ThemeResolver.resolveWindowColor(this);
        }
        setToolbarTitle(R.string.Gallery100771_activity_title);
        this.recycler = (RecyclerView) findViewById(R.id.recycler);
        if (this.recycler != null) {
            Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
            // Starts from a third of the shorter display side, rounds the column count up, then
            // shrinks cells to fill the width exactly. For 1080x1920 this gives 360, then 3
            // columns, then 360. For 1920x1080 it gives 360, then 5, which becomes 6 because 5 <
            // 5.33, then 320.
            this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.columnCount = display.getWidth() / this.thumbnailSize;
            if (((double) this.columnCount) < ((double) display.getWidth()) / ((double) this.thumbnailSize)) {
                this.columnCount++;
            }
            this.thumbnailSize = display.getWidth() / this.columnCount;
            this.recycler.setHasFixedSize(true);
            switch (this.layoutType) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.recycler.setLayoutManager(this.layoutManager);
            this.adapter = new PhotoIndexAdapter(this);
            // Spacing is added only for the grid, since the list layouts stack single items.
            if (this.layoutType == 1) {
                this.recycler.addItemDecoration(new GridSpacingDecoration(this));
            }
            this.recycler.setAdapter(this.adapter);
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    protected boolean isDetailActivity()
    {
        return false;
    }

    protected boolean isParentReachable()
    {
        // The parent screen is reachable only when the current theme is the material one.
        return themeChecker.isTheme(this, "material");
    }

    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Unregistered after the superclass teardown, matching the registration in onCreate.
        unregisterReceiver(this.wallpaperReceiver);
    }

    private static String uniqueFileUri(String basePath, String filePrefix, String fileSuffix)
    {
        String fileName = filePrefix + fileSuffix;
        File file = new File(basePath, fileName);
        int counter = 0;
        while (file.exists()) {
            counter++;
            fileName = filePrefix + String.valueOf(counter) + fileSuffix;
            file = new File(basePath, fileName);
        }
        return "file://" + basePath + File.separator + fileName;
    }

    /**
     * Copies an asset descriptor's bytes to a file through buffered streams in 8 KB chunks,
     * closing both streams in finally. Any IOException is printed and rethrown to the caller.
     */
    private static void copyAssetStream(AssetFileDescriptor aFD, File dstFile) throws IOException
    {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            byte[] buf = new byte[8192];
            inputStream = new BufferedInputStream(aFD.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(dstFile));
            while (true) {
                int len = inputStream.read(buf);
                // read returns -1 only at end of stream; the write uses len, so a short final
                // chunk is written without stale buffer bytes.
                if (len == -1) {
                    break;
                }
                outputStream.write(buf, 0, len);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            // Close failures are also printed and rethrown, and a close exception here replaces
            // any exception thrown from the copy loop.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
}
