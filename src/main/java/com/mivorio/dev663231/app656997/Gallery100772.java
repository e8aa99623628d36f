/*
 * Shows a grid of thumbnails loaded from app assets and opens a full-size viewer activity at the
 * tapped position. A long press offers a context menu to share the image or set it as wallpaper.
 * onCreate sizes the thumbnails from the display and hands a RecyclerView the inner PhotoAdapter,
 * whose holders either start the viewer or fill the context menu with the adapter position as the
 * item id. onContextItemSelected reads that id back as a photo index; the wallpaper path may first
 * wait for the storage permission through onRequestPermissionsResult, carrying the index in
 * pendingItemId. The wallpaperPending flag is shared with a broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, which shows a success toast when the system reports a
 * wallpaper change.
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

public class Gallery100772  extends MivorioActivity
{
    /**
     * Static, so one checker serves every instance; only isParentReachable uses it, to allow
     * parent navigation when the "material" theme is active.
     */
    private static ThemeChecker featureChecker = new ThemeChecker();

    
    /**
     * -1 means not yet resolved; onCreate resolves it from the theme once, and later calls keep
     * the resolved value.
     */
    int windowColor = -1;
    private int lastIndex = -1;
    /**
     * Evaluated once when the activity is constructed; when false, the wallpaper entry is never
     * added to the context menu and setAsWallpaper does nothing.
     */
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
    private boolean canShare = true;
    /**
     * Set just before a stream is handed to WallpaperManager and cleared on failure or by the
     * receiver, so the success toast only follows wallpaper changes started here, not changes made
     * by other apps.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    
    /**
     * Side length in pixels of each square thumbnail. onCreate sets it before the adapter exists,
     * and every holder reads it when it is built, so that order must be kept.
     */
    private int thumbnailSize = 0;
    
    private int columnCount = 0;
    
    // 0 = list, 1 = grid
    private int layoutType = 1;
    
    protected RecyclerView recyclerView;
    
    protected RecyclerView.LayoutManager layoutManager;
    
    PhotoAdapter adapter;
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Only the wallpaper request code is handled here; any other code goes to the base class.
        switch (requestCode) 
        {
            // Resumes the wallpaper action deferred by onContextItemSelected, using the index it
            // stored in pendingItemId; a denial or cancellation drops the action without feedback.
            case REQUEST_WALLPAPER_WRITE_PERMISSION:
                {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
                        setAsWallpaper(pendingItemId);
                }
                break;          
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }
    
    @Override 
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override 
    protected boolean isParentReachable()
    {
        return featureChecker.isTheme(this, "material");
    }
    
    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }
    
    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }
    
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver stays registered for the activity's whole lifetime, until onDestroy, but it
        // only acts while wallpaperPending is set.
        registerReceiver(wallpaperReceiver, intentFilter);

        if (windowColor == -1)
        {
            windowColor = ThemeResolver.resolveWindowColor(this);
        }
        this.setToolbarTitle(R.string.Gallery100772_activity_title);
        
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Starts from a third of the shorter side. On a 1000x1500 display: min(333, 500) =
            // 333, then 1000/333 = 3 columns, which is rounded up below.
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up when the width is not an exact multiple: 3 < 1000/333.0
            // (about 3.003), so the count becomes 4. On a 1080-wide display with a size of 360 the
            // count stays 3.
            if (columnCount < (double)display.getWidth()/thumbnailSize)
                columnCount++;
            // Shrinks the size so the columns span the width: 1000/4 = 250 px, or 1080/3 = 360 px
            // in the exact case.
            thumbnailSize = display.getWidth() / columnCount;
            
            recyclerView.setHasFixedSize(true);
            
            // layoutType starts as 1, so a grid is used. 0 gives a list, and any other value also
            // falls back to a list.
            switch (layoutType)
            {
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
            
            adapter = new PhotoAdapter(this);
            if (layoutType == 1)
            {
                // Spacing is added only in grid mode; the list layout gets no decoration.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }

            recyclerView.setAdapter(adapter);
        }
       
        LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout);
    } 
    
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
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
    protected void onPause()
    {
        super.onPause();     
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    /**
     * Supplies one item per entry of the index-files string array and binds each thumbnail through
     * the shared ImageCache.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter 
    {
        private Context context;
        private final LayoutInflater inflater;
        int photoArrayId = R.array.Gallery100772_photo_index_files;
        private ImageCache imageLoader = null;
        Resources resources = getResources();
        /**
         * Field initializers run in declaration order, so resources must come before photoFiles.
         * The array is read once at construction and fixes the item count for the adapter's life.
         */
        String[] photoFiles = resources.getStringArray(photoArrayId);

        public PhotoAdapter(Context context) 
        {
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
        }
        
        @Override
        public int getItemCount() 
        {
            return photoFiles.length;
        }
       
        /** 
         * {@inheritDoc}
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;
            
            if (thumbHolder != null && thumbHolder.thumbnail != null)
            {
                // Builds an asset-relative path by prefixing the entry with the gallery's asset
                // folder. This same string serves as the cache key and the view tag.
                String imagePath = "Gallery100772/gallery_656997_663231_100772/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(thumbHolder.thumbnail, imagePath);

                // The view is first tagged with the path it is waiting for. The tag is cleared
                // once the cache hands back a bitmap at once, so a tag left set marks a view whose
                // image is still outstanding.
                thumbHolder.thumbnail.setTag(imagePath);
                // A non-null result is shown right away; on null, nothing more is done here, and
                // the task passed along is left with the cache.
                BitmapDrawable newBitmap = imageLoader.get(imagePath, task);
                if(newBitmap != null)
                {
                    thumbHolder.thumbnail.setImageDrawable(newBitmap);
                    thumbHolder.thumbnail.setTag(null);
                }
            }
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            ThumbnailHolder thumbHolder = new ThumbnailHolder(view);
            return thumbHolder;
        }
       
        /**
         * Each holder wires both the tap that opens the viewer and the long-press menu, reading
         * its current adapter position at event time rather than at bind time.
         */
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
    	{
            ImageView thumbnail = null;

    	    public ThumbnailHolder(View itemView) 
    	    {
                super(itemView);
                itemView.setOnClickListener(this);
                // The context menu listener is attached only if at least one action is available,
                // so with both disabled a long press shows nothing.
                if (canSetWallpaper || canShare)
                    itemView.setOnCreateContextMenuListener(this);
                thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    // Forces every thumbnail to the square size computed in onCreate, so the grid
                    // cells match the column width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
    	    }
    	    
            @Override
            public void onClick(View v)
            {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder has no
                // current position; that value is passed on to the viewer unchanged.
                int index = getAdapterPosition();
                try 
                {
                    // The viewer class is resolved by name at run time. If it cannot be found, the
                    // exception is caught and the tap does nothing.
                    Class<?> galleryFullSizeClass = Class.forName("com.mivorio.dev663231.app656997" + ".Gallery100772_Content");
                    Intent galleryIntent = new Intent(Gallery100772.this, galleryFullSizeClass);
                    // CLEAR_TOP reuses an existing viewer in the task by removing the activities
                    // above it, rather than stacking another copy.
                    galleryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    galleryIntent.putExtra("index_position", index);
                    ActivityLauncher.launch(Gallery100772.this, galleryIntent);
                } 
                catch (ClassNotFoundException e) 
                {
                }
            }
            
            /** 
             * {@inheritDoc}
             */
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
            {
                // The item id carries the photo index and the group id carries the action (1
                // wallpaper, 3 share); onContextItemSelected decodes both. A position of -1 makes
                // it defer to the base class.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper)
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                if (canShare)
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
            }
       }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean returnValue = true;
        // The id is the adapter position the holder stored; -1 means no position and goes straight
        // to the base class.
        int index = item.getItemId();
        if (index != -1)
        {
            // Group 2 is accepted and ignored. Unknown groups go to the base class so that other
            // menus still work.
            switch(item.getGroupId())
            {
                case 3:
                    if (canShare)
                    {
                        Intent i = canShare ? buildShareIntent(index) : null;
                        if (i != null)
                            startActivity(i);
                    }
                    break;
                case 1: // Wallpaper
                    if (canSetWallpaper)
                    {
                        // Stored on the activity so the dialog listener and
                        // onRequestPermissionsResult can resume with the same request code and
                        // index later.
                        requestCode = REQUEST_WALLPAPER_WRITE_PERMISSION;
                        pendingItemId = index;
                        if(android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) 
                        {
                            // When a rationale should be shown, a dialog comes first; only its OK
                            // button goes on to request the permission.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
                            {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() 
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) 
                                    {
                                        // Only the positive button requests the permission; Cancel
                                        // falls through and the wallpaper action is dropped.
                                        switch (which) 
                                        {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery100772.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                                                break;
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(Gallery100772.this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, permissionListener)
                                        .setNegativeButton(android.R.string.cancel, permissionListener)
                                        .create()
                                        .show();
                            } else 
                            {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WALLPAPER_WRITE_PERMISSION);
                            }
                        } else 
                        {
                            // Permission already held, so the wallpaper is set at once with the
                            // index just stored.
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    break;
                case 2:
                    break;
                default:
                    returnValue = super.onContextItemSelected(item);
                    break;
            }
        }
        else
            returnValue = super.onContextItemSelected(item);
        return returnValue;
    }
    
    /**
     * Maps a position to an asset path using the full-size files array. An empty entry yields "",
     * which callers treat as "no image"; an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int index)
    {
        String path = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery100772_photo_files);
        if (!"".equals(photoFiles[index]))
            path = "Gallery100772/gallery_656997_663231_100772/" + photoFiles[index];
        return path;
    }

    private Uri createImageUri(int index, boolean forWallpaper)
    {
        Uri uri = null;
        File file = null;
        String path = getPhotoPath(index);
        if (path != "")
        {
            Uri rawUri = Uri.parse(path);
            if (rawUri != null)
            {
                String resourceName = rawUri.getLastPathSegment();
                String imageFileName = resourceName;
                // The extension keeps its leading dot, for example ".png", and is "" when the name
                // has no dot.
                String extension = (resourceName != null && resourceName.lastIndexOf(".") >= 0) ? resourceName.substring(resourceName.lastIndexOf(".")) : "";
                // For wallpaper the base name is always "wallpaper". So "sunset.png" becomes
                // "wallpaper.png" and a dot-less "sunset" becomes "wallpaper.jpg".
                if (forWallpaper)
                {
                    if (resourceName == null || resourceName.lastIndexOf(".") < 0)
                    {
                        imageFileName = "wallpaper";
                        extension = ".jpg";
                    }
                    else
                    {
                        extension = resourceName.substring(resourceName.lastIndexOf("."));
                        imageFileName = "wallpaper";
                    }
                }
                else if (resourceName == null || "".equals(resourceName))
                {
                    imageFileName = "image";
                    extension = ".jpg";
                }
                
                File root = null;
                
                // getExternalStoragePublicDirectory exists from API 8 (FROYO). Older builds
                // assemble the same Pictures subfolder path by hand.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
                       root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 
                               File.separator + "ViberContacts");
                else
                       root = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + 
                               File.separator + "ViberContacts");
                
                // The mkdirs result is not checked; if the folder cannot be created, the failure
                // surfaces later as an IOException when the copy opens its output file.
                if (!root.exists())
                 root.mkdirs();

                // buildUniqueFileUri picks a name that does not yet exist in the folder, so
                // earlier copies are never overwritten.
                String localUri = root.getAbsolutePath() != null ? buildUniqueFileUri(root.getAbsolutePath(), 
                        imageFileName, extension) : null;
                if (localUri != null)
                {
                    uri = Uri.parse(localUri);
                    if (uri != null)
                    {
                        file = new File(uri.getPath());
                        if (file != null)
                        {
                            try
                            {
                                // AssetManager.openFd only works for assets stored uncompressed in
                                // the package; otherwise it throws an IOException, which is caught
                                // below.
                                copyAsset(getResources().getAssets().openFd(path), file);

                                // Asks the media scanner to index the new file, so the copy
                                // appears in gallery apps.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                sendBroadcast(intent);
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return uri;
   }
   

    private static String buildUniqueFileUri(String root, String fileName, String ext) 
    {
        String finalFileName = fileName + ext;
        File file = new File(root, finalFileName);
        int i = 0;
        while (file.exists()) 
        {
            i++;
            finalFileName = fileName + i + ext;
            file = new File(root, finalFileName);
        }
        return "file://" + root + File.separator + finalFileName;
    }
    
    /**
     * Copies the descriptor's bytes in 8 KB chunks until read returns -1. Both streams are closed
     * in the finally block, and any IOException is printed and rethrown to the caller.
     */
    private static void copyAsset(AssetFileDescriptor afd, File outFile) throws IOException 
    {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try
        {
            byte[] buffer = new byte[8192];
            int read;

            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            while ((read = in.read(buffer)) != -1) 
                out.write(buffer, 0, read);
       
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            throw ex;
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }
    
    /**
     * Shares through the app's FileAssetProvider by appending the asset path to its content URI,
     * and wraps the intent in a chooser. Returns null when sharing is disabled or the path is
     * empty. The MIME type is always image/jpeg, whatever the file's extension.
     */
    private Intent buildShareIntent(int index)
    {
        Intent shareIntent = null;
        if (canShare)
        {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            
            String path = getPhotoPath(index);
            if (path != "")
            {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997" + 
                        ".provider.FileAssetProvider/" + path));
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
            else
                shareIntent = null;
        }
        return shareIntent;
    }
    
    /**
     * On API 9 or later, or when WallpaperHelper supports it, copies the image out, gets a
     * media-store URI for it and offers an ATTACH_DATA chooser. Older devices set the wallpaper
     * directly from the asset stream.
     */
    private void setAsWallpaper(int index)
    {
        Intent intent = null;
        if (canSetWallpaper)
        {
            if ((Build.VERSION.SDK_INT >= 9) || WallpaperHelper.supportsSetAs())
            {
                if (canSetWallpaper)
                {
                    String path = getPhotoPath(index);
                    if (path != "")
                    {
                        Uri uri = createImageUri(index, canSetWallpaper);
                            
                        File file = new File(uri.getPath());
                            
                        String absolutePath = file.getAbsolutePath();
                        Uri imageUri = null;
                        // Looks for an existing media-store row whose DATA column equals the
                        // copied file's absolute path, so repeated requests reuse the same row
                        // instead of inserting duplicates.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] 
                                {MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", 
                                new String[] {absolutePath}, null);
                        if (cursor != null && cursor.moveToFirst()) 
                        {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } 
                        else if (file.exists()) 
                        {
                            // No row was found but the copy exists, so a row is inserted. The
                            // content URI returned by insert is what the chooser receives.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.ImageColumns.DATA, absolutePath);
                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // Closed on both the found and the not-found paths; a null cursor skips
                        // the close.
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                    
                        if (imageUri != null) 
                        {
                            // ATTACH_DATA is the platform's "use this data as" action; the chooser
                            // lets the user pick the handler. The extra "mimeType" repeats the
                            // type for receivers that read it from there.
                            Intent chooserIntent = new Intent("android.intent.action.ATTACH_DATA");
                            chooserIntent.setDataAndType(imageUri, "image/*");
                            chooserIntent.putExtra("mimeType", "image/*");
                            intent = Intent.createChooser(chooserIntent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chooser in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try
                            {
                                startActivity(intent);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                // No activity handles ATTACH_DATA. WallpaperHelper's fallback is
                                // preferred; otherwise the asset is streamed straight to
                                // WallpaperManager.
                                if (WallpaperHelper.hasFallback()) 
                                {
                                    WallpaperHelper.runFallback(this);
                                } else
                                {
                                    try
                                    {
                                        if (path != "")
                                        {
                                            try
                                            {
                                                // Set before setStream, so that the
                                                // ACTION_WALLPAPER_CHANGED broadcast caused by this
                                                // call finds it true and shows the success toast.
                                                wallpaperPending = true;
                                                InputStream instream = getResources().getAssets().open(path);
                                                WallpaperManager wpManager = WallpaperManager.getInstance(this);
                                                wpManager.setStream(instream);
                                            }
                                            catch (IOException error)
                                            {
                                                // Cleared on failure so that a later wallpaper
                                                // change from elsewhere does not trigger the success
                                                // toast.
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch (NullPointerException e1)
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
                // The older path: SDK below 9 and no set-as support from WallpaperHelper. The
                // asset is applied directly with the same pending-flag handling.
                String path = getPhotoPath(index);
                if (path != "")
                {
                    try
                    {
                        wallpaperPending = true;
                        InputStream instream = getResources().getAssets().open(path);
                        WallpaperManager wpManager = WallpaperManager.getInstance(this);
                        wpManager.setStream(instream);
                    }
                    catch (IOException error)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
    
    /**
     * Receives every wallpaper change while the activity exists, but toasts only when this
     * activity started one. Clearing the flag keeps it to one toast per request.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {
        private WallpaperReceiver()
        {

        }

        /** 
         * {@inheritDoc}
         */
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    
    /**
     * Links the permission request to its result. The dialog path passes the same value through
     * the requestCode field.
     */
    private static final int REQUEST_WALLPAPER_WRITE_PERMISSION = 2;
    
    /**
     * Photo index kept across the asynchronous permission flow, from onContextItemSelected to
     * onRequestPermissionsResult.
     */
    private int pendingItemId;
    
    /**
     * Set in onContextItemSelected and read by the rationale dialog's listener when it requests
     * the permission.
     */
    int requestCode;
}
