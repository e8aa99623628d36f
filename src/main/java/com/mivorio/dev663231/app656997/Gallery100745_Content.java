/*
 * Shows a swipeable gallery of photos bundled as app assets, one fragment per page, with a caption
 * toggle, sharing and set-as-wallpaper actions in both the options menu and a context menu. The
 * photo list comes from a string array resource, and the pager adapter builds each page from the
 * file-name, title and caption arrays at the same index. The adapter keeps weak references to live
 * pages so that the caption toggle can reach pages other than the current one. Setting a wallpaper
 * first checks the storage permission, then copies the asset to a pictures subfolder, registers it
 * with the media store and offers a chooser, falling back to WallpaperManager. A wallpaper-change
 * receiver, registered in onCreate and unregistered in onDestroy, shows a success toast only after
 * a direct set has marked the change as pending.
 */
package com.mivorio.dev663231.app656997;

import android.Manifest;
import android.app.Activity;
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

/**
 * Acts as its own page-change listener, so scrolling and selection keep the caption state of the
 * pages at and beside the current index in step with captionsVisible.
 */
public class Gallery100745_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * A single static ThemeChecker shared by all instances; isParentReachable uses it to ask
     * whether the "material" theme is active.
     */
    private static MivorioActivity.ThemeChecker sharedHelper = new MivorioActivity.ThemeChecker();
    Gallery100745_Content.PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int selectedPosition = -1;
    /**
     * When true, onCreate moves the pager to the page given by the "index_position" intent extra.
     */
    private boolean restorePosition = true;
    /**
     * Computed once when the activity is constructed. When false, the wallpaper entries are left
     * out of both menus and setAsWallpaper returns at once.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;
    /**
     * Kept in a final field so that the instance registered in onCreate is the same one
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new Gallery100745_Content.WallpaperChangeReceiver();
    private PhotoState photoState = null;
    /**
     * Set just before a direct WallpaperManager.setStream call. The receiver clears it after
     * showing the success toast, and an IOException clears it before the failure toast.
     */
    private boolean wallpaperPending = false;
    /**
     * This starting value is overwritten in onCreate, either from the saved "CaptionState" flag or
     * from captionsDefault.
     */
    private boolean captionsVisible = captionsDefault;
    private ImageCache imageCache;
    /**
     * Request code that onRequestPermissionsResult switches on to resume setting the wallpaper.
     */
    private static final int STORAGEPERMISSION_SETWALLPAPER = 2;
    /**
     * Copied from the constant in checkStoragePermission so that the rationale dialog's listener
     * requests with the same code the result handler expects.
     */
    private int storagePermissionRequestCode;

    private Uri copyAssetToPictures(int index, boolean forWallpaper) {
        File wallpaperFile = null;
        String selectedPhoto = this.getPhotoPath(index);
        if (selectedPhoto != "") {
            Uri srcUri = Uri.parse(selectedPhoto);
            if (srcUri != null) {
                String srcFileName = srcUri.getLastPathSegment();
                // Takes everything from the last dot onward. For example, "photos/sunset.png" has
                // last segment "sunset.png" and gives ".png"; a segment with no dot gives "".
                String destExtension = (srcFileName != null && srcFileName.lastIndexOf(".") >= 0) ? srcFileName.substring(srcFileName.lastIndexOf(".")) : "";
                String destName = srcFileName;
                // A wallpaper copy is always named "wallpaper". It keeps the source extension, or
                // uses ".jpg" when the source has none, so "sunset.png" becomes "wallpaper.png"
                // before the uniqueness suffix is added.
                if(forWallpaper) {
                    destName = "wallpaper";
                    if(srcFileName == null || srcFileName.lastIndexOf(".") < 0) {
                        destName = "wallpaper";
                        destExtension = ".jpg";
                    } else {
                        destExtension = srcFileName.substring(srcFileName.lastIndexOf("."));
                    }
                } else {
                    // A non-wallpaper copy keeps the source name. It falls back to "image" with
                    // ".jpg" only when the last path segment is null or empty.
                    if(srcFileName == null || "".equals(srcFileName)) {
                        destName = "image";
                        destExtension = ".jpg";
                    }
                }

                String wallpaperPath = null;
                File photosPath;
                // getExternalStoragePublicDirectory exists only from API level 8. Older builds
                // assemble the same Pictures subfolder path by hand under the external storage
                // root.
                if (Build.VERSION.SDK_INT >= 8) {
                    // Use the public pictures directory
                    File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    photosPath = new File(externalDir, File.separator + "ViberContacts");
                } else {
                    // Use the old deprecated interface
                    photosPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
                }

                // The folder is created on demand so that the FileOutputStream in copyStream has a
                // parent directory to write into.
                if (!photosPath.exists()) {
                    photosPath.mkdirs();
                }

                String wallpaperPathName = photosPath.getAbsolutePath();
                if (wallpaperPathName != null) {
                    // Picks a file name that does not exist yet, so an earlier copy is never
                    // overwritten.
                    wallpaperPath = uniqueFileUrl(wallpaperPathName, destName, destExtension);
                }
                Uri destUri = null;
                if (wallpaperPath != null) {
                    destUri = Uri.parse(wallpaperPath);
                    if (destUri != null) {
                        wallpaperFile = new File(destUri.getPath());
                    }
                }
                if (wallpaperFile != null) {
                    try {
                        // openFd opens the packed asset as a descriptor, and copyStream writes its
                        // bytes to the new file. The media scanner broadcast then asks the system
                        // to index the new file.
                        copyStream(getResources().getAssets().openFd(selectedPhoto), wallpaperFile);
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", destUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return destUri;
            }
        }
        return null;
    }

    private static String uniqueFileUrl(String path, String baseName, String extension) {
        String result = baseName + extension;
        File file = new File(path, result);
        int i = 0;
        while (file.exists()) {
            i++;
            result = baseName + i + extension;
            file = new File(path, result);
        }

        return "file://" + path + File.separator + result;
    }

    /**
     * When the write permission is already held, the current page is set as wallpaper at once.
     * Otherwise a rationale dialog, or a direct request, asks for it, and the answer arrives in
     * onRequestPermissionsResult. Cancelling the dialog does nothing.
     */
    private void checkStoragePermission() {
        storagePermissionRequestCode = STORAGEPERMISSION_SETWALLPAPER;

        int storagePermissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // If storage permission hasn't been granted
        if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            boolean mustShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (mustShowRationale) {
                // Yes, show dialog
                final Activity activity = this;
                // One listener serves both dialog buttons and tells them apart by the which
                // argument.
                DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the captured activity, because inside the listener this
                                // refers to the listener object.
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        storagePermissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };
                android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).setMessage(getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, cl).setNegativeButton(android.R.string.cancel, cl).create();
                dialog.show();
            } else {
                // No, request the permission directly
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        STORAGEPERMISSION_SETWALLPAPER);
            }
        } else {
            // Permission has already been granted
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * The bounds check lets onPageScrolled pass index + 1 on the last page without effect.
     * instantiateItem returns the page's fragment and also refreshes the adapter's weak reference
     * for that position.
     */
    private void refreshFragment(int position, boolean captionsVisible, boolean withAnimation) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (frag != null) {
                frag.setCaptionsVisible(captionsVisible, withAnimation);
            }
        }
    }

    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Refreshes both the page being scrolled from and the page coming into view, so a page slides
     * in with the current caption state rather than a stale one.
     */
    public final void onPageScrolled(int index, float offset, int offsetPixels) {
        refreshFragment(index, captionsVisible, false);
        refreshFragment(index + 1, captionsVisible, false);
    }

    /**
     * The pager's activeView is cleared before the newly selected page is refreshed.
     */
    public final void onPageSelected(int index) {
        this.pager.activeView = null;
        refreshFragment(index, captionsVisible, false);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Parent activity class names come from a string array resource.
     */
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Parent navigation is offered only when the "material" theme is active.
     */
    protected boolean isParentReachable() {
        return sharedHelper.isTheme(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group id set in onCreateContextMenu: group 1 sets the wallpaper and group
     * 3 shares. Group 2 is accepted as handled without doing anything. Any other group goes to the
     * superclass.
     */
    public boolean onContextItemSelected(MenuItem contextMenuItem) {
        boolean selectHandled = false;
        final int position = this.pager.getCurrentItem();
        if (position != -1) {
            int itemGroup = contextMenuItem.getGroupId();
            switch (itemGroup) {
                case 1:
                    // The item is reported as handled even when wallpaper is disabled, so the
                    // superclass never sees group 1.
                    if (wallpaperEnabled) {
                        checkStoragePermission();
                    }
                    selectHandled = true;
                    break;
                case 2:
                    selectHandled = true;
                    break;
                case 3:
                    if (shareEnabled) {
                        // createShareIntent returns null when the page has no photo path, and in
                        // that case nothing is started.
                        Intent shareIntent = createShareIntent(position);
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    selectHandled = true;
                    break;
                default:
                    break;
            }

            if (selectHandled) {
                return true;
            }
       }

        return super.onContextItemSelected(contextMenuItem);
    }

    /**
     * Caption state is restored before the adapter is created, so pages built by getItem start
     * with the right visibility.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery100745_activity_title);
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = captionsDefault;
        }
        this.imageCache = ImageCache.getInstance(this);
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // This registration is paired with the unregisterReceiver call in onDestroy.
        this.registerReceiver(wallpaperReceiver, filter);

        this.pagerAdapter = new Gallery100745_Content.PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) this.findViewById(R.id.pager);
        // Converts 20 dp to pixels for the current screen. For example, at a display density of
        // 2.0 the margin is 40 pixels.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        this.pager.setPageMargin(pageMargin);
        this.pager.setAdapter(pagerAdapter);
        this.pager.setOnPageChangeListener(this);

        if (restorePosition) {
            int position = -1;
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }
            // -1 means the intent carried no position, so the pager stays on its first page.
            // Otherwise it jumps there without a scroll animation.
            if (position != -1) {
                this.pager.setCurrentItem(position, false);
            }
        }

        // Set up the content ad
        LinearLayout adContainerAbove = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adContainerAbove, AdConfig.Placement.CONTENT);
    }

    /**
     * Uses group ids 1 for wallpaper and 3 for share, which onContextItemSelected relies on.
     */
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
        }
    }

    /**
     * The inflated menu is trimmed, removing captions when captionsDefault is false and the
     * wallpaper entry when wallpaper is disabled. Share is then added in code with id R.id.share
     * and shown as an action button.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds an ACTION_SEND intent of type image/jpeg whose EXTRA_STREAM is the app's file
     * provider content Uri followed by the asset path, and wraps it in a chooser. Returns null
     * when sharing is disabled or the index has no photo path.
     */
    private Intent createShareIntent(int index) {
        Intent selectedIntent = null;
        if (shareEnabled) {
            selectedIntent = null;
            if (shareEnabled) {
                selectedIntent = new Intent(Intent.ACTION_SEND);
                selectedIntent.setType("image/jpeg");
                String selectedPhoto = getPhotoPath(index);
                if (selectedPhoto != "") {
                    selectedIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + selectedPhoto));
                } else {
                    selectedIntent = null;
                }
            }

            if (selectedIntent != null) {
                selectedIntent = Intent.createChooser(selectedIntent, getString(R.string.share_using));
            }
        }
        return selectedIntent;
    }

    /**
     * Unregisters the receiver registered in onCreate.
     */
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean optionHandled = false;
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // Toggles the shared flag first, so that pages built later by getItem also pick up
                // the new state.
                this.captionsVisible = !this.captionsVisible;
                int currentPosition = this.pager.getCurrentItem();
                this.refreshFragment(currentPosition, this.captionsVisible, true);
                // Only pages with a live weak reference are updated, without animation. The
                // current page was already refreshed with animation just above.
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    PhotoViewerFragment frag = null;
                    WeakReference<Fragment> fragRef = this.pagerAdapter.fragmentRefs.get(i);
                    if (fragRef != null) {
                        frag = (PhotoViewerFragment) fragRef.get();
                    }
                    if (i != currentPosition && frag != null) {
                        frag.setCaptionsVisible(captionsVisible, false);
                    }
                }
                optionHandled = true;
                break;
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                optionHandled = true;
                break;
            case R.id.share:
                // Shares the photo on the page showing at the time the item is chosen.
                this.startActivity(createShareIntent(this.pager.getCurrentItem()));
                optionHandled = true;
                break;
            default:
                break;
        }

        return optionHandled ? true : super.onOptionsItemSelected(menuItem);
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Only the wallpaper request code is handled here. A grant sets the page that is current when
     * the answer arrives, and a denial or an empty result does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case STORAGEPERMISSION_SETWALLPAPER: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key that onSaveInstanceState writes, defaulting to visible.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stored under the "CaptionState" key that onCreate and onRestoreInstanceState read
            // back.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Returns the asset-relative path for index, or "" when the index is out of range or its array
     * entry is empty. For example, index 0 with entry "a.jpg" gives
     * "Gallery100745/gallery_656997_663231_100745/a.jpg".
     */
    private String getPhotoPath(int index) {
        String result = "";
        Resources res = getResources();
        String photoFileNames[] = res.getStringArray(R.array.Gallery100745_photo_files);
        if ((index >= 0) && (index < photoFileNames.length)) {
            if (!"".equals(photoFileNames[index]))
                result = "Gallery100745/gallery_656997_663231_100745/" + photoFileNames[index];
        }
        return result;
    }

    /**
     * On API level 9 and up, or when WallpaperHelper.supportsSetAs() is true, copies the photo,
     * finds or creates its media store entry and opens a set-as chooser. Otherwise it streams the
     * asset straight into WallpaperManager.
     */
    private void setAsWallpaper(int index) {
        if (!wallpaperEnabled)
            return;

        if(Build.VERSION.SDK_INT >= 9 || WallpaperHelper.supportsSetAs()) {
            Uri destUri = null;
            if(wallpaperEnabled) {
                String selectedPhoto = getPhotoPath(index);
                if (selectedPhoto != "") {
                    // wallpaperEnabled is always true at this point, so the copy is named
                    // wallpaper with a uniqueness suffix.
                    Uri photoUri = copyAssetToPictures(index, wallpaperEnabled);
                    String path = photoUri.getPath();
                    File tempWallpaperFile = new File(path);
                    // Look up the copied file in the media store by its path
                    String tempWallpaperPath = tempWallpaperFile.getAbsolutePath();
                    // Matches on the DATA column, which holds the absolute file path, so a copy
                    // already indexed by the media scanner is reused.
                    Cursor photoToSetCursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            // which columns to return
                            new String[]{MediaStore.Images.Media._ID},
                            // WHERE columns = ?
                            MediaStore.Images.Media.DATA + "=? ",
                            // ? is replaced with this value
                            new String[]{tempWallpaperPath},
                            // return in default sort order (which is not specified)
                            null);

                    if (photoToSetCursor != null && photoToSetCursor.moveToFirst()) {
                        // We have the photo, get the ID, and build the Uri
                        int photoId = photoToSetCursor.getInt(photoToSetCursor.getColumnIndex(MediaStore.Images.Media._ID));
                        // For example, a row with _ID 42 gives the images content Uri with "/42"
                        // appended.
                        destUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(photoId));
                    } else if (tempWallpaperFile.exists()) {
                        // We have a file, insert it as a new photo, get the ID, and build the Uri
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, tempWallpaperPath);
                        // insert returns the content Uri of the new row, or null, and a null
                        // result means no chooser is shown.
                        destUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // Closed in both outcomes, whether a row was found or an insert was made.
                    if (photoToSetCursor != null) {
                        photoToSetCursor.close();
                    }
                    if (destUri != null) {
                        // ATTACH_DATA with an image type is the system "set as" action. NEW_TASK
                        // is added to the chooser intent itself.
                        Intent wallpaperIntent = new Intent("android.intent.action.ATTACH_DATA");
                        wallpaperIntent.setDataAndType(destUri, "image/*");
                        wallpaperIntent.putExtra("mimeType", "image/*");
                        wallpaperIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                        wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(wallpaperIntent);
                        } catch (ActivityNotFoundException e) {
                            // Nothing handles ACTION_ATTACH_DATA: use the helper's fallback if it has one
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.runFallback(this);
                            } else {
                                // Otherwise set the wallpaper directly
                                try {
                                    if (selectedPhoto != "") {
                                        // Set before setStream so that the WALLPAPER_CHANGED
                                        // broadcast that follows shows the success toast.
                                        wallpaperPending = true;
                                        InputStream is = getResources().getAssets().open(selectedPhoto);
                                        WallpaperManager wm = WallpaperManager.getInstance(this);
                                        wm.setStream(is);
                                    }
                                } catch (java.io.IOException e1) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                } catch (NullPointerException npe) {
                                    // Setting the wallpaper failed; nothing more to do
                                }
                            }
                        }
                    }
                }
            }
        } else {
            //  Try to set wallpaper with a simple way
            try {
                // Path for older platforms that skips the copy and the media store and streams the
                // asset directly.
                String selectedPhoto = getPhotoPath(index);
                if (selectedPhoto != "") {
                    wallpaperPending = true;
                    InputStream is = getResources().getAssets().open(selectedPhoto);
                    WallpaperManager wm = WallpaperManager.getInstance(this);
                    wm.setStream(is);
                }
            } catch (java.io.IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Copies the descriptor's bytes into outFile through buffered streams. Any IOException is
     * printed and then rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor in, File outFile) throws IOException {
        OutputStream out = null;

        InputStream inputStream = null;
        try {
            // 8 KB buffer. Each read returns the number of bytes filled, or -1 at the end of the
            // stream.
            byte[] buffer = new byte[8192];
            int i = 0;
            inputStream = new BufferedInputStream(in.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            while ((i = inputStream.read(buffer)) != -1) {
                // Writes only the i bytes just read, so a last partial chunk is not padded with
                // stale buffer data.
                out.write(buffer, 0, i);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // Closes the input before the output. Closing the buffered output flushes its
            // remaining bytes to the file.
            try {
                if (inputStream != null) inputStream.close();
                if (out != null) out.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Inner class that reads and clears the activity's wallpaperPending flag. A wallpaper change
     * made elsewhere, while nothing is pending, shows no toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. References are weak so that fragments released by the state
         * adapter can be garbage-collected.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Clears the reference but leaves the map entry, so later lookups for this position find a
         * reference that yields null.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = this.fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        /**
         * Reads the file-name array on every call, so the page count always matches the resource.
         */
        public final int getCount() {
            return getResources().getStringArray(R.array.Gallery100745_photo_files).length;
        }

        /**
         * Builds a page from the three arrays at the same position, so the title and caption
         * arrays must have at least as many entries as the file-name array. The new fragment takes
         * the current captionsVisible and the shared imageCache.
         */
        public final Fragment getItem(int position) {
            PhotoViewerFragment fragToReturn = null;
            Resources res = getResources();
            if (res != null) {
                String photoFileNames[] = res.getStringArray(R.array.Gallery100745_photo_files);
                String photoTitles[] = res.getStringArray(R.array.Gallery100745_photo_titles);
                String photoCaptions[] = res.getStringArray(R.array.Gallery100745_photo_captions);
                if (photoFileNames != null && photoTitles != null && photoCaptions != null) {
                    fragToReturn = PhotoViewerFragment.newInstance("Gallery100745/gallery_656997_663231_100745/" + photoFileNames[position], photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
                }
            }
            return fragToReturn;
        }

        /**
         * Replaces any older reference for this position with the fragment returned now, whether
         * it was reused or newly created.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment) obj;
                WeakReference<Fragment> ref = this.fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }
            return obj;
        }
    }
}
