/*
 * Shows a swipeable viewer over a fixed list of images that ship as assets, with a title and
 * caption for each one taken from parallel string arrays. The pager adapter creates one fragment
 * per position and keeps weak references to them, so a caption toggle from the options menu
 * reaches every live page, and the page-change callbacks re-apply the shared caption flag.
 * Set-as-wallpaper first checks the storage permission. It then copies the asset into the public
 * Pictures folder, registers the file with the media store and opens a chooser, falling back to
 * streaming the asset straight into the wallpaper. A receiver registered in onCreate and
 * unregistered in onDestroy shows a toast when the wallpaper changes after such a request.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery100771_Content extends MivorioActivity
    implements ViewPager.OnPageChangeListener {

  // Swipe between photos using ViewPager
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;

  // Set to true to launch ViewPager directly to image specified by the Intent
  private boolean useIntentIndex = true;

  // Whether the set-as-wallpaper option is offered
  private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();

  // Set to false to remove share option
  private boolean canShare = true;

  // Default visibility of HTML captions
  private boolean captionsDefault = true;

  /**
   * Request code passed to requestPermissions; saveCurrentImage always sets it to 2, the only code
   * that onRequestPermissionsResult handles itself.
   */
  private int permissionRequestCode;

  // Object that will receive a callback when the wallpaper is set
  private final BroadcastReceiver wallpaperReceiver = new Gallery100771_Content.WallpaperChangeReceiver();

  private PhotoState photoState = null;

  // True only if the user has requested a wallpaper
  private boolean wallpaperPending = false;

  /**
   * Shared caption flag, read by getItem when a page is created and by every page-change callback;
   * it is saved and restored under the "CaptionState" key.
   */
  private boolean captionsVisible = captionsDefault;
  private ImageCache imageCache = null;
  int lastPosition = -1;

  /**
   * Static, so one checker is shared by every instance of this activity.
   */
  private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

  //-----------------------------------------------------------------------------------------------
  @Override
  protected String getActivityTypeForAnalytics() { return "Photo"; }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return
      this.getResources().getStringArray (R.array.activity_000_classes);
  }

  // Does this activity have a matching parent activity in the current theme?
  @Override
  protected boolean isParentReachable() {
    // Up-navigation to a parent is offered only when the current theme matches "material".
    return themeChecker.isTheme(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  // Is this a detail activity with built-in ActionBar home-as-up navigation.
  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onPause() {
    super.onPause ();
  }

  @Override
  protected void onResume() {
    super.onResume ();
  }

  @Override
  protected void onStart() {
    super.onStart ();
  }

  @Override
  protected void onStop() {
    super.onStop ();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate (savedInstanceState);

    setToolbarTitle(R.string.Gallery100771_activity_title);

    if (savedInstanceState != null) {
      // A bundle without the key falls back to visible captions, whatever captionsDefault holds.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      captionsVisible = captionsDefault;
    }

    imageCache = ImageCache.getInstance(this);

    // Register an object for later broadcast when the wallpaper is changed
    IntentFilter wallpaperFilter =
        new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered once per onCreate and paired with the unregisterReceiver call in onDestroy; the
    // receiver acts only while wallpaperPending is true.
    registerReceiver(wallpaperReceiver, wallpaperFilter);

    // Set up PagerAdapter
    pagerAdapter = new
      Gallery100771_Content.PhotoPagerAdapter(getSupportFragmentManager());
    pager = (PhotoViewPager)findViewById(R.id.pager);

    // Add small margin around each image in the ViewPager
    int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        20, this.getResources().getDisplayMetrics());
    // The margin is 20 dp converted to pixels, so a display with density 2.0 gets 40 px between
    // pages.
    pager.setPageMargin(margin);

    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(this);

    // An "index_position" extra opens the pager on that image without the scroll animation; -1 or
    // a missing extra leaves it on the first page.
    if (useIntentIndex) {
      Bundle params = getIntent ().getExtras();
      int index = -1;
      if (params != null) {
        index = params.getInt("index_position", -1);
      }

      if (index != -1) {
        pager.setCurrentItem(index, false);
      }
    }

    LinearLayout ll = (LinearLayout) this.findViewById (R.id.contentAdLayout);
    // Loads an ad into the layout slot reserved in photo_main.
    AdLoader.loadAd (this, ll, AdConfig.Placement.CONTENT);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (outState != null) {
      // Saves the caption flag so onCreate and onRestoreInstanceState can restore it after
      // recreation.
      outState.putBoolean("CaptionState", captionsVisible);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Reads the flag before the superclass restores its state; a missing key means visible.
    if (savedInstanceState != null) {
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Must match the registration in onCreate, or the receiver would outlive the activity.
    unregisterReceiver(wallpaperReceiver);
  }

  private Uri prepareImageUri(int position, boolean isWallpaper) {
    Uri uri = null, ret = null;
    File file = null;
    String path = getPhotoPath(position);
    if (path != "") {
      uri = Uri.parse(path);
      if (uri != null) {
        // Copy this file into the public Pictures directory so that
        // the Gallery can see it.

        String name = uri.getLastPathSegment();
        // The extension keeps its dot, so "sunset.png" gives ".png"; for a wallpaper the base name
        // becomes "wallpaper", so the file is saved as "wallpaper.png", or "wallpaper.jpg" when
        // there is no dot.
        String extension = (name != null && name.lastIndexOf(".") >= 0) ? name.substring(name.lastIndexOf(".")) : "";
        if (isWallpaper) {
          if (name == null || name.lastIndexOf(".") < 0) {
            name = "wallpaper";
            extension = ".jpg";
          } else {
            extension = name.substring(name.lastIndexOf("."));
            name = "wallpaper";
          }
        } else {
          if (name == null || "".equals(name)) {
            name = "image";
            extension = ".jpg";
          }
        }

        File dir = null;
        // API 8 and newer ask the platform for the public Pictures folder; older builds build the
        // same path by hand from the storage root.
        if (Build.VERSION.SDK_INT >= 8) {
          dir = new File(Environment
              .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
              File.separator + "ViberContacts");
        } else {
          dir = new File(Environment.getExternalStorageDirectory() + File.separator
              + "Pictures" + File.separator + "ViberContacts");
        }
        if (!dir.exists()) {
          // Creates any missing parent folders before uniqueFilePath probes for existing names.
          dir.mkdirs();
        }
        String suniqueFilePath = dir.getAbsolutePath();
        if (suniqueFilePath != null) {
          suniqueFilePath = uniqueFilePath(suniqueFilePath, name, extension);
        }
        if (suniqueFilePath != null) {
          uri = ret = Uri.parse(suniqueFilePath);
          if (uri != null) {
            file = new File(uri.getPath());
          }
        }
        if (file != null) {
          try {
            // Opens the asset by the same relative path that getPhotoPath built.
            AssetFileDescriptor descriptor =
              getResources().getAssets().openFd(path);
            copyAssetToFile(descriptor, file);

            // Asks the media scanner to index the new file so that gallery apps can see it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, ret);
            sendBroadcast(intent);
          } catch (IOException ioe) {
            ioe.printStackTrace();
            return ret;
          }
        }
      }
    }

    return ret;
  }
  private static String uniqueFilePath(String saveDirPath, String saveNameBase, String saveNameExt) {
    String sretPath = "";

    int counter = 0;
    String ssaveName = saveNameBase+saveNameExt;

    File file = new File(saveDirPath, ssaveName);
    while (file.exists()) {
      counter++;
      ssaveName = saveNameBase+counter+saveNameExt;
      file = new File(saveDirPath, ssaveName);
    }

    sretPath = "file://" + saveDirPath + File.separator + ssaveName;
    return sretPath;
  }

  private void saveCurrentImage () {

    // Code 2 is the value that onRequestPermissionsResult matches in order to continue with the
    // wallpaper.
    this.permissionRequestCode = 2;
    if (android.support.v4.content.ContextCompat.checkSelfPermission (this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
      PackageManager.PERMISSION_GRANTED) {
      // When a rationale is due, a dialog explains the request first; only the OK button requests
      // the permission, and Cancel falls through the switch and does nothing.
      if (ActivityCompat.shouldShowRequestPermissionRationale (this,
                                                               Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        String message = getString (R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener () {
          @Override
          public final void onClick (DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions (Gallery100771_Content.this,
                                                   new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                break;
            }
          }
        };
        new android.support.v7.app.AlertDialog.Builder (this).
            setMessage (message).
            setPositiveButton (android.R.string.ok, listener).
            setNegativeButton (android.R.string.cancel, listener).
            create ().
            show ();
      } else {
        ActivityCompat.requestPermissions (this,
                                           new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode = 2);
      }
    } else {
      // The permission is already held, so the wallpaper flow starts at once.
      setWallpaperFromPhoto (pager.getCurrentItem ());
    }
  }
  @Override
  public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {

    switch (requestCode) {
      case 2: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // Uses the page shown when the result arrives, which can differ from the page shown when
          // the request was made.
          setWallpaperFromPhoto (this.pager.getCurrentItem ());
        }
        return;
      }
      default:
        // Any other request code goes to the superclass.
        super.onRequestPermissionsResult (requestCode, permissions, grantResults);
        break;
    }
  }

  /**
   * Simple FragmentStatePagerAdapter for scrolling between photos.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    // Saved references to existing PhotoViewerFragments
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new
        HashMap<Integer, WeakReference<Fragment>>();

    /**
     * The titles and captions arrays are indexed by the same position as the photo files array, so
     * each must be at least as long as that array.
     */
    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      Resources res = getResources();
      // The page count is the length of the photo files array.
      return res.getStringArray(R.array.Gallery100771_photo_files).length;
    }

    @Override
    public Fragment getItem(int position) {
      Fragment fragment = null;
      Resources res = getResources();
      if (res != null) {
        String[] resPhotos = res.getStringArray(R.array.Gallery100771_photo_files);
        String[] resTitles = res.getStringArray(R.array.Gallery100771_photo_titles);
        String[] resCaptions = res.getStringArray(R.array.Gallery100771_photo_captions);
        if (resPhotos != null && resTitles != null && resCaptions != null) {
          // Each new page starts from the current caption flag, and its asset path uses the same
          // folder prefix that getPhotoPath adds.
          fragment =
              PhotoViewerFragment.newInstance(
                  "Gallery100771/gallery_656997_663231_100771/" + resPhotos[position],
                  resTitles[position],
                  resCaptions[position], captionsVisible, imageCache);
        }
      }
      return fragment;
    }

    @Override
    public void destroyItem (ViewGroup container, int position, Object object) {
      // Clears the weak reference of a destroyed page but keeps the map entry, so later lookups
      // get null and skip that position.
      super.destroyItem (container, position, object);

      WeakReference<Fragment> weakReference = fragmentRefs.get(position);
      if (weakReference != null) {
        weakReference.clear();
      }
    }

    @Override
    public Object instantiateItem (ViewGroup container, int position) {
      // The superclass returns the fragment already attached at this position if there is one, and
      // otherwise creates one through getItem.
      Object obj =
          super.instantiateItem (container, position);

      if (obj != null) {
        // The cast holds because getItem only ever creates PhotoViewerFragment pages.
        PhotoViewerFragment page = (PhotoViewerFragment) obj;
        WeakReference<Fragment> weakReference = fragmentRefs.get(position);
        if (weakReference != null) {
          weakReference.clear();
        }
        // Replaces any earlier reference for the position, so the caption loop always sees the
        // latest fragment.
        fragmentRefs.put(position, new WeakReference<Fragment>(page));
      }

      return obj;
    }
  }

  /**
   * Positions outside zero to count minus one are ignored; otherwise instantiateItem returns the
   * page's fragment so its caption state can be set.
   */
  private void updateFragmentCaption(int position, boolean visible, boolean animate) {
    if (position >= 0 && position < pagerAdapter.getCount()) {
      PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
      if (fragment != null) {
        fragment.setCaptionsVisible(visible, animate);
      }
    }
  }
  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {

    // While dragging, both the page at position and the next page can be on screen, so both are
    // synced. With 5 pages, position 4 makes position 5 fail the range check in
    // updateFragmentCaption.
    updateFragmentCaption(position, captionsVisible, false);
    updateFragmentCaption(position+1, captionsVisible, false);

  }

  @Override
  public void onPageSelected (int position) {
    // Resets the pager's activeView before the newly selected page's caption is synced.
    pager.activeView = null;
    updateFragmentCaption(position, captionsVisible, false);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

    if (menu != null) {
      // Removes the captions item when captions are off by default, and the wallpaper item when
      // wallpaper setting is not allowed.
      if (!captionsDefault) {
        menu.removeItem(R.id.captions);
      }
      if (!canSetWallpaper) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (canShare) {
      // Share is added in code rather than from the menu resource and is always shown as an action
      // with its icon.
      MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
      if (item != null) {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (item != null) {
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          item.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }

    return super.onCreateOptionsMenu (menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case R.id.captions:
        // Flips the shared flag; the current page animates the change, and every other page still
        // reachable through a weak reference switches without animation.
        captionsVisible = !captionsVisible;
        int position = pager.getCurrentItem();
        updateFragmentCaption(position, captionsVisible, true);
        for (int i=0; i < pagerAdapter.getCount(); i++) {
          WeakReference<Fragment> wrf = pagerAdapter.fragmentRefs.get(i);
          PhotoViewerFragment f = (PhotoViewerFragment)(wrf != null ? wrf.get() : null);
          if (i != position && f != null) {
            f.setCaptionsVisible(captionsVisible, false);
          }
        }
        break;
      case R.id.set_as_wallpaper:
        saveCurrentImage ();
        break;
      case R.id.share:
        // Shares the page that is currently shown.
        startActivity (createShareIntent (pager.getCurrentItem ()));
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
                                  ContextMenu.ContextMenuInfo menuInfo) {

    super.onCreateContextMenu(menu, v, menuInfo);

    // Set group identifiers
    final int groupSetWallpaper = 1;
    // These group ids are the ones that onContextItemSelected switches on: 1 for wallpaper and 3
    // for share; nothing here adds group 2.
    final int groupShare = 3;

    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (canSetWallpaper) {
      menu.add(groupSetWallpaper, Menu.NONE, Menu.NONE,
               R.string.photo_context_menu_wallpaper);
    }

    if (canShare) {
      menu.add(groupShare, Menu.NONE, Menu.NONE,
               R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {

    boolean retVal = false;
    int position = pager.getCurrentItem();
    // A position of -1 sends the selection to the superclass.
    if (position != -1) {
      // Gets the groupId; this determines what action to take.
      switch (item.getGroupId()) {
        case 1:
          if (canSetWallpaper) {
            saveCurrentImage ();
          }
          retVal = true;
          break;
        // Group 2 is consumed without any action.
        case 2:
          retVal = true;
          break;
        case 3:
          if (canShare) {
            Intent intent = createShareIntent (position);
            if (intent != null) {
              startActivity (intent);
            }
          }
          retVal = true;
          break;
        default:
          // If we got here, the user's selection didn't match any
          // of the contextual handlers, so just return super.
          return super.onContextItemSelected (item);
      }
    } else {
      retVal = super.onContextItemSelected (item);
    }
    return retVal;
  }

  /**
   * Returns "" for an index outside the array or an empty entry; otherwise it returns the folder
   * prefix plus the entry, so an entry "x.jpg" becomes the prefix followed by "x.jpg".
   */
  private String getPhotoPath(int index) {
    String path = "";
    Resources res = getResources();
    String[] resPhotos = res.getStringArray(R.array.Gallery100771_photo_files);
    if (index >= 0 && index < resPhotos.length) {
      if (!"".equals(resPhotos[index])) {
        path = "Gallery100771/gallery_656997_663231_100771/" + resPhotos[index];
      }
    }
    return path;
  }
  /**
   * Builds a send intent whose stream is a content URI made from the provider authority plus the
   * asset path, with the type fixed to image/jpeg, and wraps it in a chooser. It returns null when
   * sharing is off or the position has no path.
   */
  private Intent createShareIntent(int position) {
    Intent intent = null;

    if (canShare) {
      intent = new Intent(Intent.ACTION_SEND);
      intent.setType ("image/jpeg");
      String path = getPhotoPath (position);
      if (path != "") {
        intent.putExtra (Intent.EXTRA_STREAM,
                         Uri.parse ("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + path));
      } else {
        intent = null;
      }
    }

    if (intent != null) {
      intent = Intent.createChooser(intent,
          getString(R.string.share_using));
    }

    return intent;
  }

  private final class WallpaperChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Only a change that follows a wallpaper request shows the toast; resetting the flag limits
      // it to one toast per request.
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully,
            Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  /**
   * Two routes are possible. On builds older than API 9 without set-as support, the asset is
   * streamed straight into the wallpaper. Otherwise the asset is copied to public storage, found
   * in or added to the media store, and offered to other apps through an attach-data chooser.
   */
  private void setWallpaperFromPhoto(int position) {
    if (canSetWallpaper) {
      if (Build.VERSION.SDK_INT < 9 && ! WallpaperHelper.supportsSetAs()) {
        String path = getPhotoPath(position);
        if (path != "") {
          InputStream in = null;
          try {
            // The flag is set before setStream so that the change broadcast it triggers is
            // recognised by the receiver.
            wallpaperPending = true;
            in = getResources().getAssets().open(path);
            WallpaperManager.getInstance(this).setStream(in);
          } catch (IOException ioe) {
            // Cleared on failure so that a later unrelated wallpaper change does not show the
            // success toast.
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                Toast.LENGTH_LONG).show();
          }
        }
      } else {
        if (canSetWallpaper) {
          String path = getPhotoPath(position);
          if (path != "") {
            // Passing true gives the saved copy the base name "wallpaper".
            Uri uri = prepareImageUri(position, canSetWallpaper);

            File imageFile = new File(uri.getPath());

            String absPath = imageFile.getAbsolutePath();
            // Looks for an existing media store row whose DATA column equals the copy's absolute
            // path; a match gives a content URI with that row id, otherwise a row is inserted if
            // the file exists, and otherwise the URI is null.
            Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                    MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{absPath}, null);
            if (cursor != null && cursor.moveToFirst()) {
              int id = cursor.getInt(cursor
                  .getColumnIndex(MediaStore.MediaColumns._ID));
              uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (imageFile.exists()) {
              ContentValues values = new ContentValues();
              values.put(MediaStore.Images.Media.DATA, absPath);
              uri = getContentResolver().insert(
                  MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
              uri = null;
            }
            if (cursor != null) {
              // Closes the cursor on every path, once its id has been read.
              cursor.close();
            }

            if (uri != null) {
              // ATTACH_DATA with an image type lets the user pick which app receives the image,
              // such as a wallpaper or contact photo setter.
              Intent intentx = new Intent(Intent.ACTION_ATTACH_DATA);
              intentx.setDataAndType(uri, "image/*");
              intentx.putExtra("mimeType", "image/*");
              Intent chintent = Intent.createChooser(intentx, getString(R.string.set_as_chooser_title));
              // Adds the new-task flag to the chooser intent before it is started.
              chintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              try {
                startActivity(chintent);
              } catch (ActivityNotFoundException ae) {
                // When no activity handles the chooser, the helper's fallback runs if it has one,
                // and otherwise the asset is streamed straight into the wallpaper as on older
                // builds.
                if (WallpaperHelper.hasFallback()) {
                  WallpaperHelper.runFallback(this);
                } else {
                  InputStream in = null;
                  try {
                    if (path != "") {
                      try {
                        wallpaperPending = true;
                        in = getResources().getAssets().open(path);
                        WallpaperManager.getInstance(this).setStream(in);
                      } catch (IOException ioe) {
                        // Clears the pending flag and reports the failure, as in the older-build
                        // route.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                      }
                    }
                  } catch (NullPointerException npx) {
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  // Copies an asset into the given file
  private static void copyAssetToFile(AssetFileDescriptor descriptor, File destination)
      throws IOException {
    // Copies the descriptor's stream into the destination in 8 KB chunks until read returns -1.
    InputStream in = null;
    OutputStream out = null;
    try {
      byte[] buffer = new byte[8192];

      in = new BufferedInputStream(descriptor.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(destination));

      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
    } catch (IOException iox) {
      iox.printStackTrace();
      // Rethrows after logging, so prepareImageUri's catch sees the failure.
      throw iox;
    } finally {
      // Closes the input first and then the output; a failure while closing is logged and rethrown
      // as well.
      try {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
      } catch (IOException iox) {
        iox.printStackTrace();
        throw iox;
      }
    }
  }
}
