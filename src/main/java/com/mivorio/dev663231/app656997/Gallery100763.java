/*
 * Shows this gallery's photo assets as a grid of square thumbnails and lets the user open, share
 * or set one as wallpaper. onCreate sizes the thumbnails from the display and gives a PhotoAdapter
 * to the RecyclerView; its view holders send taps to a detail activity and long presses to a
 * context menu whose item id is the photo's position. onContextItemSelected turns that position
 * into an asset path to share, or, once storage permission is granted, passes it to
 * setAsWallpaper. pendingItemId and wallpaperPending carry that request across the permission
 * callback and the wallpaper-changed broadcast, whose receiver lives from onCreate to onDestroy.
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

/**
 * Builds and runs the photo index screen. Every wallpaper and share action is keyed by adapter
 * position, so R.array.Gallery100763_photo_files must list photos in the same order as the
 * thumbnail array the adapter reads.
 */
public class Gallery100763 extends MivorioActivity
{
  /**
   * Static, so one checker is shared by every instance of this screen.
   */
  private static MivorioActivity.ThemeChecker navigationHelper = new MivorioActivity.ThemeChecker();
  /**
   * 0xffffffff marks a colour not yet resolved; onCreate replaces it with the theme's window
   * colour only while it still holds that value.
   */
  int windowColor = 0xffffffff;
  private int selectedIndex = -1;

  /**
   * Read once, when the instance is created; when false, the wallpaper menu entry is never added
   * and setAsWallpaper does nothing.
   */
  private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
  private boolean shareEnabled = true;

  /**
   * Set just before a wallpaper stream is written, so the receiver toasts only for changes this
   * screen started; cleared again on failure or once the toast has shown.
   */
  private boolean wallpaperPending = false;
  /**
   * Position saved when the wallpaper item is chosen, so the permission callback can resume with
   * the same photo.
   */
  private int pendingItemId;
  private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();

    @Override
  protected boolean isParentReachable() {
     // The parent screen counts as reachable only when the "material" theme is active.
     return navigationHelper.isTheme(this, "material");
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
   protected boolean isDetailActivity() {
       return false;
   }

   @Override
   protected void setContentView() {
        setContentView(R.layout.photo_index_main);
   }

   /**
    * Listens for the system's wallpaper-changed broadcast; onCreate registers it and onDestroy
    * unregisters it.
    */
   private final class WallpaperChangedReceiver extends BroadcastReceiver {
        
    @Override
    public final void onReceive(Context context, Intent intent) {
          // Wallpaper changes that did not come from setStream here leave the flag false, so no
          // toast appears.
          if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
          }
    }
  }

  /**
   * Binds each name in the thumbnail string array to one grid cell, with assets read through the
   * shared ImageCache.
   */
  public final class PhotoAdapter extends RecyclerView.Adapter {
    int arrayResId = R.array.Gallery100763_photo_index_files;
    String[] photoNames;
    Resources resources;
    private Context context;
    private ImageCache imageLoader = null;
    private final LayoutInflater inflater;

    public PhotoAdapter(Context context) {
        resources = getResources();
    
        // The item count is fixed at this array's length; getItemCount never rereads it.
        photoNames =  resources.getStringArray(arrayResId);

        this.context = context;

        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageCache.getInstance(context);

    }

    @Override
    public final int getItemCount() {
        return photoNames.length;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {
        PhotoViewHolder holder = (PhotoViewHolder) recyclerViewHolder;
        // A cell whose layout has no thumbnail view is left as inflated.
        if ((holder == null) || (holder.thumbnail == null)) {
            return;
        }

        // Assets live under this folder; the array only holds file names, e.g. "a.jpg" becomes
        // "Gallery100763/gallery_656997_663231_100763/a.jpg".
        String filePath = "Gallery100763/gallery_656997_663231_100763/" + photoNames[position];

     
        ImageLoadTask loadTask = new ImageLoadTask(holder.thumbnail, filePath);
        // The tag is set to the path before the cache lookup and keeps it while the image has not
        // been shown from the cache.
        holder.thumbnail.setTag(filePath);
        BitmapDrawable cachedImage = this.imageLoader.get(filePath, loadTask);
        // A cache hit is shown at once and the tag cleared; on a miss the view is left to
        // loadTask.
        if (cachedImage != null) {
            holder.thumbnail.setImageDrawable(cachedImage);
            holder.thumbnail.setTag(null);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself; the parent is
        // passed only so the layout params resolve.
        View view = LayoutInflater.from(viewGroup.getContext())
        .inflate(R.layout.index_grid_entry, viewGroup, false);

      PhotoViewHolder holder = new PhotoViewHolder(view);


      return holder;
    }

    /**
     * Each holder listens to its own item view, so clicks and menus read the current position with
     * getAdapterPosition.
     */
    public final class PhotoViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener, View.OnCreateContextMenuListener {
        ImageView thumbnail = null;

        public PhotoViewHolder(View view) {
            super(view);
            
            view.setOnClickListener(this);

            // With both actions off no context menu listener is attached, so a long press shows
            // nothing.
            if (wallpaperEnabled || shareEnabled) {
                view.setOnCreateContextMenuListener(this);
            }

            this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);


            // Forces each thumbnail to the square size computed in onCreate, which must run before
            // any holder is created.
            if (this.thumbnail != null) {
                this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
                        thumbnailSize,
                        thumbnailSize));
            }

        }

        @Override
        public final void onClick(View view) {

           // May be RecyclerView.NO_POSITION (-1) if the item is no longer bound; the value is
           // passed through as is.
           int position = getAdapterPosition();

           try {
              // The detail class is looked up by name; if it cannot be found the tap silently does
              // nothing.
              Class detailClass = Class.forName("com.mivorio.dev663231.app656997.Gallery100763_Content");
              Intent intent = new Intent(Gallery100763.this, detailClass);
              // CLEAR_TOP reuses an existing detail screen in the task rather than stacking a new
              // one.
              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              intent.putExtra("index_position", position);
              ActivityLauncher.launch(Gallery100763.this, intent);
           } catch (ClassNotFoundException ex) {

           }
        }


        @Override
        public final void onCreateContextMenu(ContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo) {
            // The position becomes every menu item's id, and the group id (1 for wallpaper, 3 for
            // share) selects the action in onContextItemSelected.
            int index = getAdapterPosition();
            
            menu.setHeaderTitle(R.string.photo_context_menu_title);
            if (wallpaperEnabled) {
                menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
            }
            if (shareEnabled) {
                menu.add(3, index, 0, R.string.photo_context_menu_share);
            }


        }
    }
  }

 PhotoAdapter adapter;
 protected RecyclerView recyclerView;
 protected RecyclerView.LayoutManager layoutManager;
 /**
  * Side of a square thumbnail in pixels; zero until onCreate measures the display.
  */
 private int thumbnailSize = 0;
 private int spanCount = 0;
 /**
  * 1 gives a grid with spacing decoration; 0 or any other value gives a plain vertical list.
  */
 private int layoutMode = 1;
 /**
  * Set to 2 when a wallpaper request starts; the rationale dialog passes it as the permission
  * request code.
  */
 int permissionRequestCode;

  /**
   * Copy specified asset (photo) to Pictures section of memory card
   * and return its URI for further use.
   *
   * @param position index of photo in this gallery
   * @param isWallpaper will use file name "wallpaper" if true; the asset's own name otherwise
   * @return URI of where asset has been saved, or null if there is no asset
   */
  private Uri copyAssetToPictures(int position, boolean isWallpaper) {
    // Stays null unless a destination URI is built; the URI is returned even when the copy throws,
    // so callers may get a path to a file that does not exist.
    Uri result = null;
    File copiedFile = null;

    String filePath = getAssetPath(position);
    if (filePath == "") {
        return null;
    }

    Uri assetUri = Uri.parse(filePath);
    if (assetUri == null) {
        return null;
    }

    String fileName = assetUri.getLastPathSegment();
    // Extension is taken from the last dot, e.g. "sunset.png" gives ".png"; a name without a dot
    // gives "".
    String fileExtension = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";

    // Choose the file name and extension under which asset will be saved
    if (isWallpaper) {
      // For wallpaper the saved name is always "wallpaper" plus the asset's extension, e.g.
      // "sunset.png" becomes "wallpaper.png", and a name without one gets ".jpg".
      if ((fileName == null) || (fileName.lastIndexOf(".") < 0)) {
        fileName = "wallpaper";
        fileExtension = ".jpg";
      } else {
        fileExtension = fileName.substring(fileName.lastIndexOf("."));
        fileName = "wallpaper";
      }
    } else {
      // A missing or empty asset name is saved as "image.jpg".
      if ((fileName == null) || ("".equals(fileName))) {
        fileName = "image";
        fileExtension = ".jpg";
      }
     
    }



    File directory;
    
    // Use the public Pictures directory on SDK API 8 or higher, else build its path by hand
    if (Build.VERSION.SDK_INT >= 8) {
      // Files go to a fixed subfolder of the shared Pictures directory, so they stay visible to
      // other apps and to the media scanner.
      directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
          File.separator + "ViberContacts");
    } else {
      directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
    }

    // mkdirs' result is not checked; if the folder cannot be made, the copy below fails with
    // IOException.
    if (!directory.exists()) {
      directory.mkdirs();
    }

    String localDir = directory.getAbsolutePath();

    if (localDir != null) {
      localDir = uniqueFileUri(localDir, fileName, fileExtension);
    }

    if (localDir != null) {
      result = Uri.parse(localDir);
      if (result != null) {
        copiedFile = new File(result.getPath());
      }
    }

    // If file uri has been generated successfully, copy asset to it
    if (copiedFile != null) {
      try {
        // openFd works only for assets stored uncompressed; otherwise it throws IOException, which
        // is printed here.
        copyStream(getResources().getAssets().openFd(filePath), copiedFile);

        // Request system to scan through media folders and recognize
        // newly added photo
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
        // The scan broadcast lets the media store index the new file so galleries and pickers can
        // find it.
        sendBroadcast(intent);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return result;
  }

  private String getAssetPath(int position) {
    Resources resources = this.getResources();

    // Reads a different array from the adapter's thumbnail array, indexed by the same position; an
    // out-of-range position throws ArrayIndexOutOfBoundsException.
    String[] photoNames = resources.getStringArray(R.array.Gallery100763_photo_files);

    String result;

    // An empty entry yields "", which every caller treats as "no photo here".
    if (!"".equals(photoNames[position])) {
      result = "Gallery100763/gallery_656997_663231_100763/" + photoNames[position];
    } else {
      result = "";
    }

    return result;
  }

  /**
   * Generate a file uri that doesn't already exist (i.e., is unique) by appending
   * "1", "2", etc. to the file name, if a file with this name already exists.
   *
   * @param directory destination directory where file is going to reside
   *
   * @param fileName desired file name without extension; a counter is appended
   * to it while a file with the resulting name exists
   *
   * @param fileExt (e.g. .jpg)
   * @return "file://" uri of the unique file
   */
  private static String uniqueFileUri(String directory, String fileName, String fileExt) {
    String result = "";
    String nameWithExt = fileName + fileExt;
    File file = new File(directory, nameWithExt);
    int counter = 0;
    // Counting starts at 1 and the counter goes before the extension, e.g. with wallpaper.jpg and
    // wallpaper1.jpg present, the result ends in wallpaper2.jpg.
    while (file.exists()) {
      counter++;
      nameWithExt = fileName + counter + fileExt;
      file = new File(directory, nameWithExt);
    }

    // Joined by hand rather than from file, so the directory string is used exactly as given.
    result = "file://" + directory + File.separator + nameWithExt;
    return result;
  }

  private static void copyStream(AssetFileDescriptor srcFileDescriptor, File destFile) throws IOException {
    InputStream in = null;
    OutputStream out = null;
    // temporary buffer for copying
    byte[] tempBuffer = new byte[8 * 1024];
    int bytesReadNumber = 0;
    try {
      in = new BufferedInputStream(srcFileDescriptor.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(destFile));
      // read returns -1 only at end of stream, and write uses the byte count actually read so a
      // short final chunk is copied exactly.
      while ((bytesReadNumber = in.read(tempBuffer)) != -1) {
        out.write(tempBuffer, 0, bytesReadNumber);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      // Both streams are closed whether or not copying succeeded, and a close failure is rethrown
      // to the caller.
      try {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  private void setAsWallpaper(int itemId) {
    String filePath;
    // The chooser route is taken on API 9 and later, or when WallpaperHelper reports set-as
    // support; otherwise the else branch writes the asset directly.
    if (wallpaperEnabled && ((Build.VERSION.SDK_INT >= 9) || (WallpaperHelper.supportsSetAs()))) {
      if (wallpaperEnabled) {
        filePath = getAssetPath(itemId);
        if (filePath == "") {
            return;
        }
        // Copy asset to the Pictures directory so the system "set as" dialog can use it
        Uri result = copyAssetToPictures(itemId, true);
 
        File copiedFile = null;
        copiedFile = new File(result.getPath());

        String fileAbsolutePath = copiedFile.getAbsolutePath();

        // Retrieve the image id
        String[] projection = {MediaStore.Images.ImageColumns._ID};

        // Match on the file path
        String selection = MediaStore.Images.ImageColumns.DATA + "=? ";
        String[] selectionArgs = new String[]{fileAbsolutePath};
        // The "set as" chooser needs a media store content URI, so the copied file is first looked
        // up by its absolute path in the DATA column.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);


        Uri imageUri = null;
        if (cursor != null && cursor.moveToFirst()) {
          int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
          imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (copiedFile.exists()) {
          ContentValues values = new ContentValues();
          values.put(MediaStore.Images.Media.DATA, fileAbsolutePath);
          imageUri = getContentResolver().insert(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) {
          cursor.close();
        }

        if (imageUri != null) {
          Intent intent = new Intent("android.intent.action.ATTACH_DATA");
          intent.setDataAndType(imageUri, "image/*");
          intent.putExtra("mimeType", "image/*");
          Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
          // NEW_TASK lets the chooser start its handler in a separate task.
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          try {
            startActivity(chooser);
          } catch (ActivityNotFoundException anfe) {
            // Nothing handles the chooser: use the wallpaper picker if available,
            // otherwise set the wallpaper directly
            if (WallpaperHelper.hasFallback()) {
              WallpaperHelper.runFallback(this);
            } else {
              try {
                if (filePath != "") {
                  try {
                    // Set before setStream so the broadcast raised by the change finds it true and
                    // the receiver shows the success toast.
                    wallpaperPending = true;
                    InputStream inputStream = getResources().getAssets().open(filePath);

                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    wallpaperManager.setStream(inputStream);
                  } catch (IOException e) {
                    // Reset so a later unrelated wallpaper change does not show the success toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                }
              } catch (NullPointerException npe) {
              }
            }
          }
        }
      }
    } else if (wallpaperEnabled) {
      // Direct path: the asset stream goes to WallpaperManager unchanged, without copying to
      // storage or asking for permission.
      filePath = getAssetPath(itemId);
      if (filePath != "") {
        // Setting wallpaper is allowed
        try {
          wallpaperPending = true;
          InputStream inputStream = getResources().getAssets().open(filePath);
          
          WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
          wallpaperManager.setStream(inputStream);
        } catch (IOException e) {
          wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registered here and unregistered in onDestroy; the two calls must stay paired, or
    // unregisterReceiver throws for an unregistered receiver.
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(this.wallpaperChangedReceiver, filter);

    
    if(windowColor == 0xffffffff) {
      windowColor = ThemeResolver.resolveWindowColor(this);
    }

    setToolbarTitle(R.string.Gallery100763_activity_title);

    
        this.recyclerView = (RecyclerView)findViewById(R.id.recycler);

        if (this.recyclerView != null) {

          WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
          Display display = windowManager.getDefaultDisplay();
          // The cell side starts at a third of the shorter display side, and columns are then
          // fitted to the width. For 1000x1500: min(333, 500) = 333, 1000/333 = 3, and since 3 <
          // 3.003 the span becomes 4, giving 1000/4 = 250 px cells.
          this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
          this.spanCount = (display.getWidth() / this.thumbnailSize);
          // Rounds the column count up when the width is not an exact multiple, so cells shrink
          // rather than leave a gap; for 1080x1920 it stays 3 and cells stay 360 px.
          if (this.spanCount < (double) display.getWidth() / this.thumbnailSize) {
              this.spanCount++;
          }
          // Recomputed so spanCount cells fill the width exactly; PhotoViewHolder reads this
          // value, so it must be set before the adapter is attached.
          this.thumbnailSize = display.getWidth() / this.spanCount;

          // Item changes never resize the RecyclerView itself, which lets it skip relayout of its
          // own bounds.
          this.recyclerView.setHasFixedSize(true);

          switch(this.layoutMode) {
            case 0:
              this.layoutManager = new LinearLayoutManager(this);
              break;
          case 1:
              this.layoutManager = new GridLayoutManager(this, spanCount);
              break;
          default:
              this.layoutManager = new LinearLayoutManager(this);
              break;
          }

          this.recyclerView.setLayoutManager(this.layoutManager);

          adapter = new PhotoAdapter(this);
            
          switch(this.layoutMode) {
            case 0:
                break;
            case 1:
                // Spacing applies only in grid mode; the list layout gets no decoration.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this));
                break;
            }

            this.recyclerView.setAdapter(adapter);
          
        }
    
  
   

    // Loaded whether or not the RecyclerView was found.
    AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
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

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    boolean result = true;
    int itemId = item.getItemId();
    // An item id of -1 comes from a holder without a bound position and is passed to the
    // superclass rather than used as an index.
    if (itemId != -1) {
        switch(item.getGroupId()) {
        case 1:
            if (wallpaperEnabled) {
                // Storing the request code and the position lets the rationale dialog and
                // onRequestPermissionsResult resume the same request after the asynchronous
                // permission flow.
                permissionRequestCode = 2;
                pendingItemId = itemId;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // Show an explanation to the user *asynchronously* -- don't block
                        // this thread waiting for the user's response! After the user
                        // sees the explanation, try again to request the permission.
                        String explanation = getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick (DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Only the positive button requests the permission;
                                        // cancelling leaves the wallpaper request pending with no
                                        // further effect.
                                        ActivityCompat.requestPermissions(Gallery100763.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };

                        new android.support.v7.app.AlertDialog.Builder(this)
                            .setMessage(explanation)
                            .setPositiveButton(android.R.string.ok, listener)
                            .setNegativeButton(android.R.string.cancel, listener)
                            .create()
                            .show();
                
                    } else {

                        // No explanation needed, we can request the permission.

                        ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2);

                        // app-defined int constant. The callback method gets the
                        // result of the request.
                    }
                }
                else {


                    // Permission already granted, so the wallpaper is set at once.
                    setAsWallpaper(pendingItemId);

                }
            }
            break;

        case 2:
            break;

        case 3:
            if (shareEnabled) {
                Intent chooser = null;
                if (shareEnabled) {
                    Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sendIntent.setType("image/jpeg");
                    String filePath = getAssetPath(itemId);
                    if (filePath != "") {
                        // The photo is shared as a content URI built from the provider authority
                        // plus the asset path, so the receiving app reads it through that provider
                        // and no file copy is needed.
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + filePath));
                        chooser = Intent.createChooser(sendIntent, getString(R.string.share_using));
                    }

                }
                // An empty asset path leaves the chooser null, so nothing starts.
                if (chooser != null) {
                    startActivity(chooser);
                }
            }
            break;

        // Group ids other than 1, 2 and 3 go to the superclass, whose result is returned.
        default: result = super.onContextItemSelected(item); 
        }
    }
    else {
        result = super.onContextItemSelected(item); 
    }

    return result;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the one used for the wallpaper request in onContextItemSelected and its
            // rationale dialog.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only a grant of the first permission resumes the request, with the position
                    // saved before asking; a denial ends it silently.
                    setAsWallpaper(pendingItemId);
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected void onStart() {
    super.onStart();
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
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Matches the registration in onCreate, so the receiver does not outlive the activity.
    unregisterReceiver(this.wallpaperChangedReceiver);
  }
}
