/*
 * Shows the gallery's photo assets as a grid of thumbnails and lets the user open one, set it as
 * wallpaper or share it. onCreate sizes square cells from the display, builds the layout manager
 * and a PhotoAdapter, and the adapter's view holders start the detail activity or build a context
 * menu whose item id is the position and whose group id picks the action. The wallpaper action
 * first checks the storage write permission, keeping the position in pendingItemId until
 * onRequestPermissionsResult, then applyWallpaper copies the asset to the public Pictures folder
 * and offers a chooser, or sets the wallpaper directly. wallpaperPending and a receiver registered
 * for the activity's lifetime show a toast when a direct set changes the wallpaper.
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
import android.provider.BaseColumns;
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

public class Gallery103611 extends MivorioActivity {
    /**
     * Static, so one checker serves every instance; it is read only by isParentReachable.
     */
    private static MivorioActivity.ThemeChecker parentReachability =
            new MivorioActivity.ThemeChecker();
    /**
     * -1 means not yet resolved; onCreate fills it from ThemeResolver once and keeps any value
     * already set.
     */
    int windowColor = -1;

    private int lastIndex = -1;
    /**
     * Evaluated once when the activity is constructed; it controls the wallpaper context menu
     * entry, the wallpaper action and the first check in applyWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    /**
     * Together with wallpaperEnabled this decides whether thumbnails register a context menu
     * listener at all.
     */
    private boolean shareEnabled = true;
    /**
     * True only between starting a direct WallpaperManager set and the next wallpaper-changed
     * broadcast or an IOException; the chooser path never sets it, so wallpapers applied through
     * the chooser bring no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /* A RecyclerView with some commonly used features */
    protected RecyclerView recyclerView;
    /* Adapter used by the recyclerview */
    PhotoAdapter adapter;
    /* Layout manager for the recyclerview. This is the class that handles arranging the
     * views in the list/grid as well as requesting more items as the user scrolls.
     */
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Computed in onCreate before the adapter exists; every ThumbnailViewHolder reads columnWidth
     * for its thumbnail size, so it must be set before the first view holder is created.
     */
    private int columnWidth = 0, spanCount = 0;

    /**
     * 0 selects a linear list, 1 a grid with spacing decoration, and any other value falls back to
     * a linear list.
     */
    private int layoutType = 1; // Initially configured for Grid displays.

    /* Copy the asset at the given index into the public Pictures folder and return the file URI of the copy */
    @SuppressWarnings({"unused", "MismatchedReadAndWriteOfArray"})
    private Uri copyAssetToPictures(final int pos,
                                    boolean wallpaper) {
        String fileName; //  fileName with out extension
        String extension = ".jpg"; // default extension - if one can't be read

        String assetPath;
        File outFile = null;
        String outFilePath = null;
        Uri assetUri = null;
        Uri outFileUri = null;
        // The result is null when the asset entry is empty; with wallpaper true the copy is named
        // "wallpaper" plus the asset's extension, e.g. "sunset.png" becomes wallpaper.png, or
        // wallpaper1.png if that file already exists.
        assetPath = Gallery103611.this.getAssetPath(pos);
        if (assetPath != "") {
            assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                fileName = assetUri.getLastPathSegment();
                // The extension includes the dot and is empty when the last segment has no dot.
                extension = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";

                if (wallpaper) {
                    // Override if supplied
                    if (fileName != null && fileName.lastIndexOf(".") >= 0) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }
                    // With no dot in the asset name the wallpaper copy defaults to ".jpg".
                    fileName = "wallpaper";
                } else {
                    // Override, if necessary
                    if (fileName == null || fileName.equals("")) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File imageDir;
                // API 8 and later ask the system for the public Pictures directory; older builds
                // assemble the same location under the external storage root.
                if (Build.VERSION.SDK_INT >= 8) {
                    imageDir = new File(android.os.Environment.getExternalStoragePublicDirectory(
                            android.os.Environment.DIRECTORY_PICTURES), java.io.File.separator + "ViberContacts");
                } else {
                    imageDir = new File(Environment.getExternalStorageDirectory()
                            + java.io.File.separator + "Pictures" + java.io.File.separator + "ViberContacts");
                }

                // The mkdirs result is not checked; if the directory cannot be created the
                // FileOutputStream in copyAsset throws and the IOException is only logged below.
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }

                String baseDir = imageDir.getAbsolutePath();
                if (baseDir != null) {
                    // Build a unique file URI inside the picture directory
                    outFilePath = uniqueFileUri(baseDir, fileName, extension);
                }

                // uniqueFileUri returns a file: scheme string, so parsing it and taking getPath
                // gives back the plain filesystem path.
                if (outFilePath != null) {
                    outFileUri = Uri.parse(outFilePath);
                    if (outFileUri != null) {
                        outFile = new File(outFileUri.getPath());
                    }
                }

                if (outFile != null) {
                    // Copy image asset to this location
                    try {
                        // openFd works only for assets stored uncompressed. After a successful
                        // copy, the scan broadcast asks the media scanner to index the new file;
                        // scanning runs asynchronously, which is why applyWallpaper also handles a
                        // file that has no media store row yet.
                        copyAsset(Gallery103611.this.getResources().getAssets().openFd(assetPath),
                                outFile);

                        // Add the image to the system gallery
                        Gallery103611.this.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outFileUri));
                    } catch (IOException io) {
                        io.printStackTrace();
                    }
                }
            }
        }

        // The URI is set before the copy is attempted, so a failed copy still returns a non-null
        // URI.
        return outFileUri;
    }

    /**
     * Get the asset path associated with a given index value
     *
     */
    private String getAssetPath(int pos) {
        // An empty resource entry yields ""; e.g. entry "a.jpg" becomes the gallery folder path
        // followed by "/a.jpg". A position outside the array throws
        // ArrayIndexOutOfBoundsException.
        String result = "";

        Resources resources = Gallery103611.this.getResources();
        final String[] assetArray = resources.getStringArray(R.array.Gallery103611_photo_files);

        if (!"".equals(assetArray[pos])) {
            result = "Gallery103611/gallery_656997_663231_103611/" + assetArray[pos];
        }

        return result;
    }


    /**
     * Build a file URI for a uniquely named file in a specified location
     *
     */
    private static String uniqueFileUri(final String imageDirPath, final String fileName, final String fileExtn) {
        // Tries name+extension, then inserts 1, 2, … before the extension; with wallpaper.jpg and
        // wallpaper1.jpg present it settles on wallpaper2.jpg. It only checks existence and
        // creates nothing.
        String filename = fileName + fileExtn;
        File file = new File(imageDirPath, filename);
        int counter = 0;
        while (file.exists()) {
            counter++;
            filename = fileName + counter + fileExtn;
            file = new File(imageDirPath, filename);
        }

        final String filePath = "file://" + imageDirPath + java.io.File.separator + filename;
        return filePath;
    }

    /* Copy an asset to the file specified */
    @SuppressWarnings({"IOResourceOpenedButNotSafelyClosed", "unused", "MismatchedReadAndWriteOfArray"})
    private static void copyAsset(AssetFileDescriptor src,
                                  File dst) throws IOException {
        // Both streams are closed in the finally block, and an IOException from reading, writing
        // or closing is logged and rethrown so copyAssetToPictures sees it.
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));

            // Transfer bytes from in to out
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at end of stream, and only len bytes are written because the last
            // read can fill the 8 KB buffer only partly.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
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
            } catch (IOException io) {
                io.printStackTrace();
                throw io;
            }
        }
    }

    /**
     * Attempt to apply the image as wallpaper
     *
     */
    private void applyWallpaper(int pos) {
        // Nothing happens when wallpaper support is off for this device, even when called from
        // onRequestPermissionsResult.
        if (!wallpaperEnabled) {
            return;
        }

        // On API 9 and later, or when WallpaperHelper supports set-as, the image is handed to
        // another app through a chooser; otherwise it is streamed straight from the assets into
        // WallpaperManager.
        if (Build.VERSION.SDK_INT >= 9 || WallpaperHelper.supportsSetAs()) {
            if (wallpaperEnabled) {
                String path = getAssetPath(pos);
                if (path != "") {
                    // The chooser needs a media store URI for a real file, so the asset is first
                    // copied to public storage; this copy is why the write permission is requested
                    // before this method runs.
                    Uri wallpaperImageUri = copyAssetToPictures(pos, wallpaperEnabled);

                    File file = new File(wallpaperImageUri.getPath());
                    Uri imUri = null;
                    String filePath = file.getAbsolutePath();
                    // Looks up the media store row whose DATA column equals the copy's absolute
                    // path, selecting only the _ID column.
                    Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{BaseColumns._ID},
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[]{filePath}, null);
                    if (cur != null && cur.moveToFirst()) {
                        int id = cur.getInt(cur.getColumnIndex(BaseColumns._ID));
                        // An existing row gives a content URI formed from the images collection
                        // and the row id.
                        imUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
                    } else {
                        // With no row yet, e.g. because the scanner has not reached the file, a
                        // row is inserted for the path; if the insert returns null no chooser is
                        // shown.
                        if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            imUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }
                    if (cur != null) {
                        cur.close();
                    }

                    if (imUri != null) {
                        // ACTION_ATTACH_DATA with an image type lets the user pick which app sets
                        // the image; the type is also supplied as a "mimeType" extra.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException ex) {
                            // If we can't find any wallpaper chooser revert to fallback mode to attempt direct setting
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.runFallback(this);
                            } else {
                                try {
                                    // Fall back to setting the wallpaper directly from the asset stream
                                    if (path != "") {
                                        try {
                                            // Set before setStream so the wallpaper-changed
                                            // broadcast that follows is recognised as ours and
                                            // answered with the success toast; an IOException
                                            // clears it and shows the failure toast instead.
                                            wallpaperPending = true;
                                            InputStream ins = getResources().getAssets().open(path);
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            wallpaperManager.setStream(ins);
                                        } catch (IOException io) {
                                            // Clear the change indicator
                                            wallpaperPending = false;

                                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        }

                                    }
                                } catch (NullPointerException npe) {
                                    // Ignore failures to set the wallpaper directly
                                }
                            }
                        }
                    }
                }
            }
        } else {
            /* Set the wallpaper directly from the asset stream */
            String path = getAssetPath(pos);
            // Devices on the direct branch skip the copy and media store lookup entirely and read
            // the asset stream itself.
            if (path != "") {
                try {
                    wallpaperPending = true;
                    InputStream ins = getResources().getAssets().open(path);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    wallpaperManager.setStream(ins);
                } catch (IOException io) {
                    // Clear the change indicator
                    wallpaperPending = false;

                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Thumbnails come from Gallery103611_photo_index_files, while getAssetPath reads
     * Gallery103611_photo_files; adapter positions are used as indexes into both arrays, so they
     * are read in parallel by position.
     */
    @SuppressWarnings("WeakerAccess")
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private ImageCache imageCache = null;

        private Context context = null;

        /* Asset file names of the thumbnails */
        String[] photoFiles = null;

        @SuppressWarnings("IntegerDivisionInFloatingPointContext")
        public PhotoAdapter(Context containingContext) {
            int imageRecourseId = R.array.Gallery103611_photo_index_files;
            final Resources resources = Gallery103611.this.getResources();

            photoFiles = resources.getStringArray(imageRecourseId);

            context = containingContext;
            inflater = LayoutInflater.from(context);
            // The image cache is obtained through ImageCache.getInstance with the adapter's
            // context rather than created here.
            imageCache = ImageCache.getInstance(context);
        }

        @Override
        public int getItemCount() {
            // The count comes from the thumbnail array, so positions range from 0 to its length
            // minus one.
            return photoFiles.length;
        }

        private final LayoutInflater inflater;

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The view is tagged with the asset path before the cache lookup; the tag is cleared
            // only when the cache returns a drawable at once, otherwise it stays set to the path
            // handed to the ImageLoadTask.
            final ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;
            if (viewHolder != null && viewHolder.thumbnail != null) {
                String photoSrc = "Gallery103611/gallery_656997_663231_103611/" + photoFiles[position];

                ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, photoSrc);
                viewHolder.thumbnail.setTag(photoSrc);
                BitmapDrawable d = imageCache.get(photoSrc, task);
                if (d != null) {
                    viewHolder.thumbnail.setImageDrawable(d);
                    viewHolder.thumbnail.setTag(null);
                }
            }
            return;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the view itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(view);
        }

        public final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener,
                View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public ThumbnailViewHolder(final View view) {
                super(view);

                // Clicks are always handled; the long-press menu is registered only when at least
                // one of its actions is enabled.
                view.setOnClickListener(this);
                // We need context menus when wallpaper or share is enabled
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                // Each thumbnail is forced to columnWidth by columnWidth, so every cell is the
                // same square size, matching setHasFixedSize in onCreate.
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                            columnWidth,
                            columnWidth
                    );

                thumbnail.setLayoutParams(p);
                }
            }

            @Override
            public void onClick(View v) {
                // The position is passed as returned by getAdapterPosition. The detail activity is
                // loaded by name with CLEAR_TOP; if the class cannot be found the click does
                // nothing.
                final int pos = getAdapterPosition();
                try {
                    final Class<?> activityClazz = Class.forName("com.mivorio.dev663231.app656997.Gallery103611_Content");
                    Intent byIntent = new Intent(Gallery103611.this, activityClazz);
                    byIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    byIntent.putExtra("index_position", pos);
                    ActivityLauncher.launch(Gallery103611.this, byIntent);
                } catch (ClassNotFoundException cnf) {
                    // Intercept this - shouldn't get here
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // The item id carries the adapter position and the group id the action (1
                // wallpaper, 3 share); onContextItemSelected decodes both.
                final int pos = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, pos, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before anything else; it stays registered until onDestroy,
        // which removes it.
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        if (windowColor == -1) {
            windowColor = ThemeResolver.resolveWindowColor(this);
        }

        setToolbarTitle(R.string.Gallery103611_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {

            // e.g. 1080×1920: min(360, 640)=360, spanCount=3, 3 < 3.0 is false, so width stays
            // 360. At 1920×1080: min(640, 360)=360, spanCount=5, 5 < 5.33 so 6, and
            // columnWidth=1920/6=320; columns are rounded up and cells shrink to fill the width.
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Size square cells so that a whole number of columns fills the screen width
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / columnWidth;
            if (spanCount < ((double) display.getWidth() / columnWidth)) {
                spanCount++;
            }
            columnWidth = display.getWidth() / spanCount;

            // All cells share a fixed size
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            // Set the layout manager
            recyclerView.setLayoutManager(layoutManager);

            // Created only after columnWidth is final, since its view holders size thumbnails from
            // it.
            adapter = new PhotoAdapter(this);

            // In the case of the grid layout apply some padding between the items horizontally and vertically
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }

            recyclerView.setAdapter(adapter);
        }

        // Load the ad into the layout
        ViewGroup contentLayout = (ViewGroup) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, (LinearLayout) contentLayout);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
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
        // onCreate looks up R.id.recycler and R.id.contentAdLayout by id in this layout.
        setContentView(R.layout.photo_index_main);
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
        // Parent activity class names are read from the activity_000_classes resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent counts as reachable only while the checker reports the "material" theme.
        return parentReachability.isTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position and the group id selects the action; a position of
        // -1 goes straight to the superclass.
        boolean result = false;
        int pos = item.getItemId();
        if (pos != -1) {
            switch(item.getGroupId()) {
                case 1: // Wallpaper action
                    if (wallpaperEnabled) {
                        // Here, we are storing the clicked item for later use.
                        permissionRequestCode = PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE;
                        pendingItemId = pos;

                        // Attempt to set wallpaper by writing file - convenient but need
                        // to check for the WRITE_EXTERNAL_STORAGE permission

                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            // See if an explanation should be shown first
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                // Show an explanation to the user
                                // After the user sees the explanation, try again to request the permission.
                                String message = getString(R.string.file_save_permission_request);

                                // The dialog listener reads permissionRequestCode when the button
                                // is pressed, so it uses the value set just above.
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch(which) {
                                            // Only the positive button requests the permission;
                                            // any other button closes the dialog without asking.
                                            case DialogInterface.BUTTON_POSITIVE:

                                                // Request the permission
                                                ActivityCompat.requestPermissions(Gallery103611.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                                android.support.v7.app.AlertDialog dlg = new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener).create();
                                dlg.show();
                            } else {

                                // Request the permission
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
                            }
                        } else {
                            // With the permission already granted the wallpaper is applied
                            // immediately for the stored position.
                            applyWallpaper(pendingItemId);
                        }
                    }
                    result = true;
                    break;
                // No menu entry is added in group 2, so this case just consumes the selection.
                case 2:
                    result = true;
                    break;
                case 3: // Share the photo
                    if (shareEnabled) {
                        String assetPath;
                        Uri extraUri;
                        // Sharing needs no storage permission because the stream is a content URI
                        // whose authority is the app's FileAssetProvider and whose path is the
                        // asset path, not a copied file.
                        String sharePrompt = shareEnabled? getString(R.string.share_using):null;
                        Intent shareIntent = shareEnabled?new Intent(Intent.ACTION_SEND):null;
                        if (shareIntent != null) {
                            // The type is always image/jpeg whatever the asset's extension.
                            shareIntent.setType("image/jpeg");
                            assetPath = Gallery103611.this.getAssetPath(pos);
                            if (assetPath != "") {
                                extraUri = Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetPath);

                                shareIntent.putExtra(Intent.EXTRA_STREAM, extraUri);
                            } else {
                                // An empty asset entry cancels the share, so no chooser is shown,
                                // though the selection is still reported as handled.
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null) {

                            startActivity(Intent.createChooser(shareIntent, sharePrompt));
                            result = true;
                        }
                    }
                    result = true;
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else { // No item to apply this to
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    // Request code used by the permission rationale dialog
    int permissionRequestCode;

    // The item waiting for the storage permission; it is processed again in onRequestPermissionsResult()
    private int pendingItemId;

    /* Request codes for permission requests */
    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only this activity's request code is handled here and returns without calling the
        // superclass; every other code goes to super.
        switch (requestCode) {
            case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    applyWallpaper(pendingItemId);
                }
                return;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED, which also fires when another app changes the
     * wallpaper while a direct set is pending.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Wallpaper changed, we call a toast telling
            //  the user, it may have or not succeed to set the wallpaper
            if (wallpaperPending) {
                // Clearing the flag after the toast limits it to one toast per direct set.
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}
