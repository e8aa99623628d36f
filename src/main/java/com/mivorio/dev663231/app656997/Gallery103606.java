/*
 * Shows a grid of bundled image assets and lets the user open one, share it or set it as
 * wallpaper. onCreate sizes square thumbnails from the display, builds a GridLayoutManager and
 * attaches GalleryAdapter. Its view holders load thumbnails through ImageCache, launch the detail
 * screen on tap, or open a context menu on long press. Menu choices arrive in
 * onContextItemSelected with the adapter position as item id; a wallpaper choice checks storage
 * permission, may resume in onRequestPermissionsResult, and then runs setAsWallpaper. The
 * wallpaperPending flag is shared by setAsWallpaper and WallpaperReceiver, so a success toast
 * appears only for wallpaper changes started from this screen.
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
import android.content.res.AssetManager;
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

public class Gallery103606 extends MivorioActivity {

    /**
     * Shared theme checker, read only by isParentReachable.
     */
    private static ThemeChecker themeHelper = new ThemeChecker();
    /**
     * -1 means not yet resolved; onCreate fills it from the theme only while it still holds -1.
     */
    int windowColor = -1;
    private int selectedIndex = -1;
    /**
     * Together with shareEnabled this decides whether holders register a context menu and which
     * entries it shows; the value comes from the device capability check when the activity is
     * constructed.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    /**
     * Raised just before a WallpaperManager.setStream call and lowered on failure or when
     * WallpaperReceiver reports the change, so only changes started here produce the success
     * toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Edge length in pixels of each square thumbnail; it is computed in onCreate before the
     * adapter exists, so every holder reads the final value.
     */
    private int thumbnailSize = 0;
    private int spanCount = 0;
    /**
     * 0 selects a list, 1 a grid with spacing decoration, and any other value falls back to a
     * list.
     */
    private int layoutType = 1;
    GalleryAdapter adapter;
    /**
     * Request code and item position are kept across the asynchronous permission request so
     * onRequestPermissionsResult can resume the wallpaper action for the same item.
     */
    int permissionRequestCode;
    private int selectedItemId;

    /**
     * Binds one cell per entry of the thumbnail file array; a cell's position is the same index
     * that getAssetPath later uses with the full-size array.
     */
    public final class GalleryAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private Context context = null;
        private ImageCache imageLoader = null;
        String[] photoFiles;

        public GalleryAdapter(Context context) {
            int arrayResId = R.array.Gallery103606_photo_index_files;
            Resources resources = Gallery103606.this.getResources();
            // Thumbnail names are read once, and the item count is this array's length.
            photoFiles = resources.getStringArray(arrayResId);
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params but not attached, because
            // RecyclerView adds the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new Gallery103606.GalleryAdapter.PhotoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Gallery103606.GalleryAdapter.PhotoViewHolder holderView = (Gallery103606.GalleryAdapter.PhotoViewHolder)holder;
            if (holderView != null && holderView.thumbnail != null) {
                String entry = photoFiles[position];
                // Thumbnails live in the same asset folder that getAssetPath uses for full-size
                // images.
                String assetPath = "Gallery103606/gallery_656997_663231_103606/" + entry;
                ImageLoadTask task = new ImageLoadTask(holderView.thumbnail, assetPath);
                // The tag records which asset path this view is waiting for.
                holderView.thumbnail.setTag(assetPath);
                BitmapDrawable cachedImage = imageLoader.get(assetPath, task);
                // On a cache hit the drawable is shown at once and the tag cleared; on a miss
                // nothing is set here and the view keeps the path tag.
                if (cachedImage != null) {
                    holderView.thumbnail.setImageDrawable(cachedImage);
                    holderView.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // With neither action enabled the menu would be empty, so no long-press listener
                // is registered.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square cell of thumbnailSize pixels, for example 360 by 360 on a
                    // 1080-pixel-wide display with three columns.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View view) {
                // The position is passed to the detail screen as "index_position"; with CLEAR_TOP,
                // if that screen is already in the back stack, the activities above it are closed
                // instead of stacking another copy.
                int position = getAdapterPosition();
                try {
                    Class<?> javaClass = Class.forName("com.mivorio.dev663231.app656997.Gallery103606_Content");
                    Intent intent = new Intent(Gallery103606.this, javaClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery103606.this, intent);
                } catch (ClassNotFoundException e) {

                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The item id carries the adapter position and the group id carries the action, 1
                // for wallpaper and 3 for share; onContextItemSelected switches on both. An
                // unbound holder yields -1, which that method hands to the superclass.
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

    private Uri exportAssetUri(int index, boolean wallpaper) {
        File destFile = null;
        String assetPath = getAssetPath(index);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension includes the dot and is empty when the name has none.
                String extension = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";
                if (wallpaper) {
                    if (fileName == null || fileName.lastIndexOf(".") < 0) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }
                File folder;
                // getExternalStoragePublicDirectory exists from API 8; older releases build the
                // same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= 8) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        File.separator + "ViberContacts");
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator
                        + "Pictures" + File.separator + "ViberContacts");
                }
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                String uniqueUri = null;
                String folderName = folder.getAbsolutePath();
                if (folderName != null) {
                    uniqueUri = buildUniqueFileUrl(folderName, fileName, extension);
                }
                Uri uri = null;
                if (uniqueUri != null) {
                    uri = Uri.parse(uniqueUri);
                    if (uri != null) {
                        destFile = new File(uri.getPath());
                    }
                }
                if (destFile != null) {
                    try {
                        AssetManager assets = getResources().getAssets();
                        AssetFileDescriptor afd = assets.openFd(assetPath);
                        copyAsset(afd, destFile);
                        // Asks the media scanner to index the new file so it shows up in the media
                        // store.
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
     * Maps a position to the full-size asset path through the photo file array, or returns the
     * empty string for a blank entry; index must lie within that array.
     */
    private String getAssetPath(int index) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery103606_photo_files);
        return !"".equals(photoFiles[index]) ? "Gallery103606/gallery_656997_663231_103606/" + photoFiles[index] : "";
    }

    private static String buildUniqueFileUrl(String folder, String name, String extension) {
        String fileName = name + extension;
        File file = new File(folder, fileName);
        int n = 0;
        while (file.exists()) {
            n++;
            fileName = name + n + extension;
            file = new File(folder, fileName);
        }
        return "file://" + folder + File.separator + fileName;
    }

    /**
     * Streams the asset into dest through an 8 KiB buffer. Both streams are closed in finally; a
     * read or write error is rethrown after closing, and an error while closing is thrown in its
     * place.
     */
    private static void copyAsset(AssetFileDescriptor afd, File dest) throws IOException {
        IOException ioe = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8 * 1024];
            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(dest));
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            ioe = ex;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                ioe = ex;
                throw ioe;
            }
            if (ioe != null) {
                throw ioe;
            }
        }
    }

    /**
     * Takes one of two routes. Before API 9, when WallpaperHelper reports no set-as support, the
     * asset stream goes straight to WallpaperManager. Otherwise the asset is exported to a file,
     * matched to a media store row by its path (a row is inserted if none exists), and offered
     * through an ACTION_ATTACH_DATA chooser so the user picks an app to apply it.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < 9) {
                if (!WallpaperHelper.supportsSetAs()) {
                    String assetPath = getAssetPath(index);
                    if (assetPath != "") {
                        try {
                            // Raised before setStream so the ACTION_WALLPAPER_CHANGED broadcast
                            // that the call triggers finds it set; it is lowered again if opening
                            // or setting the stream fails.
                            wallpaperPending = true;
                            InputStream inputStream = getResources().getAssets().open(assetPath);
                            WallpaperManager wallpaper = WallpaperManager.getInstance(Gallery103606.this);
                            wallpaper.setStream(inputStream);
                        } catch (IOException e) {
                            wallpaperPending = false;
                            Toast.makeText(Gallery103606.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                    return;
                }
            }
            if (wallpaperEnabled) {
                String assetPath = getAssetPath(index);
                if (assetPath != "") {
                    // wallpaperEnabled is true on this path, so the export uses wallpaper naming.
                    Uri assetUri = exportAssetUri(index, wallpaperEnabled);
                    File assetFile = new File(assetUri.getPath());
                    String absolutePath = assetFile.getAbsolutePath();
                    ContentResolver resolver = getContentResolver();
                    // The scan broadcast sent by exportAssetUri may already have created a row, so
                    // the query looks for one with the same DATA path before inserting.
                    String[] projection = new String[] { MediaStore.Images.Media._ID };
                    String selectionExpression = MediaStore.Images.Media.DATA + "=? ";
                    String[] selectionArguments = new String[] { absolutePath };
                    Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selectionExpression, selectionArguments, null);

                    Uri contentUri = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (assetFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, absolutePath);
                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (contentUri != null) {
                        // ACTION_ATTACH_DATA with an image content Uri is the platform's "set as"
                        // request; the chooser gets NEW_TASK.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        String title = getString(R.string.set_as_chooser_title);
                        final Intent chooserIntent = Intent.createChooser(intent, title);
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            Gallery103606.this.startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // When no app takes the request, the helper's fallback runs if it has
                            // one; otherwise the asset is written straight to WallpaperManager.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.runFallback(Gallery103606.this);
                            } else {
                                try {
                                    if (assetPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream inputStream = getResources().getAssets().open(assetPath);
                                            WallpaperManager wallpaper = WallpaperManager.getInstance(Gallery103606.this);
                                            wallpaper.setStream(inputStream);
                                        } catch (IOException ex) {
                                            wallpaperPending = false;
                                            Toast.makeText(Gallery103606.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ex) {

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the success toast only when this activity raised wallpaperPending, then clears the
     * flag so later wallpaper changes from elsewhere stay silent.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            if (Gallery103606.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery103606.this.wallpaperPending = false;
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter wf = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Stays registered for the activity's whole lifetime; onDestroy unregisters it.
        registerReceiver(wallpaperReceiver, wf);
        if (windowColor == -1) {
            windowColor = ThemeResolver.resolveWindowColor(this);
        }
        setToolbarTitle(R.string.Gallery103606_activity_title);
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Starts from a third of the shorter display side. The column count is rounded up when
            // that size doesn't divide the width evenly, and the cells are then shrunk to fill the
            // width exactly.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbnailSize;
            // Example on a 1000x1500 display: min(333, 500) = 333 and 1000 / 333 = 3, but 3 is
            // below 1000 / 333.0 ≈ 3.003, so 4 columns, and thumbnailSize becomes 1000 / 4 = 250.
            // A 1080x1920 display gives exactly 3 columns of 360.
            if (spanCount < (double) display.getWidth() / thumbnailSize) {
                spanCount += 1;
            }
            thumbnailSize = display.getWidth() / spanCount;
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0: //List
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1: //Grid
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // Created only after thumbnailSize is final, since holders read it when they are
            // built.
            adapter = new GalleryAdapter(this);
            // The spacing decoration is added only in grid mode.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            recyclerView.setAdapter(adapter);
        }
        // Loads an ad into the contentAdLayout container of the inflated layout.
        AdLoader.loadAd(Gallery103606.this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Label this screen reports for analytics.
        return "Photo Index";
    }

    @Override
    protected boolean isDetailActivity() {
        // Reports this as the index screen, not a detail screen.
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to a parent is offered only while the material theme is active.
        return themeHelper.isTheme(Gallery103606.this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Candidate parent activity classes come from a shared resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Item id -1 means there is no adapter position, and it goes to the superclass. Otherwise the
     * group id picks the action for the position held in the id: 1 sets the wallpaper, 3 shares, 2
     * does nothing, and any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        switch (id) {
            case -1:
                handled = super.onContextItemSelected(item);
                break;
            default: {
                switch (item.getGroupId()) {
                    case 1: {
                        if (wallpaperEnabled) {
                            // Position and request code are stored before any permission request,
                            // because the result arrives later in onRequestPermissionsResult.
                            permissionRequestCode = 2;
                            selectedItemId = id;
                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED) {
                                setAsWallpaper(selectedItemId);
                            } else {
                                // When the system asks for a rationale, a dialog explains the
                                // need, and only its OK button sends the request; Cancel does
                                // nothing.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery103606.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    String message = getString(R.string.file_save_permission_request);
                                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ActivityCompat.requestPermissions(Gallery103606.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                    break;
                                            }
                                        }
                                    };
                                    new android.support.v7.app.AlertDialog.Builder(Gallery103606.this)
                                            .setMessage(message)
                                            .setPositiveButton(android.R.string.ok, onClickListener)
                                            .setNegativeButton(android.R.string.cancel, onClickListener)
                                            .create()
                                            .show();
                                } else {
                                    ActivityCompat.requestPermissions(Gallery103606.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                }
                            }
                        }
                        break;
                    }
                    case 2:
                        break;
                    case 3: {
                        if (shareEnabled) {
                            Intent shareImage = null;
                            if (shareEnabled) {
                                shareImage = new Intent(android.content.Intent.ACTION_SEND);
                                shareImage.setType("image/jpeg");
                                // Sharing uses a content Uri built from the provider authority and
                                // the asset path, so nothing is copied to storage, unlike the
                                // wallpaper route.
                                String assetPath = getAssetPath(id);
                                if (assetPath != "") {
                                    shareImage.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetPath));
                                    shareImage = Intent.createChooser(shareImage, getString(R.string.share_using));
                                } else {
                                    // Null marks a blank asset entry, and no chooser is started.
                                    shareImage = null;
                                }
                            }
                            if (shareImage != null) {
                                startActivity(shareImage);
                            }
                        }
                        break;
                    }
                    default:
                        handled = super.onContextItemSelected(item);
                        break;
                }
            }
        }
        return handled;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            // Request code 2 is the wallpaper storage permission; on a grant the action resumes
            // for the stored selectedItemId, and a denial does nothing.
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedItemId);
                }
                break;
            // Other request codes belong to the base activity.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
