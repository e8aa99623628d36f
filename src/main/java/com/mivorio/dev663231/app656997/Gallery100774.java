/*
 * Shows photos bundled in the app's assets as a grid of thumbnails, opens a detail screen when one
 * is tapped, and offers a context menu to share a photo or set it as wallpaper. onCreate sizes
 * square thumbnails from the display and connects the RecyclerView to the inner adapter, whose
 * holders add menu items that carry the photo index as item id. onContextItemSelected sends
 * wallpaper requests through a storage permission check, resumed in onRequestPermissionsResult by
 * way of pendingItemId, into setAsWallpaper, and sends share requests to a chooser. setAsWallpaper
 * either streams the asset straight to WallpaperManager or copies it to the public Pictures folder
 * and hands a MediaStore URI to an attach-data chooser. The wallpaperPending flag ties direct
 * writes to the broadcast receiver that confirms them.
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

public class Gallery100774 extends MivorioActivity {

    /**
     * Static, so one instance serves every instance of this activity; only isParentReachable uses
     * it, to test the current theme.
     */
    private static MivorioActivity.ThemeChecker sharedHelper = new MivorioActivity.ThemeChecker();
    GalleryAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means the window colour has not been resolved yet; onCreate fills it in once.
     */
    int windowColor = -1;
    /**
     * Request code given to requestPermissions; it is set to 2 before each wallpaper request so
     * that case 2 in onRequestPermissionsResult picks up the answer.
     */
    int permissionRequestCode;
    private int cachedIndex = -1;
    /**
     * Evaluated once when the activity object is built; when false, no wallpaper menu item is
     * added and a group 1 selection only reports itself handled.
     */
    private boolean showWallpaperOption = !DeviceCapabilities.isWallpaperRestricted();
    private boolean showShareOption = true;
    /**
     * Photo index kept across the asynchronous permission request, so the result callback resumes
     * setAsWallpaper for the same photo.
     */
    private int pendingItemId;
    /**
     * Set true just before a direct WallpaperManager write and cleared on failure or by the
     * receiver, so the success toast is shown only for a change this activity started.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();
    /**
     * Stays 0 until onCreate computes it; thumbnail holders read it for their square size, so they
     * must be created after onCreate has run.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Selects the layout manager in onCreate: 0 gives a list and 1 gives a grid; any other value
     * falls back to a list.
     */
    private int layoutMode = 1;
    /**
     * Copies an image bundled in the asset directory to a user-accessible directory, preferably
     * one that will get scanned by the MediaScanner
     *
     * @param photoIndex      index position of the photo to be copied
     * @param isForWallpaper  Whether this is being copied for "set wallpaper" operation
     * @return Uri of the target file, null if no target could be determined
     */
    private Uri copyAssetToPictures(int photoIndex, boolean isForWallpaper) {
        // An empty result means the photo_files entry at this index is empty, and the method then
        // returns null.
        String filePath = getAssetPath(photoIndex);
        String uriStr = "";
        if (filePath != "") {
            Uri filePathUri = Uri.parse(filePath);
            if (filePathUri != null) {
                String fileName = filePathUri.getLastPathSegment();
                // The extension keeps its dot, so "beach.png" gives ".png"; both branches below
                // set it again.
                String fileExt = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";

                String baseFileName;
                if (isForWallpaper) {
                    if (fileName != null && fileName.lastIndexOf(".") >= 0) {
                        // Every wallpaper copy uses the base name "wallpaper", so repeated copies
                        // become wallpaper.png, wallpaper1.png and so on through
                        // buildUniqueFileUri.
                        baseFileName = "wallpaper";
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                    }
                    else {
                        fileExt = ".jpg";
                        baseFileName = "wallpaper";
                    }
                }
                else {
                    if (fileName != null && fileName.lastIndexOf(".") >= 0) {
                        baseFileName = fileName;
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                    }
                    else {
                        // An asset name with no dot is saved with the base "image" and an assumed
                        // ".jpg" extension.
                        fileExt = ".jpg";
                        baseFileName = "image";
                    }
                }

                // Copy the file to the Pictures directory so that it will be visible to the MediaStore
                File targetDirectory;
                // getExternalStoragePublicDirectory exists from API level 8; older devices build
                // the same Pictures path by hand under the storage root.
                if (Build.VERSION.SDK_INT >= 8) {
                    targetDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
                } else {
                    targetDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
                }

                // Ensure that the target directory exists
                if (!targetDirectory.exists()) {
                    targetDirectory.mkdirs();

                }

                // Generate a unique URI for the target
                uriStr = targetDirectory.getAbsolutePath();
                if (uriStr != null) {
                    uriStr = buildUniqueFileUri(uriStr, baseFileName, fileExt);
                }
                Uri targetUri = null;

                File targetFile = null;
                if (uriStr != null) {
                    targetUri = Uri.parse(uriStr);

                    if (targetUri != null) {
                        // Turns the file URI back into a File so copyStream can open it for
                        // writing.
                        targetFile = new File(targetUri.getPath());
                    }
                }
                if (targetFile != null) {
                    try {
                        // openFd gives a descriptor over the asset's bytes; any IOException from
                        // it or from the copy is caught below.
                        AssetFileDescriptor assetFD = getResources().getAssets().openFd(filePath);
                        copyStream(assetFD, targetFile);
                        // The scan broadcast asks the media scanner to index the new file so it
                        // becomes visible in MediaStore, where setAsWallpaper looks it up.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(targetUri);
                        sendBroadcast(mediaScanIntent);

                        return targetUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached after an IOException: the planned target URI is still returned to the
                // caller.
                return targetUri;

            }
        }
        // Null is returned only when the asset path is empty.
        return null;
    }

    /**
     * Maps an index into the photo_files array and prefixes the gallery asset folder; an index
     * outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int photoIndex) {
        String filePath = "";
        String[] imageFiles = getResources().getStringArray(R.array.Gallery100774_photo_files);
        if (!"".equals(imageFiles[photoIndex])) {
            filePath = "Gallery100774/gallery_656997_663231_100774/" + imageFiles[photoIndex];
        }
        return filePath;
    }

    private static String buildUniqueFileUri(String targetDirectory, String baseFileName, String fileExt) {
        // Append a running number to the file name until a unique file name is generated
        int count = 0;
        String fileName = baseFileName + fileExt;
        File outputFile = new File(targetDirectory, fileName);
        while (outputFile.exists()) {
            count++;
            fileName = baseFileName + count + fileExt;
            outputFile = new File(targetDirectory, fileName);
        }
        return "file://" + targetDirectory + File.separator + fileName;
    }

    /**
     * Copies the asset in 8 KB chunks; both streams are closed in finally, input first, and an
     * IOException is logged and then rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor assetFD, File filePath) throws IOException {
        final int BUFFER_SIZE = 8192;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            in = new BufferedInputStream(assetFD.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(filePath));

            int read;
            // read returns -1 at end of stream; only the bytes actually read are written, so the
            // last partial chunk is not padded.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Does nothing unless showWallpaperOption is set. It writes the asset directly through
     * WallpaperManager when the device is below API 9 and WallpaperHelper reports no set-as
     * support; otherwise it copies the asset out and offers a chooser.
     */
    private void setAsWallpaper(int photoIndex) {

        if (showWallpaperOption) {
            // Check if we can set a wallpaper directly
            if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.supportsSetAs()) {
                String assetPath = getAssetPath(photoIndex);
                if (assetPath != "") {
                    try {
                        // Set before setStream so that the wallpaper-changed broadcast the write
                        // causes finds the flag true and shows the success toast.
                        wallpaperPending = true;
                        InputStream bgAssetStream = getResources().getAssets().open(assetPath);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        wm.setStream(bgAssetStream);
                    } catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast t = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        t.show();
                    }
                }
            } else if (showWallpaperOption) {
                // We can not set a wallpaper directly, we should offer to set it using the default image editor
                String assetPath = getAssetPath(photoIndex);
                if (assetPath != "") {
                    // showWallpaperOption is true on this path, so the copy is always named as a
                    // wallpaper file.
                    Uri wallpaperUri = copyAssetToPictures(photoIndex, showWallpaperOption);
                    File targetFile = new File(wallpaperUri.getPath());
                    String path = targetFile.getAbsolutePath();
                    // Let's see if there is a content URI for this file
                    Uri imageUri = null;
                    ContentResolver cr = getContentResolver();
                    String[] projection = {MediaStore.Images.Media._ID};
                    // Selects the MediaStore image row whose DATA column equals the copied file's
                    // absolute path.
                    String selection = MediaStore.Images.Media.DATA + "=? ";
                    String[] selectionArgs = new String[]{path};

                    Cursor cursor =
                            cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    projection,
                                    selection,
                                    selectionArgs,
                                    null);
                    // An existing row is reused by building its content URI from the _ID; if there
                    // is no row yet but the file exists, a new row pointing at the path is
                    // inserted.
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.MediaColumns._ID));
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (targetFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, path);
                        imageUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    }
                    // The cursor is closed whether or not a row was found.
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (imageUri != null) {
                        // ACTION_ATTACH_DATA with an image type lets the user pick an app that
                        // takes the picture, for example to set it as wallpaper.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        Intent attachChooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // The chooser is started in a new task.
                        attachChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(attachChooser);
                        } catch (ActivityNotFoundException e) {
                            // No activity could take the chooser: WallpaperHelper's fallback runs
                            // if it has one, otherwise the asset is written directly as in the
                            // pre-API-9 branch.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.runFallback(this);
                            } else {
                                try {
                                    if (assetPath != "") {
                                        InputStream bgAssetStream = null;
                                        try {
                                            wallpaperPending = true;
                                            bgAssetStream = getResources().getAssets().open(assetPath);

                                            WallpaperManager wm = WallpaperManager.getInstance(this);
                                            wm.setStream(bgAssetStream);
                                        } catch (IOException ioe) {
                                            wallpaperPending = false;
                                            Toast t = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                            t.show();
                                        }

                                    }
                                } catch (NullPointerException npe) {
                                    // Failed to set wallpaper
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

    @Override
    protected boolean isParentReachable() {
        // The parent screen is reachable only when the "material" theme is active.
        return sharedHelper.isTheme(this, "material");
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
        boolean handled = false;
        // The item id is the adapter position that onCreateContextMenu used; -1 means the holder
        // had no position, and such items go to the superclass.
        int index = item.getItemId();
        if (index != -1) {
            // Group 1 is set as wallpaper and group 3 is share, matching onCreateContextMenu;
            // group 2 is reported as handled with no action.
            switch (item.getGroupId()) {
                case 1:
                    // "set wallpaper" context menu item selected
                    if (showWallpaperOption) {
                        // Request storage permission required to copy file to Pictures folder
                        permissionRequestCode = 2;
                        // Stored before permission is requested because the answer arrives later
                        // in onRequestPermissionsResult, which reads it.
                        pendingItemId = index;
                        // With storage permission already granted, setAsWallpaper runs at once;
                        // otherwise an explanation dialog or the system request comes first.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            // Should we show an explanation
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation of why the permission is needed
                                String msg = getString(R.string.file_save_permission_request);
                                // One listener serves both dialog buttons; only the positive
                                // button goes on to request the permission, and cancel leaves the
                                // photo pending but unused.
                                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery100774.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                            default:
                                                // do nothing
                                                break;
                                        }
                                    }
                                };

                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                builder.setMessage(msg)
                                        .setPositiveButton(android.R.string.ok, onClickListener)
                                        .setNegativeButton(android.R.string.cancel, onClickListener)
                                        .create().show();

                            } else {

                                // No explanation needed, we can request the permission.

                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);

                                // The callback method gets the result of the request.
                            }
                        } else {
                            // Permission has already been granted
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    // Reported as handled even when the wallpaper option is off, so the superclass
                    // never sees group 1.
                    handled = true;
                    break;
                case 2:
                    handled = true;
                    break;
                case 3:
                    // "share" context menu item selected
                    if (showShareOption) {
                        Intent intent = null;

                        if (showShareOption) {
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String imagePath = getAssetPath(index);
                            if (imagePath != "") {
                                // The content URI names the app's asset provider followed by the
                                // asset path, so the receiving app reads the bytes through that
                                // provider; the type is fixed to image/jpeg whatever the file's
                                // extension.
                                Uri fileUri = Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + imagePath);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

                                intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                        }

                        // intent stays null when the photo's asset path is empty, and then nothing
                        // is launched.
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    handled = true;
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listen for wallpaper changes to confirm a pending wallpaper update
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(wallpaperChangedReceiver, ifilter);

        // Resolved only once per instance, because -1 marks it as unset.
        if (windowColor == -1) {
            windowColor = ThemeResolver.resolveWindowColor(this);
        }
        setToolbarTitle(R.string.Gallery100774_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();


            // Example: a 1000x1800 display gives min(333, 600) = 333, then 1000 / 333 = 3 columns;
            // 3 < 3.003 so columns becomes 4, and the size is recomputed as 1000 / 4 = 250.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Calculate number of required columns
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up whenever the width does not divide evenly, so thumbnails
            // shrink rather than leave a gap.
            if (columnCount < ((((double) display.getWidth()) / thumbnailSize))) {
                columnCount++;
            }
            // Recomputed from the final column count so the columns fill the width, apart from any
            // integer remainder.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            // 0: list, 1: grid
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new android.support.v7.widget.GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;

            }
            recyclerView.setLayoutManager(layoutManager);
            // Created after thumbnailSize is known, because each holder sizes its image from it.
            adapter = new GalleryAdapter(this);
            if (layoutMode == 1) {
                // Spacing decoration is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            recyclerView.setAdapter(adapter);

        }

        // The ad container is looked up by id and handed to AdLoader together with this activity.
        android.widget.LinearLayout theLayout = (android.widget.LinearLayout) findViewById(R.id.contentAdLayout);
        com.mivorio.dev663231.app656997.AdLoader.loadAd(this, theLayout);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The receiver registered in onCreate is released after super.onDestroy.
        super.onDestroy();
        // Unregister since the activity is being destroyed
        unregisterReceiver(wallpaperChangedReceiver);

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
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Case 2 matches the code set in onContextItemSelected; other codes go to the superclass.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, do the "set wallpaper" task.
                    setAsWallpaper(pendingItemId);
                }
                // Returns without calling the superclass; a denied or cancelled request does
                // nothing further.
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
     * Thumbnail names come from photo_index_files, while copying and sharing use photo_files; the
     * same position indexes both arrays, so they must stay in the same order.
     */
    public final class GalleryAdapter extends RecyclerView.Adapter {
        int indexArrayId;
        Resources resources;
        String[] fileNames;
        private Context context;
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;

        public GalleryAdapter(Context context) {
            indexArrayId = R.array.Gallery100774_photo_index_files;
            resources = getResources();
            fileNames = resources.getStringArray(indexArrayId);
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            // The item count equals the number of thumbnail entries in the index array.
            return fileNames.length;
        }

        @Override
        public final void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder trgtHolder, int position) {

            ThumbnailHolder holder = (ThumbnailHolder) trgtHolder;
            if (holder != null && holder.thumbnail != null) {
                String fileName = "Gallery100774/gallery_656997_663231_100774/" + fileNames[position];
                ImageLoadTask task = new ImageLoadTask(holder.thumbnail, fileName);

                // The tag records which asset this view now expects; it is cleared when the cache
                // returns a drawable at once, and a null result leaves the tag set with the task
                // passed to the cache.
                holder.thumbnail.setTag(fileName);
                BitmapDrawable icon = imageCache.get(fileName, task);
                if (icon != null) {
                    holder.thumbnail.setImageDrawable(icon);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // Holder setup, including click and context menu listeners and the square size,
            // happens in the ThumbnailHolder constructor.
            ThumbnailHolder holder = new ThumbnailHolder(itemView);

            return holder;
        }

        public final class ThumbnailHolder extends android.support.v7.widget.RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            /**
             * The context menu listener is attached only if wallpaper or share is enabled, so a
             * long press shows no menu when both are off.
             */
            public ThumbnailHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                if ((showWallpaperOption || showShareOption)) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square params of thumbnailSize by thumbnailSize, as computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {

                // getAdapterPosition may be RecyclerView.NO_POSITION (-1), and it is passed on
                // unchanged as index_position.
                int index = getAdapterPosition();
                Class<?> contentActivity = null;
                try {
                    // The detail activity is looked up by name; if the class is not found, the
                    // exception is ignored and the tap does nothing.
                    contentActivity = Class.forName("com.mivorio.dev663231.app656997.Gallery100774_Content");
                    Intent intent = new Intent(Gallery100774.this, contentActivity);
                    // CLEAR_TOP reuses an existing detail activity on the back stack instead of
                    // stacking another one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", index);
                    ActivityLauncher.launch(Gallery100774.this, intent);
                } catch (ClassNotFoundException e) {

                }

            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                // This position becomes the menu item id, which onContextItemSelected uses as the
                // photo index.
                int index = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (showWallpaperOption) {
                    // Group 1 here and group 3 below must match the cases in
                    // onContextItemSelected.
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }

                if (showShareOption) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }

            }
        }
    }

    /**
     * Listens for the system's wallpaper-changed broadcast while the activity exists.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // A toast appears only if this activity started a direct wallpaper write; the flag is
            // then cleared so later changes made elsewhere show nothing.
            if (wallpaperPending) {
                Toast wallpaperToast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                wallpaperToast.show();
                wallpaperPending = false;
            }
        }
    }
}
