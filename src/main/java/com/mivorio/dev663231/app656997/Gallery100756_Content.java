/*
 * Shows a gallery of bundled photo assets in a swipeable pager, one fragment per entry of the
 * photo_files string array, and lets the user toggle captions, share the current photo or set it
 * as wallpaper from the context or options menu. Sharing hands out a content URI built from the
 * asset path, while wallpaper either streams the asset to WallpaperManager or copies it into the
 * public pictures folder, registers it with the media store and opens an "attach data" chooser.
 * Wallpaper always starts with requestStoragePermission, which calls applyWallpaper at once or
 * later through onRequestPermissionsResult with request code 2. The captionsVisible flag is shared
 * by the activity, the adapter's getItem and the live fragments in fragmentRefs, and is kept
 * across recreation under the "CaptionState" bundle key.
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

public class Gallery100756_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one checker serves every instance; only isParentReachable reads it.
     */
    private static ThemeChecker themeChecker = new ThemeChecker();
    /**
     * Created in onCreate; updateFragment and the caption toggle reach page fragments through it.
     */
    PhotoPagerAdapter adapter;
    int themeId = -1;
    /**
     * When true, onCreate jumps the pager to the "index_position" intent extra.
     */
    private boolean scrollToIntentIndex = true;
    /**
     * Evaluated once per instance at construction; it gates the wallpaper menu items, the
     * context-menu handler and applyWallpaper.
     */
    private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Kept as a field so that the instance registered in onCreate is the same one unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
    private PhotoState photoState = null;
    /**
     * Set just before a WallpaperManager stream write and cleared on failure or by the receiver
     * after its toast, so only stream-based changes produce a success message.
     */
    private boolean wallpaperApplying = false;
    PhotoViewPager pager;
    /**
     * Holds the request code 2, which the rationale dialog passes on and
     * onRequestPermissionsResult matches.
     */
    private int pendingPermissionRequest;
    /**
     * Starts from captionsEnabled but is overwritten in onCreate and onRestoreInstanceState.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Obtained in onCreate before the adapter exists, because getItem passes it into every new
     * fragment.
     */
    private ImageCache imageCache = null;

    /**
     * Returns the fixed label "Photo" as this activity's analytics type.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Assets are not available as files to applications other than the current APK.
     * Use this method to copy the asset to a place in external storage that it can
     * be shared from or used from.
     *
     * @param index Index of the photo to be copied.
     * @param forWallpaper true to name the copy "wallpaper".
     * @return Uri to the new copy of the asset as a file that can be used by external apps.
     */
    private Uri copyAssetToPictures(int index, boolean forWallpaper) {

        // An empty result means the index has no asset, and the method then falls through to
        // return null.
        String assetPath = assetPath(index);
        if (assetPath != "") {
            Uri uri = Uri.parse(assetPath);
            if (uri == null) {
                return null;
            }
            File dst = null;
            String filePart = uri.getLastPathSegment();
            // The extension keeps its dot: "sunset.png" gives ".png", and a name without a dot
            // gives an empty extension.
            String extension = (filePart != null && filePart.lastIndexOf(".") >= 0) ? filePart.substring(filePart.lastIndexOf(".")) : "";
            // Wallpaper copies drop the asset's base name: "sunset.png" becomes "wallpaper" with
            // ".png", and a name without a dot becomes "wallpaper" with ".jpg".
            if (forWallpaper) {
                if (filePart != null && filePart.lastIndexOf(".") >= 0) {
                    extension = filePart.substring(filePart.lastIndexOf("."));
                    filePart = "wallpaper";
                } else {
                    filePart = "wallpaper";
                    extension = ".jpg";
                }
            } else {
                // Other copies keep the asset's own name; only a missing or empty last segment
                // falls back to "image" with ".jpg".
                if (filePart == null || "".equals(filePart)) {
                    filePart = "image";
                    extension = ".jpg";
                }
            }
            File dir;
            // API 8 and later use the public pictures directory; older systems build the same
            // Pictures subfolder from the external storage root by hand.
            if (Build.VERSION.SDK_INT >= 8) {
                dir = new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
            } else {
                dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
            }
            // Creates the folder and any missing parents on first use.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String path = dir.getAbsolutePath();
            if (path != null) {
                path = uniqueFileUri(path, filePart, extension);
            }
            Uri dstUri = null;
            if (path != null) {
                dstUri = Uri.parse(path);
                if (dstUri != null) {
                    dst = new File(dstUri.getPath());
                }
            }
            if (dst != null) {
                AssetFileDescriptor afd;
                try {
                    // An IOException from opening or copying is printed and the method still
                    // returns dstUri, so applyWallpaper checks file.exists() itself.
                    afd = getResources().getAssets().openFd(assetPath);
                    copyAsset(afd, dst);
                    // Tell the media scanner about the new file so that it is immediately available to the user.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return dstUri;
        }
        return null;
    }

    /**
     * Copies the asset bytes into dst in 8 KB chunks. On any failure the streams that were opened
     * are closed and the first error is rethrown; on success both are closed after the loop, and a
     * close error is printed and rethrown.
     */
    private static void copyAsset(AssetFileDescriptor afd, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            // The inner catch prints and rethrows, so the outer handler still closes the streams.
            try {
                byte[] buf = new byte[8192];
                in = new BufferedInputStream(afd.createInputStream());
                out = new BufferedOutputStream(new FileOutputStream(dst));

                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        } catch (Throwable t) {
            // Copy failed: close whatever was opened, then pass the error on.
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
            // Rethrowing a Throwable compiles with only IOException declared because of Java's
            // precise rethrow: the try body can throw only IOException or unchecked exceptions.
            throw t;
        }
        // Reached only when read returned -1, so both streams were opened and are non-null here.
        try {
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static String uniqueFileUri(String path, String prefix, String suffix) {
        String filename = prefix + suffix;
        File file = new File(path, filename);
        int dup = 0;
        while (file.exists()) {
            dup += 1;
            filename = prefix + dup + suffix;
            file = new File(path, filename);
        }
        return "file://" + path + File.separator + filename;
    }

    /**
     * Ends in applyWallpaper for the current page once WRITE_EXTERNAL_STORAGE is held: directly
     * when already granted, otherwise after the system grant. When a rationale is due, a dialog
     * explains first and only its OK button leads to the request.
     */
    private void requestStoragePermission() {
        // Code 2 must match the case handled in onRequestPermissionsResult.
        pendingPermissionRequest = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String msg = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button matches no case, so Cancel closes the dialog without
                        // asking.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The user accepted the explanation, so ask for the permission.
                                ActivityCompat.requestPermissions(Gallery100756_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(msg).setPositiveButton(android.R.string.ok, onClick).setNegativeButton(android.R.string.cancel, onClick).create().show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // Permission has already been granted.
            applyWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * The bounds check makes calls for a missing page, such as position+1 on the last page, do
     * nothing.
     */
    private void updateFragment(int position, boolean visible, boolean animate) {
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        // Going through instantiateItem also refreshes the page's entry in fragmentRefs.
        PhotoViewerFragment fragment = (PhotoViewerFragment)adapter.instantiateItem(pager, position);
        if (fragment != null) {
            fragment.setCaptionsVisible(visible, animate);
        }
    }

    // Page scroll callback: keeps the caption state of the visible pages in sync.
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag both the page at position and the one after it can be on screen, so both
        // are synced.
        updateFragment(position, captionsVisible, false);
        updateFragment(position+1, captionsVisible, false);
    }

    // Page selection callback.
    @Override
    public void onPageSelected(int position) {
        // Clears the pager's activeView before syncing captions on the newly selected page.
        pager.activeView = null;
        updateFragment(position, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Check whether the parent activity can be reached with the "material" theme.
     *
     * @return true if reachable, otherwise false.
     */
    @Override
    protected boolean isParentReachable() {
        // True only when ThemeChecker reports the "material" theme for this activity.
        return themeChecker.isTheme(this, "material");
    }

    /**
     * Is this a detail activity
     *
     * @return true if it is a detail activity, otherwise false.
     */
    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Get the activity parents from a resource.
     *
     * @return Array of the parent activity class names.
     */
    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from the activity_000_classes string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Does this activity use a custom window color
     *
     * @return true if it handles a custom window color.
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Should the toolbar be automatically enabled?
     *
     * @return true to enable the toolbar.
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private Intent shareIntent(int index) {
        Intent result = null;
        if (shareEnabled) {
            Intent shareIntent = null;
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String assetPath = assetPath(index);
                if (assetPath != "") {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetPath));
                } else {
                    shareIntent = null;
                }
            }
            if (shareIntent != null) {
                result = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return result;
    }

    /**
     * Dispatches on the group ids added in onCreateContextMenu: group 1 sets wallpaper, group 3
     * shares, group 2 does nothing, and any other group goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        int position = pager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    if (wallpaperSupported) {
                        requestStoragePermission();
                    }
                    break;
                }
                case 2: {
                    // No action.
                    break;
                }
                case 3: {
                    if (shareEnabled) {
                        Intent i = shareIntent(position);
                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    break;
                }
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Maps a page index to its asset path under the gallery's asset folder, from the same array
     * that sets the page count. Out-of-range indexes and empty entries give "", which callers test
     * for.
     */
    private String assetPath(int index) {
        // Build the asset path.
        String result = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery100756_photo_files);
        if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
            // Prefix with the gallery's asset folder.
            result = "Gallery100756/gallery_656997_663231_100756/" + photoFiles[index];
        }
        return result;
    }

    /**
     * Takes the stream path only below API 9 when WallpaperHelper lacks set-as support. Otherwise
     * the asset is copied to a file, found in or added to the media store, and offered through a
     * "set as" chooser, falling back to WallpaperHelper or the stream path when no activity
     * accepts it.
     */
    private void applyWallpaper(int index) {
        if (wallpaperSupported) {
            if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.supportsSetAs()) {
                // On older systems, set the wallpaper using the wallpaper manager.
                String assetPath = assetPath(index);
                if (assetPath != "") {
                    try {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast that follows
                        // shows the success toast; the catch resets it and shows the failure toast
                        // instead.
                        wallpaperApplying = true;
                        InputStream is = getResources().getAssets().open(assetPath);
                        WallpaperManager manager =  WallpaperManager.getInstance(this);
                        manager.setStream(is);
                    } catch (IOException e) {
                        wallpaperApplying = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperSupported) {
                String assetPath = assetPath(index);
                if (assetPath != "") {
                    // wallpaperSupported is true inside this branch, so the copy is named "wallpaper"
                    // plus the asset's extension.
                    Uri uri = copyAssetToPictures(index, wallpaperSupported);
                    // For a non-empty asset path the returned URI is non-null even if the copy
                    // failed, which is why file.exists() is checked below.
                    File file = new File(uri.getPath());
                    String filePath = file.getAbsolutePath();
                    // Get attached content URI
                    int fileId = 0;
                    ContentResolver cr = getContentResolver();
                    // Looks the copy up by its absolute path in the DATA column.
                    Cursor cursor = cr.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Files.FileColumns._ID},
                            MediaStore.Files.FileColumns.DATA + "=? ",
                            new String[]{filePath}, null);
                    Uri fileUri = null;
                    // A match gives a content URI from the row id, e.g. id 42 becomes
                    // EXTERNAL_CONTENT_URI plus "/42".
                    if (cursor != null && cursor.moveToFirst()) {
                        // The file is already in the media store; use its ID.
                        int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                        fileId = cursor.getInt(columnIndex);
                        fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(fileId));
                    } else if (file.exists()) {
                        // File isn't in the media store. Add it.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        fileUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // Closed whichever branch ran, including when no row matched.
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (fileUri != null) {
                        // Set as image:
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(fileUri, "image/*");
                        // Also pass the mime type as an extra.
                        intent.putExtra("mimeType", "image/*");
                        Intent setAs = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // Needed when the chooser may be started from a non-activity context; here
                        // it also starts it in a new task.
                        setAs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        boolean succeeded = true;
                        try {
                            startActivity(setAs);
                        } catch (ActivityNotFoundException e) {
                            succeeded = false;
                        }
                        // Reached only when starting the chooser threw ActivityNotFoundException.
                        if (!succeeded) {
                            // No activity handles "set as".
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.runFallback(this);
                            } else {
                                // Use the old method.
                                try {
                                    // Same stream write and flag handling as the pre-API 9 path
                                    // above.
                                    if (assetPath != "") {
                                        try {
                                            wallpaperApplying = true;
                                            InputStream is = getResources().getAssets().open(assetPath);
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            manager.setStream(is);
                                        } catch (IOException e) {
                                            wallpaperApplying = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Caption state and the image cache are set before the adapter exists because getItem reads
     * both. The receiver registered here is paired with the unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery100756_activity_title);
        if (savedInstanceState != null) {
            // Defaults to showing captions when the key is absent.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }
        imageCache = ImageCache.getInstance(this);
        IntentFilter wallpaperIntent = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver,  wallpaperIntent);
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // The 20 dp page margin is converted to pixels; at a density of 2.0 it is 40 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                20, getResources().getDisplayMetrics()));

        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        if (scrollToIntentIndex) {
            final Bundle extras = getIntent().getExtras();
            // A missing extra or the value -1 leaves the pager on its first page; otherwise it
            // jumps there without animation.
            int position = extras != null ? extras.getInt("index_position", -1) : -1;
            if (position != -1) pager.setCurrentItem(position, false);
        }
        final LinearLayout adViewLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        // Fills contentAdLayout using the CONTENT placement.
        AdLoader.loadAd(this, adViewLayout, AdConfig.Placement.CONTENT);

    }

    /**
     * Reads the same "CaptionState" key as onCreate, before the base class restores the rest of
     * the state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the single registration in onCreate.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    /**
     * Group ids 1 and 3 must match the cases in onContextItemSelected; items are added only for
     * features that are on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperSupported) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Removes the inflated captions and wallpaper items for features that are off, then adds the
     * share item in code with id R.id.share, always shown as an action with an icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItem = item.getItemId();
        switch (menuItem) {
            // Hands shareIntent's result straight to startActivity.
            case R.id.share: {
                startActivity(shareIntent(pager.getCurrentItem()));
                break;
            }
            // The current page animates its caption change. Other live pages switch without
            // animation, and pages created later read captionsVisible in getItem.
            case R.id.captions: {
                // The current page animates its caption change. Other live pages switch without
                // animation, and pages created later read captionsVisible in getItem.
                captionsVisible = !captionsVisible;
                int position = pager.getCurrentItem();
                updateFragment(position, captionsVisible, true);
                // Walks every index; positions never created or already destroyed yield no
                // fragment and are skipped.
                for (int i=0;i<adapter.getCount();++i) {
                    WeakReference<Fragment> fragmentRef = adapter.fragmentRefs.get(i);
                    Fragment f = (fragmentRef != null) ? fragmentRef.get() : null;
                    if ((i != position) && f != null) {
                        PhotoViewerFragment fragment = (PhotoViewerFragment)f;
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                break;
            }
            case R.id.set_as_wallpaper: {
                // Same permission-first path as the context-menu wallpaper item.
                requestStoragePermission();
                break;
            }
            default: return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 comes from requestStoragePermission; any other code goes to the base class.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted.
                    applyWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Stores captionsVisible under "CaptionState", which onCreate and onRestoreInstanceState read
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    /**
     * onCreate looks up R.id.pager and R.id.contentAdLayout, so they are expected in this layout.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Shows the success toast and resets the flag only when a stream-based set is pending, so
     * wallpaper changes from the chooser path or from other apps show nothing.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperApplying) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperApplying = false;
            }
        }
    }
    /**
     * Adapter for the photo ViewPager.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a page position to a weak reference to its fragment, so the caption toggle can
         * reach live pages without keeping destroyed ones in memory.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager)  {
            super(fragmentManager);
        }

        /**
         * Builds each page from the same index in three parallel arrays, so titles and captions
         * need at least as many entries as photo_files. Each new page takes the current
         * captionsVisible value, and the result is null if resources are unavailable.
         */
        @Override
        public Fragment getItem(int position) {
            Resources resources = getResources();
            Fragment result = null;
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery100756_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery100756_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery100756_photo_captions);
                if (photoFiles != null && titles != null && captions != null) {
                    // Get the appropriate photo files for this position.
                    result = PhotoViewerFragment.newInstance("Gallery100756/gallery_656997_663231_100756/" + photoFiles[position],
                            titles[position], captions[position], captionsVisible, imageCache);
                }
            }
            return result;
        }

        /**
         * Records the fragment even when the base class returns an existing one, clearing the old
         * reference for that position first.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object o = super.instantiateItem(container, position);
            if (o != null) {
                PhotoViewerFragment f = (PhotoViewerFragment)o;
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(f));
            }
            return o;
        }

        /**
         * Clears the reference but keeps the map key, so later lookups find a reference whose
         * get() returns null.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        /**
         * The count comes from photo_files, the same array assetPath indexes, so page positions
         * and asset indexes match.
         */
        @Override
        public int getCount() {
            return getResources().getStringArray(R.array.Gallery100756_photo_files).length;
        }
    }
}
