/*
 * Shows the bundled gallery photos as a grid of asset thumbnails; tapping one opens a detail
 * activity, and long-pressing offers "set as wallpaper" and "share". Choosing wallpaper first
 * checks the external-storage write permission, asking for it if needed; the permission callback
 * then resumes with the stored position. applyWallpaper either streams the asset straight to
 * WallpaperManager, or copies it into the public Pictures directory, finds or creates its
 * MediaStore row, and opens an attach-data chooser. The wallpaperSetting flag is shared with a
 * receiver that shows a success toast on the next wallpaper-changed broadcast; that receiver is
 * registered in onCreate and unregistered in onDestroy.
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

/**
 * Position-indexed activity: the adapter position, the context-menu item id and the index into the
 * photo_files array are the same number throughout.
 */
public class Gallery103612 extends MivorioActivity {
    /**
     * Shared across instances and used only by isParentReachable to test the current theme.
     */
    private static MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();
    /**
     * -1 means not yet resolved; onCreate fills it in once from the theme.
     */
    int windowColor = -1;
    /**
     * Holds the photo index while a permission request is outstanding, because the permission
     * callback receives no position of its own.
     */
    private int pendingPosition;
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared by the receiver or on
     * failure; the attach-data chooser path never sets it, so that path shows no success toast.
     */
    private boolean wallpaperSetting = false;

    /**
     * Created with the activity; it must be registered before a broadcast can arrive, and
     * unregistered exactly once, as onCreate and onDestroy do.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Without a pending direct set, the broadcast is ignored, so wallpaper changes not
            // started through setStream here show no toast.
            if (wallpaperSetting) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetting = false;
            }
        }
    }

    ;
    /**
     * Evaluated once when the activity is constructed; it gates the context-menu entry, the menu
     * handling and applyWallpaper.
     */
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
    /**
     * Not reassigned anywhere in this class, so the share entry is offered whenever a context menu
     * is built.
     */
    private boolean canShare = true;

    /**
     * Re-reads the string array on each call; an empty entry yields "", which every caller treats
     * as no photo, while an index past the array's end throws ArrayIndexOutOfBoundsException.
     * Example: entry "sea.jpg" gives "Gallery103612/gallery_656997_663231_103612/sea.jpg".
     */
    private String getPhotoAssetPath(int photoIndex) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery103612_photo_files);
        return (!"".equals(photoFiles[photoIndex])) ? "Gallery103612/gallery_656997_663231_103612/" + photoFiles[photoIndex] : "";
    }

    private Uri exportPhotoUri(int photoIndex, boolean wallpaper) {
        Uri asset = null;

        File exportFile = null;
        String photoAssetPath = getPhotoAssetPath(photoIndex);
        if (photoAssetPath != "") {
            asset = Uri.parse(photoAssetPath);
            if (asset != null) {
                String fileName = asset.getLastPathSegment();
                // Takes the extension including its dot, for example "sea.png" gives ".png"; a
                // name with no dot gives "".
                String fileExt = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";

                // In wallpaper mode the base name becomes "wallpaper" but the extension is kept,
                // so "sea.png" is saved as "wallpaper.png". A dotless name falls back to ".jpg".
                if (wallpaper) {
                    if (fileName == null || fileName.lastIndexOf(".") < 0) {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    } else {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    // Outside wallpaper mode the original name is kept; only a missing or empty
                    // name becomes "image.jpg".
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExt = ".jpg";
                    }
                }

                File picturesDir;
                // getExternalStoragePublicDirectory exists from API 8 on; older builds assemble
                // the same Pictures path from the storage root by hand.
                if (Build.VERSION.SDK_INT >= 8) {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "ViberContacts");
                } else {
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
                }
                // The result of mkdirs is not checked; if the folder cannot be made, opening the
                // output stream fails and that IOException is caught below.
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }

                // Generate unique image export uri
                String newUriString = picturesDir.getAbsolutePath();
                if (newUriString != null) {
                    // Appends a counter until no file with that name exists, so an earlier export
                    // is never overwritten.
                    newUriString = uniqueFileUri(newUriString, fileName, fileExt);
                }

                if (newUriString != null) {
                    asset = Uri.parse(newUriString);
                    if (asset != null) {
                        exportFile = new File(asset.getPath());
                    }
                } else {
                    asset = null;
                }

                if (exportFile != null) {
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // APK; otherwise it throws an IOException, which is caught here, leaving
                        // the returned Uri pointing at a file that was not written.
                        copyAssetToFile(getResources().getAssets().openFd(photoAssetPath), exportFile);
                        // The scan runs asynchronously, so the MediaStore row may not exist yet
                        // when applyWallpaper queries it, which is why that method can insert the
                        // row itself.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, asset);
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return asset;
    }

    private static String uniqueFileUri(String folderPath, String fileName, String fileExt) {
        String newFileName = fileName + fileExt;
        File newUriFile = new File(folderPath, newFileName);
        int uriNumber = 0;
        while (newUriFile.exists()) {
            newFileName = fileName + (++uriNumber) + fileExt;
            newUriFile = new File(folderPath, newFileName);
        }
        return "file://" + folderPath + File.separator + newFileName;
    }

    /**
     * Streams in 8 KB chunks; errors are printed and rethrown so that exportPhotoUri's catch sees
     * them, and both streams are closed in finally whether or not the copy succeeded.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destination) throws IOException {
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            byte[] buf = new byte[8192];
            input = new BufferedInputStream(assetFd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destination));
            int bytesRead;
            // read returns -1 only at end of stream, and only bytesRead bytes are written, so a
            // short final chunk is not padded with stale buffer data.
            while ((bytesRead = input.read(buf)) != -1) {
                output.write(buf, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Picks one of two strategies. On builds before Gingerbread without set-as support, it sets
     * the wallpaper directly from the asset stream. Otherwise it exports the file and lets the
     * user pick the target app, falling back to the direct stream if no chooser can start.
     */
    private void applyWallpaper(int photoIndex) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsSetAs()) {
                String photoAssetPath = getPhotoAssetPath(photoIndex);
                if (photoAssetPath != "") {
                    try {
                        // Raised before setStream, so the broadcast that setStream triggers finds
                        // it set.
                        wallpaperSetting = true;
                        InputStream is = getResources().getAssets().open(photoAssetPath);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        wm.setStream(is);
                    } catch (IOException e1) {
                        wallpaperSetting = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (canSetWallpaper) {
                String photoAssetPath = getPhotoAssetPath(photoIndex);
                if (photoAssetPath != "") {
                    Uri contentUri = null;
                    // canSetWallpaper is true on this branch, so the export is saved under the
                    // "wallpaper" base name.
                    Uri exported = exportPhotoUri(photoIndex, canSetWallpaper);
                    File exportFile = new File(exported.getPath());
                    String path = exportFile.getAbsolutePath();
                    // Looks up an existing MediaStore row whose DATA column equals the exported
                    // path, so an already-indexed file is reused instead of being inserted twice.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else {
                        // The scan may not have finished yet, so a row is inserted by hand to
                        // obtain a content Uri; if the copy failed and the file is absent, no Uri
                        // is made and nothing is launched.
                        if (exportFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, path);
                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }
                    // Closed on both the found and not-found branches, after the id has been read.
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (contentUri != null) {
                        // ACTION_ATTACH_DATA with an image type lets wallpaper, contact-photo and
                        // similar handlers offer themselves; the "mimeType" extra repeats the type
                        // for handlers that read it from extras.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        Intent pickerIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        pickerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(pickerIntent);
                        } catch (ActivityNotFoundException e1) {
                            // When the chooser cannot be started, a helper-provided fallback takes
                            // priority; only without one does it repeat the direct setStream path,
                            // raising the toast flag first.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.runFallback(this);
                            } else {
                                try {
                                    if (photoAssetPath != "") {
                                        try {
                                            wallpaperSetting = true;
                                            InputStream is = getResources().getAssets().open(photoAssetPath);
                                            WallpaperManager wm = WallpaperManager.getInstance(this);
                                            wm.setStream(is);
                                        } catch (IOException e2) {
                                            wallpaperSetting = false;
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
        }
    }

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoIndexAdapter adapter;

    /**
     * Has one cell per entry of the photo_index_files array, while the wallpaper and share actions
     * index photo_files with the same position, so the two arrays must stay the same length and
     * order.
     */
    public final class PhotoIndexAdapter extends RecyclerView.Adapter<PhotoIndexAdapter.ThumbnailViewHolder> {
        private Context context = null;
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        int photoFilesRes = R.array.Gallery103612_photo_index_files;

        /**
         * Read once when the adapter is built, using the enclosing activity's resources.
         */
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(photoFilesRes);


        public PhotoIndexAdapter(final Context context) {
            super();
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);

        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(ThumbnailViewHolder holder, final int position) {

            final ThumbnailViewHolder thumbnailHolder = holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // Thumbnails come from the same asset folder as the full photos, named by the
                // index-files array.
                String photoAsset = "Gallery103612/gallery_656997_663231_103612/" + photoFiles[position];

                final ImageLoadTask loadGravatarTask = new ImageLoadTask(thumbnailHolder.thumbnail, photoAsset);
                // The tag is set to the asset path before the cache lookup and cleared once a
                // cached drawable is applied, so a non-null tag marks a cell still waiting for its
                // image.
                thumbnailHolder.thumbnail.setTag(photoAsset);
                // The load task is handed to the cache with every bind; when the cache already
                // holds the drawable, it is shown at once.
                final BitmapDrawable cachedImage = imageCache.get(photoAsset, loadGravatarTask);
                if (cachedImage != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(cachedImage);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            // Inflates with the parent's context so the cell picks up the RecyclerView's theme and
            // layout parameters.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(v);
        }

        public final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public ThumbnailViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // The context-menu listener is attached only when at least one action could be
                // listed, so otherwise a long press shows no empty menu.
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);

                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square cell of itemSize; onCreate computes itemSize before it sets
                    // the adapter, so holders are never built with the default 0.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                }
            }

            @Override
            public final void onClick(final View v) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) during a layout change;
                // that value is passed on to the detail screen unchanged.
                int position = getAdapterPosition();
                Class<?> detailClass;
                try {
                    // The detail activity is resolved by name; if the class is absent, the tap
                    // silently does nothing.
                    detailClass = Class.forName("com.mivorio.dev663231.app656997.Gallery103612_Content");
                    final Intent intent = new Intent(Gallery103612.this, detailClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The detail screen reads "index_position" to know which photo to open.
                    intent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery103612.this, intent);
                } catch (ClassNotFoundException e) {
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int selected = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // Group id encodes the action (1 wallpaper, 3 share) and item id carries the
                    // position; onContextItemSelected decodes both.
                    menu.add(1, selected, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, selected, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    ;
    /**
     * Set to 2 before the rationale dialog is shown, because the dialog's listener reads this
     * field rather than a constant.
     */
    int requestCode;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 2 is the wallpaper request made from the context menu; on grant it
            // resumes with the position stored earlier, and on denial nothing happens.
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        boolean result = true;
        final int selected = menuItem.getItemId();
        // An item id of -1 is the NO_POSITION value from a holder that lost its position, so it is
        // not treated as a photo and goes to the superclass.
        if (selected != -1) {

            switch (menuItem.getGroupId()) {
                case 1: {
                    if (canSetWallpaper) {
                        requestCode = 2;
                        // Stored before any asynchronous permission path, so the callback can
                        // resume with the same photo.
                        pendingPosition = selected;

                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Explains the request first when the platform recommends it; only the
                            // positive button goes on to request the permission, while the
                            // negative one just dismisses the dialog.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery103612.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                final DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog, int i) {
                                        switch (i) {
                                            case DialogInterface.BUTTON_POSITIVE: {
                                                ActivityCompat.requestPermissions(Gallery103612.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        requestCode);
                                                break;
                                            }
                                            case DialogInterface.BUTTON_NEGATIVE: {
                                                break;
                                            }
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, okClick).setNegativeButton(android.R.string.cancel, okClick).create().show();
                            } else {
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // Permission already held, so the wallpaper is applied immediately.
                            applyWallpaper(selected);
                        }
                    }
                    break;
                }
                // Group 2 is never added to the menu; it is accepted as handled without doing
                // anything.
                case 2: {
                    break;
                }
                case 3: {
                    if (canShare) {
                        Intent shareIntent = null;
                        if (canShare) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            // The type is fixed to JPEG whatever the asset's real extension is.
                            shareIntent.setType("image/jpeg");
                            String photoAsset = getPhotoAssetPath(selected);
                            if (photoAsset != "") {
                                // Shares the asset through a content URI under the app's own
                                // provider authority, so nothing is copied to external storage for
                                // sharing.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + photoAsset));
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
                }
                default: {
                    result = super.onContextItemSelected(menuItem);
                    break;
                }
            }
        } else {
            result = super.onContextItemSelected(menuItem);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any wallpaper action can run, so the broadcast caused by setStream is
        // never missed.
        final IntentFilter completeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperReceiver, completeFilter);

        if (windowColor == -1) {
            windowColor = ThemeResolver.resolveWindowColor(this);
        }

        setToolbarTitle(R.string.Gallery103612_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {
            // "window" is the value of Context.WINDOW_SERVICE.
            final Display myDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
            // Cells aim at a third of the shorter side, then the span is rounded up and the width
            // is split evenly. Example 1080x1920: min(360,640)=360, span 1080/360=3 with no
            // remainder, cell 360. Example 1920x1080: cell 360, span 5 with remainder so 6, cell
            // 1920/6=320.
            itemSize = Math.min(myDisplay.getWidth() / 3, myDisplay.getHeight() / 3);
            spanCount = myDisplay.getWidth() / itemSize;
            if (spanCount < (double) myDisplay.getWidth() / (double) itemSize) spanCount++;
            itemSize = myDisplay.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);
            // layoutType is 1 here, so the grid branch is the one taken; 0 and any other value
            // fall back to a vertical list.
            switch (layoutType) {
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
            if (layoutType == 1) {
                // Spacing decoration is added only for the grid, where cells sit side by side.
                recyclerView.addItemDecoration( new GridSpacingDecoration(this) );
            }
            recyclerView.setAdapter(adapter);
        }
        


        // Fills the ad container from the content layout after the list has been set up.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    }


    /**
     * Declared after onCreate but initialised at construction, so these zero defaults are replaced
     * in onCreate before any holder reads itemSize.
     */
    private int itemSize = 0;
    private int spanCount = 0;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 1 selects the grid layout and its spacing decoration in onCreate.
     */
    private int layoutType = 1;

    @Override
    protected String getActivityTypeForAnalytics() {
        // Label this screen reports to the analytics code in the base activity.
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        // false makes the base activity skip its custom window-color handling for this screen.
        return false;
    }


    @Override
    public String[] getParentClassNamesArray() {
        // Class names the base activity uses as this screen's parents.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to the parent is offered only when the helper reports the "material"
        // theme.
        return activityHelper.isTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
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
        // The layout must contain R.id.recycler and R.id.contentAdLayout; without the first,
        // onCreate skips all list setup.
        setContentView(R.layout.photo_index_main);
    }
}
