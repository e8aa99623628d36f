/*
 * Shows a grid of bundled asset photos and lets the user open one, share it, or set it as
 * wallpaper. onCreate sizes the thumbnails from the display and wires a RecyclerView to
 * PhotoAdapter, which loads thumbnails through a shared image cache. Each item's context menu
 * carries its adapter position as the menu item id; onContextItemSelected uses that id as the
 * asset index. Setting a wallpaper first needs write-storage permission, so the index is kept in
 * pendingIndex until onRequestPermissionsResult retries setAsWallpaper. setAsWallpaper copies the
 * asset into public Pictures storage and hands it to another app, or writes it directly through
 * WallpaperManager.
 */
package com.mivorio.dev663231.app656997;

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

public class Gallery100752 extends MivorioActivity
{
    // Save a static theme checker
    private static ThemeChecker themeChecker = new ThemeChecker();
    /**
     * -1 means the colour has not been resolved yet; onCreate resolves it only while it still
     * holds -1.
     */
    int windowColor = -1;

    // Definitions
    private static final int PERM_REQ_FILESYS_SAVE_WALLPAPER = 2;
    /**
     * Holds the request code that the rationale dialog's OK button passes to requestPermissions;
     * onContextItemSelected sets it just before the dialog can be shown.
     */
    int permissionRequestCode;

	// State and Preferences
    private int pendingIndex;
    private int selectedIndex = -1;
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    /**
     * Set to true only just before WallpaperManager.setStream is called, so that only a direct set
     * produces the success toast; the chooser path never sets it.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Wallpaper changes made by other apps also deliver this broadcast; the flag keeps the
            // toast to changes this activity started.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private Uri copyAssetToPictures(int index, boolean asWallpaper)
    {
        String photoFileName = "";
        String fileName = getAssetPath(index);
        if (!"".equals(fileName))
        {
            // The asset path is parsed as a Uri only to take its last path segment as the file
            // name.
            Uri assetUri = Uri.parse(fileName);
            if (assetUri == null)
                return null;
            photoFileName = assetUri.getLastPathSegment();

            // Take the extension from the asset's file name
            String extension = (photoFileName != null && photoFileName.lastIndexOf(".") >= 0) ? photoFileName.substring(photoFileName.lastIndexOf(".")) : "";

            // Wallpapers are saved under a fixed base name
            String baseName = photoFileName;
            // For wallpapers the base name is replaced. For example, "sunset.png" becomes
            // "wallpaper.png", and a name with no dot becomes "wallpaper.jpg".
            if (asWallpaper)
            {
                if ((photoFileName != null) && photoFileName.lastIndexOf(".") >= 0)
                {
                    extension = photoFileName.substring(photoFileName.lastIndexOf("."));
                    baseName = "wallpaper";
                }
                else
                {
                    baseName = "wallpaper";
                    extension = ".jpg";
                }
            }
            else
            {
                // Outside the wallpaper case the asset's own name is kept. A name with no dot
                // keeps an empty extension, and only a null or empty name falls back to
                // "image.jpg".
                if ((photoFileName == null) || "".equals(photoFileName))
                {
                    baseName = "image";
                    extension = ".jpg";
                }
            }

            File f;
            // The public Pictures directory API is used only when the SDK level is 8 or higher.
            // Lower levels build the same layout by hand under external storage.
            if (android.os.Build.VERSION.SDK_INT >= 8)
                f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
            else
                f = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
            // mkdirs failures are not checked; the copy below would then fail with an IOException.
            if (!f.exists())
                f.mkdirs();

            Uri fileUri = null;
            String fileDir = f.getAbsolutePath();
            if (fileDir != null)
                fileUri = Uri.parse(uniqueFileUri(fileDir, baseName, extension));
            if (fileUri != null)
                f = new File(fileUri.getPath());
            else
                f = null;

            if (f != null)
            {
                try
                {
                    copyStream(getResources().getAssets().openFd(fileName), f);
                    // The media scanner broadcast asks the system to index the new file, so it can
                    // appear in galleries and in the MediaStore.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            return fileUri;
        }

        return null;
    }

    /**
     * Maps an index to the asset path by reading the photo_files string array and adding the
     * gallery's fixed asset folder prefix. An empty entry stays empty, and callers treat an empty
     * result as "no asset". An index outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int index)
    {
        String resourceFileName = "";

        String[] assetFileNames = getResources().getStringArray(R.array.Gallery100752_photo_files);
        resourceFileName = assetFileNames[index];
        if (!"".equals(resourceFileName))
            resourceFileName = "Gallery100752/gallery_656997_663231_100752/" + resourceFileName;
        return resourceFileName;
    }

    /**
     * Finds the first free name by appending a counter before the extension. For example, if
     * wallpaper.jpg and wallpaper1.jpg exist, it returns .../wallpaper2.jpg. The check and the
     * later write are separate steps, so the name is free only at the moment of the check.
     */
    private static String uniqueFileUri(String dir, String baseName, String extension)
    {
        String photoFileName = baseName + extension;
        File f = new File(dir, photoFileName);
        int counter = 0;
        while (f.exists())
        {
            counter += 1;
            photoFileName = baseName + counter + extension;
            f = new File(dir, photoFileName);
        }
        return "file://" + dir + File.separator + photoFileName;
    }

    /**
     * Copies the asset to outFile in 8192-byte chunks. Any IOException, including one from closing
     * the streams, is printed and rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor inFile, File outFile) throws IOException
    {
        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;

        try
        {
            byte[] buffer = new byte[8192];
            inStream = new BufferedInputStream(inFile.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(outFile));

            int amtRead;
            while ((amtRead = inStream.read(buffer)) != -1)
                outStream.write(buffer, 0, amtRead);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                // The null checks cover a failure while opening either stream, when one or both
                // were never assigned.
                if (inStream != null)
                    inStream.close();
                if (outStream != null)
                    outStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Two paths exist. When ACTION_ATTACH_DATA can be used, the asset is copied to Pictures,
     * resolved to a MediaStore content Uri and offered to a chooser. Otherwise the asset stream
     * goes straight to WallpaperManager. Callers must already hold write-storage permission,
     * because the first path writes to external storage.
     */
    private void setAsWallpaper(int index)
    {
        if (wallpaperEnabled)
        {
            if ((android.os.Build.VERSION.SDK_INT >= 9) || (WallpaperHelper.supportsSetAs()))
            {
                // Hand the image to another app with ACTION_ATTACH_DATA
                if (wallpaperEnabled)
                {
                    String fileName = getAssetPath(index);
                    if (!"".equals(fileName))
                    {
                        // wallpaperEnabled is true here, so the copy is always saved under the
                        // "wallpaper" base name.
                        Uri uri = copyAssetToPictures(index, wallpaperEnabled);
                        File file = new File(uri.getPath());
                        String filePath = file.getAbsolutePath();

                        // Look the file up in the media store
                        Uri mediaUri = null;
                        ContentResolver cr = getContentResolver();
                        // Looks up an existing MediaStore row whose DATA column equals the copied
                        // file's absolute path.
                        Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { filePath }, null);
                        if ((c != null) && c.moveToFirst())
                        {
                            // Found ID in the database, get the URI and send attach request
                            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                            // The row id is appended to the images content Uri. For example, id 42
                            // gives EXTERNAL_CONTENT_URI + "/42".
                            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        }
                        else
                        {
                            // If the file exists, insert in the database and send attach request
                            if (file.exists())
                            {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.MediaColumns.DATA, filePath);
                                // When the scan has not yet indexed the file, a row is inserted
                                // with just its path so that a content Uri is still available.
                                mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (c != null)
                        {
                            c.close();
                        }

                        // If no Uri could be found or inserted, nothing is shown and the method
                        // ends silently.
                        if (mediaUri != null)
                        {
                            String mimeType = "image/*";
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(mediaUri, mimeType);
                            // The MIME type is also put in an extra named "mimeType" besides
                            // setDataAndType.
                            intent.putExtra("mimeType", mimeType);

                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chosen app in its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try
                            {
                                startActivity(chooserIntent);
                            }
                            catch (ActivityNotFoundException ex_an)
                            {
                                // Nothing handles the attach request, set the wallpaper another way
                                if (WallpaperHelper.hasFallback())
                                    WallpaperHelper.runFallback(this);
                                else
                                {
                                    try
                                    {
                                        if (!"".equals(fileName))
                                        {
                                            try
                                            {
                                                // Set before setStream so the broadcast that
                                                // setStream triggers finds the flag already true.
                                                wallpaperPending = true;
                                                InputStream is = getResources().getAssets().open(fileName);
                                                WallpaperManager.getInstance(this).setStream(is);
                                            }
                                            catch (IOException e)
                                            {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch (NullPointerException ex_npe)
                                    {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // Set the wallpaper directly with the WallpaperManager
                String fileName = getAssetPath(index);
                // Direct path used when the attach-data route is unavailable; it writes the asset
                // bytes without making a file copy.
                if (!"".equals(fileName))
                {
                    try
                    {
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(fileName);
                        WallpaperManager.getInstance(this).setStream(is);
                    }
                    catch (IOException e)
                    {
                        // The flag is reset on failure so a later unrelated wallpaper change
                        // doesn't show the success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    // Member Variables
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    /**
     * Both values are computed in onCreate and read by PhotoViewHolder when it sizes each
     * thumbnail.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 0 selects a linear list and 1 a grid; any other value falls back to a list in onCreate.
     */
    private int layoutType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Register the wallpaper change intent
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        // Resolved once and kept for later use; the -1 check skips the lookup when a colour is
        // already set.
        if (windowColor == -1)
            windowColor = ThemeResolver.resolveWindowColor(Gallery100752.this);

        setToolbarTitle(R.string.Gallery100752_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            final Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Square thumbnails start at a third of the shorter screen side. Enough columns are
            // then added to cover the width, and the size is stretched to fill it. On a 1920x1080
            // display: min(640,360)=360, 1920/360=5, 5<5.33 so 6 columns, then 1920/6=320 pixels.
            // On 1080x1920 the result is 3 columns of 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (display.getWidth() / (double)thumbnailSize))
                columnCount++;
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutType)
            {
                // Linear list
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                // Grid
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                // Default to linear layout
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this);
            // The spacing decoration is added only for the grid layout.
            if (layoutType == 1)
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            recyclerView.setAdapter(adapter);
        }

        // The ad is placed into the layout's contentAdLayout container, which is looked up here
        // without a null check.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Binds rows of the photo_index_files array to thumbnails. The adapter position is also the
     * index that click and context-menu handlers pass on, and that index is read from the
     * photo_files array.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter
    {
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;

        int arrayId = R.array.Gallery100752_photo_index_files;
        Resources resources = getResources();
        /**
         * Initialised when the adapter is constructed, using the enclosing activity's resources;
         * the item count is fixed at this array's length.
         */
        String[] fileNames = resources.getStringArray(arrayId);

        private Context context;

        public PhotoAdapter(Context context)
        {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // The cache comes from ImageCache.getInstance, so adapters receive whatever shared
            // instance that call returns.
            imageCache = ImageCache.getInstance(context);
        }

        // Return the number of entries available in the Adapter.
        @Override
        public int getItemCount()
        {
            return fileNames.length;
        }

        // Called when RecyclerView needs a new ViewHolder of the given type to represent an item.
        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(v);
        }

        // Called by RecyclerView to display the data at the specified position.
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            PhotoViewHolder viewHolder = (PhotoViewHolder)holder;
            if ((viewHolder != null) && (viewHolder.thumbnail != null))
            {
                String assetPath = "Gallery100752/gallery_656997_663231_100752/" + fileNames[position];
                ImageLoadTask loadTask = new ImageLoadTask(viewHolder.thumbnail, assetPath);
                // The tag records which asset this view is waiting for, which matters when
                // recycled views are rebound. It is cleared when the cache returns a drawable
                // immediately.
                viewHolder.thumbnail.setTag(assetPath);

                // Check the memory cache for the image
                BitmapDrawable bitmap = null;
                // The load task is handed to the cache together with the key. A null result leaves
                // the view unchanged here.
                bitmap = imageCache.get(assetPath, loadTask);
                if (bitmap != null)
                {
                    viewHolder.thumbnail.setImageDrawable(bitmap);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * Handles the inflated row view, its click that opens the detail screen and its long-press
         * context menu.
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;

            public PhotoViewHolder(View view)
            {
                super(view);

                view.setOnClickListener(this);
                // The context menu listener is attached only when at least one menu action is
                // enabled, so no empty menu can appear.
                if (wallpaperEnabled || shareEnabled)
                    view.setOnCreateContextMenuListener(this);

                // Configure the thumbnail
                thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
            }

            // Handle a click on this item
            @Override
            public void onClick(final View v)
            {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is not
                // bound. That value is passed through unchanged.
                int index = getAdapterPosition();
                try
                {
                    // The detail activity is found by class name at run time. If it cannot be
                    // found, the click does nothing.
                    Class detailClass = Class.forName("com.mivorio.dev663231.app656997.Gallery100752_Content");
                    Intent intent = new Intent(Gallery100752.this, detailClass);
                    // CLEAR_TOP reuses an existing detail activity in the task instead of stacking
                    // another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Add the position of this list item for detail use
                    intent.putExtra("index_position", index);

                    // Start the intent and launch the detail activity
                    ActivityLauncher.launch(Gallery100752.this, intent);
                }
                catch(ClassNotFoundException e)
                {
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The position becomes the item id, and the group id marks the action: 1 is
                // wallpaper and 3 is share. onContextItemSelected depends on both values.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                if (shareEnabled)
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean result = super.onCreateOptionsMenu(menu);

        return result;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id carries the adapter position from onCreateContextMenu. A value of -1 means
        // no valid position, so the event goes to the base class.
        int index = item.getItemId();
        if (index == -1)
            return super.onContextItemSelected(item);

        switch (item.getGroupId())
        {
            // Wallpaper: the action runs at once if permission is held. Otherwise the index is
            // saved and permission is requested, and onRequestPermissionsResult finishes the work.
            case 1:
                if (wallpaperEnabled)
                {
                    permissionRequestCode = PERM_REQ_FILESYS_SAVE_WALLPAPER;
                    pendingIndex = index;
                    boolean hasPermission = true;
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        hasPermission = false;
                        // The rationale dialog requests permission only when OK is pressed. Cancel
                        // uses the same listener, matches no case and does nothing.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            // Show an explanation to the user asynchronously, then try again
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    switch (which)
                                    {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery100752.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            break;
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                        }
                        else
                            ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERM_REQ_FILESYS_SAVE_WALLPAPER);
                    }
                    if (hasPermission)
                        setAsWallpaper(pendingIndex);
                }
                return true;

            // Group 2 is consumed with no action.
            case 2:
                return true;

            case 3:
                Intent shareIntent = null;
                if (shareEnabled)
                {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    String assetName = getAssetPath(index);
                    if (!"".equals(assetName))
                    {
                        // The asset is shared through a content Uri built from the provider
                        // authority plus the asset path, so no file copy is written. The type is
                        // always image/jpeg, whatever the asset's real format.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetName));

                        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    }
                    else
                        shareIntent = null;
                }
                if (shareIntent != null)
                    startActivity(shareIntent);
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        String result = "Photo Index";

        return result;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate. Skipping this call would leak the
        // receiver after the activity is destroyed.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected boolean isParentReachable()
    {
        // The parent screen is reachable only while the theme checker reports the "material"
        // theme.
        boolean result = themeChecker.isTheme(this, "material");

        return result;
    }

    @Override
    protected boolean isDetailActivity()
    {
        boolean result = false;

        return result;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        boolean result = true;

        return result;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        boolean result = false;

        return result;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Parent activity class names come from a string array resource.
        String[] result = getResources().getStringArray(R.array.activity_000_classes);

        return result;
    }

    @Override
    protected void setContentView()
    {
        // Set the layout of the activity
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            // Handles both requests from the wallpaper action: the direct request and the one from
            // the rationale dialog, which uses the same code.
            case PERM_REQ_FILESYS_SAVE_WALLPAPER:
            {
                // If request is cancelled, the result array is empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setAsWallpaper(pendingIndex); // Wallpaper permission has been granted, try the operation again
                // A cancelled request gives an empty grantResults array, and a denied one is
                // ignored. In both cases pendingIndex stays set but is never used.
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
