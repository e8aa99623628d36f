package com.mivorio.dev663231.app656997;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

public class Gallery100757_Content extends MivorioActivity
  implements ViewPager.OnPageChangeListener
{

  // Copies the photo asset into the public pictures folder and returns its file URI.
  private Uri exportPhotoToPictures(int paramInt, boolean paramBoolean)
  {
    // A true paramBoolean names the copy "wallpaper" plus the asset's extension; otherwise the
    // asset's own file name is kept. Returns null when the index has no photo path.
    File localFile2 = null;
    String str1 = getPhotoPath(paramInt);
    if (str1 != "")
    {
      Uri localUri2 = Uri.parse(str1);
      if (localUri2 != null)
      {
        String str2 = localUri2.getLastPathSegment();
        // The extension keeps its dot. For example, sunset.png gives ".png", so a wallpaper export
        // becomes wallpaper.png.
        String str3 = (str2 != null && str2.lastIndexOf(".") >= 0) ? str2.substring(str2.lastIndexOf(".")) : "";
        if (paramBoolean)
        {
          if ((str2 == null) || (str2.lastIndexOf(".") < 0))
          {
            str2 = "wallpaper";
            str3 = ".jpg";
          }
          else
          {
            str3 = str2.substring(str2.lastIndexOf("."));
            String str4 = "wallpaper";
            str2 = str4;
          }
        }
        else if ((str2 == null) || ("".equals(str2)))
        {
          str2 = "image";
          str3 = ".jpg";
        }
        File localFile1;
        // From API 8 the public Pictures directory comes from the platform; older releases build
        // the same location by hand from the storage root.
        if (Build.VERSION.SDK_INT >= 8)
          localFile1 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
        else
          localFile1 = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
        // The folder is created before uniqueFileUrl probes it, so the copy has a directory to
        // write into.
        if (!localFile1.exists())
          localFile1.mkdirs();
        String str5 = localFile1.getAbsolutePath();
        if (str5 != null)
          str5 = uniqueFileUrl(str5, str2, str3);
        Uri localUri1;
        if (str5 != null)
        {
          localUri1 = Uri.parse(str5);
          if (localUri1 != null)
            localFile2 = new File(localUri1.getPath());
        }
        else
        {
          localUri1 = null;
        }
        if (localFile2 != null)
        {
          try
          {
            copyAssetToFile(getResources().getAssets().openFd(str1), localFile2);
            // Asks the media scanner to index the new file so it shows up in MediaStore, which
            // setAsWallpaper queries right after this returns.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri1));
          }
          catch (IOException localIOException)
          {
            localIOException.printStackTrace();
          }
        }
        return localUri1;
      }
    }
    return null;
  }

  // Appends a counter to the file name until no file with that name exists.
  private static String uniqueFileUrl(String paramString1, String paramString2, String paramString3)
  {
    String str1 = paramString2 + paramString3;
    File localFile1 = new File(paramString1, str1);
    int i = 0;
    while (localFile1.exists())
    {
      i++;
      str1 = paramString2 + i + paramString3;
      localFile1 = new File(paramString1, str1);
    }
    String str3 = "file://" + paramString1 + File.separator + str1;
    return str3;
  }

  //BEGIN Setting Wallpaper
  private void setWallpaperWithPermission()
  {
    // The same request code 2 is used on both request paths and is matched in
    // onRequestPermissionsResult.
    this.permissionRequestCode = 2;
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0)
    {
      // The listener requests the permission only for BUTTON_POSITIVE; any other button dismisses
      // the dialog without requesting.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        String string = getString(R.string.file_save_permission_request);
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
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(string).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
      }
      else
      {
        ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
      }
    }
    else
    {
      // The permission is already held, so the page currently shown is used directly.
      setAsWallpaper(this.viewPager.getCurrentItem());
    }
  }

  private void setAsWallpaper(int paramInt)
  {
    Uri localUri1 = null;
    if (!this.wallpaperEnabled)
      return;
    if ((Build.VERSION.SDK_INT < 9) && (!WallpaperHelper.supportsSetAs()))
    {
      String str = getPhotoPath(paramInt);
      if (str != "")
      {
        try
        {
          // wallpaperPending is set before setStream so the WALLPAPER_CHANGED receiver can tell
          // that this activity caused the change. It is reset on failure so a later unrelated
          // change shows no success toast.
          this.wallpaperPending = true;
          InputStream localInputStream = getResources().getAssets().open(str);
          WallpaperManager.getInstance(this).setStream(localInputStream);
        }
        catch (IOException localIOException)
        {
          this.wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    }
    else if (this.wallpaperEnabled)
    {
      String str = getPhotoPath(paramInt);
      if (str == "")
        return;
      Uri localUri2 = exportPhotoToPictures(paramInt, this.wallpaperEnabled);
      File localFile = new File(localUri2.getPath());
      String str1 = localFile.getAbsolutePath();
      // Looks up the MediaStore row for the exported file by its absolute path. If none exists
      // yet, for example because the media scanner has not run, a row is inserted with only DATA
      // set, so the chooser always gets a content URI when the file exists.
      Cursor localCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { str1 }, null);
      //check for the got media
      if ((localCursor != null) && (localCursor.moveToFirst()))
      {
        int k = localCursor.getInt(localCursor.getColumnIndex("_id"));
        Uri localUri3 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String str2 = String.valueOf(k);
        localUri1 = Uri.withAppendedPath(localUri3, str2);
      }
      else if (localFile.exists())
      {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(MediaStore.MediaColumns.DATA, str1);
        localUri1 = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
      }
      if (localCursor != null)
      {
        localCursor.close();
      }
      if (localUri1 != null)
      {
        // ATTACH_DATA with an image type lets the user pick the app that applies the image. The
        // MIME type is also given as a "mimeType" extra.
        Intent localIntent = new Intent("android.intent.action.ATTACH_DATA");
        localIntent.setDataAndType(localUri1, "image/*");
        localIntent.putExtra("mimeType", "image/*");
        Intent localIntent1 = Intent.createChooser(localIntent, getString(R.string.set_as_chooser_title));
        localIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
          startActivity(localIntent1);
        }
        catch (ActivityNotFoundException localActivityNotFoundException)
        {
          // When no activity handles the chooser, WallpaperSupport's fallback is preferred;
          // otherwise the asset is streamed straight to WallpaperManager, as on the older path.
          if (WallpaperHelper.hasFallback())
          {
            WallpaperHelper.runFallback(this);
          }
          else
          {
            try
            {
              if (str != "")
              {
                try
                {
                  this.wallpaperPending = true;
                  InputStream localInputStream2 = getResources().getAssets().open(str);
                  WallpaperManager.getInstance(this).setStream(localInputStream2);
                }
                catch (IOException localIOException2)
                {
                  this.wallpaperPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
              }
            }
            catch (NullPointerException localNullPointerException)
            {
            }
          }
        }
      }
    }
  }
  //END Setting Wallpaper

  // Copies the asset's bytes to the given file.
  private static void copyAssetToFile(AssetFileDescriptor paramAssetFileDescriptor, File paramFile)
    throws IOException
  {
    // Copies in 8 KB chunks until read returns -1. Both streams are closed in finally, and an
    // IOException from the copy or from closing is logged, then rethrown to the caller.
    byte[] arrayOfByte = new byte[8192];
    BufferedInputStream localBufferedInputStream = null;
    BufferedOutputStream localBufferedOutputStream = null;
    try
    {
      localBufferedInputStream = new BufferedInputStream(paramAssetFileDescriptor.createInputStream());
      localBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(paramFile));
      while (true)
      {
        int i = localBufferedInputStream.read(arrayOfByte);
        if (i == -1)
          break;
        localBufferedOutputStream.write(arrayOfByte, 0, i);
      }
    }
    catch (IOException localIOException1)
    {
      localIOException1.printStackTrace();
      throw localIOException1;
    }
    finally
    {
      try
      {
        if (localBufferedInputStream != null)
          localBufferedInputStream.close();
        // Closing the buffered output writes out the last partial chunk, so the file is only
        // complete after this close.
        if (localBufferedOutputStream != null)
          localBufferedOutputStream.close();
      }
      catch (IOException localIOException2)
      {
        localIOException2.printStackTrace();
        throw localIOException2;
      }
    }
  }

  //BEGIN Paging
  @Override
  public final void onPageScrollStateChanged(int paramInt)
  {
  }

  @Override
  public final void onPageScrolled(int paramInt1, float paramFloat, int paramInt2)
  {
    // Also refreshes the following page so the neighbour revealed during a swipe already has the
    // current caption state. refreshFragmentAt ignores the index past the last page.
    refreshFragmentAt(paramInt1, this.captionsVisible, false);
    refreshFragmentAt(1 + paramInt1, this.captionsVisible, false);
  }

  @Override
  public final void onPageSelected(int paramInt)
  {
    this.viewPager.activeView = null;
    refreshFragmentAt(paramInt, this.captionsVisible, false);
  }
  //END Paging.

  //DataMembers
  int selectedIndex = -1;
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager viewPager;
  private int permissionRequestCode;
  private static ThemeChecker parentNavigator = new ThemeChecker();
  /**
   * Each parsed literal is true; these act as fixed feature switches.
   */
  private boolean useIntentIndex = Boolean.parseBoolean("true");
  private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
  private boolean shareEnabled = Boolean.parseBoolean("true");
  private boolean captionsEnabledByDefault = Boolean.parseBoolean("true");
  private boolean captionsVisible = this.captionsEnabledByDefault;
  private boolean wallpaperPending = false;
  private ImageCache settingsHelper = null;
  private PhotoState bpHelper = null;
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

  public boolean onContextItemSelected(MenuItem paramMenuItem)
  {
    // true means the item was handled. Group ids 1 and 3 match those added in onCreateContextMenu;
    // group 2 is consumed without any action.
    boolean i = true;
    int j = this.viewPager.getCurrentItem();
    if (j == -1)
    {
      i = super.onContextItemSelected(paramMenuItem);
      return i;
    }
    switch (paramMenuItem.getGroupId())
    {
    default:
      i = super.onContextItemSelected(paramMenuItem);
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
        Intent localIntent = createShareIntent(j);
        if (localIntent != null)
          startActivity(localIntent);
      }
      break;
    }
    return i;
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
    this.settingsHelper = ImageCache.getInstance(this);
    IntentFilter localIntentFilter1 = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
    // Registered here and unregistered in onDestroy; these two calls must stay paired.
    registerReceiver(this.wallpaperReceiver, localIntentFilter1);
    this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    this.viewPager = ((PhotoViewPager)findViewById(R.id.pager));
    DisplayMetrics localDisplayMetrics = getResources().getDisplayMetrics();
    // Unit 1 is COMPLEX_UNIT_DIP, so the gap is 20 dp in pixels, for example 40 px at density 2.0.
    int i = (int)TypedValue.applyDimension(1, 20.0F, localDisplayMetrics);
    this.viewPager.setPageMargin(i);
    this.viewPager.setAdapter(this.pagerAdapter);
    this.viewPager.setOnPageChangeListener(this);
    if (this.useIntentIndex)
    {
      Bundle localBundle2 = getIntent().getExtras();
      int k = -1;
      // A missing extra or -1 leaves the pager on its first page.
      if (localBundle2 != null)
        k = localBundle2.getInt("index_position", -1);
      if (k != -1)
        this.viewPager.setCurrentItem(k, false);
    }
    AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }

  public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
    paramContextMenu.setHeaderTitle(R.string.photo_context_menu_title);
    if (this.wallpaperEnabled)
      paramContextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    if (this.shareEnabled)
      paramContextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
  }

  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    MenuInflater localMenuInflater = getMenuInflater();
    localMenuInflater.inflate(R.menu.photo_viewer_options_menu, paramMenu);
    if (paramMenu != null)
    {
      // The captions item is removed only when captions are off by default, and wallpaper only
      // when the device reports it unsupported.
      if (!this.captionsEnabledByDefault)
        paramMenu.removeItem(R.id.captions);
      if (!this.wallpaperEnabled)
        paramMenu.removeItem(R.id.set_as_wallpaper);
    }
    if (this.shareEnabled)
    {
      MenuItem localMenuItem = paramMenu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (localMenuItem != null)
      {
        // 2 is SHOW_AS_ACTION_ALWAYS, so the share item stays in the toolbar.
        localMenuItem.setShowAsAction(2);
        if (localMenuItem != null)
        {
          localMenuItem.setShowAsAction(2);
          localMenuItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(paramMenu);
  }

  public void onDestroy()
  {
    super.onDestroy();
    unregisterReceiver(this.wallpaperReceiver);
  }

  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    boolean bool = true;
    switch (paramMenuItem.getItemId())
    {
    default:
      bool = super.onOptionsItemSelected(paramMenuItem);
      break;
    case R.id.share:
      int i = this.viewPager.getCurrentItem();
      Intent localIntent = createShareIntent(i);
      startActivity(localIntent);
      break;
    case R.id.captions:
      // Only the current page gets true as the second argument. Pages whose fragment was collected
      // are skipped; they read captionsVisible when getItem recreates them.
      this.captionsVisible = (!this.captionsVisible);
      int j = this.viewPager.getCurrentItem();
      refreshFragmentAt(j, this.captionsVisible, true);
      for (int k = 0; k < this.pagerAdapter.getCount(); k++)
      {
        WeakReference<Fragment> localWeakReference = this.pagerAdapter.fragmentRefs.get(k);
        Fragment localFragment;
        if (localWeakReference != null)
          localFragment = localWeakReference.get();
        else
          localFragment = null;
        if ((k != j) && (localFragment != null))
          ((PhotoViewerFragment)localFragment).setCaptionsVisible(this.captionsVisible, false);
      }
      break;
    case R.id.set_as_wallpaper:
      setWallpaperWithPermission();
      break;
    }
    return bool;
  }

  protected void onPause()
  {
    super.onPause();
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
    case 2:
      // A result of 0 means granted; on denial nothing happens.
      if ((grantResults.length > 0) && (grantResults[0] == 0))
        setAsWallpaper(this.viewPager.getCurrentItem());
      break;
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }
  }

  protected void onRestoreInstanceState(Bundle bundle)
  {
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
    // onCreate and onRestoreInstanceState read this same key.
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

    public final void onReceive(Context paramContext, Intent paramIntent)
    {
      // Only a change this activity started gets the success toast. Clearing the flag keeps later
      // WALLPAPER_CHANGED broadcasts silent.
      if (Gallery100757_Content.this.wallpaperPending)
      {
        Toast.makeText(paramContext, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery100757_Content.this.wallpaperPending = false;
      }
    }
  }

  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
  {
    /**
     * Live fragments are held weakly by position, so this map never keeps a destroyed fragment
     * alive; destroyItem clears the entry's reference.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap();

    public PhotoPagerAdapter(FragmentManager paramFragmentManager)
    {
      super(paramFragmentManager);
    }

    public final void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
    {
      super.destroyItem(paramViewGroup, paramInt, paramObject);
      WeakReference localWeakReference = (WeakReference)this.fragmentRefs.get(paramInt);
      if (localWeakReference != null)
        localWeakReference.clear();
    }

    public final int getCount()
    {
      // The page count comes from photo_files. getItem reads titles and captions at the same
      // index, so those arrays must be at least this long.
      return Gallery100757_Content.this.getResources().getStringArray(R.array.Gallery100757_photo_files).length;
    }

    public final Fragment getItem(int paramInt)
    {
      PhotoViewerFragment localPhotoViewerFragment = null;
      Resources localResources = Gallery100757_Content.this.getResources();
      if (localResources != null)
      {
        String[] arrayOfString1 = localResources.getStringArray(R.array.Gallery100757_photo_files);
        String[] arrayOfString2 = localResources.getStringArray(R.array.Gallery100757_photo_titles);
        String[] arrayOfString3 = localResources.getStringArray(R.array.Gallery100757_photo_captions);
        if ((arrayOfString1 != null) && (arrayOfString2 != null) && (arrayOfString3 != null))
        {
          // This prefix must match the one in getPhotoPath, or shared and exported paths would
          // differ from the displayed asset.
          String str3 = "Gallery100757/gallery_656997_663231_100757/" + arrayOfString1[paramInt];
          localPhotoViewerFragment = PhotoViewerFragment.newInstance(str3, arrayOfString2[paramInt], arrayOfString3[paramInt], Gallery100757_Content.this.captionsVisible, Gallery100757_Content.this.settingsHelper);
        }
      }
      return localPhotoViewerFragment;
    }

    public final Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
    {
      Object localObject = super.instantiateItem(paramViewGroup, paramInt);
      if (localObject != null)
      {
        PhotoViewerFragment localPhotoViewerFragment = (PhotoViewerFragment)localObject;
        // The previous reference at this position is cleared before it is replaced, so each
        // position has at most one live entry.
        WeakReference localWeakReference = (WeakReference)this.fragmentRefs.get(paramInt);
        if (localWeakReference != null)
          localWeakReference.clear();
        this.fragmentRefs.put(paramInt, new WeakReference(localPhotoViewerFragment));
      }
      return localObject;
    }
  }

  /////////////////////////////////////////////////////////////////////
  /////////////////////// Share with other apps //////////////////////
  ////////////////////////////////////////////////////////////////////

  private Intent createShareIntent(int paramInt)
  {
    Intent localIntent2 = null;
    if (this.shareEnabled)
    {
      Intent localIntent1;
      if (this.shareEnabled)
      {
        localIntent1 = new Intent("android.intent.action.SEND");
        localIntent1.setType("image/jpeg");
        String str = getPhotoPath(paramInt);
        if (str != "")
          localIntent1.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + str));
        else
          localIntent1 = null;
      }
      else
      {
        localIntent1 = null;
      }
      if (localIntent1 != null)
        localIntent2 = Intent.createChooser(localIntent1, getString(R.string.share_using));
    }
    return localIntent2;
  }

  /**
   * Updates the caption state of the fragment at the given position, if that position is in range.
   */
  private void refreshFragmentAt(int paramInt, boolean paramBoolean1, boolean paramBoolean2)
  {
    // The range check lets callers pass position + 1 without checking it themselves.
    if ((paramInt < 0) || (paramInt >= this.pagerAdapter.getCount()))
      return;
    // instantiateItem hands back the fragment the adapter already holds for this position, or
    // creates one, and records it in fragmentRefs.
    Object localObject = this.pagerAdapter.instantiateItem(this.viewPager, paramInt);
    if (localObject != null)
    {
      PhotoViewerFragment localPhotoViewerFragment = (PhotoViewerFragment)localObject;
      localPhotoViewerFragment.setCaptionsVisible(paramBoolean1, paramBoolean2);
    }
  }

  private String getPhotoPath(int paramInt)
  {
    Resources localResources = getResources();
    String[] arrayOfString1 = localResources.getStringArray(R.array.Gallery100757_photo_files);
    // An out-of-range index or an empty array entry yields "", which callers treat as "no photo".
    if ((paramInt >= 0) && (paramInt < arrayOfString1.length) && (!"".equals(arrayOfString1[paramInt])))
      return "Gallery100757/gallery_656997_663231_100757/" + arrayOfString1[paramInt];
    return "";
  }
  /////////////////////////////////////////////////////////////////////
  /////////////////////// Share with other apps //////////////////////
  ////////////////////////////////////////////////////////////////////
}
