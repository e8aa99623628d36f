/*
 * Shows a swipeable pager of photos stored as app assets. Each photo's file name, title and
 * caption come from three parallel string-array resources indexed by page position. The adapter
 * builds one viewer fragment per page and keeps weak references to them by position, so the
 * caption toggle can reach every live page, and page-change callbacks reapply the caption state to
 * the visible pages. Menu and context-menu actions either share the current photo through a
 * content URI or set it as wallpaper; the wallpaper path checks the storage write permission,
 * copies the asset into the public pictures folder, registers it with the media store and opens a
 * "set as" chooser, writing the asset straight to the wallpaper when no chooser target exists. A
 * wallpaper-changed receiver, registered in onCreate and unregistered in onDestroy, reports
 * success only while a direct wallpaper write is pending.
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
import android.support.v7.app.AlertDialog;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery100765_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Pager adapter whose fragmentsByPosition map links each page index to a weak reference to the
     * fragment last instantiated there, so the activity can reach live fragments without keeping
     * destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentsByPosition = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Builds page i from the i-th entry of each of the three arrays, so the title and
            // caption arrays must be at least as long as the file array that getCount uses. The
            // current captionsVisible value and the shared image cache are passed in, so a page
            // created later starts with the current caption state. Returns null only when
            // resources are unavailable.
            Fragment photoViewerFragment = null;
            Resources resources = Gallery100765_Content.this.getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery100765_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery100765_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery100765_photo_captions);
                if (!(photoFiles == null || photoTitles == null || photoCaptions == null)) {
                    photoViewerFragment = PhotoViewerFragment.newInstance("Gallery100765/gallery_656997_663231_100765/" + photoFiles[i], photoTitles[i], photoCaptions[i], captionsVisible, imageCache);
                }
            }
            return photoViewerFragment;
        }

        @Override
        public int getCount() {
            // The page count is the length of the file-name array alone, read from resources on
            // every call.
            return Gallery100765_Content.this.getResources().getStringArray(R.array.Gallery100765_photo_files).length;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            // The base class hands back the fragment it already holds for this position and calls
            // getItem only when none exists; refreshFragment depends on this to reach the page
            // that is on screen.
            Object item = super.instantiateItem(viewGroup, position);
            if (item != null) {
                Fragment fragment = (PhotoViewerFragment) item;
                // The old reference is cleared before the new one replaces it, so a fragment that
                // used to sit at this index can no longer be reached through the map.
                WeakReference weakReference = fragmentsByPosition.get(Integer.valueOf(position));
                if (weakReference != null) {
                    weakReference.clear();
                }
                fragmentsByPosition.put(Integer.valueOf(position), new WeakReference(fragment));
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object obj) {
            super.destroyItem(viewGroup, position, obj);
            // The entry stays in the map after it is cleared, so later lookups find a reference
            // whose get() returns null; the caption loop in onOptionsItemSelected skips those.
            WeakReference weakReference = fragmentsByPosition.get(Integer.valueOf(position));
            if (weakReference != null) {
                weakReference.clear();
            }
        }
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Reacts only while a direct WallpaperManager write from this activity is pending, and
            // resets the flag so each write produces at most one toast; wallpaper changes made
            // through the chooser or by other apps leave the flag false and show nothing.
            if (Gallery100765_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery100765_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Static theme checker, read only by isParentReachable.
     */
    private static MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    private int permissionRequestCode;
    int lastPosition = -1;
    /**
     * When true, onCreate jumps to the page index passed in the launching intent.
     */
    private boolean seekToIntentIndex = true;
    /**
     * Computed once when the activity is constructed; it gates the wallpaper menu item, the
     * wallpaper context-menu entry and every branch of setAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    /**
     * Starting caption state for a fresh launch; when false, onCreateOptionsMenu also removes the
     * captions toggle.
     */
    private boolean captionsDefault = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    private PhotoState photoState = null;
    /**
     * Set to true just before a direct wallpaper write, and set back to false either by the
     * receiver or when the write throws an IOException.
     */
    private boolean wallpaperPending = false;
    /**
     * Overwritten in onCreate and onRestoreInstanceState from the saved "CaptionState" key when a
     * saved bundle exists.
     */
    private boolean captionsVisible = captionsDefault;
    private ImageCache imageCache = null;

    @Override
    public final void onPageScrollStateChanged(final int i) {
    }

    @Override
    public final void onPageSelected(int i) {
        // Drops the pager's active view reference before the newly selected page gets the current
        // caption state.
        this.pager.activeView = null;
        refreshFragment(i, this.captionsVisible, false);
    }

    @Override
    public final void onPageScrolled(int i, float f, int positionOffsetPixels) {
        // During a drag, both page i and the page to its right can be visible, so both get the
        // current caption state without animation; this runs on every scroll frame.
        refreshFragment(i, this.captionsVisible, false);
        refreshFragment(i + 1, this.captionsVisible, false);
    }

    private void refreshFragment(int i, boolean visible, boolean animate) {
        // The bounds check makes i + 1 past the last page, or a negative index, a no-op.
        if (i >= 0 && i < this.pagerAdapter.getCount()) {
            // instantiateItem returns the fragment that is already attached for a live page, so
            // the state is applied to that page and not to a new copy.
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, i);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionsVisible(visible, animate);
            }
        }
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
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    private void ensureStoragePermission() {
        // The dialog listener and onRequestPermissionsResult both depend on request code 2; the
        // direct request further down passes the same literal.
        this.permissionRequestCode = 2;
        // With the permission already granted, the wallpaper flow runs at once for the current
        // page; otherwise it resumes in onRequestPermissionsResult after the user grants it.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial, an explanation dialog is shown first and only its OK button
            // sends the request; Cancel falls through to the default case and does nothing.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery100765_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery100765_Content.this.permissionRequestCode);
                            default:
                                return;
                        }
                    }
                };
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            return;
        }
        setAsWallpaper(this.pager.getCurrentItem());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Only the first result is checked because only one permission is requested; a
                // denial or an empty result ends the flow with no feedback.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(this.pager.getCurrentItem());
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery100765_activity_title);
        if (savedInstanceState != null) {
            // Restores the caption state after recreation, using true if the key is missing.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsDefault;
        }
        // This single cache instance is handed to every fragment through getItem.
        this.imageCache = ImageCache.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Paired with the unregisterReceiver call in onDestroy, so the receiver lives exactly as
        // long as the activity.
        registerReceiver(this.wallpaperReceiver, intentFilter);
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // The margin is 20dp. At a density of 2.0 that gives 40 pixels,
        // truncated by the int cast.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics()));
        // The adapter is attached before the index jump below, so the pages exist when
        // setCurrentItem runs.
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        if (this.seekToIntentIndex) {
            Bundle extras = getIntent().getExtras();
            // A value of -1 means there are no extras or the key is missing, and the pager stays
            // on page 0; ViewPager clamps an index past the last page to the last page.
            int i = extras != null ? extras.getInt("index_position", -1) : -1;
            if (i != -1) {
                this.pager.setCurrentItem(i, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // The menu resource defines both optional items, and these flags remove the ones that are
        // disabled.
        if (menu != null) {
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // The share item is added in code and always shown as an icon, so it appears in the
            // toolbar and not in the overflow.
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.share:
                startActivity(createShareIntent(this.pager.getCurrentItem()));
                break;
            case R.id.captions:
                // Flips the shared state and animates the change only on the visible page.
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.pager.getCurrentItem();
                refreshFragment(currentItem, this.captionsVisible, true);
                // Every other live page is updated without animation through its weak reference;
                // entries whose fragment was destroyed or collected yield null and are skipped,
                // and pages created later take the state from getItem.
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    WeakReference weakReference = this.pagerAdapter.fragmentsByPosition.get(Integer.valueOf(i));
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) (weakReference != null ? (Fragment) weakReference.get() : null);
                    if (i != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                // The options-menu wallpaper item runs the same permission check as the
                // context-menu entry.
                ensureStoragePermission();
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // Saved under the same key that onCreate and onRestoreInstanceState read.
            bundle.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Reads the same key as onCreate, again using true when the key is missing.
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // Both entries use item id 0, so onContextItemSelected tells them apart by group id: 1
            // is wallpaper and 3 is share.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = this.pager.getCurrentItem();
        Intent shareIntent;
        if (currentItem != -1) {
            // Group 2 is consumed without any action, and any unknown group is passed to the
            // superclass.
            switch (menuItem.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        ensureStoragePermission();
                        break;
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        shareIntent = createShareIntent(currentItem);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            break;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    private Intent createShareIntent(int i) {
        // Returns null when sharing is disabled or the current page has no file name; the
        // context-menu path checks for null before starting the intent.
        if (!this.shareEnabled) {
            return null;
        }
        Intent shareIntent = getShareIntent(i);
        return shareIntent != null ? Intent.createChooser(shareIntent, getString(R.string.share_using)) : null;
    }

    private Intent getShareIntent(int i) {
        Intent intent = null;
        if (this.shareEnabled) {
            // A SEND intent with JPEG type whose stream extra is the app's file-asset content
            // provider URI with the asset path appended, so receiving apps read the bundled image
            // through that provider.
            intent = new Intent("android.intent.action.SEND");
            intent.setType("image/jpeg");
            String photoPath = getPhotoPath(i);
            if (photoPath != "") {
                intent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + photoPath));
            } else {
                intent = null;
            }
        }
        return intent;
    }

    private String getPhotoPath(int i) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery100765_photo_files);
        // Returns the asset path inside the gallery folder, or "" for an out-of-range index or an
        // empty entry; for example, index 5 on a three-entry array gives "". Callers treat "" as
        // "no photo".
        return (i < 0 || i >= photoFiles.length || "".equals(photoFiles[i])) ? "" : "Gallery100765/gallery_656997_663231_100765/" + photoFiles[i];
    }

    private void setAsWallpaper(int i) {
        // Ends up holding the media-store content URI of the copied file, or null if none was
        // found or created.
        Uri uri = null;
        if (this.wallpaperEnabled) {
            String photoPath;
            // Use the system "set as" chooser unless only a direct wallpaper set is possible
            if (Build.VERSION.SDK_INT >= 9 || WallpaperHelper.supportsSetAs()) {
                if (this.wallpaperEnabled) {
                    photoPath = getPhotoPath(i);
                    if (photoPath != "") {
                        // Copies the asset under the base name "wallpaper"; the path of the
                        // returned file URI then becomes the key for the media-store lookup.
                        Uri fileUri = copyAssetToGallery(i, this.wallpaperEnabled);
                        File file = new File(fileUri.getPath());
                        String absolutePath = file.getAbsolutePath();
                        // Looks for an existing media-store row whose _data column equals the
                        // copied file's absolute path.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
                        // With no matching row, a new row is inserted, but only if the file exists
                        // on disk; with a match, the URI is built from the row id, so id 42 gives
                        // the images content URI followed by "/42".
                        if (cursor == null || !cursor.moveToFirst()) {
                            if (file.exists()) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("_data", absolutePath);
                                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            }
                        } else {
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        // When no media-store URI could be obtained, the method ends silently.
                        if (uri != null) {
                            // ATTACH_DATA with an image MIME type lists the apps that can use the
                            // picture, including wallpaper pickers; the mimeType extra repeats the
                            // type for receivers that read it from there.
                            Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooser);
                                return;
                            } catch (ActivityNotFoundException e) {
                                // When no app handles the chooser, the helper's fallback runs if
                                // it has one; otherwise the asset bytes are written straight to
                                // the wallpaper.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.runFallback(this);
                                    return;
                                }
                                try {
                                    if (photoPath != "") {
                                        try {
                                            // The pending flag is raised before the write so that
                                            // the wallpaper-changed broadcast the write triggers
                                            // shows the success toast.
                                            this.wallpaperPending = true;
                                            WallpaperManager.getInstance(this).setStream(getResources().getAssets().open(photoPath));
                                            return;
                                        } catch (IOException e2) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }
                                    return;
                                } catch (NullPointerException e3) {
                                    return;
                                }
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            } else if (this.wallpaperEnabled) {
                photoPath = getPhotoPath(i);
                if (photoPath != "") {
                    try {
                        this.wallpaperPending = true;
                        WallpaperManager.getInstance(this).setStream(getResources().getAssets().open(photoPath));
                        return;
                    } catch (IOException e4) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            } else {
                return;
            }
        }
    }

    // Copies the photo asset into the public pictures folder and returns its file URI
    private Uri copyAssetToGallery(int i, boolean wallpaper) {
        String photoPath = getPhotoPath(i);
        if (photoPath == "") {
            return null;
        }
        Uri assetUri = Uri.parse(photoPath);
        if (assetUri == null) {
            return null;
        }
        File file;
        // The file name is the last segment of the asset path; the extension keeps its dot, so
        // "sunset.jpg" gives ".jpg" and a name without a dot gives "".
        String fileName = assetUri.getLastPathSegment();
        String fileExtension = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";
        // Wallpaper copies are always named "wallpaper" and keep the original extension, or use
        // ".jpg" when there is none; "sunset.png" becomes "wallpaper.png", and uniqueFileUrl may
        // then turn it into "wallpaper1.png".
        if (wallpaper) {
            if (fileName == null || fileName.lastIndexOf(".") < 0) {
                fileName = "wallpaper";
                fileExtension = ".jpg";
            } else {
                fileExtension = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
        } else if (fileName == null || "".equals(fileName)) {
            fileName = "image";
            fileExtension = ".jpg";
        }
        // From API 8 the public Pictures directory is used; older versions build the same path by
        // hand under the external storage root. Both paths end in the same fixed subfolder.
        if (Build.VERSION.SDK_INT >= 8) {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
        } else {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
        }
        if (!file.exists()) {
            // Creates the folder together with any missing parent folders.
            file.mkdirs();
        }
        String filePath = file.getAbsolutePath();
        if (filePath != null) {
            filePath = uniqueFileUrl(filePath, fileName, fileExtension);
        }
        Uri uri = null;
        if (filePath != null) {
            uri = Uri.parse(filePath);
            if (uri != null) {
                file = new File(uri.getPath());
                if (file != null) {
                    try {
                        // The asset is copied through its file descriptor, and a media-scan
                        // broadcast then makes the new file visible to gallery apps. A failed copy
                        // is only logged, and the URI is still returned.
                        copyStream(getResources().getAssets().openFd(photoPath), file);
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return uri;
            }
        }
        return uri;
    }

    // Appends a counter to the file name until it does not collide with an existing file
    private static String uniqueFileUrl(String folder, String fileName, String fileExtension) {
        String name = fileName + fileExtension;
        File file = new File(folder, name);
        int i = 0;
        while (true) {
            if (!file.exists()) {
                return "file://" + folder + File.separator + name;
            }
            i++;
            name = fileName + i + fileExtension;
            file = new File(folder, name);
        }
    }

    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            try {
                // Copies in 8 KB chunks until read returns -1 at the end of the asset stream.
                byte[] buffer = new byte[8192];
                bufferedInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                while (true) {
                    int read = bufferedInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    bufferedOutputStream.write(buffer, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        } catch (Throwable th) {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
            throw th;
        }
        // On success, the input is closed first and then the output; closing the buffered output
        // flushes its remaining bytes, so this close is what completes the file.
        try {
            bufferedInputStream.close();
            bufferedOutputStream.close();
        } catch (IOException e3) {
            e3.printStackTrace();
            throw e3;
        }
    }
}
