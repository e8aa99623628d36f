/*
 * Shows a grid of bundled asset photos listed in a string-array resource, and lets the user open
 * one in a detail screen, set one as wallpaper, or share it. onCreate sizes square thumbnails from
 * the display, picks a grid or list layout manager and attaches PhotoAdapter, whose view holders
 * load thumbnails through ImageCache and route taps and long-tap menus. A wallpaper menu pick
 * stores the position in pendingItemId and reaches applyWallpaper either at once or, after a
 * storage-permission request with code 2, from onRequestPermissionsResult. applyWallpaper either
 * streams the asset straight into WallpaperManager or copies it to public Pictures storage and
 * offers a "set as" chooser, and WallpaperReceiver toasts success only for direct sets flagged by
 * wallpaperSet.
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

public class Gallery100987 extends MivorioActivity
{

  protected RecyclerView                 recyclerView;
  protected RecyclerView.LayoutManager   layoutManager;
  /**
   * Shared by every instance; isParentReachable asks it whether the current theme is the material
   * one.
   */
  private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
  /**
   * -1 means not yet resolved; onCreate fills it in only while it still holds -1.
   */
  int                                    windowColor          = -1;
  private int                            unusedIndex      = -1;
  PhotoAdapter                           photoAdapter;
  /**
   * Decided once, when the activity is constructed; it gates both the wallpaper menu entry and the
   * body of applyWallpaper.
   */
  private boolean                        wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
  private boolean                        shareEnabled     = true;
  /**
   * Raised just before a direct WallpaperManager write and lowered on IOException or once
   * WallpaperReceiver has shown its toast, so the toast follows only changes this screen made
   * itself.
   */
  private boolean                        wallpaperSet     = false;
  private final BroadcastReceiver        wallpaperReceiver = new WallpaperReceiver();
  /**
   * Set by onCreate before the adapter exists, and read by each PhotoViewHolder to size its square
   * thumbnail.
   */
  private int                            thumbSize        = 0;
  private int                            spanCount        = 0;
  /**
   * 1 gives a grid with spacing decoration; 0 or any other value gives a single-column list.
   */
  private int                            layoutType       = 1;
  /**
   * Set to 2 before the rationale dialog so its positive button asks with the same code that
   * onRequestPermissionsResult handles.
   */
  int permissionRequestCode;
  /**
   * Keeps the long-tapped adapter position across the asynchronous permission request.
   */
  private int pendingItemId;


  /**
   * Creates one cell per entry of the index-files array, so an adapter position is used directly
   * as an index into that array and into the full-size photo array read by getImagePath.
   */
  public final class PhotoAdapter extends RecyclerView.Adapter
  {
    private ImageCache imageCache = null;
    private Context    context;
    private final LayoutInflater inflater;
  
    int filesArrayId = R.array.Gallery100987_photo_index_files;

    /**
     * These initializers run when the adapter is constructed and read the outer activity's
     * resources, so the list stays fixed for the adapter's lifetime.
     */
    Resources resources = getResources();
    String files[] = resources.getStringArray(filesArrayId);

    public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
    {
      ImageView thumbnail = null;
      
      /**
       * Every cell gets the tap listener; the long-tap menu is registered only when wallpaper or
       * sharing is enabled, so an empty menu with just a header cannot appear.
       */
      public PhotoViewHolder(View view)
      {
        super(view);
        
        // Normal click
        view.setOnClickListener(this);
        
        // Context menu (long tap)
        if (wallpaperEnabled || shareEnabled)
        {
          view.setOnCreateContextMenuListener(this);
        }

        thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        if (thumbnail != null)
        {
          // Width and height both use thumbSize, making each cell a square as wide as one grid
          // column.
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbSize, thumbSize);
          thumbnail.setLayoutParams(params);
        }
      }

      @Override
      public final void onClick(View v)
      {
        // Can be RecyclerView.NO_POSITION (-1) if the item is being removed; it is passed on
        // unchanged as the detail screen's starting index.
        int index = getAdapterPosition();
        
        final Class<?> cls;
        try
        {
          // The detail screen class is looked up by name at runtime; if it cannot be found the tap
          // quietly does nothing.
          cls = Class.forName("com.mivorio.dev663231.app656997.Gallery100987_Content");
          Intent intent = new Intent(Gallery100987.this, cls);
          // CLEAR_TOP brings an existing detail screen in the back stack to the front instead of
          // stacking another copy.
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.putExtra("index_position", index);
          ActivityLauncher.launch(Gallery100987.this, intent);
        }
        catch (ClassNotFoundException e)
        {
          
        }
      }
      
      @Override
      public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
      {
        // The menu item id carries the adapter position and the group id (1 wallpaper, 3 share)
        // tells onContextItemSelected which action was chosen.
        int itemId = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
        {
          menu.add(1, itemId, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled)
        {
          menu.add(3, itemId, 0, R.string.photo_context_menu_share);
        }
      }
      
    }
    
    public PhotoAdapter(Context context)
    {
      this.context = context;
      inflater = LayoutInflater.from(context);
      imageCache = ImageCache.getInstance(context);
    }
    
    @Override
    public final PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType)
    {
      LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
      // Inflated against the parent for correct layout params but not attached, because
      // RecyclerView attaches the view itself.
      View view = inflater.inflate(R.layout.index_grid_entry, viewGroup, false);
      PhotoViewHolder viewHolder = new PhotoViewHolder(view);
      return viewHolder;
    }
    
    @Override
    public final int getItemCount()
    {
      return files.length;
    }
    
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
      PhotoViewHolder thumbHolder = (PhotoViewHolder) viewHolder;
      if (thumbHolder != null && thumbHolder.thumbnail != null)
      {
        // The asset-relative path is used both as the cache key and as the view's tag.
        String fileUri = "Gallery100987/gallery_656997_663231_100987/" + files[position];
        ImageLoadTask task = new ImageLoadTask(thumbHolder.thumbnail, fileUri);
        // The tag is set before the cache lookup and cleared when a cached drawable is applied
        // immediately, so a view that still carries a tag is one whose image was not in the cache.
        thumbHolder.thumbnail.setTag(fileUri);
        // The load task is handed to the cache with the key; a null result leaves the thumbnail
        // unset here.
        BitmapDrawable cachedImage = imageCache.get(fileUri, task);
        if (cachedImage != null)
        {
          thumbHolder.thumbnail.setImageDrawable(cachedImage);
          thumbHolder.thumbnail.setTag(null);
        }
      }
    }

  }
  
  private Uri resolveImageUri(int itemId, boolean isWallpaper)
  {
    // Save image
    Uri imageUri = null;
    String pathName = getImagePath(itemId);
    if (pathName != "")
    {
      final Uri fileUri = Uri.parse(pathName);
      if (fileUri != null)
      {
        String imageName = fileUri.getLastPathSegment();
        // The extension keeps its dot, so "beach.png" gives ".png"; a name without a dot gives "".
        String extension = (imageName != null && imageName.lastIndexOf(".") >= 0) ? imageName.substring(imageName.lastIndexOf(".")) : "";
        // Wallpaper copies are renamed "wallpaper" keeping the source extension, or
        // "wallpaper.jpg" if there is none; for example "beach.png" becomes wallpaper.png, then
        // wallpaper1.png once that exists.
        if (isWallpaper)
        {
          if (imageName != null && imageName.lastIndexOf(".") >= 0)
          {
            extension = imageName.substring(imageName.lastIndexOf("."));
            imageName = "wallpaper";
          }
          else
          {
            imageName = "wallpaper";
            extension = ".jpg";
          }
        }
        else if (imageName == null || "".equals(imageName))
        {
          imageName = "image";
          extension = ".jpg";
        }
        // getExternalStoragePublicDirectory exists from API 8; older releases build the same
        // Pictures path by hand from the storage root.
        File f =
          Build.VERSION.SDK_INT >= 8 ? new File(
            android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES),
            File.separator + "ViberContacts")
            : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator
              + "ViberContacts");
        // The mkdirs result is not checked; if the folder cannot be made, the copy below throws
        // and the exception is caught.
        if (!f.exists())
        {
          f.mkdirs();
        }
        
        String dirPath = f.getAbsolutePath();
        String galleryUri = null;
        if (dirPath != null)
        {
          galleryUri = buildUniqueFileUri(dirPath, imageName, extension);
        }
        
        if (galleryUri != null)
        {
          imageUri = Uri.parse(galleryUri);
        }

        File dstFile = null;
        if (imageUri != null)
        {
          dstFile = new File(imageUri.getPath());
        }

        if (dstFile != null)
        {
          // Copy asset to media path
          try
          {
            // openFd requires the asset to be stored uncompressed in the package; otherwise it
            // throws an IOException, which is caught below.
            copyAsset(getResources().getAssets().openFd(pathName), dstFile);
            // The scan runs asynchronously, so applyWallpaper's MediaStore query right afterwards
            // may not find the row yet, which is why it can insert one itself.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
      }
    }
    return imageUri;
  }
  
  private static String buildUniqueFileUri(String pathName, String filePrefix, String fileSuffix)
  {
    int i = 0;
    String fileName = filePrefix + fileSuffix;
    File f = new File(pathName, fileName);
    while (f.exists())
    {
      fileName = filePrefix + (++i) + fileSuffix;
      f = new File(pathName, fileName);
    }
    return "file://" + pathName + File.separator + fileName;
  }
  
  /**
   * Reads the full-size file list, which differs from the thumbnail list the adapter uses, and
   * returns the asset-relative path, or "" when the entry is empty; an out-of-range itemId throws
   * ArrayIndexOutOfBoundsException.
   */
  private String getImagePath(int itemId)
  {
    String pathName = "";
    Resources res = getResources();
    String[] assetFiles = res.getStringArray(R.array.Gallery100987_photo_files);
    String fileName = assetFiles[itemId];
    if (!"".equals(fileName))
    {
      pathName = "Gallery100987/gallery_656997_663231_100987/" + assetFiles[itemId];
    }
    return pathName;
  }
  
  /**
   * Streams the asset into dstFile in 8 KiB chunks; any IOException is printed and rethrown to the
   * caller, and the streams are closed in the finally block.
   */
  private static void copyAsset(AssetFileDescriptor afd, File dstFile) throws IOException
  {
    InputStream is = null;
    OutputStream os = null;
    try
    {
      byte[] chunk = new byte[8 * 1024];
      is = new BufferedInputStream(afd.createInputStream());
      os = new BufferedOutputStream(new FileOutputStream(dstFile));
      // read returns -1 at end of stream; only len bytes are written because the last chunk is
      // usually partly filled.
      for (int len; (len = is.read(chunk)) != -1;)
      {
        os.write(chunk, 0, len);
      }
    }
    catch (IOException ioex)
    {
      ioex.printStackTrace();
      throw ioex;
    }
    finally
    {
      try
      {
        if (is != null)
        {
          is.close();
        }
        if (os != null)
        {
          // Closing the buffered output stream flushes its last bytes to the file.
          os.close();
        }
      }
      catch (IOException ioex)
      {
        ioex.printStackTrace();
        throw ioex;
      }
    }
  }

  
  /**
   * Sets the wallpaper for itemId in one of two ways: below API 9 without set-as support it writes
   * the asset stream directly, otherwise it copies the file, resolves a MediaStore content URI and
   * opens a "set as" chooser.
   */
  private void applyWallpaper(int itemId)
  {
    // Set wallpaper
    if (wallpaperEnabled)
    {
      if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.supportsSetAs())
      {
        String pathName = getImagePath(itemId);
        if (pathName != "")
        {
          try
          {
            // Raised before the write so the wallpaper-changed broadcast that follows a successful
            // write triggers the success toast.
            wallpaperSet = true;
            InputStream is = getResources().getAssets().open(pathName);
            
            // Get an instance of WallpaperManager
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(Gallery100987.this);
            wallpaperManager.setStream(is);
          }
          catch (IOException e)
          {
            wallpaperSet = false;
            Toast toast = Toast.makeText(Gallery100987.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
            toast.show();
          }
        }
      }
      else if (wallpaperEnabled)
      {
        String pathName = getImagePath(itemId);
        if (pathName != "")
        {
          // wallpaperEnabled is true in this branch, so the copy is named wallpaper with a
          // counter.
          Uri imageUri = resolveImageUri(itemId, wallpaperEnabled);
          File dstFile = new File(imageUri.getPath());

          // Find newly copied URI
          String absPath = dstFile.getAbsolutePath();
          // Form an array specifying which columns to return.
          String[] projection = new String[] { MediaStore.Images.Media._ID };
          // Rows are matched on the DATA column, which holds the absolute file path of the copy.
          String selection = MediaStore.Images.Media.DATA + "=? ";
          String[] selectionArgs = new String[] { absPath };

          Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
          if (c != null && c.moveToFirst())
          {
            // An indexed copy becomes a content URI by appending its row id, e.g. id 42 gives
            // EXTERNAL_CONTENT_URI/42.
            int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
          }
          else
          {
            if (dstFile.exists())
            {
              // If the scanner has not indexed the copy yet, a row holding only its path is
              // inserted so the chooser still receives a content URI; a missing file leaves
              // nothing to offer.
              ContentValues values = new ContentValues();
              values.put(MediaStore.Images.Media.DATA, absPath);
              imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else
            {
              imageUri = null;
            }
          }
          if (c != null)
          {
            c.close();
          }
        
          if (imageUri != null)
          {
            // ATTACH_DATA with an image type is the system "set as" action; the chooser lists apps
            // that can take the picture as wallpaper or contact photo.
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try
            {
              startActivity(chooser);
            }
            catch (ActivityNotFoundException activityexcept)
            {
              // When no app handles the chooser, the helper's fallback runs if present; otherwise
              // the asset is streamed directly into WallpaperManager as in the old-API branch.
              if (WallpaperHelper.hasFallback())
              {
                WallpaperHelper.runFallback(this);
              }
              else
              {
                try 
                {
                  if (pathName != "")
                  {
                    try
                    {
                      wallpaperSet = true;
                      InputStream is = getResources().getAssets().open(pathName);
                      
                      // Get an instance of WallpaperManager
                      WallpaperManager wallpaperManager = WallpaperManager.getInstance(Gallery100987.this);
                      wallpaperManager.setStream(is);
                    }
                    catch (IOException e)
                    {
                      wallpaperSet = false;
                      Toast toast = Toast.makeText(Gallery100987.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                      toast.show();
                    }
                  }
                }
                catch (NullPointerException ex)
                {
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Returns title for activity in analytics tracking
   */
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
  protected boolean isDetailActivity()
  {
      return false;
  }
  
  @Override
  protected boolean isParentReachable()
  {
    // The parent screen is reachable only when the material theme is active.
    return themeChecker.isTheme(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * The menu item id is the adapter position from PhotoViewHolder; group 1 sets wallpaper, group 3
   * shares, group 2 does nothing, and anything else or a NO_POSITION id goes to the base class.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    boolean retval = true;
    int itemId = item.getItemId();
    if (itemId != RecyclerView.NO_POSITION)
    {
      switch (item.getGroupId())
      {
      case 1:
      {
        if (wallpaperEnabled)
        {
          // Stored before any asynchronous step so that onRequestPermissionsResult can still find
          // the chosen item.
          permissionRequestCode = 2;
          pendingItemId = itemId;
          if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) 
              != PackageManager.PERMISSION_GRANTED)
          {
              // Should we show an explanation?
              if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                      Manifest.permission.WRITE_EXTERNAL_STORAGE))
              {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                  // Only the positive button asks for the permission; cancel or dismissal does
                  // nothing, so no wallpaper is set.
                  public final void onClick(DialogInterface dialog, int which)
                  {
                    switch (which)
                    {
                    case DialogInterface.BUTTON_POSITIVE:
                      ActivityCompat.requestPermissions(Gallery100987.this,
                          new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                    break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                    break;
                    }
                  }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
              }
              else
              {
                  // No explanation needed, we can request the permission.
                  ActivityCompat.requestPermissions(this,
                          new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
              }
          }
          else
          {
            // Permission has already been granted
            applyWallpaper(pendingItemId);
          }
        }
      }
      break;
      
      case 2:
      break;

      case 3:
      {
          if (shareEnabled)
          {
              Intent shareIntent = null;
              if (shareEnabled && shareIntent == null)
              {
                // Sharing sends the asset through the app's content provider rather than copying
                // it, and the MIME type is fixed to image/jpeg whatever the file's extension.
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                
                String pathName = getImagePath(itemId);
                if (pathName != "")
                {
                  // The stream URI is the provider authority followed by the asset-relative path
                  // from getImagePath.
                  shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + pathName));
                  shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                }
                else
                {
                  // An empty file name leaves nothing to share, so no activity is started.
                  shareIntent = null;
                }
              }

              if (shareIntent != null)
              {
                startActivity(shareIntent);
              }
          }
      }
      break;
      
      default:
      {
        retval = super.onContextItemSelected(item);
        break;
      }
      }
    }
    else
    {
      retval = super.onContextItemSelected(item);
    }
    
    return retval;
  }
  
  /**
   * Registers the wallpaper receiver, sizes thumbnails, builds the layout manager and adapter, and
   * loads an ad; the receiver registered here is unregistered in onDestroy.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // Add filters to wallpaper broadcast receiver
    IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, receiverFilter);

    if (windowColor == -1)
    {
      windowColor = ThemeResolver.resolveWindowColor(this);
    }

    setToolbarTitle(R.string.Gallery100987_activity_title);

    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    if (recyclerView != null)
    {
      Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
      
      // Thumbnails start at a third of the shorter screen side; on 1080x1920 that is min(360, 640)
      // = 360, giving 3 columns of 360.
      thumbSize = 3;
      //   Try to use columns of width about 1/3rd (or less) the screen size
      thumbSize = Math.min(display.getWidth() / thumbSize, display.getHeight() / thumbSize);

      //   Calculate number of spans to cover screen width
      spanCount = display.getWidth() / thumbSize;
      // Comparing the integer quotient with the exact ratio adds a column whenever there is a
      // remainder; on 1920x1080, 1920/360 = 5 but 5.33 > 5, so 6 columns.
      double extraRoom = (double) display.getWidth() / thumbSize;
      if (spanCount < extraRoom)
      {
        spanCount += 1;
      }
      
      // Column width is recomputed to fill the width evenly: 1920/6 = 320 in the landscape
      // example.
      thumbSize = display.getWidth() / spanCount;
      
      // Item changes do not change the RecyclerView's own size, letting it skip full relayouts.
      recyclerView.setHasFixedSize(true);

      switch (layoutType)
      {
      case 0:
      {
        layoutManager = new LinearLayoutManager(this);
        break;
      }
      case 1:
      {
        layoutManager = new GridLayoutManager(this, spanCount);
        break;
      }
      default:
      {
        layoutManager = new LinearLayoutManager(this);
        break;
      }
      }
      
      recyclerView.setLayoutManager(layoutManager);
      
      // Specify an adapter
      photoAdapter = new PhotoAdapter(this);

      if (layoutType == 1)
      {
        // Spacing decoration is added only for the grid layout.
        recyclerView.addItemDecoration(new GridSpacingDecoration(this));
      }
      
      recyclerView.setAdapter(photoAdapter);
    }
    
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Pairs with registerReceiver in onCreate; skipping it would leak the receiver past the
    // activity.
    unregisterReceiver(wallpaperReceiver);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean retval = true;
    int itemId = item.getItemId();
    
    // The screen has no options items of its own; everything goes to the base class.
    switch (itemId)
    {
    default:
    {
      retval = super.onOptionsItemSelected(item);
      break;
    }
    }

    return retval;

  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Code 2 is the one used by both permission request paths in onContextItemSelected; all other
    // codes go to the base class.
    switch (requestCode)
    {
    case 2:
    {
      // If request is cancelled, the result arrays are empty.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
      {
        applyWallpaper(pendingItemId);
      }
      break;
    }
    default:
    {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    }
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
  
  /**
   * Receives wallpaper-changed broadcasts for as long as the activity is registered, and toasts
   * only for changes this screen flagged; the chooser path does not set the flag, so it gets no
   * toast.
   */
  private final class WallpaperReceiver extends BroadcastReceiver
  {

    private WallpaperReceiver()
    {
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
      if (wallpaperSet)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        // Clearing the flag keeps later wallpaper changes made elsewhere from showing this toast.
        wallpaperSet = false;
      }
    }
  }
  @Override
  protected void setContentView()
  {
    // The layout must provide the recycler and contentAdLayout ids that onCreate looks up;
    // onCreate skips the grid setup if the recycler is missing.
    setContentView(R.layout.photo_index_main);
  }
  
  

}
