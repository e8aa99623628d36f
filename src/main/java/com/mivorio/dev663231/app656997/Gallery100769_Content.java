/*
 * Shows a swipeable gallery of photos bundled as app assets, with one page per entry in a resource
 * string array, and lets the user toggle captions, share the current photo or set it as wallpaper.
 * The pager adapter builds pages from parallel file, title and caption arrays and keeps weak
 * references to live pages, so a caption toggle can reach pages that are not on screen.
 * Page-change callbacks reapply the shared captionsVisible flag, which the saved-instance bundle
 * carries across recreation. Setting a wallpaper first passes a storage-permission check, then
 * either streams the asset into WallpaperManager or copies it to public Pictures storage,
 * registers it with MediaStore and offers an ATTACH_DATA chooser. A receiver registered in
 * onCreate and unregistered in onDestroy shows a success toast when a wallpaper change arrives
 * while a direct set is pending.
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

public class Gallery100769_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by all instances and read only by isParentReachable, which uses it to test for the
     * "material" theme.
     */
    private static MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();
    int pendingIndex = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    private int permissionRequestCode;
    /**
     * It stays true here, so onCreate honours the "index_position" extra when picking the starting
     * page.
     */
    private boolean showInitialIndex = true;
    /**
     * Computed once when the activity is constructed. When false, both wallpaper menu entries are
     * left out and setAsWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    /**
     * When false, the captions menu item is removed. It is also the starting caption state when
     * there is no saved state.
     */
    private boolean captionsDefault = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    private PhotoState photoState = null;
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on failure or by the
     * receiver. The success toast therefore appears only for a change that arrives while such a
     * set is in flight.
     */
    private boolean wallpaperPending = false;
    /**
     * The single caption state shared by every page. It is toggled from the menu and saved under
     * "CaptionState".
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Obtained in onCreate before the adapter exists and handed to each page fragment that getItem
     * creates.
     */
    private ImageCache imageCache = null;

    /**
     * Resolves the asset path, derives a file name and extension, creates the public Pictures
     * subfolder, picks an unused name, copies the bytes and asks the media scanner to index the
     * file. It returns null when the index has no asset. An IOException during the copy is only
     * logged, and the Uri computed before it is still returned.
     */
    private Uri copyPhotoToPictures(int index, boolean isWallpaper) {
        Uri uri = null;
        File file = null;
        String assetPath = getPhotoAssetPath(index);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot: "sunset.png" gives ".png", and a name with no dot
                // gives "".
                String extension = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";
                // For wallpapers only the extension survives, so "sunset.png" becomes
                // "wallpaper.png", and uniqueFileUri may turn that into "wallpaper1.png". A name
                // without a dot falls back to "wallpaper.jpg".
                if (isWallpaper) {
                    if (fileName == null || fileName.lastIndexOf(".") < 0) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }
                File externalDir;
                // getExternalStoragePublicDirectory exists from API 8. Older builds assemble the
                // same Pictures path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= 8) {
                    externalDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
                } else {
                    externalDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
                }
                // Creates the folder and any missing parents on first use.
                if (!externalDir.exists()) {
                    externalDir.mkdirs();
                }
                String path = externalDir.getAbsolutePath();
                String fileUriString = null;
                if (path != null) {
                    fileUriString = uniqueFileUri(path, fileName, extension);
                }
                if (fileUriString != null) {
                    uri = Uri.parse(fileUriString);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                }
                if (file != null) {
                    try {
                        // openFd needs the asset to be stored uncompressed in the package.
                        // Otherwise it throws an IOException, which is logged below.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
                        // The scan runs asynchronously. This is why setAsWallpaper may not find
                        // the file in MediaStore yet and then inserts a row itself.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return uri;
    }

    // Appends a counter to the file name until no file with that name exists yet.
    private static String uniqueFileUri(String folderPath, String fileName, String extension) {
        int i = 0;
        String name = fileName + extension;
        File file = new File(folderPath, name);
        while (file.exists()) {
            i++;
            name = fileName + i + extension;
            file = new File(folderPath, name);
        }
        return "file://" + folderPath + File.separator + name;
    }

    /**
     * Gate in front of setAsWallpaper. Without the permission it either shows a rationale dialog
     * whose OK button makes the request, or makes the request directly. The answer arrives in
     * onRequestPermissionsResult under code 2, which then sets the wallpaper for the page current
     * at that moment.
     */
    private void ensureStoragePermission() {
        // Stored so the dialog listener sends the same code that onRequestPermissionsResult
        // matches on.
        this.permissionRequestCode = 2;

        // With the permission already held the wallpaper
        // is set at once.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // True when the user denied the permission before without choosing not to be asked
            // again, so an explanation is shown first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Any other button dismisses
                            // without asking again.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery100769_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery100769_Content.this.permissionRequestCode);
                                return;
                            default:
                                return;
                        }
                    }
                };
                // The same listener serves both buttons, and only the positive button acts.
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, ocl).setNegativeButton(android.R.string.cancel, ocl).create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * instantiateItem returns the fragment the FragmentManager already holds for that position, or
     * creates one. The range check drops positions such as index + 1 past the last page. The
     * immediate flag is passed through and is true only for the menu toggle.
     */
    private void applyCaptionState(int position, boolean captionState, boolean immediate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragmentPage = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragmentPage != null) {
                fragmentPage.setCaptionsVisible(captionState, immediate);
            }
        }
    }

    /**
     * During a swipe, the page being left and the one being revealed both get the current caption
     * state without animation, so the neighbour matches when it slides in.
     */
    public final void onPageScrolled(int index, float offset, int offsetPixels) {
        applyCaptionState(index, captionsVisible, false);
        applyCaptionState(index + 1, captionsVisible, false);
    }

    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Clears the pager's activeView before applying caption state to the given page.
     */
    public final void onPageSelected(int index) {
        this.viewPager.activeView = null;
        applyCaptionState(index, captionsVisible, false);
    }

    /**
     * Streams the asset in 8 KB chunks. For example, a 20,000-byte asset can arrive as 8192 + 8192
     * + 3616 bytes before read returns -1. Both streams are closed on success and on failure, and
     * the failure is rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File toPath) throws IOException {
        InputStream inputStream = null;
        OutputStream output = null;
        try {
            try {
                byte[] buf = new byte[8192];
                inputStream = new BufferedInputStream(afd.createInputStream());
                output = new BufferedOutputStream(new FileOutputStream(toPath));

                while (true) {
                    int count = inputStream.read(buf);
                    if (count == -1) {
                        break;
                    }
                    output.write(buf, 0, count);
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        } catch (Throwable th) {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            throw th;
        }
        // Closing the buffered output flushes its remaining bytes to the file, so the copy is
        // complete only after this close.
        try {
            inputStream.close();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Wraps a SEND intent in a chooser. The stream Uri is the file provider's authority followed
     * by the asset path, so a receiving app reads the photo from the package without a copy on
     * storage. It returns null when sharing is disabled or the index has no file.
     */
    private Intent createShareIntent(int currentIndex) {
        Intent shareIntent = null;
        if (shareEnabled) {
            Intent sharePhotoIntent;
            if (shareEnabled) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("image/jpeg");
                String photoPath = getPhotoAssetPath(currentIndex);
                if (photoPath != "") {
                    Uri imageUri = Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + photoPath);
                    intent.putExtra("android.intent.extra.STREAM", imageUri);
                    sharePhotoIntent = intent;
                } else {
                    sharePhotoIntent = null;
                }
            } else {
                sharePhotoIntent = null;
            }
            if (sharePhotoIntent != null) {
                shareIntent = Intent.createChooser(sharePhotoIntent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Index 2 with the array entry "c.jpg" yields the gallery folder prefix followed by "c.jpg".
     * An index out of range, such as -1, or an empty entry yields "".
     */
    private String getPhotoAssetPath(int index) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery100769_photo_files);
        String assetPath = "";
        if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
            assetPath = "Gallery100769/gallery_656997_663231_100769/" + photoFiles[index];
        }
        return assetPath;
    }

    /**
     * Takes one of two routes. Below API 9, when WallpaperHelper reports no set-as support, the
     * asset is streamed straight into WallpaperManager. Otherwise the photo is copied to Pictures,
     * given a MediaStore row and offered through an ATTACH_DATA chooser. If nothing can handle
     * that chooser, it falls back to WallpaperHelper or to the direct stream.
     */
    private void setAsWallpaper(int currentIndex) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.supportsSetAs()) {
                String assetPath = getPhotoAssetPath(currentIndex);
                if (assetPath != "") {
                    try {
                        // Set before setStream so that the WALLPAPER_CHANGED broadcast caused by
                        // the change produces the success toast. It is cleared on failure so that
                        // no toast follows a failed set.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(assetPath);
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                String assetPath = getPhotoAssetPath(currentIndex);
                if (assetPath != "") {
                    // wallpaperEnabled is true on this branch, so the copy is saved under the
                    // "wallpaper" base name.
                    Uri fileUri = copyPhotoToPictures(currentIndex, wallpaperEnabled);
                    File file = new File(fileUri.getPath());
                    String filePath = file.getAbsolutePath();
                    // Looks up an existing row by absolute path in the _data column. If the
                    // scanner already indexed the file, its _id is appended to the images Uri,
                    // e.g. id 57 gives …/images/media/57.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
                    Uri imageUri = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", filePath);
                        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed before the chooser starts, whichever branch produced
                    // the Uri.
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (imageUri != null) {
                        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e2) {
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.runFallback(this);
                            } else {
                                try {
                                    if (assetPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream inputStream = getResources().getAssets().open(assetPath);
                                            WallpaperManager.getInstance(this).setStream(inputStream);
                                        } catch (IOException e3) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ne) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The hooks below configure the base activity for this screen: no custom window colour, the
     * photo_main layout, detail-screen mode and the toolbar on.
     */
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Up navigation to a parent screen is offered only under the "material" theme.
     */
    protected boolean isParentReachable() {
        return activityHelper.isTheme(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Supplies the base activity with the class names listed in the activity_000_classes array.
     */
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Label under which this screen is reported for analytics.
     */
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setToolbarTitle(R.string.Gallery100769_activity_title);

        // The caption state must be settled before the adapter exists, because getItem copies
        // captionsVisible into each new page.
        if (bundle != null) {
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = captionsDefault;
        }
        this.imageCache = ImageCache.getInstance(this);
        // Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(this.wallpaperReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // The margin is 20 dp, e.g. 60 px at density
        // 3.0.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        // The "index_position" extra opens the gallery at that page without a scroll animation. A
        // missing extra or -1 leaves the pager on page 0.
        if (this.showInitialIndex) {
            Bundle extras = getIntent().getExtras();
            int idx = -1;
            if (extras != null) {
                idx = extras.getInt("index_position", -1);
            }
            if (idx != -1) {
                this.viewPager.setCurrentItem(idx, false);
            }
        }

        // Requests an ad for the CONTENT placement inside the contentAdLayout container.
        AdLoader.loadAd(this,
                ((LinearLayout) findViewById(R.id.contentAdLayout)),
                AdConfig.Placement.CONTENT);
    }

    /**
     * Drops the menu items whose features are disabled, then adds the share action in code with
     * the R.id.share id that onOptionsItemSelected handles, pinned to the toolbar with an icon.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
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

    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.captions:
                // The visible page animates its change (immediate is true). The loop below updates
                // every other live page.
                this.captionsVisible = !this.captionsVisible;
                int currentIndex = this.viewPager.getCurrentItem();
                applyCaptionState(currentIndex, this.captionsVisible, true);
                // Update the other pages that are still alive without animating them.
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    // fragmentRefs is keyed by position. A reference that destroyItem cleared
                    // returns null, and that page is skipped because getItem will build it with
                    // the new state.
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragmentPage = (PhotoViewerFragment) (fragmentRef != null ? fragmentRef.get() : null);
                    if (!(i == currentIndex || fragmentPage == null)) {
                        fragmentPage.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                // Wallpaper setting always goes through the permission gate first.
                ensureStoragePermission();
                break;
            case R.id.share:
                int currentItem = this.viewPager.getCurrentItem();
                startActivity(createShareIntent(currentItem));
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * The group id carries the action, 1 for wallpaper and 3 for share, while every item id is 0.
     * onContextItemSelected therefore dispatches on the group id.
     */
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentIndex = this.viewPager.getCurrentItem();
        boolean handled = true;
        if (currentIndex != -1) {
            // Group 2 is never added by onCreateContextMenu and falls through with handled left
            // true.
            switch (menuItem.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        handled = true;
                        ensureStoragePermission();
                        break;
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        Intent shareIntent = createShareIntent(currentIndex);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                        handled = true;
                        break;
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(menuItem);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    /**
     * Code 2 matches the request made in ensureStoragePermission. On a grant the wallpaper is set
     * for the page current when the answer arrives, and a denial does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(this.viewPager.getCurrentItem());
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Reads the same "CaptionState" key as onCreate and defaults to visible when it is absent.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The key must match the one read in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen pages and keeps their saved state.
     * fragmentRefs weakly tracks the live page at each position, so the activity can reach it
     * without keeping it alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a page from the same position in three parallel arrays. The titles and captions
         * arrays therefore need at least as many entries as the files array, or indexing throws
         * ArrayIndexOutOfBoundsException. A new page starts with the current captionsVisible
         * value.
         */
        public final Fragment getItem(int position) {
            PhotoViewerFragment fragmentPage = null;
            Resources res = Gallery100769_Content.this.getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery100769_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery100769_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery100769_photo_captions);
                if (!(photoFiles == null || photoTitles == null || photoCaptions == null)) {
                    fragmentPage = PhotoViewerFragment.newInstance("Gallery100769/gallery_656997_663231_100769/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery100769_Content.this.captionsVisible, imageCache);
                }
            }
            return fragmentPage;
        }

        /**
         * The page count is the length of the files array, read again from resources on each call.
         */
        public final int getCount() {
            return Gallery100769_Content.this.getResources().getStringArray(R.array.Gallery100769_photo_files).length;
        }

        /**
         * super returns the fragment already attached at this position or a new one from getItem.
         * Any older reference at the position is cleared before it is replaced, so the map holds
         * at most one live page per position.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object fragmentPage = super.instantiateItem(container, position);
            if (fragmentPage != null) {
                PhotoViewerFragment realFragmentPage = (PhotoViewerFragment) fragmentPage;
                WeakReference<Fragment> currentFragmentRef = fragmentRefs.get(position);
                if (currentFragmentRef != null) {
                    currentFragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(realFragmentPage));
            }
            return fragmentPage;
        }

        /**
         * The entry stays in the map after the page is destroyed, but its cleared reference makes
         * lookups yield null.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> currentFragmentRef = fragmentRefs.get(position);
            if (currentFragmentRef != null) {
                currentFragmentRef.clear();
            }
        }
    }

    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        private WallpaperChangedReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            // The flag is reset after the toast, so later wallpaper changes from elsewhere show no
            // message.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
