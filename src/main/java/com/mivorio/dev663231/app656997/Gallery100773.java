/*
 * Shows a scrolling grid of photos bundled as app assets and lets the user open one, share it, or
 * set it as wallpaper from a long-press menu. onCreate sizes square thumbnails from the display
 * width and attaches PhotoAdapter, whose view holders open a detail screen on click and add menu
 * entries that carry the adapter position as item id. onContextItemSelected sends the wallpaper
 * entry through a storage permission check into applyWallpaper. That method copies the asset into
 * the public Pictures folder, resolves a media store Uri and offers a chooser, or writes the asset
 * straight to WallpaperManager. A receiver registered in onCreate and removed in onDestroy
 * confirms direct writes with a toast.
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

public class Gallery100773 extends MivorioActivity {

    /**
     * Static, so one instance serves every instance of this activity; isParentReachable asks it
     * whether the "material" theme is active.
     */
    private static MivorioActivity.ThemeChecker navHelper = new MivorioActivity.ThemeChecker();
    private int pendingIndex = -1;
    /**
     * Fixed when the activity is constructed; while false, no wallpaper menu entry is added and
     * applyWallpaper does nothing.
     */
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
    private boolean canShare = true;
    /**
     * Set true just before a direct WallpaperManager write so the next ACTION_WALLPAPER_CHANGED
     * broadcast shows the success toast; cleared by that toast or when the write fails with
     * IOException.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Filled in onCreate before the adapter exists; each PhotoViewHolder reads it to size its
     * ImageView.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 and every other value select a vertical list.
     */
    private int layoutMode = 1;

    /**
     * Reacts only while a direct write is pending, so wallpaper changes made through the chooser
     * or elsewhere produce no toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Display Wallpaper Set Confirmation
            if (Gallery100773.this.wallpaperPending) {
                Toast wallpaperInfo = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                wallpaperInfo.show();
                Gallery100773.this.wallpaperPending = false;
            }
        }
    }

    /**
     * -1 marks the colour as not yet resolved; onCreate resolves it once.
     */
    int windowColor = -1;

    @Override
    protected boolean isParentReachable()
    {
        return Gallery100773.navHelper.isTheme(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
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
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Set to 2 before asking, so the request made from the rationale dialog uses the code that
     * onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    /**
     * Keeps the chosen position across the asynchronous permission request so the result callback
     * can apply the same photo.
     */
    private int selectedItemId;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position and the group id is the action (1 wallpaper, 3
        // share), as set in PhotoViewHolder.onCreateContextMenu.
        final int index = item.getItemId();

        // A holder no longer bound to a position reports NO_POSITION; such items fall through to
        // the superclass.
        if (index != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1: // Wallpaper
                    if (canSetWallpaper) {
                        permissionRequestCode = 2;
                        selectedItemId = index;
                        // Write access is needed because applyWallpaper copies the photo to public
                        // storage; with it granted the wallpaper is applied at once, otherwise
                        // applyWallpaper runs later from onRequestPermissionsResult.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Shows the rationale first; only the OK button issues the request,
                            // and Cancel leaves the wallpaper unchanged.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String prompt = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener promptListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery100773.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(prompt).setPositiveButton(android.R.string.ok, promptListener).setNegativeButton(android.R.string.cancel, promptListener).create().show();
                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            applyWallpaper(selectedItemId);
                        }
                    }

                    break;

                // Consumed without any action, so the method still returns true.
                case 2:
                    break;

                case 3: // Share
                    if (canShare) {
                        Intent shareIntent = null;
                        if (canShare) {
                            // The stream Uri points at the asset through a content provider path
                            // instead of a copied file; an empty asset entry leaves the intent
                            // null and nothing starts.
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String imageFilePath = getAssetPath(index);
                            if (imageFilePath != "") {
                                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + imageFilePath));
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
                    return super.onContextItemSelected(item);
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Maps a grid position to an asset path using the photo_files array, e.g. entry "a.jpg" gives
     * the gallery folder path plus "/a.jpg"; an empty entry gives "". Positions must line up with
     * the photo_index_files array the adapter shows, and a position past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int index) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery100773_photo_files);
        return (!"".equals(photoFiles[index])) ? "Gallery100773/gallery_656997_663231_100773/" + photoFiles[index] : "";
    }

    private Uri copyAssetToPictures(int index, boolean forWallpaper) {
        String filePath = getAssetPath(index);
        if (filePath != "") {
            File dst = null;
            Uri assetUri = Uri.parse(filePath);
            if (assetUri != null) {
                String fileDisplayName = assetUri.getLastPathSegment();
                // The extension keeps its dot.
                String fileExtension = (fileDisplayName != null && fileDisplayName.lastIndexOf(".") >= 0) ? fileDisplayName.substring(fileDisplayName.lastIndexOf(".")) : "";
                // For wallpaper the base name always becomes "wallpaper" with the original
                // extension, e.g. "sunset.png" gives "wallpaper.png", or "wallpaper.jpg" when
                // there is no dot; otherwise the name is kept and only an empty one becomes
                // "image.jpg".
                if (forWallpaper) {
                    if (fileDisplayName == null || fileDisplayName.lastIndexOf(".") < 0) {
                        fileDisplayName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = fileDisplayName.substring(fileDisplayName.lastIndexOf("."));
                        fileDisplayName = "wallpaper";
                    }
                } else {
                    if (fileDisplayName == null || "".equals(fileDisplayName)) {
                        fileDisplayName = "image";
                        fileExtension = ".jpg";
                    }
                }
                File dstPath;
                // API 8 and later ask the platform for the public Pictures directory; older builds
                // spell the same folder out from the external storage root.
                if (Build.VERSION.SDK_INT >= 8) {
                    dstPath = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
                } else {
                    dstPath = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "ViberContacts");
                }
                // Creates the subfolder on first use.
                if (!dstPath.exists())
                    dstPath.mkdirs();
                String fileUri = dstPath.getAbsolutePath();
                if (fileUri != null)
                    fileUri = uniqueFileUri(fileUri, fileDisplayName, fileExtension);
                Uri dstUri;
                if (fileUri != null) {
                    dstUri = Uri.parse(fileUri);
                    if (dstUri != null)
                        dst = new File(dstUri.getPath());
                } else {
                    dstUri = null;
                }

                if (dst != null) {
                    try {
                        // AssetFileDescriptor.openFd works only for assets stored uncompressed in
                        // the package; for other assets it throws, and the exception is caught
                        // below.
                        copyAssetToFile(getResources().getAssets().openFd(filePath), dst);

                        // Asks the media scanner to index the copy; the scan runs asynchronously,
                        // which is why applyWallpaper also handles a copy the media store does not
                        // list yet.
                        sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri));
                    } catch (IOException exc) {
                        exc.printStackTrace();
                    }
                }
                return dstUri;
            }
        }
        return null;
    }

    private static String uniqueFileUri(String baseDir, String filePrefix, String fileSuffix) {
        String fileName = filePrefix + fileSuffix;

        File testFile = new File(baseDir, fileName);
        int i = 0;
        while (testFile.exists()) {
            fileName = filePrefix + String.valueOf(++i) + fileSuffix;
            testFile = new File(baseDir, fileName);
        }
        return "file://" + baseDir + File.separator + fileName;
    }

    /**
     * Copies in 8 KB chunks until read returns -1; FileOutputStream creates or truncates the
     * target, and errors are printed and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File outputFile) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            byte[] buffer = new byte[8192];
            bufferedInputStream = new BufferedInputStream(descriptor.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            int bytesRead;
            while ((bytesRead = bufferedInputStream.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException exc) {
            exc.printStackTrace();
            throw exc;
        } finally {
            try {
                if (bufferedInputStream != null) bufferedInputStream.close();
                if (bufferedOutputStream != null) bufferedOutputStream.close();
            } catch (IOException exc) {
                exc.printStackTrace();
                throw exc;
            }
        }
    }

    /**
     * From API 9, or when WallpaperHelper supports it, the photo is copied and offered to a "set
     * as" chooser; on older builds the asset bytes go straight to WallpaperManager.
     */
    private void applyWallpaper(int index) {
        Uri dstUri = null;
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= 9 || WallpaperHelper.supportsSetAs()) {
                if (canSetWallpaper) {
                    String imageFilePath = getAssetPath(index);
                    if (imageFilePath != "") {
                        Uri copiedUri = copyAssetToPictures(index, canSetWallpaper);
                        File file = new File(copiedUri.getPath());
                        String filePath = file.getAbsolutePath();
                        // Looks the copy up by its absolute path in the DATA column; a hit with
                        // _ID 42 gives the images content Uri ending in "/42".
                        Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);

                        if (imageCursor != null && imageCursor.moveToFirst()) {
                            int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            dstUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (file.exists()) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.Images.Media.DATA, filePath);
                            dstUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        }
                        // Closed after the id is read, whichever branch ran.
                        if (imageCursor != null) {
                            imageCursor.close();
                        }

                        if (dstUri != null) {
                            // ACTION_ATTACH_DATA with an image type lets the user pick the
                            // wallpaper setter or another target; NEW_TASK is added to the chooser
                            // intent.
                            Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            setWallpaperIntent.setDataAndType(dstUri, "image/*");

                            setWallpaperIntent.putExtra("mimeType", "image/*");
                            setWallpaperIntent = Intent.createChooser(setWallpaperIntent,
                                    getString(R.string.set_as_chooser_title));
                            setWallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(setWallpaperIntent);
                            } catch (ActivityNotFoundException exc) {
                                // With no activity for the chooser, WallpaperHelper's fallback
                                // runs if it has one; otherwise the asset is written directly,
                                // with wallpaperPending set so the receiver confirms success.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.runFallback(this);
                                } else {
                                    try {
                                        if (imageFilePath != "") {
                                            try {
                                                wallpaperPending = true;
                                                InputStream wallpaperStream = getResources().getAssets().open(imageFilePath);
                                                final WallpaperManager wm = WallpaperManager.getInstance(this);
                                                wm.setStream(wallpaperStream);
                                            } catch (IOException e2)
                                            {
                                                wallpaperPending = false;
                                                Toast exceptionNotification = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                                exceptionNotification.show();
                                            }
                                        }
                                    } catch (NullPointerException exc4) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Same direct write as the fallback above, used when no copy or chooser is
                // attempted.
                String filePath = getAssetPath(index);
                if (filePath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream wallpaperStream = getResources().getAssets().open(filePath);
                        final WallpaperManager wm = WallpaperManager.getInstance(this);
                        wm.setStream(wallpaperStream);
                    } catch (IOException e1)
                    {
                        wallpaperPending = false;
                        Toast wallpaperNotification = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        wallpaperNotification.show();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the activity's whole lifetime, paired with the unregister in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        if (windowColor == -1) windowColor = com.mivorio.dev663231.app656997.ThemeResolver.resolveWindowColor(this);
        setToolbarTitle(R.string.Gallery100773_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Three thumbnails span the shorter side, then columns are rounded up to fill the
            // width: a 1280x720 display gives min(426, 240) = 240, 1280 / 240 = 5, and 5 < 5.33
            // raises it to 6 columns of 1280 / 6 = 213 pixels; a 720x1280 display gives 3 columns
            // of 240.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double) display.getWidth() / thumbnailSize) columnCount = columnCount + 1;
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // Created only after thumbnailSize is final, since each view holder reads it when
            // built.
            photoAdapter = new PhotoAdapter(this);
            if (layoutMode == 1) recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            recyclerView.setAdapter(photoAdapter);
        }
        AdLoader.loadAd(this, (android.widget.LinearLayout) findViewById(R.id.contentAdLayout));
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
    protected void onResume() {
        super.onResume();

    }
    /**
     * Supplies the layout whose R.id.recycler onCreate looks up; without that view the grid setup
     * is skipped.
     */
    @Override
    protected void setContentView()
    {
      setContentView(R.layout.photo_index_main);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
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
    protected String getActivityTypeForAnalytics() {
        // Label this screen reports to analytics.
        return "Photo Index";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 2 is used by both request paths in onContextItemSelected; on a grant the saved
        // selectedItemId is applied, and a denial does nothing.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(selectedItemId);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }


    }

    PhotoAdapter photoAdapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

        /**
         * Shows one cell per entry of photo_index_files and fills thumbnails through the shared
         * ImageCache.
         */
        public final class PhotoAdapter extends RecyclerView.Adapter {


                private Context context;
                private final LayoutInflater inflater;

                private ImageCache imageLoader = null;

                /**
                 * Read from the outer activity's resources when the adapter is constructed.
                 */
                int photoArrayId = R.array.Gallery100773_photo_index_files;
                Resources resources = getResources();

                String[] photoNames = resources.getStringArray(photoArrayId);


                public PhotoAdapter(Context context) {
                    this.context = context;
                    inflater = LayoutInflater.from(context);
                    imageLoader = ImageCache.getInstance(context);
                }

                @Override
                public int getItemCount() {
                    return photoNames.length;
                }

                @Override
                public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                    PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
                    if (viewHolder != null) {
                        if (viewHolder.thumbnail != null) {
                            // The tag is set to the asset path before the cache lookup; on a hit
                            // the drawable is shown at once and the tag cleared, on a miss the tag
                            // keeps the path and loading is left to the task passed to the cache.
                            String currentImage = "Gallery100773/gallery_656997_663231_100773/" + photoNames[position];
                            ImageLoadTask imageLoadTask = new ImageLoadTask(viewHolder.thumbnail, currentImage);
                            viewHolder.thumbnail.setTag(currentImage);
                            BitmapDrawable cachedImage = imageLoader.get(currentImage, imageLoadTask);
                            if (cachedImage != null) {
                                viewHolder.thumbnail.setImageDrawable(cachedImage);
                                viewHolder.thumbnail.setTag(null);
                            }
                        }
                    }
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                    // Each cell is inflated from index_grid_entry and gets its square size in the
                    // holder constructor.
                    View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
                    return new PhotoViewHolder(v);
                }

                public final class PhotoViewHolder extends RecyclerView.ViewHolder
                        implements View.OnClickListener, View.OnCreateContextMenuListener {


                    ImageView  thumbnail = null;
                    public PhotoViewHolder(View itemView) {
                        super(itemView);
                        itemView.setOnClickListener(this);

                        // The long-press menu is attached only when at least one of its two
                        // actions is enabled.
                        if (canSetWallpaper || canShare) {
                            itemView.setOnCreateContextMenuListener(this);
                        }

                        thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                        if (thumbnail != null) {
                            // Every thumbnail becomes a thumbnailSize square, so the computed
                            // columns exactly fill the display width.
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                            thumbnail.setLayoutParams(lp);
                        }
                    }


                    @Override
                    public void onClick(View view) {
                        // The detail activity is found by name at runtime and gets the position as
                        // "index_position"; CLEAR_TOP reuses an instance already in the stack, and
                        // a missing class is ignored so the click does nothing.
                        final int index = getAdapterPosition();
                        try {
                            Class<?> activityClass = Class.forName("com.mivorio.dev663231.app656997.Gallery100773_Content");
                            Intent intent = new Intent(Gallery100773.this, activityClass);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("index_position", index);
                            com.mivorio.dev663231.app656997.ActivityLauncher.launch(Gallery100773.this, intent);
                        } catch (final ClassNotFoundException exc) {

                        }
                    }

                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        // Menu ids carry the adapter position and the groups 1 and 3 match the
                        // cases in onContextItemSelected.
                        final int index = getAdapterPosition();
                        menu.setHeaderTitle(R.string.photo_context_menu_title);
                        if (canSetWallpaper) menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);

                        if (canShare) menu.add(3, index, 0, R.string.photo_context_menu_share);
                    }

                }


        }
}
