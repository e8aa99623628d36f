/*
 * Shows a swipeable gallery of photos bundled as app assets, one fragment per page, and lets the
 * user toggle captions, share a photo or set it as wallpaper. The pager adapter builds each page
 * from three parallel string arrays (files, titles, captions) indexed by page position, and
 * getPhotoPath maps the same index to the asset path used by the share, save and wallpaper code.
 * Caption visibility lives in one activity field that is saved across recreation and pushed into
 * live fragments through weak references held by the adapter. Setting a wallpaper first passes a
 * storage permission check, then either streams the asset straight into WallpaperManager or copies
 * it into the public Pictures folder and offers it to a "set as" chooser. A receiver registered in
 * onCreate and unregistered in onDestroy shows a toast when a direct write has changed the
 * wallpaper.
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
import android.provider.MediaStore.Images;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery100982_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this activity shares it; only isParentReachable reads it.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    int currentIndex = -1;
    /**
     * When true, onCreate opens the pager at the position passed in the launching intent.
     */
    private boolean useIntentIndex = true;
    /**
     * Evaluated once when the activity object is built; it gates the wallpaper menu items and
     * applyWallpaper.
     */
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
    private boolean canShare = true;
    private boolean captionsDefault = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private PhotoState photoState = null;
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or by the receiver,
     * so only wallpaper changes started here produce the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsDefault; onCreate and onRestoreInstanceState overwrite it from saved
     * state.
     */
    private boolean captionsVisible = captionsDefault;
    private ImageCache imageCache = null;

    private Uri saveToPictures(int photoIndex, boolean isWallpaper) {
        String photoPath = getPhotoPath(photoIndex);
        if (photoPath != "") {
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                String assetFilename = assetUri.getLastPathSegment();
                // The extension keeps its dot and comes from the last one, so "photo.final.jpg"
                // gives ".jpg" and a name without a dot gives "".
                String assetExtension = (assetFilename != null && assetFilename.lastIndexOf(".") >= 0) ? assetFilename.substring(assetFilename.lastIndexOf(".")) : "";
                String filename;
                String extension;
                // In wallpaper mode the base name is always "wallpaper" with the asset's extension,
                // so "beach.png" is saved as "wallpaper.png", then "wallpaper1.png" and so on.
                if (isWallpaper) {
                    if (assetFilename != null && assetFilename.lastIndexOf(".") >= 0) {
                        filename = "wallpaper";
                        extension = assetFilename.substring(assetFilename.lastIndexOf("."));
                    }
                    else {
                        filename = "wallpaper"; // The name of the output file. If it already exists, a number will be appended to the name
                        extension = ".jpg"; // The filename extension
                    }
                }
                else {
                    if (assetFilename != null && !"".equals(assetFilename)) {
                        filename = assetFilename;
                        extension = assetExtension;
                    }
                    else {
                        filename = "image"; // The name of the output file
                        extension = ".jpg"; // The filename extension
                    }
                }

                File dir;
                // API 8 and later ask the platform for the public Pictures directory; older builds
                // put the same relative path under the storage root by hand.
                if (Build.VERSION.SDK_INT >= 8) {
                    dir = new File (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
                }
                else {
                    dir = new File (Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
                }

                if (!dir.exists()) {
                    // mkdirs also creates any missing parent directories.
                    dir.mkdirs();
                }

                String dirName = dir.getAbsolutePath();

                String newFilePath = dirName;
                if (newFilePath != null) {
                    newFilePath = uniqueFileUri(newFilePath, filename, extension);
                }

                Uri newFileUri = null;
                File newFile = null;
                if (newFilePath != null) {
                    newFileUri = Uri.parse(newFilePath);
                    if (newFileUri != null) {
                        newFile = new File(newFileUri.getPath());
                    }
                }

                if (newFile != null) {
                    try {
                        // AssetManager.openFd throws for assets stored compressed in the package;
                        // that lands in the catch below and nothing is copied.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(photoPath);
                        copyStream(afd, newFile);
                        // Scanning makes the file visible in MediaStore, which applyWallpaper
                        // queries next; scanning runs asynchronously, so that query can still miss
                        // the row.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return newFileUri;
            }
        }

        return null;
    }

    private static String uniqueFileUri(String dir, String filename, String extension) {
        Integer num = 0;
        String fileName = filename + extension;
        File file = new File(dir, fileName);
        while (file.exists()) {
            num++;
            fileName = filename + (num.toString()) + extension;
            file = new File(dir, fileName);
        }

        return "file://" + dir + File.separator + fileName;
    }

    /**
     * Request code for the storage permission asked through the rationale dialog; the direct
     * request and onRequestPermissionsResult use the literal 2, which has the same value.
     */
    private int permissionRequestCode;

    /**
     * If WRITE_EXTERNAL_STORAGE is already granted, applies the current page as wallpaper at once.
     * Otherwise it asks for the permission, showing a rationale dialog first when the system says
     * one is due. In that case the wallpaper is applied later in onRequestPermissionsResult.
     */
    private void setWallpaperWithPermission() {
        permissionRequestCode = 2;

        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // No permission. Request it from the user
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                // The same listener is attached to both dialog buttons; only the positive button
                // goes on to the system permission request.
                android.content.DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Any other button leaves the permission ungranted and does nothing more.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery100982_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, positiveListener).setNegativeButton(android.R.string.cancel, positiveListener).create().show();
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        else {
            // Uses the page showing now; on the permission path the page is read again when the
            // result arrives, so a swipe in between changes which photo is used.
            applyWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * instantiateItem returns the fragment the pager already holds for position i, or creates one
     * through getItem. The bounds check keeps the position + 1 probe from onPageScrolled harmless
     * on the last page.
     */
    private void refreshFragment(int i, boolean showCaption, boolean animate) {
        int count = this.adapter.getCount();
        if (i >= 0 && i < count) {
            PhotoViewerFragment f = (PhotoViewerFragment) this.adapter.instantiateItem(this.pager, i);
            if (f != null) {
                f.setCaptionsVisible(showCaption, animate);
            }
        }
    }

    /**
     * Reads the enclosing activity's wallpaperPending, so any wallpaper change while the flag is
     * set shows the toast once and resets the flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1. On any throwable it closes both streams and
     * rethrows; an IOException while closing there replaces the original error. On success it
     * closes the input and then the output, and closing the buffered output flushes its last
     * bytes, without which the file would be truncated.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            try {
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
        } catch (Throwable error) {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException closeException) {
                closeException.printStackTrace();
                throw closeException;
            }
            throw error;
        }
        try {
            bufferedInputStream.close();
            bufferedOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, two pages are on screen (position and position + 1), so both are synced
        // to the caption state without animation.
        refreshFragment(position, this.captionsVisible, false);
        refreshFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageSelected(int position) {
        this.pager.activeView = null;
        refreshFragment(position, this.captionsVisible, false);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Parent navigation is offered only when the material theme is active.
        return themeChecker.isTheme(this, "material");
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
        // This local hides the field of the same name. The group ids match onCreateContextMenu: 1
        // is wallpaper and 3 is share.
        int currentIndex = pager.getCurrentItem();
        boolean consumed = false;
        if (currentIndex != -1) {
            switch (item.getGroupId()) {
                case 2:
                    consumed = true;
                    break;
                case 3:
                    if (canShare) {
                        Intent shareIntent = createShareIntent(currentIndex);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }

                    consumed = true;
                    break;
                case 1:
                    if (canSetWallpaper) {
                        setWallpaperWithPermission();
                    }

                    consumed = true;
                    break;
            }
        }

        // Items outside the handled groups fall through to the superclass.
        if (!consumed) {
            consumed = super.onContextItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery100982_activity_title);

        if (savedInstanceState != null) {
            // A recreated activity keeps the saved caption state, defaulting to true; a fresh
            // start uses captionsDefault.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            captionsVisible = captionsDefault;
        }

        imageCache = ImageCache.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Must stay paired with the unregisterReceiver in onDestroy; registering in a different
        // lifecycle step would break that pairing.
        registerReceiver(wallpaperReceiver, filter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts 20dp to pixels for the gap between pages; at a density of 2.0 that is 40 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            Bundle bundle = getIntent().getExtras();
            int pagerPosition = -1;
            if (bundle != null) {
                // A missing extra or a value of -1 leaves the pager on page 0; the false argument
                // below jumps to the page without a scroll animation.
                pagerPosition = bundle.getInt("index_position", -1);
            }

            if (pagerPosition != -1) {
                pager.setCurrentItem(pagerPosition, false);
            }
        }

        LinearLayout adLayoutContainer = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayoutContainer, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Only permitted actions get items, and the group id is what onContextItemSelected
        // dispatches on.
        if (canSetWallpaper) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Removes the captions item when captions are off by default and the wallpaper item when
     * wallpapers are not allowed, then adds the share item at runtime and pins it to the action
     * bar.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsDefault){
                menu.removeItem(R.id.captions);
            }
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (canShare) {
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
        // Unregisters the receiver registered in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        switch (item.getItemId()) {
            case R.id.share:
                startActivity(createShareIntent(this.pager.getCurrentItem()));
                break;
            case R.id.captions:
                // The current page animates the change; other live pages switch without animation
                // through their weak references. Pages not yet created pick up the new value in
                // getItem.
                this.captionsVisible = !this.captionsVisible;
                int currentPosition = pager.getCurrentItem();
                refreshFragment(currentPosition, this.captionsVisible, true);
                for (int i = 0; i < adapter.getCount(); i++) {
                    WeakReference<Fragment> ref = this.adapter.fragmentRefs.get(i);
                    PhotoViewerFragment f = (PhotoViewerFragment) (ref != null ? ref.get() : null);
                    if (i != currentPosition && f != null) {
                        f.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Request code 2 is the storage permission asked by setWallpaperWithPermission. An empty
     * grantResults, as when the request is cancelled, or a denial does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int currentIndex = pager.getCurrentItem();
                    applyWallpaper(currentIndex);
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same "CaptionState" key and default of true as onCreate.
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
            // Written under the key that onCreate and onRestoreInstanceState read back.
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
        setContentView(R.layout.photo_main);
    }

    /**
     * Uses FragmentStatePagerAdapter, so pages off screen can be destroyed and rebuilt.
     * fragmentRefs maps position to a weak reference so the activity can reach live fragments
     * without keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Clears the reference but leaves the map entry, so later lookups see null from get().
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = this.fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        /**
         * The page count is the length of the files array; the titles and captions arrays are
         * indexed by the same position in getItem and must be at least as long.
         */
        public final int getCount() {
            return getResources().getStringArray(R.array.Gallery100982_photo_files).length;
        }

        public final Fragment getItem(int position) {
            PhotoViewerFragment f = null;
            Resources r = getResources();
            if (r != null) {
                String[] photoFiles = r.getStringArray(R.array.Gallery100982_photo_files);
                String[] photoTitles = r.getStringArray(R.array.Gallery100982_photo_titles);
                String[] photoCaptions = r.getStringArray(R.array.Gallery100982_photo_captions);
                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
                    // Builds the asset path with the same prefix as getPhotoPath and passes the
                    // current caption state, so new pages open in the state the user last chose.
                    f = PhotoViewerFragment.newInstance("Gallery100982/gallery_656997_663231_100982/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
                }
            }

            return f;
        }

        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass reuses a fragment kept for this position, or calls getItem; either
            // way, the reference stored below replaces any earlier one for the position.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment f = (PhotoViewerFragment) obj;
                WeakReference<Fragment> ref = this.fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }

                this.fragmentRefs.put(position, new WeakReference<>(f));
            }

            return obj;
        }
    }

    /**
     * Takes one of two routes. Below API 9, without "set as" support, the asset stream is written
     * straight to WallpaperManager and the pending flag lets the receiver confirm it. Otherwise
     * the asset is copied to Pictures, a MediaStore row is found or created for it, and an
     * ATTACH_DATA chooser lets another app set the wallpaper.
     */
    private void applyWallpaper(int photoIndex) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.supportsSetAs()) {
                String photoPath = getPhotoPath(photoIndex);
                if (photoPath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(photoPath);
                        WallpaperManager.getInstance(Gallery100982_Content.this).setStream(is);

                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery100982_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                if (canSetWallpaper) {
                    String photoPath = getPhotoPath(photoIndex);
                    if (photoPath != "") {
                        Uri uri = saveToPictures(photoIndex, canSetWallpaper);
                        File file = new File(uri.getPath());
                        String imagePath = file.getAbsolutePath();
                        ContentResolver resolver = getContentResolver();
                        // Looks up the copied file by its absolute path in the DATA column. If the
                        // scanner has not indexed it yet, a row is inserted below, provided the
                        // file exists.
                        Cursor cursor = resolver.query(
                                Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{Images.Media._ID},
                                Images.Media.DATA + "=? ",
                                new String[]{imagePath}, null);

                        Uri imageUri = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(Images.Media._ID));
                            Uri baseUri = Images.Media.EXTERNAL_CONTENT_URI;
                            // Appends the row id to the collection Uri, so id 42 gives
                            // EXTERNAL_CONTENT_URI/42.
                            imageUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
                        }
                        else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(Images.Media.DATA, imagePath);
                            imageUri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (imageUri != null) {
                            // ATTACH_DATA is the "set as" action; the mimeType extra repeats the
                            // type for receivers that read it from the extras.
                            Intent attachIntent = new Intent("android.intent.action.ATTACH_DATA");
                            attachIntent.setDataAndType(imageUri, "image/*");
                            attachIntent.putExtra("mimeType", "image/*");
                            Intent chooser = Intent.createChooser(attachIntent,
                                    getString(R.string.set_as_chooser_title));
                            // The chooser is started in a new task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooser);
                            }
                            catch (ActivityNotFoundException e) {
                                // No activity handles the chooser, so fall back to another way of setting the wallpaper
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.runFallback(Gallery100982_Content.this);
                                }
                                else {
                                    try {
                                        if (photoPath != "") {
                                            try {
                                                wallpaperPending = true;
                                                InputStream is = getResources().getAssets().open(photoPath);
                                                WallpaperManager.getInstance(Gallery100982_Content.this).setStream(is);
                                            } catch (IOException e2) {
                                                wallpaperPending = false;
                                                Toast.makeText(Gallery100982_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch (NullPointerException e3) {}
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns "" for an index outside the array or an empty entry, and the callers test for that.
     * With a three-entry array, index 3 returns "".
     */
    private String getPhotoPath(int index) {
        String photoPath = "";
        // Get the list of photo files assets
        String[] photoFiles = getResources().getStringArray(R.array.Gallery100982_photo_files);

        if ((index >= 0) && (index < photoFiles.length) && !"".equals(photoFiles[index])) {
            // Get the photo file asset path
            photoPath = "Gallery100982/gallery_656997_663231_100982/" + photoFiles[index];
        }

        return photoPath;
    }

    /**
     * Wraps an ACTION_SEND intent in a chooser. The stream Uri points at the app's file asset
     * provider with the asset path appended. Returns null when sharing is off or the index has no
     * asset.
     */
    private Intent createShareIntent(int photoIndex) {
        Intent chooser = null;
        Intent shareIntent = null;
        if (canShare) {
            if (canShare) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                // The type is always image/jpeg, whatever the asset's extension.
                shareIntent.setType("image/jpeg");

                String photoPath = getPhotoPath(photoIndex);
                if (photoPath != "") {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + photoPath));
                }
                else {
                    shareIntent = null;
                }
            }

            if (shareIntent != null) {
                chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return chooser;
    }
}
