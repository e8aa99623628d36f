/*
 * Shows a grid of photo thumbnails named in a string array resource, loaded from app assets
 * through a shared image cache, and lets each photo be opened, set as wallpaper or shared. A tap
 * starts the detail activity with the tapped position, and a long press opens a context menu whose
 * group id picks the action and whose item id carries the position. Setting a wallpaper can pause
 * for a storage permission request, so the position is kept in fields until the result arrives.
 * The wallpaper path copies the asset into the public pictures folder, finds or adds its media
 * store row and offers an attach-data chooser, falling back to streaming the asset into
 * WallpaperManager. A receiver registered in onCreate and unregistered in onDestroy shows a toast
 * when the wallpaper changes while a stream-based set is pending.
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

public class Gallery100769 extends MivorioActivity {

    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it about the current theme.
     */
    private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    /**
     * -1 means the color has not been resolved yet; onCreate resolves it only while it still holds
     * this value.
     */
    int windowColor = -1;
    private int pendingIndex = -1;

    /**
     * Request code for the storage permission prompt; onContextItemSelected sets it to 2, the
     * rationale dialog passes it to requestPermissions, and onRequestPermissionsResult only acts
     * on code 2.
     */
    int pendingRequestCode;
    /**
     * Adapter position of the photo chosen for wallpaper, kept here because the permission result
     * comes back later in a separate callback that must act on the same photo.
     */
    private int pendingPosition;

    /**
     * Wallpaper actions are off when MivorioUtilities.isCrippledVersion() is true.
     */
    private boolean wallpaperEnabled = MivorioUtilities.isCrippledVersion() == false;
    /**
     * With wallpaperEnabled this decides whether view holders attach a context menu listener at
     * all and which menu items appear.
     */
    private boolean shareEnabled = true;

    /**
     * Set just before an asset is streamed into WallpaperManager and cleared if opening the asset
     * fails; while it is true, the next wallpaper-changed broadcast shows a success toast and
     * clears it.
     */
    private boolean wallpaperPending = false;

    /**
     * Kept in a final field so the exact instance registered in onCreate is the one unregistered
     * in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Cell edge in pixels; onCreate sets it before the adapter is created, and every view holder
     * reads it to size its thumbnail as a square.
     */
    private int itemSize = 0;
    private int spanCount = 0;
    /**
     * 1 selects the grid layout with spacing decoration; 0, or any other value, selects a
     * single-column list.
     */
    private int layoutType = 1;


    /**
     * Binds each adapter position to a thumbnail path built from the index array and fetches the
     * image through the shared cache.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private Context context;
        private ImageCache imageLoader = null;

        /**
         * These initializers read the outer activity's resources when the adapter is constructed;
         * the length of this index array is the item count.
         */
        int photoIndexArrayId = R.array.Gallery100769_photo_index_files;
        Resources resources = getResources();
        String[] photoNames = resources.getStringArray(photoIndexArrayId);

        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            return photoNames.length;
        }

        // Called by RecyclerView to fill the data for the view held by the ViewHolder.
        // The position param indicates the position of the element in the adapter.
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // A missing holder or a layout without a thumbnail view is skipped, leaving the cell
            // empty.
            PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
            if (holder == null || holder.thumbnail == null) return;

            // Set the data to be displayed
            String photoPath = "Gallery100769" + "/" + "gallery_656997_663231_100769" +
                    "/" + photoNames[i];

            // A new load task is made on every bind and handed to the cache with the path that
            // will be looked up.
            ImageLoadTask loadTask = new ImageLoadTask(holder.thumbnail, photoPath);
            // The path goes on the view as its tag before the lookup; when the cache returns a
            // drawable at once, it is shown directly and the tag is cleared.
            holder.thumbnail.setTag(photoPath);

            BitmapDrawable bitmapDrawable = imageLoader.get(photoPath, loadTask);
            if (bitmapDrawable != null) {
                holder.thumbnail.setImageDrawable(bitmapDrawable);
                holder.thumbnail.setTag(null);
            }

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // attachToRoot is false because RecyclerView attaches the returned view itself.
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(itemView);
        }

        /**
         * Provides the implementation of the ViewHolder, which describes an item view
         * and metadata about its place within the RecyclerView.
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            /**
             * Relies on itemSize already being computed, which onCreate does before setAdapter;
             * each thumbnail becomes a square itemSize by itemSize.
             */
            public PhotoViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // Without at least one enabled action, no context menu listener is set and a long
                // press shows nothing.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                }
            }

            @Override
            public final void onClick(View v) {
                // The position is read at click time so it matches the current data even after the
                // view has been recycled.
                int position = getAdapterPosition();
                Class<?> clazz;
                // The detail activity is looked up by class name; if it cannot be loaded, the
                // exception is swallowed and the tap does nothing.
                try {
                    clazz = Class.forName(
                            "com.mivorio.dev663231.app656997.Gallery100769_Content");
                    Intent intent = new Intent(Gallery100769.this, clazz);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery100769.this, intent);
                } catch (ClassNotFoundException ignored) {

                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                                                  ContextMenu.ContextMenuInfo menuInfo) {
                // Group id 1 means wallpaper and 3 means share; the adapter position becomes the
                // item id, which onContextItemSelected reads back as the photo index.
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

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a change that arrives while a stream-based set is pending produces the toast;
            // other wallpaper changes are ignored.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only when the checker reports the "material"
        // theme.
        return parentChecker.isTheme(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (windowColor == -1) windowColor = ThemeResolver.resolveWindowColor(this);

        setToolbarTitle(R.string.Gallery100769_activity_title);


        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Cells are about a third of the shorter screen side. Example: 1920x1080 gives
            // min(640, 360) = 360, then 1920 / 360 = 5, and since 5 is less than 5.33 the count is
            // rounded up to 6.
            itemSize = Math.min(display.getWidth() / 3,
                    display.getHeight() / 3);

            spanCount = display.getWidth() / itemSize;
            //Round the span count up
            if (spanCount < display.getWidth() / (double) itemSize) {
                ++spanCount;
            }
            // Recomputed so that spanCount cells exactly fill the width; in the example above,
            // 1920 / 6 = 320, so the cells shrink from 360 to 320.
            itemSize = display.getWidth()/spanCount;


            // Use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            //Choose the layout manager for the layout type
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
               case 1:
                    // The grid uses the rounded-up span count, so each row holds spanCount cells
                    // of itemSize pixels.
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default :
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);

            // create the adapter
            adapter = new PhotoAdapter(this);

            // Spacing decoration is added only for the grid layout, not the list.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            // setting the adapter on the recyclerview results in populating
            // the recyclerview with views representing the data in the dataset
            recyclerView.setAdapter(adapter);

        }
        // The ad is requested even when no recycler view was found in the layout.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    }


    @Override
    protected void setContentView() {
        // Supplies the layout that onCreate searches for the recycler and the ad container.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);
        return result;
    }


    /**
     * Item ids carry adapter positions; -1 is the value getAdapterPosition returns when no
     * position is available, so such items go to the base class instead of naming a photo.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        boolean result;
        // Group 1 starts the wallpaper flow, group 3 shares, group 2 is consumed without action,
        // and any other group is handed to the base class.
        switch (item.getGroupId()) {
            case 1:
                result = true;
                if (wallpaperEnabled) {
                    // Both values are stored before any permission request, because the grant
                    // arrives asynchronously in onRequestPermissionsResult.
                    pendingRequestCode = 2;
                    pendingPosition = itemId;
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        //Check for explanation
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                permission)) {
                            String message = getString(R.string.file_save_permission_request);

                            DialogInterface.OnClickListener dialogClickListener =
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog,
                                                                  int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ActivityCompat.requestPermissions(
                                                            Gallery100769.this,
                                                            new String[]{Manifest.
                                                                    permission.WRITE_EXTERNAL_STORAGE},
                                                            pendingRequestCode);
                                                    break;

                                                case DialogInterface.BUTTON_NEGATIVE:
                                                default:
                                                    break;
                                            }
                                        }
                                    };

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener)
                                    .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    } else {
                        // Permission is already held, so the wallpaper is applied at once using
                        // the stored position.
                        applyWallpaper(pendingPosition);
                    }
                } else {
                    result = true;
                }
                break;
            case 3:
                result = true;
                if (shareEnabled) {
                    applyShare(itemId);
                }
                break;
            case 2:
                result = true;
                break;
            default:
                result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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

    /**
     * Shares the asset as image/jpeg through a content URI formed from the file provider authority
     * and the asset path; a photo whose file entry is empty yields no intent, so no chooser opens.
     */
    private void applyShare(int photoIndex) {
        Intent chooserIntent = null;
        if (shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            String assetPath = getAssetPath(photoIndex);
            if (assetPath != "") {
                intent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("content://com.mivorio.dev663231." +
                                "app656997.provider.FileAssetProvider/" + assetPath));

                chooserIntent = Intent.createChooser(intent,
                        getString(R.string.share_using));
            }
        }
        if (chooserIntent != null) startActivity(chooserIntent);
    }

    /**
     * Takes one of two paths: on SDK versions below 9, when the helper cannot offer a set-as
     * action, the asset is streamed straight into WallpaperManager; otherwise the asset is copied
     * into the gallery and offered to other apps through an attach-data chooser.
     */
    private void applyWallpaper(int photoIndex) {
        Uri uri = null;
        if (wallpaperEnabled) {
            if (android.os.Build.VERSION.SDK_INT < 9 &&
                    !WallpaperHelper.supportsSetAs()) {
                String assetPath = getAssetPath(photoIndex);
                if (assetPath != "") {
                    try {
                        // Set before setStream so the change broadcast that follows triggers the
                        // success toast; reset in the catch block when the asset cannot be opened.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().
                                getAssets().
                                open(assetPath);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        wm.setStream(inputStream);
                    } catch (java.io.IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                String assetPath = getAssetPath(photoIndex);
                if (assetPath != "") {
                    // The copy returns a file-scheme URI; getPath strips the scheme, giving the
                    // filesystem path that the media store query matches on.
                    Uri fileUri = copyAssetToGallery(photoIndex, wallpaperEnabled);
                    File file = new File(fileUri.getPath());
                    String filePath = file.getAbsolutePath();
                    ContentResolver cr = getContentResolver();
                    // Looks for an existing media store row whose DATA column equals the copied
                    // file path, so that file is reused rather than registered again.
                    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.ImageColumns._ID},
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[]{filePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(
                                cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (uri != null) {
                        // ACTION_ATTACH_DATA with an image type lets the user choose any app that
                        // can set the image, such as a wallpaper picker; the "mimeType" extra
                        // repeats the type for receivers that read it there.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        Intent chooserIntent = Intent.createChooser(intent,
                                getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chosen app run in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException anfe) {
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.runFallback(this);
                            } else {
                                try {
                                    if (assetPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream inputStream = getResources().
                                                    getAssets().
                                                    open(assetPath);
                                            WallpaperManager wm = WallpaperManager.getInstance(this);
                                            wm.setStream(inputStream);
                                        } catch (java.io.IOException ioe) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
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
        }
    }

    /**
     * Copies the asset into the public pictures folder under a name that does not clash and
     * returns its file-scheme URI. For a wallpaper the base name is always "wallpaper" and keeps
     * the asset's extension, so "a/b/photo.png" becomes "wallpaper.png", and a name without a dot
     * becomes "wallpaper.jpg".
     */
    private Uri copyAssetToGallery(int photoIndex, boolean
            isWallpaper) {
        File file = null;
        Uri result = null;

        String assetPath = getAssetPath(photoIndex);
        String fileName;
        String fileExtension;
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                fileName = assetUri.getLastPathSegment();
                // The extension includes the dot and starts at the last one, so "x.tar.gz" gives
                // ".gz"; a name without a dot gives an empty extension.
                fileExtension = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(
                        fileName.lastIndexOf(".")) : "";
                if (isWallpaper) {
                    if (fileName == null || fileName.lastIndexOf(".") < 0) {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                File downloadDirectory;
                // getExternalStoragePublicDirectory exists from API 8 (FROYO); older builds
                // assemble the same pictures path by hand under the external storage root.
                if (android.os.Build.VERSION.SDK_INT >=
                        Build.VERSION_CODES.FROYO) {
                    downloadDirectory =
                            new File(Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES),
                                    File.separator + "ViberContacts");
                } else {
                    downloadDirectory =
                            new File(Environment.getExternalStorageDirectory() +
                                    File.separator +
                                    Environment.DIRECTORY_PICTURES + File.separator +
                                    "ViberContacts");
                }
                if (downloadDirectory.exists() == false) {
                    downloadDirectory.mkdirs();
                }

                String filePath = downloadDirectory.getAbsolutePath();
                if (filePath != null) {
                    // Picks the first free name in the folder; see uniqueFilePath for the
                    // numbering.
                    filePath = uniqueFilePath(filePath, fileName, fileExtension);
                }

                if (filePath != null) {
                    // The file-scheme string is parsed back so getPath can give the plain path for
                    // the File.
                    result = Uri.parse(filePath);
                    if (result != null) {
                        file = new File(result.getPath());
                    }
                }

                if (file != null) {
                    try {
                        // openFd reads the asset through a file descriptor; if opening or copying
                        // throws, the trace is printed and the URI is still returned.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(afd, file);
                        // The scan broadcast asks the media scanner to index the new file so
                        // gallery apps can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    } catch (java.io.IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Copies through an 8 KiB buffer until read returns -1, writing only the count actually read
     * each time. Both streams are closed in the finally block, and any IOException is printed and
     * then rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws
            IOException {
        final int SIZE = 8192;
        InputStream bis = null;
        OutputStream bos = null;

        try {
            byte[] data = new byte[SIZE];
            int count;

            bis = new BufferedInputStream(afd.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(file));
            while ((count = bis.read(data)) != -1) {
                bos.write(data, 0, count);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    throw ioe;
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    throw ioe;
                }
            }
        }
    }
    /**
     * Maps a position to an asset path using the full-size file array, not the thumbnail index
     * array the adapter binds from. An empty entry yields an empty string, which every caller
     * checks before using the path; a position outside the array throws.
     */
    private String getAssetPath(int photoIndex) {
        String result="";

        Resources resources = getResources();
        String assetNames[] = resources.getStringArray(R.array.
                Gallery100769_photo_files);
        if (!"".equals(assetNames[photoIndex])) {
            result = "Gallery100769" +
                    "/" +
                    "gallery_656997_663231_100769" +
                    "/" +
                    assetNames[photoIndex];
        }

        return result;
    }
    /**
     * Adds a counter before the extension until the name is free: if "wallpaper.jpg" exists, it
     * tries "wallpaper1.jpg", then "wallpaper2.jpg", and so on. The result is a file-scheme URI
     * string for the folder plus the chosen name.
     */
    private static String uniqueFilePath(String folder, String baseName, String ext) {
        String fileName = baseName + ext;
        File file = new File(folder, fileName);
        for (int i = 1; file.exists(); ++i) {
            fileName = baseName + i + ext;
            file = new File(folder, fileName);
        }
        return "file://" + folder + File.separator + fileName;
    }

    /**
     * These lifecycle overrides only pass through to the base class.
     */
    @Override
    protected void onStart() {
        super.onStart();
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
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate so it does not outlive the activity.
        unregisterReceiver(wallpaperReceiver);
    }

}
