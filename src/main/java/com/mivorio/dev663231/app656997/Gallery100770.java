/*
 * Shows the bundled image assets as a grid of thumbnails and lets the user open one, share it, or
 * set it as wallpaper from a long-press menu. onCreate sizes square cells from the display and
 * attaches PhotoAdapter. Its holders build the context menu with the action as group id and the
 * adapter position as item id. onContextItemSelected turns that pair into a share chooser or, once
 * storage write permission is granted, into setAsWallpaper. A receiver registered in onCreate and
 * removed in onDestroy reports a direct wallpaper write through the shared wallpaperPending flag.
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
import android.provider.MediaStore.Images;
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

public class Gallery100770 extends MivorioActivity {

    /**
     * Shared by all instances; only isParentReachable consults it.
     */
    private static ThemeChecker themeChecker = new ThemeChecker();

    private int layoutOverride = -1;

    /**
     * Fixed when the activity is constructed. When false, the wallpaper menu entry is never added
     * and setAsWallpaper returns at once.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();

    /**
     * Registered for the wallpaper-changed broadcast in onCreate and unregistered in onDestroy, so
     * those two calls stay paired over the activity's life.
     */
    private final BroadcastReceiver wallpaperReceiver = new ScreenReceiver();

    /**
     * Always true here; it gates both the share menu entry and the share handling.
     */
    private boolean shareEnabled = true;

    /**
     * Set just before a direct WallpaperManager write, and cleared on failure or when the change
     * broadcast arrives. The success toast therefore follows only such a write, once per write.
     */
    private boolean wallpaperPending = false;

    /**
     * Consumes the pending flag on each wallpaper-changed broadcast; resetting it keeps a second
     * broadcast from repeating the toast.
     */
    private final class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                wallpaperPending = false;
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    private Uri resolveImageUri(int zeroBasedIndex, boolean wallpaper) {
        Uri resultUri = null;
        String assetPath = assetPath(zeroBasedIndex);
        if(assetPath != "" && (resultUri = Uri.parse(assetPath)) != null) {
            String fileName = resultUri.getLastPathSegment();
            // The extension includes the dot, e.g. ".png"; it is empty when the name has none.
            String extension = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";

            if (wallpaper) {
                if (fileName != null && fileName.lastIndexOf(".") >= 0) {
                    extension = fileName.substring(fileName.lastIndexOf("."));
                    fileName = "wallpaper";
                } else {
                    fileName = "wallpaper";
                    extension = ".jpg";
                }
            } else {
                // Outside wallpaper mode, only an absent or empty name is replaced, giving "image"
                // with ".jpg".
                if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }
            }

            File outputDir;
            // API 8 and up use the platform's public pictures directory; older releases build the
            // same Pictures path under external storage by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
            }
            else {
                outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
            }
            // The mkdirs result is not checked; if the folder cannot be made, opening the output
            // file in copyStream throws an IOException.
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            String absolutePath = outputDir.getAbsolutePath();
            if (absolutePath != null) {
                // Picks a name not yet taken in the folder, so earlier copies are not overwritten.
                absolutePath = uniqueFileUri(absolutePath, fileName, extension);
            }
            if (absolutePath != null && (resultUri = Uri.parse(absolutePath)) != null) {
                File outputFile = new File(resultUri.getPath());
                if (outputFile != null) {
                    try {
                        copyStream(getResources().getAssets().openFd(assetPath), outputFile);
                        Intent intent = new Intent();
                        // Asks the media scanner to index the new file, which can give it a media
                        // store row that setAsWallpaper later looks up by path.
                        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(resultUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                resultUri = null;
            }
        }
        return resultUri;
    }

    /**
     * Maps a zero-based position to the asset path from the photo files array, or to an empty
     * string when that entry is blank. An index outside the array throws
     * ArrayIndexOutOfBoundsException. Positions from the thumbnail list are used here directly, so
     * entry n of the thumbnail array is taken to match entry n of this array.
     */
    private String assetPath(int zeroBasedindex) {
        String assetPath = "";
        String[] fileNames = getResources().getStringArray(R.array.Gallery100770_photo_files);
        if(!"".equals(fileNames[zeroBasedindex])) {
            assetPath = "Gallery100770/gallery_656997_663231_100770/" + fileNames[zeroBasedindex];
        }
        return assetPath;
    }

    private static String uniqueFileUri(String outputPath, String baseName, String extension) {
        int i = 0;
        String name = baseName + extension;
        File outputFile = new File(outputPath, name);
        while (outputFile.exists()) {
            i++;
            name = baseName + i + extension;
            outputFile = new File(outputPath, name);
        }
        return "file://" + outputPath + File.separator + name;
    }

    /**
     * Copies the whole asset into the output file through an 8 KB buffer, logging and rethrowing
     * any IOException to the caller. The finally block closes both streams, input first.
     */
    private static void copyStream(AssetFileDescriptor afd, File output) throws IOException {
        InputStream fis = null;
        OutputStream fos = null;
        try {
            byte[] buf = new byte[8192];
            int ret;
            fis = new BufferedInputStream(afd.createInputStream());
            fos = new BufferedOutputStream(new FileOutputStream(output));
            // read returns -1 at end of stream, and only the ret bytes actually read are written.
            while ((ret = fis.read(buf)) != -1) {
                fos.write(buf, 0, ret);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Sets the asset at index as wallpaper. On API 9 and up, or when the helper reports set-as
     * support, it copies the asset out, finds or creates a media store row for the copy and opens
     * a set-as chooser. If nothing handles the chooser, it uses the helper's fallback or streams
     * the asset straight into WallpaperManager. Other devices take the direct write only. In this
     * class it is called only after the storage write permission is granted.
     */
    private void setAsWallpaper(int index) {
        if (!wallpaperEnabled) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAs()) {
            if (wallpaperEnabled) {
                String assetPath = assetPath(index);
                if(assetPath != "") {
                    // wallpaperEnabled is known to be true at this point, so the copy is named
                    // "wallpaper".
                    Uri uri = resolveImageUri(index, wallpaperEnabled);
                    File cntFile = new File(uri.getPath());
                    String cntFilePath = cntFile.getAbsolutePath();
                    Uri contentUri = null;
                    // Looks up a media store row whose DATA column equals the copy's absolute
                    // path, such as one created by the scan broadcast sent during the copy.
                    Cursor cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                            new String[] { cntFilePath }, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        contentUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (cntFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(Images.Media.DATA, cntFilePath);
                        contentUri = getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if(contentUri != null) {
                        // ATTACH_DATA with an image type lets the user pick any app that accepts a
                        // set-as action for the image.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.runFallback(this);
                            } else {
                                try {
                                    if (assetPath != "") {
                                        try {
                                            // Raised before setStream so that the
                                            // wallpaper-changed broadcast that follows shows the
                                            // success toast.
                                            wallpaperPending = true;
                                            InputStream is = getResources().getAssets().open(assetPath);
                                            WallpaperManager.getInstance(this).setStream(is);
                                        } catch (IOException e1) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e1) {
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // The direct path streams the bundled asset itself and makes no copy on storage.
            String assetPath = assetPath(index);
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
        }
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }
    
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Parent navigation is offered only when the theme checker reports the "material" theme.
        return themeChecker.isTheme(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    private static final int CONTEXT_GROUP_WALLPAPER = 1;
    private static final int CONTEXT_GROUP_LINK = 2;
    private static final int CONTEXT_GROUP_SHARE = 3;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    /**
     * A value of -1 means not yet resolved; onCreate fills it once from the theme.
     */
    int windowColor = -1;

    /**
     * Cell edge in pixels, computed in onCreate before the adapter exists and read by every
     * PhotoHolder.
     */
    private int thumbSize = 0;
    private int spanCount = 0;
    /**
     * 0 selects a linear list and 1 a grid with spacing decoration; any other value falls back to
     * a linear list.
     */
    private int layoutMode = 1; // This activity uses GridLayout by default

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listens for wallpaper changes so that a pending direct write can report success.
        IntentFilter iF = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(wallpaperReceiver, iF);

        if (windowColor == -1) {
            windowColor = ThemeResolver.resolveWindowColor(this);
        }

        setToolbarTitle(R.string.Gallery100770_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Aims for about three cells across the shorter screen side, then rounds the column
            // count up and divides the width evenly. For 1080x1920: min(360, 640) = 360, and
            // 1080/360 = 3 exactly, so 3 columns of 360 px. For 1000x1920: 333 px, 1000/333 = 3
            // but 1000/333.0 ≈ 3.003, so 4 columns of 250 px.
            thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbSize;
            if (spanCount < (double)display.getWidth() / thumbSize) {
                ++spanCount;
            }
            thumbSize = display.getWidth() / spanCount;
            recyclerView.setHasFixedSize(true);

            switch (layoutMode)
            {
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

            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this);

            // Spacing decoration is added only in grid mode.
            if(layoutMode == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            recyclerView.setAdapter(adapter);
        }
        // Runs whether or not the recycler view was found.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = super.onOptionsItemSelected(item);

        return done;
    }

    /**
     * Context menu items carry the action in the group id and the adapter position in the item id,
     * as added in onCreateContextMenu. An item id of -1, the RecyclerView no-position value, and
     * any unknown group go to the base class. The handled groups return true even when nothing was
     * started.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean done = true;

        int index = item.getItemId();
        int group = item.getGroupId();

        if (index != -1) {
            switch (group) {
                case CONTEXT_GROUP_WALLPAPER:
                    if (wallpaperEnabled) {
                        // The index is saved so onRequestPermissionsResult can finish the action
                        // after the permission dialog; request code 2 ties the request to that
                        // handler.
                        permissionRequestCode = 2;
                        pendingIndex = index;
                        if(ContextCompat.checkSelfPermission(Gallery100770.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // When the system advises a rationale, a dialog comes first. OK then
                            // issues the same request, and Cancel drops it.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery100770.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String dialogText = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery100770.this,
                                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                        permissionRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                            default:
                                                break;
                                        }
                                    }
                                };
                                android.support.v7.app.AlertDialog.Builder builder =
                                        new android.support.v7.app.AlertDialog.Builder(this)
                                                .setMessage(dialogText)
                                                .setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
                                builder.create().show();
                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        }
                        else {
                            // Permission is already granted, so the wallpaper action runs at once.
                            setAsWallpaper(pendingIndex);
                        }
                    }
                    break;
                // No menu entry is added with this group, and it does nothing here.
                case CONTEXT_GROUP_LINK:
                    break;
                case CONTEXT_GROUP_SHARE:
                    if (shareEnabled) {
                        Intent intent = null;
                        if(shareEnabled) {
                            // Shares the asset through a content URI made of the provider
                            // authority plus the asset path, so nothing is copied to storage. The
                            // type is declared as JPEG whatever the file's extension, and a blank
                            // entry starts nothing.
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            String assetPath = assetPath(index);
                            if (assetPath != "") {
                                intent.putExtra(
                                        Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetPath));
                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    done = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            done = super.onContextItemSelected(item);
        }
        return done;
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

    /**
     * Request code for the outstanding permission request; the wallpaper action sets it to 2.
     */
    int permissionRequestCode;
    /**
     * Position waiting for the wallpaper action until the permission result arrives; each
     * wallpaper selection overwrites it.
     */
    private int pendingIndex;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsWallpaper(pendingIndex);

                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Adapter over the thumbnail file array, which is read once when the adapter is built, so the
     * item count stays fixed for its life. Each position binds a square cell whose image comes
     * from the shared image cache.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private final LayoutInflater inflater;

        private ImageCache imageCache = null;

        /**
         * One grid cell: a click opens the content screen at its position, and a long press builds
         * the context menu.
         */
        public final class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public PhotoHolder(View view) {
                super(view);

                view.setOnClickListener(this);
                // The context menu listener is attached only when at least one menu action is
                // enabled.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square layout parameters sized from thumbSize, which onCreate set before
                    // creating the adapter.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onClick(View view) {
                // The position is passed on unchanged, even when it is -1 because the list is
                // changing.
                int position = getAdapterPosition();
                try {
                    // The content activity is loaded by class name; if the class is not found, the
                    // click does nothing.
                    Class<?> contentActivityClass = Class.forName("com.mivorio.dev663231.app656997.Gallery100770_Content");
                    Intent intent = new Intent(Gallery100770.this, contentActivityClass);
                    // CLEAR_TOP reuses an existing instance of that activity in the task and
                    // finishes any activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery100770.this, intent);
                } catch (ClassNotFoundException e) {
                    return;
                }
            }
            
            @Override
            public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the item id, which onContextItemSelected reads back
                // as the asset index.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(CONTEXT_GROUP_WALLPAPER, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(CONTEXT_GROUP_SHARE, index, 0, R.string.photo_context_menu_share);
                }
            }
        }

        /**
         * Read once when the adapter is built; getItemCount and onBindViewHolder both use this
         * snapshot.
         */
        int arrayId = R.array.Gallery100770_photo_index_files;
        Resources resources = getResources();
        String[] fileNames = resources.getStringArray(arrayId);

        public PhotoAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            RecyclerView.ViewHolder vh = null;
            vh = new PhotoHolder(v);
            return vh;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoHolder photoHolder;
            // The cast relies on onCreateViewHolder making only PhotoHolder instances.
            if (holder != null && null != (photoHolder = (PhotoHolder) holder)) {
                if (photoHolder.thumbnail != null) {
                    // Uses the same asset folder as assetPath, but takes names from the thumbnail
                    // array.
                    String path = "Gallery100770/gallery_656997_663231_100770/" + fileNames[position];
                    ImageLoadTask loadTask = new ImageLoadTask(photoHolder.thumbnail, path);

                    // The path is set as the view's tag before the cache lookup. It is cleared
                    // only when the cache returns a drawable at once; on a miss the tag stays set
                    // and the load task is handed to the cache.
                    photoHolder.thumbnail.setTag(path);

                    BitmapDrawable drawable = imageCache.get(path, loadTask);
                    if (drawable != null) {
                        photoHolder.thumbnail.setImageDrawable(drawable);
                        photoHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the thumbnail array length, blank entries included.
            return fileNames.length;
        }
    }
}
