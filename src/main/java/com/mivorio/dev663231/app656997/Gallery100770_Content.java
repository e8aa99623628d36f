/*
 * Shows a set of photos that are stored as app assets, one page each, in a swipeable pager. Three
 * parallel string arrays give each photo's file name, title and caption. The pager adapter builds
 * one viewer fragment per entry and keeps weak references to them, so a caption toggle can reach
 * the fragments already created, while the page scroll and selection callbacks push the current
 * caption flag to the pages in view. The options and context menus offer caption toggling, sharing
 * through a content-provider URI, and setting a wallpaper. The wallpaper path checks the
 * write-storage permission first, then either streams the asset to the wallpaper manager or copies
 * it to public storage, resolves a media-store URI and opens an attach-data chooser. A receiver
 * registered in onCreate and unregistered in onDestroy reports wallpaper changes that this
 * activity asked for.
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
 * The activity is its own page-change listener, so the caption state is reapplied whenever the
 * user drags or settles on a page.
 */
public class Gallery100770_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * The options-menu caption toggle reads this adapter's fragmentRefs map to reach fragments
     * that are not the current page.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    /**
     * ensureStoragePermission sets this to 2 before asking, and onRequestPermissionsResult acts
     * only on that code.
     */
    private int permissionRequestCode;

    int 	pendingIndex = -1;

    /**
     * When true, onCreate opens the pager at the page given by the launching intent's
     * "index_position" extra.
     */
    private boolean useIntentIndex = true;
    /**
     * This is evaluated once when the activity is constructed. It controls whether the wallpaper
     * menu entries are offered and whether setAsWallpaper does anything.
     */
    private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    private PhotoState      photoState = null;

    /**
     * This is set just before a direct setStream call, so that only the next wallpaper-changed
     * broadcast after our own request shows the success toast. It is reset on IOException or once
     * the toast has been shown.
     */
    private boolean         wallpaperPending = false;
    /**
     * This is static, so one checker is shared by every instance of this activity. It is only read
     * by isParentReachable.
     */
    private static ThemeChecker parentChecker = new ThemeChecker();

    /**
     * captionsDefault is declared above, so its initialised value is already in place when this
     * initializer runs. onCreate overwrites the value anyway, from the saved bundle or the
     * default.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * This is set in onCreate before the adapter exists. Every fragment built by getItem receives
     * this same cache.
     */
    private ImageCache imageCache = null;

    public Gallery100770_Content() { }

    /*
     * Shows a toast when the wallpaper changed after this activity set it.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Wallpaper changes made by other apps leave the flag false and produce no toast.
            // Clearing the flag limits the toast to one per request.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /*
     * Pager adapter that keeps weak references to the created viewer fragments.
     */

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Entries are keyed by page position. The references are weak so this map does not keep
         * alive fragments the state adapter has discarded. Entries are cleared but never removed,
         * so a lookup may find a reference whose get() returns null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The count comes only from the file-name array. The title and caption arrays must be
            // at least as long, because getItem indexes all three with the same position.
            return getResources().getStringArray(R.array.Gallery100770_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment frag = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery100770_photo_files);
                String[] names = resources.getStringArray(R.array.Gallery100770_photo_titles);
                String[] texts = resources.getStringArray(R.array.Gallery100770_photo_captions);
                if (files != null && names != null && texts != null) {
                    // The asset folder prefix is the same one getPhotoPath uses, so viewing,
                    // sharing and wallpaper all resolve to the same asset. If the resources or an
                    // array are missing, the method returns null.
                    frag = PhotoViewerFragment.newInstance("Gallery100770/gallery_656997_663231_100770/" + files[position], names[position], texts[position], captionsVisible, imageCache);
                }
            }
            return frag;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Only the referent is cleared here. The map key stays behind until instantiateItem
            // replaces it.
            WeakReference<Fragment> wr = fragmentRefs.get(position);
            if (wr != null) {
                wr.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Get the Fragment
            Object obj = super.instantiateItem(container, position);

            // If the result is not null, keep a weak reference to the fragment in the map.
            if (obj != null) {
                // The cast holds because getItem only ever creates PhotoViewerFragment instances.
                // instantiateItem may also return a fragment that already exists rather than a new
                // one.
                PhotoViewerFragment frag = (PhotoViewerFragment)obj;

                // Clear any existing reference:
                WeakReference<Fragment> wr = fragmentRefs.get(position);
                if (wr != null) {
                    wr.clear();
                }
                // Store a new reference.
                fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }
            return obj;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery100770_activity_title);
        if (bundle != null) {
            // If the key is absent, captions default to shown. onRestoreInstanceState reads the
            // same key again later.
            captionsVisible = bundle.getBoolean("CaptionState", true);                    // Restore the saved caption state
        } else {
            captionsVisible = captionsDefault;                                                  // Set show/hide captions from the default value
        }
        // Must run before the adapter is created, because getItem hands imageCache to every new
        // fragment.
        imageCache = ImageCache.getInstance(this);

        // The filter matches only the system wallpaper-changed broadcast, which WallpaperReceiver
        // turns into a success toast.
        final IntentFilter FILTER = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

        // This registration is matched by unregisterReceiver in onDestroy. Without that pairing
        // the receiver would outlive the activity.
        registerReceiver(wallpaperReceiver, FILTER);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // The 20 dp gap between pages is converted to pixels for this screen; for example, a
        // display density of 2.0 gives 40 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        if (useIntentIndex) {
            int index = -1;
            final Bundle EXTRAS = getIntent().getExtras();
            if (null != EXTRAS) {
                // -1 is the sentinel for "no extra given", so a missing extra leaves the pager on
                // its first page.
                index = EXTRAS.getInt("index_position", -1);
            }
            if (-1 != index) {
                // Passing false jumps straight to the page without a scroll animation.
                pager.setCurrentItem(index, false);
            }
        }
        LinearLayout al = (LinearLayout)findViewById(R.id.contentAdLayout);
        // The ad loads into the layout's contentAdLayout container.
        AdLoader.loadAd(this, al, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ok = true;
        // The group IDs in the switch match the ones given in onCreateContextMenu: 1 for wallpaper
        // and 3 for share. Group 2 is accepted but does nothing.
        int index = pager.getCurrentItem();

        if (-1 != index) {
            final int ID = item.getGroupId();

            switch (ID) {
                case 1: {					// Set as wallpaper
                    if (wallpaperSupported) {
                        // Setting the wallpaper needs write storage, so the permission check runs
                        // first. It either proceeds right away or continues later in
                        // onRequestPermissionsResult.
                        ensureStoragePermission();
                    }
                }
                break;
                case 2:
                    break;
                case 3: {					// Share picture
                    if (shareEnabled) {
                        // createShareIntent returns null when the page has no asset path, and then
                        // no activity is started.
                        Intent intent = createShareIntent(index);

                        if (null != intent) {
                            startActivity(intent);
                        }
                    }
                }
                break;
                default: {
                    // Any group not handled here is passed on to the superclass, which decides the
                    // return value.
                    ok = false;
                }
                break;
            }
        } else {
            ok = false;
        }
        if (!ok) {
            ok = super.onContextItemSelected(item);
        }
        return ok;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperSupported) {
            // Only the group ID tells the items apart, because every item uses item ID 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The menu resource always declares the captions and wallpaper items, and they are
            // removed here when they don't apply.
            if (!captionsDefault) {		// Remove captions menu item if captions aren't used by default for this gallery
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperSupported) { 	// Remove wallpaper menu item if wallpaper isn't supported
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) { //whether share activity is enabled
            // The share item is added in code rather than in the menu resource, and it is pinned
            // to the action bar with an icon.
            MenuItem menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                MenuItem shareItem = menuItem;
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        // The return value comes from the superclass, so its behaviour decides whether the menu is
        // shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This is the counterpart of the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok = true;

        switch (item.getItemId()) {
            case R.id.captions: {
                // The current page is refreshed (true). The other live fragments receive the new
                // flag without a refresh.
                captionsVisible = !captionsVisible;				// Toggle caption display state
                int idx = pager.getCurrentItem();
                setFragmentCaptions(idx, captionsVisible, true);
                // NOTE: Set refresh to false here as this is not a page change. Only the caption setting has changed.
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    // Positions with no entry, or whose fragment has been collected, are skipped.
                    // Those pages pick up the new flag later, because getItem passes
                    // captionsVisible to each fragment it creates.
                    WeakReference<Fragment> wr = pagerAdapter.fragmentRefs.get(i);
                    Fragment tmp = null;
                    if (wr != null) {
                        tmp = wr.get();
                    }
                    PhotoViewerFragment frag = (PhotoViewerFragment)tmp;
                    if (i != idx && frag != null) {
                        // Set the caption state in parallel for all fragments
                        frag.setCaptionsVisible(captionsVisible, false);
                    }
                }
            }
            break;

            case R.id.set_as_wallpaper: {
                ensureStoragePermission();
            }
            break;

            case R.id.share: {
                // This item only exists when shareEnabled is true, because onCreateOptionsMenu
                // adds it only in that case.
                startActivity(createShareIntent(pager.getCurrentItem()));
            }
            break;

            default: {
                ok = super.onOptionsItemSelected(item);
            }
            break;
        }
        return ok;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the one ensureStoragePermission uses. The wallpaper is taken from the page
            // that is current when the result arrives, not when the request was made.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                // The method returns here, so the superclass never sees this request code.
                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            // Save and restore the flag for caption visibility:
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (null != bundle) {
            // Save and restore the flag for caption visibility:
            bundle.putBoolean("CaptionState", captionsVisible);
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

    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        // If the permission is already granted, the code skips all dialogs and sets the wallpaper
        // at once.
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // This is true when the user has denied the permission before without choosing not to
            // be asked again. In that case a reason is shown before the system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Explain why the permission is needed before asking again.
                String reason = getString(R.string.file_save_permission_request);
                // Both dialog buttons share this listener. Only the positive button starts the
                // permission request; cancel just closes the dialog.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                String[] PERMISSIONS = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                                // The field holds 2, so the answer reaches the same case in
                                // onRequestPermissionsResult as the direct request below.
                                ActivityCompat.requestPermissions(Gallery100770_Content.this, PERMISSIONS, permissionRequestCode);
                            }
                            break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(reason)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                // No explanation needed, we can request the permission.

                // Callback is in: onRequestPermissionsResult()
                String[] PERMISSIONS = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                // The result is delivered to onRequestPermissionsResult with code 2.
                ActivityCompat.requestPermissions(this, PERMISSIONS, 2);
            }
        } else {
            // Save and set as wallpaper
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    private void setFragmentCaptions(int idx, boolean visible, boolean refresh) {
        // The bounds check lets onPageScrolled pass idx+1 safely. For example, with 10 photos and
        // the last page at 9, the request for 10 is ignored.
        if ((idx >= 0) && (idx < pagerAdapter.getCount())) {
            // instantiateItem returns the fragment the adapter already has, or builds one through
            // getItem. Either way it refreshes the fragment's entry in fragmentRefs.
            PhotoViewerFragment frag = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, idx);
            if (frag != null) {
                frag.setCaptionsVisible(visible, refresh);
            }
        }
    }

    private void setAsWallpaper(int index) {
        if (wallpaperSupported) {
            Uri photoUri = null;
            /*
             * Before Android 2.3, unless the helper prefers the chooser,
             * set the wallpaper directly from the asset stream.
             */
            if (9 > Build.VERSION.SDK_INT && !WallpaperHelper.supportsSetAs()) {
                // getPhotoPath returns an empty string when there is no entry for this index, and
                // then nothing is set.
                final String photoPath = getPhotoPath(index);

                if (photoPath != "") {
                    try {
                        // The flag is raised before setStream, so the broadcast that follows the
                        // change is recognised as our own request.
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(photoPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);

                        manager.setStream(in);
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperSupported) { // This should always be true here.
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    // Passing true makes the copy be named "wallpaper" plus the asset's own
                    // extension, in public storage where other apps can read it.
                    Uri fileUri = copyAssetToGallery(index, wallpaperSupported);
                    // Check if uri has already been indexed by MediaStore
                    File file = new File(fileUri.getPath());
                    String imagePath = file.getAbsolutePath();
                    ContentResolver cr = getContentResolver();
                    // The media store is searched for a row with this file path. A match reuses
                    // its ID; otherwise a new row is inserted below, as long as the file exists.
                    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{imagePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        // The content URI is built as the images collection URI plus the row ID,
                        // which is the form the receiving apps expect.
                        photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, imagePath);
                        photoUri = getContentResolver()
                                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed whether or not a row was found. It may be null if the
                    // query fails.
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (photoUri != null) {
                        // ACTION_ATTACH_DATA with an image type lets the user pick an app, such as
                        // a wallpaper setter, that takes the image.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(photoUri, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        // Let the user choose the
                        // Wallpaper/Gallery application.
                        Intent chooser = Intent
                                .createChooser(
                                        intent,
                                        getString(R.string.set_as_chooser_title));

                        // Start the chooser in a new task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // No application can handle the chooser; fall back
                            // to the helper or set the wallpaper directly.
                            if (WallpaperHelper.hasFallback()) {
                                // The helper's fallback is tried before the direct asset stream.
                                WallpaperHelper.runFallback(this);
                            } else {
                                try {
                                    if (photoPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            // This repeats the direct setStream path with the same
                                            // pending flag and error toast as the earlier branch.
                                            InputStream in = getResources().getAssets().open(photoPath);
                                            WallpaperManager manager = WallpaperManager.getInstance(this);

                                            manager.setStream(in);
                                        } catch (IOException ioex) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException x) {
                                    // Nothing left to try for setting the wallpaper.
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri copyAssetToGallery(int index, boolean setWallpaper) {
        // An empty path means the index has no photo. The method then returns null and nothing is
        // copied.
        String assetPath = getPhotoPath(index);
        Uri assetUri = null;
        if (assetPath != "") {
            assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot. For example, the asset
                // "Gallery100770/.../photo.png" gives the file name "photo.png" and the extension
                // ".png".
                String fileExt = ((fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "");
                // Wallpaper copies are renamed: "photo.png" becomes "wallpaper.png", and a name
                // with no dot becomes "wallpaper.jpg".
                if (setWallpaper) {
                    String wallpaper = "wallpaper";
                    if ((fileName == null) || (fileName.lastIndexOf(".") < 0)) {
                        fileName = wallpaper;
                        fileExt = ".jpg";
                    } else {
                        fileExt = (fileName.substring(fileName.lastIndexOf(".")));
                        fileName = wallpaper;
                    }
                } else {
                    // For a plain copy the original name is kept. Only a missing or empty name is
                    // replaced with "image.jpg".
                    if ((fileName == null) || ("".equals(fileName))) {
                        fileName = "image";
                        fileExt = ".jpg";
                    }
                }
                File dir;
                // Both branches point at the same fixed subfolder of the public Pictures
                // directory. The older branch builds the path by hand because the public-directory
                // API it uses was added in API 8.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
                }
                // Make sure the path directory exists.
                if (!dir.exists()) {
                    // Missing parent folders are created too, so the copy can be written on a
                    // fresh device.
                    dir.mkdirs();
                }
                String outputDir = dir.getAbsolutePath();
                String uniqueUri = null;

                if (outputDir != null) {
                    uniqueUri = uniqueFileUri(outputDir, fileName, fileExt);
                }

                Uri outputUri = null;
                File outputFile = null;
                if (uniqueUri != null) {
                    outputUri = Uri.parse(uniqueUri);
                    if (outputUri != null) {
                        outputFile = new File(outputUri.getPath());
                    }
                }
                if (outputFile != null) {
                    try {
                        // openFd needs the asset to be stored uncompressed in the package.
                        // Otherwise it throws an IOException, which is caught below along with any
                        // copy failure.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        copyStream(afd, outputFile);
                        // The media-scanner broadcast asks the system to index the new file so
                        // galleries can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The output URI is returned even when the copy failed. It is null only when no
                // output location could be built.
                assetUri = outputUri;
            }
        }
        return assetUri;
    }

    private String getPhotoPath(int index) {
        // The index is checked against the file array's length, so an index out of range or an
        // empty entry gives an empty string.
        String[] files = getResources().getStringArray(R.array.Gallery100770_photo_files);

        String path = "";
        if ((index >= 0) && (index < files.length)) {
            if (!"".equals(files[index])) {
                path = "Gallery100770/gallery_656997_663231_100770/" + files[index];
            }
        }
        return path;
    }

    private Intent createShareIntent(int index) {
        Intent intent = null;
        if (shareEnabled) {
            if (shareEnabled) {
                intent = new Intent(Intent.ACTION_SEND);
                // The MIME type is fixed to JPEG whatever the asset's extension is.
                intent.setType("image/jpeg");
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    // The share URI is the provider authority followed by the asset path. The
                    // receiving app reads the image through that provider, so nothing has to be
                    // copied to storage.
                    String BASE_ASSET_URI = "content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/";
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(BASE_ASSET_URI + photoPath));
                } else {
                    intent = null;
                }
            }
            if (null != intent) {
                // The send intent is wrapped in a chooser so the user picks the target app each
                // time.
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return intent;
    }

    private static void copyStream(AssetFileDescriptor afd, File destination) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // The asset is copied in chunks of up to 8 KB.
            byte[] buffer = new byte[8192]; // 8KB
            int length;
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));
            // read returns -1 at the end of the asset. Each pass writes only the bytes actually
            // read.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is logged and then rethrown, so the caller's catch still sees the
            // failure.
            throw e;
        } finally {
            try {
                // Both streams are closed in finally, and closing the buffered output flushes the
                // last partial buffer to the file.
                if (null != in) {
                    in.close();
                }
                if (null != out) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * The base name is tried first, then a counter is added before the extension until the name is
     * free. For example, if wallpaper.jpg and wallpaper1.jpg both exist, the result is
     * wallpaper2.jpg.
     */
    private static String uniqueFileUri(String outputDir, String fileName, String fileExt) {
        int idx = 0;
        StringBuilder fn = new StringBuilder();
        fn.append(fileName);
        fn.append(fileExt);
        File outputFile = new File(outputDir, fn.toString());
        while (outputFile.exists()) {
            fn.setLength(0);
            idx += 1;
            fn.append(fileName);
            fn.append(idx);
            fn.append(fileExt);
            outputFile = new File(outputDir, fn.toString());
        }
        String[] uniqueUri = new String[]{"file://", outputDir + File.separator + fn.toString()};
        StringBuilder sb = new StringBuilder();
        for (String s : uniqueUri) {
            sb.append(s);
        }
        return sb.toString();
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity classes are listed in a string-array resource rather than in code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Whether the parent can be reached depends only on the shared checker finding the
        // "material" theme.
        return parentChecker.isTheme(this, "material");
    }

    @Override
    public final void onPageScrollStateChanged(int idx) {
        // Nothing needed here.
    }

    @Override
    public final void onPageScrolled(int idx, float pos, int posPixels) {
        // During a drag, idx is the page on the left and idx+1 the page coming into view, so both
        // get the current caption state before they are fully visible.
        setFragmentCaptions(idx, captionsVisible, false);
        setFragmentCaptions(idx+1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int idx) {
        // Each newly selected page starts with the pager's activeView cleared.
        pager.activeView = null;
        setFragmentCaptions(idx, captionsVisible, false);
    }

    @Override
    protected void setContentView() {
        // The base activity calls this to inflate the layout that holds the pager and the ad
        // container, both of which onCreate looks up.
        setContentView(R.layout.photo_main);
    }
}
