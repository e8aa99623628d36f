/*
 * Shows a swipeable viewer over a fixed list of bundled photo assets, one fragment per page, and
 * lets the user share the current photo or set it as wallpaper. The pager adapter builds each page
 * from three parallel resource arrays (files, titles, captions) and keeps weak references to the
 * fragments it has created, so the captions toggle can reach pages that are already built. A
 * wallpaper request first passes a storage-permission check. It then copies the asset into the
 * public pictures folder, registers the copy with the media store and offers it to other apps
 * through a chooser, writing the asset straight into WallpaperManager on old devices or when no
 * app can take it. Caption visibility survives recreation through the "CaptionState" bundle key.
 */
package com.mivorio.dev663231.app656997;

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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the pager's page-change listener in onCreate, so scrolling and selection
 * keep each visible page's caption state in step with captionsVisible.
 */
public class Gallery100757_Content extends MivorioActivity
  implements ViewPager.OnPageChangeListener
{

  // Copies the photo asset into the public pictures folder and returns its file URI.
  private Uri exportPhotoToPictures(int index, boolean isWallpaper)
  {
    // A true isWallpaper names the copy "wallpaper" plus the asset's extension; otherwise the
    // asset's own file name is kept. Returns null when the index has no photo path.
    File outputFile = null;
    // getPhotoPath gives the asset path under the gallery folder, or an empty string when the
    // index is out of range or the array entry is empty.
    String photoPath = getPhotoPath(index);
    if (photoPath != "")
    {
      Uri assetUri = Uri.parse(photoPath);
      if (assetUri != null)
      {
        String fileName = assetUri.getLastPathSegment();
        // The extension keeps its dot, so "beach.png" gives ".png" and a name with no dot gives an
        // empty extension.
        String extension = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";
        if (isWallpaper)
        {
          // For wallpaper, "beach.png" becomes "wallpaper" plus ".png", and a name with no dot
          // becomes "wallpaper" plus ".jpg".
          if ((fileName == null) || (fileName.lastIndexOf(".") < 0))
          {
            fileName = "wallpaper";
            extension = ".jpg";
          }
          else
          {
            extension = fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
          }
        }
        else if ((fileName == null) || ("".equals(fileName)))
        {
          // Only an empty or missing name falls back to "image.jpg"; a non-wallpaper name without
          // a dot is kept with no extension.
          fileName = "image";
          extension = ".jpg";
        }
        File outputDir;
        // getExternalStoragePublicDirectory exists from API 8 on; older builds join the same
        // Pictures subfolder path under the storage root by hand.
        if (Build.VERSION.SDK_INT >= 8)
          outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
        else
          outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
        // The result of mkdirs is not checked, so a folder that could not be made shows up as an
        // IOException from the copy, which is caught below.
        if (!outputDir.exists())
          outputDir.mkdirs();
        String outputPath = outputDir.getAbsolutePath();
        if (outputPath != null)
          outputPath = uniqueFileUrl(outputPath, fileName, extension);
        Uri outputUri;
        if (outputPath != null)
        {
          outputUri = Uri.parse(outputPath);
          if (outputUri != null)
            outputFile = new File(outputUri.getPath());
        }
        else
        {
          outputUri = null;
        }
        if (outputFile != null)
        {
          try
          {
            // openFd works only for assets stored uncompressed and otherwise throws, which lands
            // in the IOException catch.
            copyAssetToFile(getResources().getAssets().openFd(photoPath), outputFile);
            // The media-scanner broadcast makes the copy visible to gallery apps; an exception in
            // the copy skips it.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", outputUri));
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
        // The URI is returned whether or not the copy succeeded.
        return outputUri;
      }
    }
    return null;
  }

  // Appends a counter to the file name until no file with that name exists.
  private static String uniqueFileUrl(String dir, String base, String ext)
  {
    String fileName = base + ext;
    File newFile = new File(dir, fileName);
    int i = 0;
    while (newFile.exists())
    {
      i++;
      fileName = base + i + ext;
      newFile = new File(dir, fileName);
    }
    return "file://" + dir + File.separator + fileName;
  }

  //BEGIN Setting Wallpaper
  private void setWallpaperWithPermission()
  {
    // The field holds request code 2, so the dialog's listener and onRequestPermissionsResult use
    // the same code as the direct request below.
    this.permissionRequestCode = 2;
    // When write access is already granted, the current page goes straight to setAsWallpaper.
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
    {
      // After an earlier denial a dialog explains the need first; only its OK button asks again,
      // and Cancel takes the default branch and does nothing.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        String message = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            switch (which)
            {
            case DialogInterface.BUTTON_POSITIVE:
              ActivityCompat.requestPermissions(Gallery100757_Content.this,
                      new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
                      Gallery100757_Content.this.permissionRequestCode);
              break;
            default:
              break;
            }
          }
        };
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
      }
      else
      {
        // The answer arrives in onRequestPermissionsResult under code 2.
        ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
      }
    }
    else
    {
      setAsWallpaper(this.viewPager.getCurrentItem());
    }
  }

  /**
   * Sets the photo at the given page as wallpaper, either by writing the asset stream into
   * WallpaperManager or by handing a media-store URI to another app through an ATTACH_DATA
   * chooser.
   */
  private void setAsWallpaper(int index)
  {
    Uri uri = null;
    // wallpaperEnabled is false when DeviceCapabilities reports a wallpaper restriction; the menus
    // then hide the entries and this returns at once.
    if (!this.wallpaperEnabled)
      return;
    // Below API 9, without set-as support, the asset bytes go directly to WallpaperManager.
    if ((Build.VERSION.SDK_INT < 9) && (!WallpaperHelper.supportsSetAs()))
    {
      String photoPath = getPhotoPath(index);
      if (photoPath != "")
      {
        try
        {
          // The flag is set before writing so the WALLPAPER_CHANGED broadcast shows the success
          // toast; a failed open clears it and shows the failure toast.
          this.wallpaperPending = true;
          InputStream stream = getResources().getAssets().open(photoPath);
          WallpaperManager.getInstance(this).setStream(stream);
        }
        catch (IOException exception)
        {
          this.wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    }
    else if (this.wallpaperEnabled)
    {
      String photoPath = getPhotoPath(index);
      if (photoPath == "")
        return;
      // wallpaperEnabled is true in this branch, so the copy is named "wallpaper" plus the asset's
      // extension.
      Uri imageUri = exportPhotoToPictures(index, this.wallpaperEnabled);
      File imageFile = new File(imageUri.getPath());
      String absPath = imageFile.getAbsolutePath();
      // Looks up the media-store row whose _data column equals the copy's absolute path, to get a
      // content URI other apps can open.
      Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { absPath }, null);
      //check for the got media
      if ((cursor != null) && (cursor.moveToFirst()))
      {
        int imageId = cursor.getInt(cursor.getColumnIndex("_id"));
        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
      }
      else if (imageFile.exists())
      {
        // When the scanner has not indexed the file yet, a row holding just its path is inserted,
        // which yields a content URI.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, absPath);
        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      }
      // The cursor is closed on both the found and not-found paths, once it has been read.
      if (cursor != null)
      {
        cursor.close();
      }
      if (uri != null)
      {
        // ATTACH_DATA lets the user pick an app that uses the image, for example as wallpaper; the
        // type is set both on the data and in the "mimeType" extra.
        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("mimeType", "image/*");
        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
          startActivity(chooser);
        }
        catch (ActivityNotFoundException anfException)
        {
          // When the chooser cannot be started, WallpaperHelper's fallback runs if it has one;
          // otherwise the asset is written to WallpaperManager as in the old-device branch.
          if (WallpaperHelper.hasFallback())
          {
            WallpaperHelper.runFallback(this);
          }
          else
          {
            try
            {
              if (photoPath != "")
              {
                try
                {
                  this.wallpaperPending = true;
                  InputStream stream = getResources().getAssets().open(photoPath);
                  WallpaperManager.getInstance(this).setStream(stream);
                }
                catch (IOException exception)
                {
                  this.wallpaperPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
              }
            }
            catch (NullPointerException npe)
            {
            }
          }
        }
      }
    }
  }
  //END Setting Wallpaper

  // Copies the asset's bytes to the given file.
  private static void copyAssetToFile(AssetFileDescriptor srcFileDescriptor, File dstFile)
    throws IOException
  {
    // Copies in 8 KB chunks until read returns -1 at end of stream; FileOutputStream creates or
    // overwrites dstFile.
    byte[] buffer = new byte[8192];
    BufferedInputStream in = null;
    BufferedOutputStream out = null;
    try
    {
      in = new BufferedInputStream(srcFileDescriptor.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(dstFile));
      while (true)
      {
        int i = in.read(buffer);
        if (i == -1)
          break;
        out.write(buffer, 0, i);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // The exception is rethrown after logging so the caller skips the media-scanner broadcast.
      throw e;
    }
    finally
    {
      try
      {
        // Both streams are closed in finally whether or not the copy failed; a failing close is
        // logged and rethrown.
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

  //BEGIN Paging
  @Override
  public final void onPageScrollStateChanged(int state)
  {
  }

  /**
   * Refreshes both the page being left and the next one, so a partly visible neighbour shows the
   * same caption state; refreshFragmentAt ignores position + 1 past the last page.
   */
  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
    refreshFragmentAt(position, this.captionsVisible, false);
    refreshFragmentAt(1 + position, this.captionsVisible, false);
  }

  @Override
  public final void onPageSelected(int position)
  {
    // Clears the pager's activeView on every selection, before the newly selected page is
    // refreshed.
    this.viewPager.activeView = null;
    refreshFragmentAt(position, this.captionsVisible, false);
  }
  //END Paging.

  //DataMembers
  int selectedIndex = -1;
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager viewPager;
  private int permissionRequestCode;
  private static ThemeChecker parentNavigator = new ThemeChecker();
  /**
   * parseBoolean("true") is true, so the intent index, share and default-caption flags all start
   * enabled.
   */
  private boolean useIntentIndex = Boolean.parseBoolean("true");
  private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
  private boolean shareEnabled = Boolean.parseBoolean("true");
  private boolean captionsEnabledByDefault = Boolean.parseBoolean("true");
  /**
   * Only a starting value; onCreate replaces it from the saved bundle or the default.
   */
  private boolean captionsVisible = this.captionsEnabledByDefault;
  /**
   * Shared with WallpaperReceiver: true only between a direct WallpaperManager write and the next
   * wallpaper-changed broadcast.
   */
  private boolean wallpaperPending = false;
  private ImageCache imageCache = null;
  private PhotoState photoState = null;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }

  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  protected boolean isDetailActivity()
  {
    return true;
  }

  protected boolean isParentReachable()
  {
    // The up-to-parent action is offered only when ThemeChecker reports the "material" theme.
    return parentNavigator.isTheme(this, "material");
  }

  protected boolean isToolbarEnabled()
  {
    return true;
  }

  public void onBackPressed()
  {
    super.onBackPressed();
  }

  public boolean onContextItemSelected(MenuItem item)
  {
    boolean result = true;
    int index = this.viewPager.getCurrentItem();
    // A current item of -1 passes the choice to the superclass unchanged.
    if (index == -1)
    {
      result = super.onContextItemSelected(item);
      return result;
    }
    // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share; group 2
    // is consumed without action.
    switch (item.getGroupId())
    {
    default:
      result = super.onContextItemSelected(item);
      break;
    case 1:
      if (this.wallpaperEnabled)
        setWallpaperWithPermission();
      break;
    case 2:
      break;
    case 3:
      if (this.shareEnabled)
      {
        Intent shareIntent = createShareIntent(index);
        // createShareIntent gives null when sharing is off or the page has no photo path.
        if (shareIntent != null)
          startActivity(shareIntent);
      }
      break;
    }
    return result;
  }

  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setToolbarTitle(R.string.Gallery100757_activity_title);
    // Restore state and get flag for whether captions should be shown.
    if (bundle != null)
      this.captionsVisible = bundle.getBoolean("CaptionState", true);
    else
      this.captionsVisible = this.captionsEnabledByDefault;
    // The shared ImageCache is passed to every page fragment in getItem.
    this.imageCache = ImageCache.getInstance(this);
    IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
    // Registered here and unregistered in onDestroy, so the receiver lives as long as the
    // activity.
    registerReceiver(this.wallpaperReceiver, filter);
    this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    this.viewPager = ((PhotoViewPager)findViewById(R.id.pager));
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    // The gap is 20 dp in pixels, for example 40 px at density 2.0.
    int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, displayMetrics);
    this.viewPager.setPageMargin(pageMargin);
    this.viewPager.setAdapter(this.pagerAdapter);
    this.viewPager.setOnPageChangeListener(this);
    // The caller's "index_position" extra picks the starting page without animation; with no
    // extras or -1 the pager stays on page 0.
    if (this.useIntentIndex)
    {
      Bundle extras = getIntent().getExtras();
      int index = -1;
      if (extras != null)
        index = extras.getInt("index_position", -1);
      if (index != -1)
        this.viewPager.setCurrentItem(index, false);
    }
    AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }

  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    // Group ids 1 and 3 are the ones onContextItemSelected switches on.
    if (this.wallpaperEnabled)
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    if (this.shareEnabled)
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null)
    {
      // The captions and wallpaper items come from the inflated menu and are removed when their
      // feature is off; the share item is added in code and always shown with its icon.
      if (!this.captionsEnabledByDefault)
        menu.removeItem(R.id.captions);
      if (!this.wallpaperEnabled)
        menu.removeItem(R.id.set_as_wallpaper);
    }
    if (this.shareEnabled)
    {
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null)
      {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null)
        {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  public void onDestroy()
  {
    super.onDestroy();
    // Pairs with registerReceiver in onCreate.
    unregisterReceiver(this.wallpaperReceiver);
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = true;
    switch (item.getItemId())
    {
    default:
      result = super.onOptionsItemSelected(item);
      break;
    case R.id.share:
      int currentItem = this.viewPager.getCurrentItem();
      Intent shareIntent = createShareIntent(currentItem);
      startActivity(shareIntent);
      break;
    case R.id.captions:
      // The current page animates the change and the others switch without animation; only
      // fragments still held in fragmentRefs are reached, and pages built later take
      // captionsVisible from getItem.
      this.captionsVisible = (!this.captionsVisible);
      int currentPage = this.viewPager.getCurrentItem();
      refreshFragmentAt(currentPage, this.captionsVisible, true);
      for (int k = 0; k < this.pagerAdapter.getCount(); k++)
      {
        WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragmentRefs.get(k);
        Fragment fragment;
        if (fragmentRef != null)
          fragment = fragmentRef.get();
        else
          fragment = null;
        if ((k != currentPage) && (fragment != null))
          ((PhotoViewerFragment)fragment).setCaptionsVisible(this.captionsVisible, false);
      }
      break;
    case R.id.set_as_wallpaper:
      setWallpaperWithPermission();
      break;
    }
    return result;
  }

  protected void onPause()
  {
    super.onPause();
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
    // Code 2 is the one set in setWallpaperWithPermission.
    case 2:
      // On denial nothing happens.
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
        setAsWallpaper(this.viewPager.getCurrentItem());
      break;
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }
  }

  protected void onRestoreInstanceState(Bundle bundle)
  {
    // The key and its default of true match onCreate and onSaveInstanceState.
    if (bundle != null)
      this.captionsVisible = bundle.getBoolean("CaptionState", true);
    super.onRestoreInstanceState(bundle);
  }

  protected void onResume()
  {
    super.onResume();
  }

  public void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);
    // Stored under "CaptionState", which onCreate and onRestoreInstanceState read back with a
    // default of true.
    if (bundle != null)
      bundle.putBoolean("CaptionState", this.captionsVisible);
  }

  protected void onStart()
  {
    super.onStart();
  }

  protected void onStop()
  {
    super.onStop();
  }

  protected void setContentView()
  {
    setContentView(R.layout.photo_main);
  }

  private final class WallpaperReceiver extends BroadcastReceiver
  {
    private WallpaperReceiver()
    {
    }

    public final void onReceive(Context context, Intent intent)
    {
      // Any wallpaper change while a direct write is pending shows the success toast once; changes
      // made elsewhere while nothing is pending are ignored.
      if (Gallery100757_Content.this.wallpaperPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery100757_Content.this.wallpaperPending = false;
      }
    }
  }

  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
  {
    /**
     * Keyed by page position; the references are weak, so the map does not keep destroyed
     * fragments alive.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap();

    public PhotoPagerAdapter(FragmentManager fm)
    {
      super(fm);
    }

    public final void destroyItem(ViewGroup container, int position, Object object)
    {
      super.destroyItem(container, position, object);
      // The reference is cleared but its map entry stays, so later lookups get a reference that
      // returns null.
      WeakReference fragmentRef = this.fragmentRefs.get(position);
      if (fragmentRef != null)
        fragmentRef.clear();
    }

    public final int getCount()
    {
      // The page count is the length of the file array; the title and caption arrays are read at
      // the same positions in getItem.
      return Gallery100757_Content.this.getResources().getStringArray(R.array.Gallery100757_photo_files).length;
    }

    public final Fragment getItem(int position)
    {
      PhotoViewerFragment fragment = null;
      Resources resources = Gallery100757_Content.this.getResources();
      if (resources != null)
      {
        String[] photoFiles = resources.getStringArray(R.array.Gallery100757_photo_files);
        String[] photoTitles = resources.getStringArray(R.array.Gallery100757_photo_titles);
        String[] photoCaptions = resources.getStringArray(R.array.Gallery100757_photo_captions);
        if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null))
        {
          // Uses the same folder prefix as getPhotoPath, so the shown image and the shared or
          // exported file come from the same asset.
          String photoPath = "Gallery100757/gallery_656997_663231_100757/" + photoFiles[position];
          fragment = PhotoViewerFragment.newInstance(photoPath, photoTitles[position], photoCaptions[position], Gallery100757_Content.this.captionsVisible, Gallery100757_Content.this.imageCache);
        }
      }
      return fragment;
    }

    public final Object instantiateItem(ViewGroup container, int position)
    {
      // The superclass returns the existing fragment for the position or builds one through
      // getItem; the old reference is cleared and replaced with the current instance.
      Object item = super.instantiateItem(container, position);
      if (item != null)
      {
        PhotoViewerFragment fragment = (PhotoViewerFragment)item;
        WeakReference fragmentRef = this.fragmentRefs.get(position);
        if (fragmentRef != null)
          fragmentRef.clear();
        this.fragmentRefs.put(position, new WeakReference(fragment));
      }
      return item;
    }
  }

  /////////////////////////////////////////////////////////////////////
  /////////////////////// Share with other apps //////////////////////
  ////////////////////////////////////////////////////////////////////

  private Intent createShareIntent(int index)
  {
    Intent chooser = null;
    if (this.shareEnabled)
    {
      Intent shareIntent;
      if (this.shareEnabled)
      {
        // Sends the photo as image/jpeg through a content URI on the app's asset provider, with
        // the asset path appended to the provider address.
        shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("image/jpeg");
        String photoPath = getPhotoPath(index);
        if (photoPath != "")
          shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + photoPath));
        else
          shareIntent = null;
      }
      else
      {
        shareIntent = null;
      }
      if (shareIntent != null)
        chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
    }
    return chooser;
  }

  /**
   * Updates the caption state of the fragment at the given position, if that position is in range.
   */
  private void refreshFragmentAt(int position, boolean visible, boolean animate)
  {
    if ((position < 0) || (position >= this.pagerAdapter.getCount()))
      return;
    // Uses the adapter's instantiateItem to get the existing or a new fragment for the position,
    // which also updates fragmentRefs.
    Object object = this.pagerAdapter.instantiateItem(this.viewPager, position);
    if (object != null)
    {
      PhotoViewerFragment fragment = (PhotoViewerFragment)object;
      fragment.setCaptionsVisible(visible, animate);
    }
  }

  private String getPhotoPath(int index)
  {
    Resources resources = getResources();
    String[] photoFiles = resources.getStringArray(R.array.Gallery100757_photo_files);
    // Out-of-range indexes, including -1, and empty array entries give an empty string.
    if ((index >= 0) && (index < photoFiles.length) && (!"".equals(photoFiles[index])))
      return "Gallery100757/gallery_656997_663231_100757/" + photoFiles[index];
    return "";
  }
  /////////////////////////////////////////////////////////////////////
  /////////////////////// Share with other apps //////////////////////
  ////////////////////////////////////////////////////////////////////
}
