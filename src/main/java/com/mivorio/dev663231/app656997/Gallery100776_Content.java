/*
 * Shows a swipeable gallery of photos that ship as app assets and are listed in string-array
 * resources. Each page can toggle captions, share its photo, or set the photo as the wallpaper.
 * The inner pager adapter builds one viewer fragment per page from parallel file, title and
 * caption arrays. It keeps weak references to those fragments so the activity can push the shared
 * captionsVisible flag to live pages; that flag is saved and restored under "CaptionState".
 * Setting a wallpaper goes menu, then checkStoragePermission, then (possibly via
 * onRequestPermissionsResult) setAsWallpaper, which either streams the asset straight to
 * WallpaperManager or exports a copy and offers a "set as" chooser. A WALLPAPER_CHANGED receiver
 * reports success only while wallpaperPending is set.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery100776_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so it is shared by every instance; it is read only by isParentReachable to test for
     * the "material" theme.
     */
    private static MivorioActivity.ThemeChecker navigationHelper = new MivorioActivity.ThemeChecker();
    /**
     * Request code used by the rationale dialog's permission request; it is set to 2 so that the
     * result reaches the case 2 branch in onRequestPermissionsResult.
     */
    private int permissionRequestCode;
    int currentPosition = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra instead of the
     * first page.
     */
    private boolean useIntentPosition = true;
    /**
     * Evaluated once per instance at construction. It gates the wallpaper menu entries as well as
     * setAsWallpaper itself.
     */
    private boolean wallpaperEnabled = (!DeviceCapabilities.isWallpaperRestricted());
    private boolean shareEnabled = true;
    /**
     * Caption state used when there is no saved state; when false, onCreateOptionsMenu also drops
     * the captions toggle.
     */
    private boolean captionsDefault = true;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on IOException or by
     * the receiver. It makes the success toast appear only for changes this activity started.
     */
    private boolean wallpaperPending = false;
    private boolean captionsVisible = captionsDefault;
    /**
     * Obtained in onCreate before the adapter can build fragments; every fragment receives this
     * same cache.
     */
    private ImageCache imageCache = null;

    private Uri exportPhoto(int id, boolean asWallpaper) {
        String src = getPhotoPath(id);
        if (src != "") {
            Uri url = Uri.parse(src);
            if (url != null) {
                String fileName = url.getLastPathSegment();
                // The extension includes its dot and is taken from the last dot, so "a.b.png"
                // gives ".png"; it is empty when there is no dot.
                String fileExt = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";
                // Wallpaper exports are always named "wallpaper" with the source extension, or
                // ".jpg" if there is none; for example "sunset.png" becomes "wallpaper.png".
                if (asWallpaper) {
                    if (fileName == null || fileName.lastIndexOf(".") < 0) {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    } else {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    fileExt = ".jpg";
                }
                // API level 8 and later use the public Pictures directory call; older builds
                // assemble the same Pictures path from the external storage root.
                File dir = Build.VERSION.SDK_INT >= 8 ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String dirPath = dir.getAbsolutePath();
                if (dirPath != null) {
                    dirPath = uniqueFileUrl(dirPath, fileName, fileExt);
                }
                Uri dstUrl = dirPath != null ? Uri.parse(dirPath) : null;
                // dstUrl uses the file scheme, so getPath yields the plain filesystem path to
                // write to.
                File file = dstUrl != null ? new File(dstUrl.getPath()) : null;
                if (file != null) {
                    try {
                        copyAsset(getResources().getAssets().openFd(src), file);
                        // The scan request is asynchronous, which is why setAsWallpaper cannot
                        // count on finding the file in MediaStore straight away.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", dstUrl));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return dstUrl;
            }
        }
        return null;
    }

    // Appends a counter to the name until no file with that name exists in the directory.
    private static String uniqueFileUrl(String dirPath, String fileName, String fileExt) {
        String name = fileName + fileExt;
        File file = new File(dirPath, name);
        int counter = 0;
        while (file.exists()) {
            counter++;
            name = fileName + counter + fileExt;
            file = new File(dirPath, name);
        }
        return "file://" + dirPath + File.separator + name;
    }

    /**
     * Makes sure write access to external storage is granted before exporting the current page for
     * the wallpaper. When access is already granted it proceeds at once. Otherwise it requests the
     * permission, first showing a rationale dialog if the system asks for one, and
     * onRequestPermissionsResult continues the flow.
     */
    private void checkStoragePermission() {
        this.permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String rationale = getString(com.mivorio.dev663231.app656997.R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Any other button just dismisses without asking.
                            case DialogInterface.BUTTON_POSITIVE:
                                android.support.v4.app.ActivityCompat.requestPermissions(Gallery100776_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery100776_Content.this.permissionRequestCode);
                                return;
                            default:
                                return;
                        }
                    }
                };
                // Both buttons share one listener, and only the positive button leads to a
                // permission request.
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                return;
            }
            // Uses the literal 2, which must stay equal to the code that
            // onRequestPermissionsResult handles.
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            return;
        }
        setAsWallpaper(this.pager.getCurrentItem());
    }

    /**
     * Positions outside the adapter's range are ignored, so onPageScrolled can safely pass
     * position + 1 while on the last page. instantiateItem returns the existing fragment or
     * creates one, and it also refreshes the weak reference.
     */
    private void updateFragment(int position, boolean displayMetadata, boolean reset) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            Fragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
            if (fragment != null) {
                ((PhotoViewerFragment) fragment).setCaptionsVisible(displayMetadata, reset);
            }
        }
    }

    /**
     * Streams the asset into dst in 8 KB chunks until read returns -1. Any IOException is logged
     * and rethrown to the caller, and the finally block closes the input stream before the output
     * stream.
     */
    private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            byte[] data = new byte[8192];
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            while (true) {
                int nread = in.read(data);
                if (nread == -1) {
                    break;
                }
                out.write(data, 0, nread);
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
            throw ioException;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Builds a chooser around a SEND intent of type image/jpeg whose stream is a content Uri made
     * from the app's asset provider plus the asset path. It returns null when sharing is off or
     * the page has no photo.
     */
    private Intent createShareIntent(int position) {
        Intent intent = null;
        if (this.shareEnabled) {
            if (this.shareEnabled) {
                intent = new Intent("android.intent.action.SEND");
                intent.setType("image/jpeg");
                String photo = getPhotoPath(position);
                if (photo != "") {
                    intent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + photo));
                } else {
                    intent = null;
                }
            }
            if (intent != null) {
                intent = Intent.createChooser(intent, getString(com.mivorio.dev663231.app656997.R.string.share_using));
            }
        }
        return intent;
    }

    /**
     * Maps a page to its asset path, for example an entry "p1.jpg" at position 0 gives
     * "Gallery100776/gallery_656997_663231_100776/p1.jpg". An out-of-range position or an empty
     * entry returns "".
     */
    private String getPhotoPath(int position) {
        String[] photos = getResources().getStringArray(com.mivorio.dev663231.app656997.R.array.Gallery100776_photo_files);
        if (position < 0 || position >= photos.length || "".equals(photos[position])) {
            return "";
        }
        return "Gallery100776/gallery_656997_663231_100776/" + photos[position];
    }

    /**
     * Uses one of two routes. Below API 9, when WallpaperHelper cannot do "set as", it streams the
     * asset directly into WallpaperManager and waits for the change broadcast. Otherwise it
     * exports a copy, resolves a MediaStore Uri for it, and lets the user pick a handler through
     * ATTACH_DATA.
     */
    private void setAsWallpaper(int position) {
        if (this.wallpaperEnabled) {
            String photo = getPhotoPath(position);
            if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.supportsSetAs()) {
                if (photo != "") {
                    try {
                        this.wallpaperPending = true;
                        WallpaperManager.getInstance(this).setStream(getResources().getAssets().open(photo));
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, com.mivorio.dev663231.app656997.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (this.wallpaperEnabled) {
                if (getPhotoPath(position) != "") {
                    // wallpaperEnabled is true here, so the export is named "wallpaper" plus the
                    // extension.
                    File file = new File(exportPhoto(position, this.wallpaperEnabled).getPath());
                    String photoPath = file.getAbsolutePath();
                    Uri wallpaperUri = null;
                    // Looks up a MediaStore row by file path; because the scan request is
                    // asynchronous, the row may not exist yet.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{photoPath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // Builds a Uri of the form EXTERNAL_CONTENT_URI/<id> from the row that was
                        // found.
                        wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", photoPath);
                        // When the scanner has not indexed the file yet, inserts a row holding
                        // only its path so a content Uri is available.
                        wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (wallpaperUri != null) {
                        Intent wallpaperIntent = new Intent("android.intent.action.ATTACH_DATA");
                        wallpaperIntent.setDataAndType(wallpaperUri, "image/*");
                        wallpaperIntent.putExtra("mimeType", "image/*");
                        Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(com.mivorio.dev663231.app656997.R.string.set_as_chooser_title));
                        // The chooser is started with NEW_TASK, so the picked handler runs in its
                        // own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException activityNotFound) {
                            // When no activity can handle the chooser, it falls back to
                            // WallpaperHelper or to the same direct stream route as older devices.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.runFallback(this);
                            } else {
                                try {
                                    if (!(photo == "")) {
                                        try {
                                            this.wallpaperPending = true;
                                            WallpaperManager.getInstance(this).setStream(getResources().getAssets().open(photo));
                                        } catch (IOException ex) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, com.mivorio.dev663231.app656997.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe, both the page at position and the next one are partly on screen, so both
        // get the current caption state.
        updateFragment(position, this.captionsVisible, false);
        updateFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        this.pager.activeView = null;
        updateFragment(position, this.captionsVisible, false);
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
        return getResources().getStringArray(com.mivorio.dev663231.app656997.R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to the parent is offered only when the material theme is active.
        return navigationHelper.isTheme(this, "material");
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
        // Dispatches on the group ids set in onCreateContextMenu: 1 for wallpaper and 3 for share.
        // Group 2 is consumed without any action, and every other group goes to super.
        int position = this.pager.getCurrentItem();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        boolean result = true;
        switch (item.getGroupId()) {
            case 1:
                if (this.wallpaperEnabled) {
                    checkStoragePermission();
                    break;
                }
                break;
            case 2:
                break;
            case 3:
                if (this.shareEnabled) {
                    Intent share = createShareIntent(position);
                    if (share != null) {
                        startActivity(share);
                        break;
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(com.mivorio.dev663231.app656997.R.string.Gallery100776_activity_title);
        if (savedInstanceState != null) {
            // A bundle without the key falls back to captions shown.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsDefault;
        }
        this.imageCache = ImageCache.getInstance(this);
        registerReceiver(this.wallpaperChangeReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(com.mivorio.dev663231.app656997.R.id.pager);
        // A 20 dp gap between pages, for example 40 px at density 2.0.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        if (this.useIntentPosition) {
            int position = -1;
            Bundle extra = getIntent().getExtras();
            if (extra != null) {
                position = extra.getInt("index_position", -1);
            }
            if (position != -1) {
                // Jumps without a scroll animation so the chosen photo appears at once.
                this.pager.setCurrentItem(position, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(com.mivorio.dev663231.app656997.R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(com.mivorio.dev663231.app656997.R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, com.mivorio.dev663231.app656997.R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, com.mivorio.dev663231.app656997.R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.mivorio.dev663231.app656997.R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsDefault) {
                menu.removeItem(com.mivorio.dev663231.app656997.R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(com.mivorio.dev663231.app656997.R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            MenuItem share = menu.add(0, com.mivorio.dev663231.app656997.R.id.share, 0, com.mivorio.dev663231.app656997.R.string.options_menu_share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(com.mivorio.dev663231.app656997.R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(this.wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case com.mivorio.dev663231.app656997.R.id.captions:
                // Toggling resets the current page (reset true) and updates every other live page
                // quietly. Pages not yet created pick up the new flag when getItem builds them.
                this.captionsVisible = !this.captionsVisible;
                int current = this.pager.getCurrentItem();
                updateFragment(current, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    PhotoViewerFragment fragment = null;
                    // Destroyed pages keep their map entry, but destroyItem clears it, so
                    // ref.get() returns null for them and they are skipped.
                    WeakReference<Fragment> ref = this.pagerAdapter.fragmentRefs.get(Integer.valueOf(i));
                    if (ref != null) {
                        fragment = (PhotoViewerFragment) ref.get();
                    }
                    if (i != current && fragment != null) {
                        fragment.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                break;
            case com.mivorio.dev663231.app656997.R.id.set_as_wallpaper:
                checkStoragePermission();
                break;
            case com.mivorio.dev663231.app656997.R.id.share:
                startActivity(createShareIntent(this.pager.getCurrentItem()));
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length <= 0 || grantResults[0] != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                setAsWallpaper(this.pager.getCurrentItem());
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key and default as onCreate.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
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
            // Saved under the key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", this.captionsVisible);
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
        // onCreate looks up R.id.pager and R.id.contentAdLayout, so this layout is expected to
        // contain both.
        setContentView(com.mivorio.dev663231.app656997.R.layout.photo_main);
    }

    /**
     * Shows a success toast only for the first wallpaper change after a direct setStream, and
     * clears the flag so later changes stay silent. The chooser route never sets the flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery100776_Content.this.wallpaperPending) {
                Toast.makeText(context, com.mivorio.dev663231.app656997.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery100776_Content.this.wallpaperPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. The references are weak so fragments released by the state
         * adapter are not kept alive by this map.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = this.fragmentRefs.get(Integer.valueOf(position));
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {
            // The count is re-read from resources on every call and equals the number of photo
            // files.
            return Gallery100776_Content.this.getResources().getStringArray(com.mivorio.dev663231.app656997.R.array.Gallery100776_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources res = Gallery100776_Content.this.getResources();
            if (res == null) {
                return null;
            }
            String[] files = res.getStringArray(com.mivorio.dev663231.app656997.R.array.Gallery100776_photo_files);
            String[] titles = res.getStringArray(com.mivorio.dev663231.app656997.R.array.Gallery100776_photo_titles);
            // The title and caption arrays are indexed with the same position as the file array,
            // so they must be at least as long as the file array.
            String[] captions = res.getStringArray(com.mivorio.dev663231.app656997.R.array.Gallery100776_photo_captions);
            if (files == null || titles == null || captions == null) {
                return null;
            }
            return PhotoViewerFragment.newInstance("Gallery100776/gallery_656997_663231_100776/" + files[position], titles[position], captions[position], Gallery100776_Content.this.captionsVisible, Gallery100776_Content.this.imageCache);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment already held for this position or obtains a new one from
            // getItem. The old reference is cleared and replaced with one to whichever fragment
            // comes back.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> ref = this.fragmentRefs.get(Integer.valueOf(position));
                if (ref != null) {
                    ref.clear();
                }
                this.fragmentRefs.put(Integer.valueOf(position), new WeakReference<>(photoViewerFragment));
            }
            return fragment;
        }
    }
}
