/*
 * Shows a grid of image assets named in string-array resources and lets the user open a detail
 * screen, share a photo, or set it as wallpaper from a long-press menu. onCreate sizes square
 * thumbnails from the display and wires a RecyclerView to a GalleryAdapter, whose ThumbnailHolder
 * rows load bitmaps through ImageCache. Context-menu items carry the action in their group id and
 * the adapter position in their item id, and onContextItemSelected dispatches on both. The
 * wallpaper path may wait on a storage-permission request, keeping the position in pendingItemId
 * until onRequestPermissionsResult, before applyWallpaper copies the asset out or writes it
 * straight to WallpaperManager. wallpaperPending links that direct write to
 * WallpaperChangeReceiver, registered in onCreate and unregistered in onDestroy.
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
import java.io.OutputStream;

public class Gallery100982 extends MivorioActivity {
    GalleryAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    
    
    /**
     * -1 means the theme's window color has not been looked up yet; onCreate resolves it only
     * while the field still holds -1.
     */
    int windowColor = -1;
    private int selectedIndex = -1;
    /**
     * Wallpaper setting is enabled only when DeviceCapabilities.isWallpaperRestricted() returns false.
     */
    private boolean canSetWallpaper = DeviceCapabilities.isWallpaperRestricted() ? false : true;
    /**
     * Together with canSetWallpaper this decides whether rows get a context menu at all, and
     * whether the share item is added to it.
     */
    private boolean canShare = true;
    /**
     * Set just before a direct WallpaperManager write and cleared by the change broadcast or by a
     * write failure, so the success toast follows only writes made here.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Both values are computed in onCreate before the adapter exists, because every
     * ThumbnailHolder reads thumbnailSize when it is built.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 gives a grid with spacing decoration. 0 and any other value give a single-column list.
     */
    private int layoutMode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every wallpaper change is delivered to wallpaperReceiver. The matching unregister is in
        // onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (windowColor == -1) {
            windowColor = ThemeResolver.resolveWindowColor(this);
        }

        setToolbarTitle(R.string.Gallery100982_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            int sizeX = display.getWidth();
            int sizeY = display.getHeight();
            // A third of the shorter screen side is the first guess. On a 1080x1920 display it is
            // min(360, 640) = 360.
            thumbnailSize = Math.min(sizeX/3, sizeY/3);

            // The column count is width divided by size, rounded up. For 1080x1000, size is
            // min(360, 333) = 333, and 1080/333 = 3 is less than 3.24, so the count becomes 4.
            // Because size is at most width/3, there are always at least 3 columns.
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < ((double)display.getWidth()/(double)thumbnailSize)) {
                columnCount += 1;
            }

            // The size is recomputed so the columns span the width: 1080/4 = 270 in the example
            // above, and 1080/3 = 360 in the exact case.
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);

            switch (layoutMode){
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

            // Created only after thumbnailSize has its final value, since the holders size their
            // images from it.
            adapter = new GalleryAdapter(this);
            if (layoutMode == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }

            recyclerView.setAdapter(adapter);
        }

        // Fills contentAdLayout from the activity layout with an ad.
        AdLoader.loadAd(this,(LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen can be reached only when the current theme matches "material".
        return themeChecker.isTheme(this, "material");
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
    public String [] getParentClassNamesArray() {
        // Names of the parent activity classes, read from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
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
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected String getActivityTypeForAnalytics() { return "Photo Index"; }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
    protected void setContentView() {
        // This layout supplies the recycler and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner, non-static class, so it reads the activity's thumbnailSize, canShare and
     * canSetWallpaper directly.
     */
    public final class GalleryAdapter extends RecyclerView.Adapter {

        private Context context;
        private final LayoutInflater inflater;
        private ImageCache imageLoader = null;

        int photoArrayId = R.array.Gallery100982_photo_index_files;
        Resources r = getResources();
        /**
         * The thumbnail file names are read once when the adapter is built, and their count is the
         * item count. Positions here must line up with the entries of the full-size photo_files
         * array that getPhotoPath reads.
         */
        String [] photoNames = r.getStringArray(photoArrayId);


        public GalleryAdapter(Context context) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
            // Cached bitmaps are shared through the ImageCache instance for this context, not kept
            // per adapter.
            this.imageLoader = ImageCache.getInstance(context);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
            // Passing false lets RecyclerView attach the inflated row itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new ThumbnailHolder(view);
        }


        /**
         * Holds one thumbnail. Its clicks open the detail screen, and its long press builds the
         * action menu.
         */
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;


            public ThumbnailHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // With neither action enabled, no listener is set, so a long press shows no menu.
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Every thumbnail is a thumbnailSize square, so columnCount of them fill one
                    // grid row.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }


            @Override
            public void onClick(View v) {
                // This can be RecyclerView.NO_POSITION when the holder is not currently bound. The
                // value is passed on unchanged.
                int position = getAdapterPosition();
                try {
                    // The detail activity is found by class name. If that class cannot be loaded,
                    // the click does nothing.
                    Class<?> detailActivityClass = Class.forName("com.mivorio.dev663231.app656997.Gallery100982_Content");
                    Intent intent = new Intent(Gallery100982.this, detailActivityClass);
                    // With CLEAR_TOP, an existing detail activity in the task has the activities
                    // above it removed instead of a new copy being stacked on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery100982.this, intent);
                } catch (ClassNotFoundException e) {
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each item's id so onContextItemSelected can recover it.
                // Group 1 means wallpaper and group 3 means share.
                int pos = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (canSetWallpaper) {
                    menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }

                if (canShare) {
                    menu.add(3, pos, 0, R.string.photo_context_menu_share);
                }
            }
        }


        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder viewHolder = (ThumbnailHolder) holder;

            if (viewHolder != null && viewHolder.thumbnail != null) {
                // This asset path serves as the cache key, the view tag and the load task's
                // source.
                String photo = "Gallery100982/gallery_656997_663231_100982/" + photoNames[position];

                ImageLoadTask loadTask = new ImageLoadTask(viewHolder.thumbnail, photo);
                // The tag records which photo this view is waiting for, and it is cleared at once
                // when the cache already holds the drawable.
                viewHolder.thumbnail.setTag(photo);

                // A non-null result is shown immediately. A null result leaves the tag set and the
                // view unchanged here.
                BitmapDrawable drawable = imageLoader.get(photo, loadTask);
                if (drawable != null) {
                    viewHolder.thumbnail.setImageDrawable(drawable);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final int getItemCount() {
            return photoNames.length;
        }
    }

    /**
     * Keeps the chosen position across the asynchronous permission request, so
     * onRequestPermissionsResult can apply the same photo.
     */
    private int pendingItemId;
    /**
     * Only the wallpaper action sets this, always to 2, which is the case
     * onRequestPermissionsResult handles itself.
     */
    int permissionRequestCode;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index;
        boolean response = false;

        // An item id of NO_POSITION means the holder was not bound when the
        // menu opened. Such items fall through to super.
        if ((index = item.getItemId()) != RecyclerView.NO_POSITION) {
            // The group id chosen in onCreateContextMenu picks the action, and index is the
            // adapter position.
            switch (item.getGroupId()) {
                case 1: { // wallpaper
                    if (canSetWallpaper) {

                        permissionRequestCode = 2;
                        pendingItemId = index;

                        // Storage write access is needed because applyWallpaper copies the asset
                        // into the shared pictures folder before offering it.
                        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            // When the rationale should be shown, a dialog explains it first. OK
                            // sends the request, and Cancel ends the action with no wallpaper set.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                String message = getString(R.string.file_save_permission_request);
                                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ActivityCompat.requestPermissions(Gallery100982.this,
                                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            permissionRequestCode);
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                default:
                                                    break;
                                            }
                                        }
                                    };
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setMessage(message)
                                            .setPositiveButton(android.R.string.ok, listener)
                                            .setNegativeButton(android.R.string.cancel, listener)
                                            .create().show();


                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} ,
                                        permissionRequestCode);
                            }

                        } else {
                            // Permission is already held, so the wallpaper is applied right away.
                            applyWallpaper(index);
                        }
                    }

                    // The event counts as consumed even when wallpaper is disabled, so super never
                    // sees group 1.
                    response = true;
                } break;

                // Group 2 is consumed with no action. onCreateContextMenu adds no item in this
                // group.
                case 2: {
                    response = true;
                } break;

                case 3: { // share
                    if (canShare) {
                        Intent intent = null;
                        if (canShare) {
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");

                            String photoPath = getPhotoPath(index);
                            // An empty path means that photo_files entry is blank. Nothing is
                            // started, but the item still counts as handled.
                            if (photoPath != "") {
                                // The stream URI joins this app's provider authority with the
                                // asset path, so the receiving app reads the image through that
                                // provider.
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + photoPath));
                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        }

                        response = true;
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                } break;
            }
        }

        // Items with no position, and groups not handled above, go to the superclass.
        if (!response) {
            response = super.onContextItemSelected(item);
        }

        return response;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // grantResults is empty if the request was interrupted, which is treated the same
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pendingItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * There are two routes: write the asset straight to WallpaperManager, or copy it to the
     * pictures folder and let the user pick a "set as" handler.
     */
    private void applyWallpaper(int index) {
        if (!canSetWallpaper) {
            return;
        }

        // The direct write is used only on API levels below 9 when WallpaperHelper reports no
        // set-as support. The asset stream is passed to setStream.
        if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.supportsSetAs()) {
            if (canSetWallpaper) {
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    try {
                        // The flag is set before the write so that the resulting change broadcast
                        // shows the success toast. It is reset if opening the asset fails.
                        wallpaperPending = true;
                        InputStream ins = getResources().getAssets().open(photoPath);
                        WallpaperManager.getInstance(this).setStream(ins);
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            if (canSetWallpaper) {
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {

                    // The copy is named "wallpaper" plus the asset's extension, with a number
                    // added if that name is taken. See uniqueFileUri.
                    Uri uri = copyAssetToPictures(index, canSetWallpaper);

                    // get path to the image file
                    String path = uri.getPath();
                    File imageFile = new File(path);
                    // The absolute path must match the MediaStore DATA column exactly for the
                    // query below to find the row.
                    path = imageFile.getAbsolutePath();

                    // find corresponding content URI
                    uri = null;
                    ContentResolver cr = getContentResolver();
                    // An existing media row for the copied file gives a content URI from its _ID.
                    // Otherwise a new row is inserted, but only if the file is really on disk.
                    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[]{path}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                    } else if (imageFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, path);
                        uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }


                    // A null uri, meaning no row was found and none was inserted, ends the action
                    // silently.
                    if (uri != null) {
                        // ATTACH_DATA with an image MIME type asks the user to pick an app that
                        // can use the picture, for example as wallpaper.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        intent = Intent.createChooser(intent,
                                getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser start as its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // If no activity can handle the intent, WallpaperHelper's fallback
                            // runs when it has one. Otherwise the asset is written directly, the
                            // same way as on old API levels.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.runFallback(this);
                            } else {
                                // fall back to setting the wallpaper directly
                                try {
                                    if (photoPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream ins = getResources().getAssets().open(photoPath);
                                            WallpaperManager.getInstance(this).setStream(ins);
                                        } catch (IOException ee) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ee) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any wallpaper change while the flag is set counts as success, and the flag is then
            // cleared so later changes stay silent.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,  Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private Uri copyAssetToPictures(int index, boolean isWallpaper) {
        String uriString = "";
        String fileName = "";

        String path = getPhotoPath(index);
        if (path != "") {
            uriString = path;

            Uri uri = Uri.parse(uriString);
            if (uri != null) {
                fileName = uri.getLastPathSegment();
                String fileType = "";

                // When isWallpaper is true, the copy is always named "wallpaper" plus the asset's
                // extension. Otherwise it keeps the asset's own file name.
                if (isWallpaper) {
                    fileName = "wallpaper";
                    fileType = ".jpg";

                    if (uri.getLastPathSegment() != null && uri.getLastPathSegment().lastIndexOf(".") >= 0) {
                        // A name without a dot keeps ".jpg". For example,
                        // "sunset.png" yields ".png", so the copy becomes "wallpaper.png".
                        fileType = uri.getLastPathSegment().substring(uri.getLastPathSegment().lastIndexOf("."));
                    }
                } else {
                    if (uri.getLastPathSegment() != null && uri.getLastPathSegment().lastIndexOf(".") >= 0) {
                        fileType = uri.getLastPathSegment().substring(uri.getLastPathSegment().lastIndexOf("."));
                    } else {
                        fileName = "image";
                        fileType = ".jpg";
                    }
                }

                File imageDir;
                // From FROYO on, the public Pictures directory comes from the platform. Earlier
                // versions build it from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
                } else {
                    imageDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + "ViberContacts");
                }
                // mkdirs creates any missing parent folders as well.
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }

                String uniqueFileUri = imageDir.getAbsolutePath();
                if (uniqueFileUri != null) {
                    // Picks a name not yet used in that folder, so earlier copies are never
                    // overwritten.
                    uniqueFileUri = uniqueFileUri(uniqueFileUri, fileName, fileType);
                    uri = uniqueFileUri != null ? Uri.parse(uniqueFileUri) : null;
                } else {
                    uri = null;
                }

                File file = null;
                if (uri != null) {
                    file = new File(uri.getPath());
                }

                if (file != null) {
                    // copy file to pictures folder
                    try {
                        // openFd throws for an asset stored compressed. Any IOException is printed
                        // and the URI is still returned, which is why applyWallpaper checks that
                        // the file exists before inserting a media row.
                        copyStream(getResources().getAssets().openFd(uriString), file);

                        // notify sdcard scanner of changes... so we can pick it up
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return uri;
            }
        }

        return null;
    }

    /**
     * Builds the full asset path for a position from the photo_files array, read fresh on each
     * call. A blank entry gives "", which every caller treats as no photo. The index must be a
     * valid array position.
     */
    private String getPhotoPath(int index) {
        int photoArrayId = R.array.Gallery100982_photo_files;
        Resources r = getResources();
        String [] photoNames = r.getStringArray(photoArrayId);
        String path = "";
        if (!"".equals(photoNames[index])) {
            path = "Gallery100982/gallery_656997_663231_100982/" + photoNames[index];
        }
        return path;
    }

    private static String uniqueFileUri(String path, String baseFileName, String fileType) {
        String fileUri = null;
        int fileCount = 0;
        String fileName = baseFileName;
        String fileExt = fileType;

        File file = new File(path, fileName + fileExt);
        while (file.exists()) {
            fileCount++;
            fileName = baseFileName + fileCount;
            file = new File(path, fileName + fileExt);
        }
        fileUri = "file://" + path + File.separator + fileName + fileExt;

        return fileUri;
    }

    /**
     * Streams the asset to outFile in 8192-byte chunks until read returns -1. Errors are printed
     * and rethrown, and both streams are closed in the finally block, input first.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File outFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            int len;
            // read may return fewer bytes than the buffer holds, so only len bytes are written
            // each time.
            while((len = in.read(buf)) != -1){
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (in != null) {
                try{
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
            if (out != null) {
                try{
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
    }

}
