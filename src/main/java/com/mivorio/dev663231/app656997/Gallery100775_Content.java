/*
 * Pages through a fixed list of photos bundled as assets, one fragment per entry of a string-array
 * resource, and lets the user toggle captions, share the current photo or set it as wallpaper. The
 * caption state lives in captionsVisible. It is saved across recreation and pushed to live
 * fragments through refreshFragmentAt and the adapter's weak-reference map. Wallpaper requests
 * pass through checkStoragePermission, which either asks for storage permission (answered in
 * onRequestPermissionsResult) or calls setAsWallpaper. setAsWallpaper exports the asset to public
 * storage, gets a MediaStore URI for it and opens a set-as chooser, falling back to
 * WallpaperManager. A receiver for wallpaper-changed broadcasts confirms success only while
 * wallpaperPending is set.
 */
package com.mivorio.dev663231.app656997;

import android.Manifest;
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

/**
 * Shows the photos of a gallery in a pager.
 */
public class Gallery100775_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one checker is shared by every instance; it is only used by isParentReachable to
     * test for the material theme.
     */
    private static MivorioActivity.ThemeChecker themeHelper = new MivorioActivity.ThemeChecker();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int pendingIndex = -1;
    /**
     * Set to 2 in checkStoragePermission and used by the rationale dialog's request; the direct
     * request and onRequestPermissionsResult use a literal 2, so the values must stay equal.
     */
    private int permissionRequestCode;
    /**
     * When true, onCreate moves the pager to the page given by the launching intent's extra.
     */
    private boolean restorePosition = true;
    /**
     * Computed once when the activity is constructed; it gates the wallpaper menu entries and
     * setAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private PhotoState photoState = null;
    /**
     * Set just before WallpaperManager.setStream and cleared on IOException or after the receiver
     * shows its toast, so the success toast follows only wallpaper changes this activity started.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsDefault, then is overwritten in onCreate and onRestoreInstanceState from
     * the "CaptionState" entry.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Obtained in onCreate and handed to every fragment that getItem creates.
     */
    private ImageCache imageCache = null;

    /**
     * Exports a photo.
     *
     * @param index      The index of the photo in the gallery.
     * @param wallpaper  Whether to use wallpaper settings.
     */
    private Uri exportPhoto(int index, boolean wallpaper) {
          // Defaults give "image.jpg" when the asset path has no usable last segment.
          String filename = "image";
          String extension = ".jpg";
          Uri exportUri = null;
          File exportFile = null;
          String path = getPhotoPath(index);
          if (path != "") {
              Uri uri = Uri.parse(path);
              if (uri != null) {
                  String src = uri.getLastPathSegment();
                  // Takes the extension from the last dot of the last path segment, so "beach.png"
                  // gives ".png"; a name without a dot gives an empty extension.
                  extension = (src != null && src.lastIndexOf(".") >= 0) ? src.substring(src.lastIndexOf(".")) : "";
                  // In wallpaper mode the base name is always "wallpaper", keeping the source
                  // extension or using ".jpg" when there is none.
                  if (wallpaper) {
                      if (src != null && src.lastIndexOf(".") >= 0) {
                          filename = "wallpaper";
                          extension = src.substring(src.lastIndexOf("."));
                      } else {
                          filename = "wallpaper";
                          extension = ".jpg";
                      }
                  } else {
                      // Otherwise the whole last segment, extension included, becomes the base
                      // name.
                      if (src != null && ! "".equals(src)) {
                          filename = src;
                      }
                  }
                  File folder;
                  // From API 8 the folder sits under the shared Pictures directory; older versions
                  // build the same kind of path by hand under external storage.
                  if (Build.VERSION.SDK_INT >= 8) {
                      folder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
                  } else {
                      folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
                  }
                  if (! folder.exists()) {
                      // mkdirs also creates any missing parent folders.
                      folder.mkdirs();
                  }
                  String dir = folder.getAbsolutePath();

                  String exportPath = null;
                  if (dir != null) {
                      exportPath = uniqueFileUri(dir, filename, extension);
                  }

                  if (exportPath != null) {
                      exportUri = Uri.parse(exportPath);
                      if (exportUri != null) {
                          exportFile = new File(exportUri.getPath());
                      }
                  }
              }
              // exportFile stays null when the URI could not be built, so nothing is copied in
              // that case.
              if (exportFile != null) {
                  try {
                      // The asset is opened through openFd, copied, and then announced to the
                      // media scanner so MediaStore can index the new file; the method returns
                      // exportUri either way.
                      copyAssetToFile(getResources().getAssets().openFd(path), exportFile);
                      sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri));
                  } catch (IOException e) {
                      e.printStackTrace();
                  }
              }
          }
          return exportUri;

    }

    /**
     * Builds a unique file URI.
     *
     * @param dir       The directory that the file is in.
     * @param filename  The name of the file.
     * @param extension The file extension.
     */
    private static String uniqueFileUri(String dir, String filename, String extension) {
        // Find a unique file name
        String trial = filename + extension;
        // Tries the plain name first, then inserts a counter before the extension: if
        // "wallpaper.jpg" exists it tries "wallpaper1.jpg", then "wallpaper2.jpg", until a name is
        // free.
        File file = new File(dir, trial);
        int n = 0;
        while (file.exists()) {
            n += 1;
            trial = filename + n + extension;
            file = new File(dir, trial);
        }
        return "file://" + dir + File.separator + trial;
    }

    /**
     * Check to make sure we have sufficient permissions.
     */
    private void checkStoragePermission() {
        // Already granted: sets the wallpaper at once. Not granted with a rationale due: shows a
        // dialog whose OK button makes the request. Otherwise it requests directly. The answer
        // arrives in onRequestPermissionsResult.
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery100775_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Cancel does nothing, so the wallpaper is not set.
                                break;
                            default:
                                break;
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, clickListener)
                        .setNegativeButton(android.R.string.cancel, clickListener);
                builder.create().show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());

        }

    }

    /**
     * Out-of-range positions are ignored. instantiateItem hands back the adapter's existing
     * fragment for the position or creates one, and the adapter override also records it in
     * fragmentRefs.
     */
    private void refreshFragmentAt(int position, boolean captions, boolean force) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(
                    pager, position);
            if (frag != null) {
                frag.setCaptionsVisible(captions, force);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {}

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While scrolling, both the page at position and the next one can be on screen, so both
        // get the current caption state; force is false for both.
        refreshFragmentAt(position, captionsVisible, false);
        refreshFragmentAt(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's activeView before updating the newly selected page.
        pager.activeView = null;
        refreshFragmentAt(position, captionsVisible, false);
    }

    private static void copyAssetToFile(AssetFileDescriptor descriptor, File targetFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(descriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));

            int count;
            while ((count = in.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
        } catch (IOException e) {
            // Errors are logged and then rethrown, so callers still see the IOException.
            e.printStackTrace();
            throw e;
        } finally {
            // Streams are closed in finally, whether the copy succeeded or not.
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

    /**
     * Returns a chooser wrapping an ACTION_SEND intent, or null when sharing is disabled or the
     * index has no photo.
     */
    private Intent createShareIntent(int index) {
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String path = getPhotoPath(index);
            if (path != "") {
                // The stream URI is the provider authority followed by the asset path, for example
                // ".../FileAssetProvider/Gallery100775/gallery_656997_663231_100775/a.jpg" for an
                // entry "a.jpg".
                Uri imageUri = Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + path);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            } else {
                shareIntent = null;
            }
        }
        Intent chooserIntent = null;
        if (shareIntent != null) {
            chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return chooserIntent;
    }

    /**
     * Gets the path to a photo.
     *
     * @param position The index of the photo in the gallery.
     */
    private String getPhotoPath(int position) {
        Resources res = getResources();
        String[] images = res.getStringArray(R.array.Gallery100775_photo_files);
        String filename;
        // An index outside the array, or an empty array entry, yields "", which callers read as
        // "no photo".
        if (position >= 0 && position < images.length) {
            filename = images[position];
        } else {
            filename = "";
        }

        if (!"".equals(filename)) {
            // The asset folder prefix here must match the one used in PhotoPagerAdapter.getItem,
            // or shared and exported files would differ from the displayed ones.
            return "Gallery100775/gallery_656997_663231_100775/" + filename;
        } else {
            return "";
        }
    }

    /**
     * Sets the displayed image as the wallpaper.
     *
     * @param index The index of the photo in the gallery.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            // From Gingerbread on, or when WallpaperHelper supports set-as, it goes through
            // MediaStore and a chooser; otherwise the else branch feeds the asset straight to
            // WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAs()) {
                if (wallpaperEnabled) {
                    Uri dstUri = null;

                    File dstFile;

                    String filePath = getPhotoPath(index);
                    if (filePath != "") {
                        // wallpaperEnabled is true here, so the export is named "wallpaper" plus a
                        // counter when needed.
                        Uri exportUri = exportPhoto(index, wallpaperEnabled);

                        dstFile = new File(exportUri.getPath());
                        String path = dstFile.getAbsolutePath();
                        ContentResolver cr = getContentResolver();
                        // Looks up an existing MediaStore row whose DATA column equals the
                        // exported file's absolute path.
                        Cursor cursor
                        = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID}
                        ,MediaStore.Images.Media.DATA + "=? ",
                        new String[]{path}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int imageColumnIndex = cursor
                                    .getColumnIndex(MediaStore.Images.Media._ID);
                            int id = cursor.getInt(imageColumnIndex);

                            // A matching row gives a content URI made from the media base URI and
                            // the row id.
                            dstUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        }
                        else if (dstFile.exists()) {
                            ContentValues values = new ContentValues();

                            values.put(MediaStore.Images.Media.DATA, path);

                            dstUri = cr.insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (dstUri != null) {
                            // ACTION_ATTACH_DATA with an image type lets the user pick the app
                            // that applies the image; NEW_TASK is added to the chooser.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(dstUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            Intent wpIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            wpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(wpIntent);
                            } catch (ActivityNotFoundException e) {
                                // When no activity can handle the chooser, WallpaperHelper's
                                // fallback runs if it has one; otherwise the asset is streamed to
                                // WallpaperManager.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.runFallback(this);
                                } else {
                                    try {
                                        if (filePath != "") {
                                            try {
                                                // Set before setStream so the broadcast receiver can
                                                // show the success toast.
                                                wallpaperPending = true;
                                                InputStream is = getResources().getAssets().open(filePath);
                                                WallpaperManager.getInstance(Gallery100775_Content.this)
                                                                .setStream(is);
                                            } catch (IOException e2) {
                                                // A failed open or set clears the flag and shows a
                                                // failure toast instead.
                                                wallpaperPending = false;
                                                Toast.makeText(Gallery100775_Content.this,
                                                      R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                                      .show();
                                            }
                                        }
                                    } catch (NullPointerException e2) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    String filePath = getPhotoPath(index);
                    if (filePath != "") {
                        try {
                            // Same direct path as the fallback above, used on platforms that take
                            // neither the MediaStore route nor set-as.
                            wallpaperPending = true;
                            InputStream is = getResources().getAssets().open(filePath);
                            WallpaperManager.getInstance(Gallery100775_Content.this)
                                    .setStream(is);
                        } catch (IOException e) {
                            wallpaperPending = false;
                            Toast.makeText(Gallery100775_Content.this,
                                        R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                        .show();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to the parent is only offered under the material theme.
        return themeHelper.isTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        int currentPosition = pager.getCurrentItem();
        // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
        // 2 is consumed with no action; any other group goes to the superclass.
        if (currentPosition != -1) {
                switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Wallpaper goes through the permission check; setAsWallpaper is reached
                        // only once permission is granted.
                        checkStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(currentPosition);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery100775_activity_title);

        // A saved "CaptionState" wins, defaulting to true when missing; a fresh start uses
        // captionsDefault.
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = captionsDefault;
        }
        this.imageCache = ImageCache.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 20 dp page gap to pixels; at density 2.0 that is 40 px.
        pager.setPageMargin((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
                        .getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        // The activity itself listens to page changes so captions are refreshed on scroll and
        // selection.
        pager.setOnPageChangeListener(this);
        if (restorePosition) {
            int index = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The "index_position" extra picks the start page; -1 or a missing extra leaves
                // the pager on its first page.
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                // false jumps without the scroll animation.
                pager.setCurrentItem(index, false);
            }
        }

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),
                AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Items are told apart by group id, since all of them use item id 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The captions toggle is removed when captions default to off, and the wallpaper item
            // is removed when wallpaper is disabled.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // Share is added in code under R.id.share and shown as an always-visible action with
            // an icon.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering after super matches the registration made in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean handled = true;
        final Intent shareIntent;
        switch (itemId) {
            case R.id.share:
                shareIntent = createShareIntent(pager.getCurrentItem());
                startActivity(shareIntent);
                break;
            case R.id.captions:
                // Flips the caption state and force-refreshes the current page, then updates other
                // live fragments without forcing; references cleared by destroyItem yield null and
                // are skipped.
                captionsVisible = ! captionsVisible;
                int currentPosition = pager.getCurrentItem();
                refreshFragmentAt(currentPosition, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment frag = fragRef != null ? (PhotoViewerFragment) fragRef.get() : null;
                    if (i != currentPosition && frag != null) {
                        frag.setCaptionsVisible(captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                // Wallpaper from the options menu follows the same permission flow as the context
                // menu.
                checkStoragePermission();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
      switch (requestCode) {
        case 2:
          // Code 2 matches the request made in checkStoragePermission; if the first result is
          // granted it sets the current page as wallpaper, and a denial does nothing.
          if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
             setAsWallpaper(pager.getCurrentItem());
          }
          break;
        default:
          super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the caption state before the superclass restores views, using the same key
            // and default as onCreate.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under "CaptionState", which onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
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
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Besides creating fragments, keeps a weak reference per position so the activity can reach
     * live fragments without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keys are page positions; a value whose reference was cleared means that page's fragment
         * is no longer live.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the reference but keeps the key, so later lookups see a null referent.
            WeakReference<Fragment> weakRef = fragmentRefs.get(position);
            if (weakRef != null) {
                weakRef.clear();
            }
        }

        @Override
        public final int getCount() {
            // Reads the resource array on each call, so the page count is always its length.
            return getResources().getStringArray(R.array.Gallery100775_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment frag = null;
            Resources res = getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery100775_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery100775_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery100775_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Files, titles and captions are parallel arrays read at the same position, so
                    // titles and captions must be at least as long as files. New pages start with
                    // the current caption state.
                    frag = PhotoViewerFragment.newInstance("Gallery100775/gallery_656997_663231_100775/" + photoFiles[position],
                            photoTitles[position],
                            photoCaptions[position],
                            captionsVisible, imageCache);
                }
            }
            return frag;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Replaces any earlier reference for this position with the fragment now in use.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment) object;
                WeakReference<Fragment> oldRef = fragmentRefs.get(position);
                if (oldRef != null) {
                    oldRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }
            return object;
        }
   }

    private final class WallpaperReceiver extends BroadcastReceiver {

        private WallpaperReceiver() {}

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a change this activity started triggers the toast; the flag is then cleared so
            // later changes stay silent.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                wallpaperPending = false;
            }
        }
    }
}
