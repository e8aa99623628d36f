/*
 * Shows a grid of thumbnail images stored as app assets, opens a detail screen when one is tapped,
 * and offers a long-press menu to set the image as wallpaper or share it. onCreate sizes the
 * thumbnails from the display, builds the RecyclerView around PhotoIndexAdapter, and registers a
 * wallpaper-change receiver that onDestroy unregisters. A menu item's id carries the adapter
 * position, which onContextItemSelected turns into an asset path; for wallpaper it first secures
 * storage write permission and keeps the position in selectedItemId so onRequestPermissionsResult
 * can resume. setWallpaper either streams the asset straight to WallpaperManager or copies it to
 * the public pictures folder, registers it with MediaStore and offers an attach-data chooser. The
 * wallpaperPending flag links a direct set attempt to the receiver's success toast.
 */
package com.mivorio.dev663231.app656997;

import android.Manifest;
import android.annotation.TargetApi;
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
import android.graphics.Color;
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

public class Gallery103609 extends MivorioActivity {
    /**
     * Assigned in onCreate only when the layout contains the recycler view, so it stays null
     * otherwise.
     */
    PhotoIndexAdapter adapter;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;


    /**
     * Shows the success toast only when wallpaperPending was raised by a direct
     * WallpaperManager.setStream call here, then clears it so later wallpaper changes made
     * elsewhere stay silent. The chooser path never raises the flag, so a wallpaper applied
     * through another app gives no toast from this receiver.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

                wallpaperPending = false;
            }
        }
    }

    /**
     * Starts as WHITE as a marker; onCreate replaces it with the theme's window color only while
     * it still holds that marker.
     */
    int windowColor = Color.WHITE;
    /**
     * Static, so one checker instance is shared by every instance of this activity.
     */
    private static ThemeChecker themeChecker = new ThemeChecker();

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Parent navigation is offered only when the checker reports the "material" theme for this
        // activity.
        return themeChecker.isTheme(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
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
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to resume the
     * wallpaper action.
     */
    private static final int WALLPAPER_PERMISSION_REQUEST_CODE = 2;

    private int lastIndex = -1;

    /**
     * Evaluated once per activity instance; it gates the wallpaper menu entry, the context-menu
     * listener and both branches of setWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();

    private boolean shareEnabled = true;

    /**
     * Raised just before a direct setStream call and lowered on failure or when the receiver
     * reports the change.
     */
    private boolean wallpaperPending = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Zero until onCreate derives it from the display; view holders read it, and they are only
     * created after the adapter is attached at the end of that calculation.
     */
    private int thumbnailSize = 0;

    private int columnCount = 0;

    /**
     * 1 selects a grid of columnCount columns plus spacing decoration; any other value gives a
     * plain vertical list.
     */
    private int layoutType = 1;

    private Uri exportAssetToPictures(int position, boolean bWallpaper) {
        Uri uri = null;

        String assetPath = getAssetPath(position);

        if ((assetPath != "") && ((uri = Uri.parse(assetPath)) != null)) {

            File filePhoto = null;
            String fileName = uri.getLastPathSegment();

            String strFilePath = null;

            // For a name such as "beach.png" the extension is ".png"; a name without a dot gives
            // an empty extension.
            String dotExtension = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";
            String strFileBasename = fileName;
            String strFileExtension = dotExtension;
            // Wallpaper copies are always named "wallpaper" plus the source extension, or
            // "wallpaper.jpg" when the source has none, so "beach.png" becomes "wallpaper.png"
            // before numbering.
            if (bWallpaper) {
                if ((fileName == null) || (fileName.lastIndexOf(".") < 0)) {
                    strFileBasename = "wallpaper";
                    strFileExtension = ".jpg";
                } else {
                    strFileExtension = fileName.substring(fileName.lastIndexOf("."));
                    strFileBasename = "wallpaper";
                }

            } else {
                // A missing or empty source name falls back to "image.jpg".
                if ((fileName == null) || ("".equals(fileName))) {
                    strFileBasename = "image";
                    strFileExtension = ".jpg";
                }
            }


            File outputFolder;
            // From API 8 the public pictures directory is asked for directly; older releases build
            // the same path by hand under external storage.
            if (Build.VERSION.SDK_INT >= 8) {
                outputFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
            } else {
                outputFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
            }

            // Creates the folder tree on the first export.
            if (outputFolder.exists() == false) {
                outputFolder.mkdirs();
            }

            strFilePath = outputFolder.getAbsolutePath();


            if (strFilePath != null) {
                strFilePath = uniqueFileUri(strFilePath, strFileBasename, strFileExtension);
            }


            if (strFilePath != null) {
                uri = Uri.parse(strFilePath);

                if (uri != null) {
                    filePhoto = new File(uri.getPath());
                }
            } else {
                uri = null;
            }

            if (filePhoto != null) {
                try {
                    // openFd needs the asset stored uncompressed in the package; otherwise it
                    // throws FileNotFoundException, which the IOException handler below catches.
                    AssetFileDescriptor afdPhoto = getResources().getAssets().openFd(assetPath);

                    copyStream(afdPhoto, filePhoto);

                    // The scan runs asynchronously, so the MediaStore lookup in setWallpaper may
                    // not see the new file yet; that method then inserts a row itself.
                    Intent intImageSaved = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    sendBroadcast(intImageSaved);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return uri;
    }

    /**
     * Maps a list position to an asset path through the photo_files array, so positions must line
     * up with the photo_index_files array the adapter draws from. An empty array entry yields an
     * empty path, which every caller treats as nothing to do.
     */
    private String getAssetPath(int position) {
        String assetPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery103609_photo_files);
        if (!"".equals(photoFiles[position])) {
            assetPath = "Gallery103609/gallery_656997_663231_103609/" + photoFiles[position];
        }
        return assetPath;
    }

    private static String uniqueFileUri(String aFolder,
                                        String aBaseName, String anExtension) {
        int count = 0;
        String fileName = aBaseName + anExtension;
        File newFile = new File(aFolder, fileName);
        while (newFile.exists()) {
            ++count;
            fileName = aBaseName + count + anExtension;
            newFile = new File(aFolder, fileName);
        }
        return "file://" + aFolder + File.separator + fileName;
    }

    /**
     * Copies in 8 KB chunks through buffered streams; read errors are printed and rethrown, and
     * both streams are closed in the finally block, input first.
     */
    private static void copyStream(AssetFileDescriptor in, File out) throws IOException {
        BufferedOutputStream output = null;
        BufferedInputStream input = null;

        try {
            byte[] buffer = new byte[8192];

            input = new BufferedInputStream(in.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(out));

            int read = -1;

            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();

            throw e;
        } finally {
            try {
                if (null != input) {
                    input.close();
                }

                if (null != output) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();

                throw e;
            }
        }
    }

    /**
     * Does nothing when wallpaper is disabled. Callers reach it only after write permission to
     * external storage is known to be granted, because the chooser path writes a copy there.
     */
    private void setWallpaper(int position) {
        if (wallpaperEnabled) {

            // Below API 9, and only without set-as support, the asset is streamed directly into
            // the wallpaper; the pending flag is raised first so the change broadcast produces the
            // success toast.
            if (((Build.VERSION.SDK_INT < 9)) && (!WallpaperHelper.supportsSetAs())) {
                String assetPath = getAssetPath(position);
                if (assetPath != "") {

                    try {
                        wallpaperPending = true;

                        InputStream is = getResources().getAssets().open(assetPath);

                        WallpaperManager.getInstance(this).setStream(is);
                    } catch (IOException e) {
                        wallpaperPending = false;

                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    String assetPath = getAssetPath(position);
                    if (assetPath != "") {

                        Uri uri = null;
                        Uri attachUri;

                        File wallpaperFile;

                        // wallpaperEnabled is true in this branch, so the copy is named with the
                        // "wallpaper" base name.
                        attachUri = exportAssetToPictures(position, wallpaperEnabled);

                        wallpaperFile = new File(attachUri.getPath());

                        String filePath = wallpaperFile.getAbsolutePath();
                        // Looks for an existing MediaStore row whose DATA column equals the copy's
                        // absolute path.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);

                        if (cursor != null && cursor.moveToFirst()) {

                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.Images.Media._ID));

                            // Builds the content uri from the row id; an id of 42 gives the images
                            // collection uri ending in "/42".
                            uri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String
                                            .valueOf(id));

                        } else if (wallpaperFile.exists()) {
                            // When the scanner has not indexed the copy yet, a row pointing at the
                            // file is inserted so a content uri exists for the chooser.
                            ContentValues values = new ContentValues();

                            values.put(MediaStore.Images.Media.DATA, filePath);

                            uri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (uri != null) {
                            // ACTION_ATTACH_DATA lets the user pick an app that applies the image;
                            // the "mimeType" extra repeats the type for handlers that read it from
                            // extras.
                            Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            setWallpaperIntent.setDataAndType(uri, "image/*");
                            setWallpaperIntent.putExtra("mimeType", "image/*");

                            Intent chooserIntent = Intent.createChooser(setWallpaperIntent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chooser in its own task rather than this
                            // activity's.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(chooserIntent);
                            } catch (final ActivityNotFoundException e) {
                                // No activity could handle Intent.ACTION_ATTACH_DATA
                                if (WallpaperHelper.hasFallback()) {
                                    // Without a fallback, the code below applies the asset
                                    // directly through WallpaperManager as a last resort, with the
                                    // same pending-flag handling as the old-API branch.
                                    WallpaperHelper.runFallback(this);
                                } else {
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                wallpaperPending = true;

                                                InputStream is = getResources().getAssets().open(assetPath);

                                                WallpaperManager.getInstance(this).setStream(is);
                                            } catch (IOException ex) {
                                                wallpaperPending = false;

                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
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
    }

    /**
     * Supplies one grid cell per entry of the photo_index_files array and fills each thumbnail
     * from ImageCache, handing it an ImageLoadTask for the same view and path.
     */
    public final class PhotoIndexAdapter extends
            RecyclerView.Adapter {
        private ImageCache imageLoader = null;

        int indexFilesRes = R.array.Gallery103609_photo_index_files;

        /**
         * Field initializers run when the adapter is constructed, so resources and the index list
         * are read once at that point, from onCreate.
         */
        Resources resources = getResources();

        String[] photoFiles = resources.getStringArray(indexFilesRes);

        private Context context;

        private final LayoutInflater inflater;

        public PhotoIndexAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);

            this.imageLoader = ImageCache.getInstance(context);
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PhotoViewHolder photoholder = (PhotoViewHolder) holder;

            // The view's tag is set to the asset path before the cache lookup; it is cleared only
            // when the cache returns a drawable right away, and on a miss it stays set alongside
            // the task passed to get.
            if ((photoholder != null) && (photoholder.thumbnail != null)) {
                String assetPath = "Gallery103609/gallery_656997_663231_103609/" + photoFiles[position];
                final ImageLoadTask imageLoadTask = new ImageLoadTask(photoholder.thumbnail, assetPath);
                photoholder.thumbnail.setTag(assetPath);

                BitmapDrawable image = imageLoader.get(assetPath, imageLoadTask);
                if (image != null) {
                    photoholder.thumbnail.setImageDrawable(image);
                    photoholder.thumbnail.setTag(null);
                }
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
            // Inflated without attaching, as RecyclerView attaches the cell itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view);
        }


        /**
         * Each cell opens the detail screen on click and builds the long-press menu whose item ids
         * carry the cell's adapter position.
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);

                // The long-press menu is registered only when at least one of its actions is
                // enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail=(ImageView) itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Makes every thumbnail a square of the side computed in onCreate.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize,thumbnailSize));
                }
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition gives -1 (NO_POSITION) when the holder is no longer bound,
                // and that value is passed on unchanged.
                int selectedItemPosition = getAdapterPosition();

                try {
                    // The detail activity is looked up by name; if the class cannot be found the
                    // click is ignored.
                    Class clazz = Class.forName("com.mivorio.dev663231.app656997.Gallery103609_Content");

                    Intent intContent = new Intent(Gallery103609.this, clazz);
                    // CLEAR_TOP reuses an existing detail activity in the task instead of stacking
                    // a second one; the position travels under the "index_position" key.
                    intContent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intContent.putExtra("index_position", selectedItemPosition);

                    ActivityLauncher.launch(Gallery103609.this, intContent);
                } catch (ClassNotFoundException e) {
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the item id of each entry, and onContextItemSelected skips
                // an id of -1.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    // Group 1 means wallpaper and group 3 means share. The item id carries the
                    // adapter position, which onContextItemSelected passes to getAssetPath as
                    // position.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }

        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Registers the wallpaper receiver first, paired with the unregister call in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        if (windowColor == Color.WHITE) {
            windowColor = ThemeResolver.resolveWindowColor(this);
        }

        setToolbarTitle(R.string.Gallery103609_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Example with a 1080 by 1920 display: the side is min(360, 640) = 360, 1080 / 360 = 3
            // columns, no remainder, so the side stays 360. In landscape at 1920 by 1080: min(640,
            // 360) = 360, 1920 / 360 = 5 with a remainder, so 6 columns and a side of 1920 / 6 =
            // 320.
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < ((double) display.getWidth() / thumbnailSize)) {
                ++columnCount;
            }

            // Recalculate thumbnail size to make sure images are the right size
            thumbnailSize = display.getWidth() / columnCount;
            // Item changes never resize the recycler view itself, so RecyclerView can skip
            // relayout of the whole list.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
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

            // set adapter
            adapter = new PhotoIndexAdapter(this);

            if (layoutType == 1) {
                // For the grid (RecyclerView) view add spacing between cells
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout contentAdLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);

        AdLoader.loadAd(this, contentAdLayout);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Without this the receiver registered in onCreate would outlive the activity and leak it.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        return result;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        // The item id is the adapter position stored when the menu was built.
        int position = item.getItemId();

        // -1 is RecyclerView's NO_POSITION; such items, and groups not handled below, fall through
        // to the superclass.
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        Context context = this;
                        // Request code and position are stored before any permission request so
                        // onRequestPermissionsResult can finish the action later.
                        permissionRequestCode = WALLPAPER_PERMISSION_REQUEST_CODE;
                        selectedItemId = position;
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // When the system asks for a rationale, a dialog explains it and only
                            // the OK button sends the request; Cancel ends the action.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery103609.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode
                                                );
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(context)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();

                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        WALLPAPER_PERMISSION_REQUEST_CODE
                                );
                            }
                        } else {
                            // Permission already granted, so the wallpaper is set at once.
                            setWallpaper(selectedItemId);
                        }
                    }
                    handled = true;
                    break;
                // Group 2 is consumed without action; this activity adds no item to that group.
                case 2:
                    handled = true;
                    break;
                case 3:
                    // Shares through ACTION_SEND with an image/jpeg type and a content uri made
                    // from the file asset provider's authority plus the asset path, wrapped in a
                    // chooser. An empty asset entry leaves the intent null, so nothing starts.
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            String assetPath = getAssetPath(position);

                            if (assetPath != "") {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetPath));

                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
            }
        }

        return (handled ? handled : super.onContextItemSelected(item));
    }

    /**
     * Set only on the wallpaper path and read by the rationale dialog's OK button.
     */
    int permissionRequestCode;
    private int selectedItemId;

    /**
     * Resumes the wallpaper action for the stored position only when the first result is a grant;
     * grantResults can be empty when the request is interrupted, and a denial simply ends the
     * action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,  String permissions[], int[] grantResults) {
        switch (requestCode) {
            case WALLPAPER_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(selectedItemId);
                }
                break;

            default:
                // Handle other permission request codes
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
