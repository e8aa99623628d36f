/*
 * Shows a set of photos from the app's assets in a swipeable pager, one fragment per entry of a
 * string-array resource of file names, with parallel title and caption arrays. A single
 * captionsVisible flag, saved across recreation, is pushed to the page fragments through
 * updateFragmentCaptions and the adapter's weak-reference map whenever pages scroll, a page is
 * selected or the captions menu item toggles it. Share builds a chooser for a content URI served
 * by the app's file asset provider. Wallpaper goes through requestStoragePermission, which either
 * calls setAsWallpaper at once or waits for onRequestPermissionsResult; setAsWallpaper then either
 * streams the asset into WallpaperManager or copies it to public Pictures and offers an
 * attach-data chooser. A receiver registered in onCreate and unregistered in onDestroy shows a
 * success toast only while wallpaperPending is set.
 */
package com.mivorio.dev663231.app656997;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

public class Gallery100767_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    int selectedIndex = -1;
    /**
     * While true, onCreate jumps the pager to the page named by the "index_position" intent extra.
     */
    private boolean restoreIndexFromIntent = true;

    /**
     * Fixed at construction from DeviceCapabilities; when false, both menus drop their wallpaper
     * entries and setAsWallpaper returns at once.
     */
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    /**
     * Starting caption state for a fresh launch; when false, onCreateOptionsMenu also removes the
     * captions toggle.
     */
    private boolean captionsEnabledByDefault;

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;

    /**
     * Final so that the same instance passed to registerReceiver in onCreate is the one
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver;
    /**
     * Set to 2 by requestStoragePermission and read later by the rationale dialog's listener, so
     * it must stay equal to the case handled in onRequestPermissionsResult.
     */
    private int storagePermissionRequestCode;
    private PhotoState photoState = null;
    /**
     * True only between a direct WallpaperManager.setStream call and the next wallpaper-change
     * broadcast, or until that call fails.
     */
    private boolean wallpaperPending = false;
    /**
     * One caption state shared by every page, toggled from the options menu and saved under
     * "CaptionState".
     */
    private boolean captionsVisible;
    /**
     * Null until onCreate, because getInstance needs the activity as its Context; each page
     * fragment receives this instance.
     */
    private ImageCache imageCache;

    /**
     * Static, so one checker serves every instance of this activity; only isParentReachable uses
     * it.
     */
    private static ThemeChecker navigationHelper = new ThemeChecker();

    /**
     * Sets only the fields that need no Context; anything that depends on resources or services
     * waits for onCreate.
     */
    public Gallery100767_Content()
    {
        wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
        shareEnabled = true;
        captionsEnabledByDefault = true;
        wallpaperReceiver = new WallpaperChangeReceiver();
        captionsVisible = captionsEnabledByDefault;
        imageCache = null;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery100767_activity_title);

        // A recreated activity takes the saved caption state, with true when the key is missing; a
        // fresh launch takes the default.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        else
            captionsVisible = captionsEnabledByDefault;

        imageCache = ImageCache.getInstance(this);

        // Registered before any wallpaper can be set, so the success toast cannot miss the
        // broadcast caused by this screen.
        android.content.IntentFilter filter = new android.content.IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(wallpaperReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts 20 dp to pixels for the gap between pages; at a density of 2.0 this gives 40
        // pixels.
        pager.setPageMargin((int)android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 20f, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        // The activity itself listens, so scroll and selection events can push caption state into
        // the page fragments.
        pager.setOnPageChangeListener(this);

        if (restoreIndexFromIntent) {
            int position = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null)
                position = extras.getInt("index_position", -1);
            // A missing extra gives -1 and leaves the pager on page 0; false jumps straight to the
            // page with no scroll animation.
            if (position != -1)
                pager.setCurrentItem(position, false);
        }
        AdLoader.loadAd(this, (android.widget.LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    protected void onStart()
    {
        super.onStart();
    }

    /**
     * Request code 2 must match the literal and the storagePermissionRequestCode used in
     * requestStoragePermission. An empty grantResults array, as from a cancelled request, does
     * nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsWallpaper(pager.getCurrentItem());
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Reads the same key and default as onCreate, so a restore always agrees with the state
     * onCreate already set.
     */
    protected void onRestoreInstanceState(Bundle inState)
    {
        if (inState != null)
            captionsVisible = inState.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(inState);
    }

    protected void onPause()
    {
        super.onPause();
    }

    protected void onResume()
    {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Written under the key that both onCreate and onRestoreInstanceState read back.
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; the two calls must stay balanced.
        unregisterReceiver(wallpaperReceiver);
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * The photo_main layout must contain the views that onCreate looks up, namely pager and
     * contentAdLayout.
     */
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    private class WallpaperChangeReceiver extends BroadcastReceiver
    {
        /**
         * Runs on every wallpaper change on the device, whichever app made it.
         */
        public void onReceive(Context context, Intent intent)
        {
            // Only a wallpaper change started here produces the toast. Clearing the flag keeps
            // later changes made by other apps silent.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
        private WallpaperChangeReceiver() {  }
    }

    /**
     * FragmentStatePagerAdapter destroys and rebuilds page fragments as the user swipes;
     * fragmentRefs records which positions currently have a live fragment.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {

        public int getCount()
        {
            // The page count comes from the file array alone, so the title and caption arrays must
            // be at least as long, or getItem fails for the extra positions.
            return getResources().getStringArray(R.array.Gallery100767_photo_files).length;
        }

        /**
         * Builds a new fragment for a position from the file, title and caption at the same index,
         * plus the current caption state; it returns null only when resources are unavailable.
         */
        public Fragment getItem(int index)
        {
            Fragment pageFragment = null;
            Resources res = getResources();
            if (res != null)
            {
                String files[] = res.getStringArray(R.array.Gallery100767_photo_files);
                String titles[] = res.getStringArray(R.array.Gallery100767_photo_titles);
                String captions[] = res.getStringArray(R.array.Gallery100767_photo_captions);
                if (files != null && titles != null && captions != null)
                    pageFragment = PhotoViewerFragment.newInstance((new StringBuilder()).append("Gallery100767/gallery_656997_663231_100767/").append(files[index]).toString(), titles[index], captions[index], captionsVisible, imageCache);
            }
            return pageFragment;
        }

        /**
         * Clears the weak reference but keeps the map entry, so the captions loop in
         * onOptionsItemSelected finds null for that position and skips it.
         */
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            WeakReference curFragRef = (WeakReference)fragmentRefs.get(Integer.valueOf(position));
            if (curFragRef != null)
                curFragRef.clear();
        }

        /**
         * The superclass returns the fragment that already exists for a position, or creates one
         * through getItem; either way the map is pointed at the live instance and any older
         * reference is cleared first.
         */
        public Object instantiateItem(ViewGroup container, int position)
        {
            Object createdItem = super.instantiateItem(container, position);
            if (createdItem != null)
            {
                PhotoViewerFragment createdFragment = (PhotoViewerFragment)createdItem;
                WeakReference curFragRef = (WeakReference)fragmentRefs.get(Integer.valueOf(position));
                if (curFragRef != null)
                    curFragRef.clear();
                fragmentRefs.put(Integer.valueOf(position), new WeakReference(createdFragment));
            }
            return createdItem;
        }

        /**
         * Maps each Integer position to a WeakReference of its fragment, so the map itself never
         * keeps a destroyed fragment alive.
         */
        Map fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
            fragmentRefs = new HashMap();
        }


    }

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
        // The parent activity class names come from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity()
    {
        return true;
    }

    protected boolean isParentReachable() {

        // Up navigation to the parent is offered only when ThemeChecker reports the "material"
        // theme.
        return navigationHelper.isTheme(this, "material");
    }

    protected boolean isToolbarEnabled()
    {
        return true;
    }

    public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = false;
        int currentIndex = pager.getCurrentItem();
        if (currentIndex != -1)
        {
            // Group ids match those added in onCreateContextMenu; both items use item id 0, so
            // only the group tells them apart.
            switch (item.getGroupId())
            {
                default:
                    handled = super.onContextItemSelected(item);
                    break;
                case 3:
                    if (shareEnabled)
                    {
                        // A null result, from a page whose file name is empty, just skips the
                        // chooser; the item still counts as handled.
                        Intent shareDataIntent = createShareIntent(currentIndex);
                        if (shareDataIntent != null)
                            startActivity(shareDataIntent);
                    }
                    handled = true;
                    break;
                case 1:
                        // The permission check decides whether setAsWallpaper runs now or after
                        // the user answers the system prompt.
                        if (wallpaperEnabled)
                            requestStoragePermission();
                    handled = true;
                    break;
                // Group 2 is consumed without any action.
                case 2:
                    handled = true;
                    break;
            }
        } else
        {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    private Uri copyPhotoToPictures(int index, boolean isWallpaperFile)
    {
        Uri uri = null;
        String wallpaperSourcePath = getPhotoAssetPath(index);
        if (wallpaperSourcePath != "")
        {
            Uri wallpaperSourceUri = Uri.parse(wallpaperSourcePath);
            if (wallpaperSourceUri != null)
            {
                String wallpaperSourceFileName = wallpaperSourceUri.getLastPathSegment();
                File destFile = null;
                // The extension keeps its dot: "sunset.jpg" gives ".jpg", and a name with no dot
                // gives "".
                String wallpaperSourceExtString = (wallpaperSourceFileName != null && wallpaperSourceFileName.lastIndexOf(".") >= 0) ? wallpaperSourceFileName.substring(wallpaperSourceFileName.lastIndexOf(".")) : "";
                // Wallpaper copies are always named "wallpaper" with the source extension, or
                // "wallpaper.jpg" when the source has none; "sunset.png" becomes wallpaper.png,
                // then wallpaper1.png on the next save.
                if (isWallpaperFile)
                {
                    if (wallpaperSourceFileName != null && wallpaperSourceFileName.lastIndexOf(".") >= 0)
                    {
                        wallpaperSourceExtString = wallpaperSourceFileName.substring(wallpaperSourceFileName.lastIndexOf("."));
                        wallpaperSourceFileName = "wallpaper";
                    } else
                    {
                        wallpaperSourceFileName = "wallpaper";
                        wallpaperSourceExtString = ".jpg";
                    }
                } else
                    if (wallpaperSourceFileName == null || "".equals(wallpaperSourceFileName))
                    {
                        wallpaperSourceFileName = "image";
                        wallpaperSourceExtString = ".jpg";
                    }
                File picturesLocation = null;
                // API level 8 and above ask the platform for the public Pictures directory; older
                // levels build the same path by hand under the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= 8)
                    picturesLocation = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), (new StringBuilder()).append(File.separator).append("ViberContacts").toString());
                else
                    picturesLocation = new File((new StringBuilder()).append(android.os.Environment.getExternalStorageDirectory()).append(File.separator).append("Pictures").append(File.separator).append("ViberContacts").toString());
                // Creates the subfolder and any missing parents the first time a photo is saved.
                if (!picturesLocation.exists()) {
                    picturesLocation.mkdirs();
                }
                String filesPath = null;
                filesPath = picturesLocation.getAbsolutePath();
                String wallpaperUriString = null;
                if (filesPath != null)
                    wallpaperUriString = uniqueFileUri(filesPath, wallpaperSourceFileName, wallpaperSourceExtString);
                if (wallpaperUriString != null)
                {
                    uri = Uri.parse(wallpaperUriString);
                    if (uri != null)
                        destFile = new File(uri.getPath());
                }
                if (destFile != null)
                    try
                    {
                        // openFd works only for assets stored uncompressed in the package;
                        // otherwise it throws an IOException, which the catch below handles.
                        copyAssetToFile(getResources().getAssets().openFd(wallpaperSourcePath), destFile);
                        // The scan broadcast is handled asynchronously, so the media store row may
                        // not exist yet when setAsWallpaper queries right after the copy; that
                        // method then inserts a row itself.
                        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
                        sendBroadcast(scanIntent);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
            }
        }
        return uri;
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The items added here must use group ids 1 and 3 to reach the matching cases in
        // onContextItemSelected.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    /**
     * Streams the asset to the file in 8192-byte chunks until read returns -1; a 20,000-byte asset
     * is written as 8192, 8192 and then 3616 bytes. Any IOException is printed and rethrown to the
     * caller, and the finally block closes whichever streams were opened.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFile, File outFile)
        throws IOException
    {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try
        {
            byte buffer[] = new byte[8192];
            in = new BufferedInputStream(assetFile.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            int bytes;
            while ((bytes = in.read(buffer)) != -1)
                out.write(buffer, 0, bytes);
            in.close();
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        } finally {
            try
            {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }
            catch (IOException e) {
                e.printStackTrace(); throw e;
            }
        }
    }

    /**
     * Returns a chooser that wraps a SEND intent whose stream extra is the provider authority URI
     * followed by the asset path. It returns null when sharing is off or the page has no file
     * name. The type is always image/jpeg, whatever the file's extension.
     */
    private Intent createShareIntent(int currentIndex)
    {
        Intent shareDataIntent = null;
        if (shareEnabled)
        {
            Intent shareIntent = null;
            if (shareEnabled)
            {
                String url;

                shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("image/jpeg");
                url = getPhotoAssetPath(currentIndex);
                if (url != "")
                    shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse((new StringBuilder("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/")).append(url).toString()));
                else
                    shareIntent = null;
            }
            if (shareIntent != null)
                shareDataIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return shareDataIntent;
    }

    /**
     * Returns "" for an index outside the file array or an empty file name; for a 3-entry array,
     * index 3 and index -1 both give "". Callers test for that empty result before using the path.
     */
    private String getPhotoAssetPath(int index)
    {
        String files[] = getResources().getStringArray(R.array.Gallery100767_photo_files);
        if (index >= 0 && index < files.length && !"".equals(files[index]))
            return (new StringBuilder()).append("Gallery100767/gallery_656997_663231_100767/").append(files[index]).toString();
        else
            return "";
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null)
        {
            // Items are removed from the inflated menu, so the XML must define captions and
            // set_as_wallpaper for these ids to match.
            if (!captionsEnabledByDefault)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        if (shareEnabled)
        {
            // Share is added in code under the share id rather than coming from the XML, so
            // onOptionsItemSelected matches it through R.id.share.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null)
            {
                // This keeps share on the toolbar rather
                // than in the overflow.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // The icon shows because the item is always placed on the toolbar.
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
            default:
                handled = super.onOptionsItemSelected(item);
                break;
            case R.id.share:
            {
                // Shares whichever page is showing when the item is tapped.
                startActivity(createShareIntent(pager.getCurrentItem()));
                handled = true;
                break;
            }
            case R.id.captions:
            {
                // Only the current page animates its change; every other page tracked in
                // fragmentRefs switches at once. With ten pages on page 4, page 4 animates and
                // each other live fragment updates instantly, while pages already destroyed pick
                // up the new state when getItem rebuilds them.
                captionsVisible = !captionsVisible;
                int currentIndex = pager.getCurrentItem();
                updateFragmentCaptions(currentIndex, captionsVisible, true);
                for (int fragmentIndex = 0; fragmentIndex < pagerAdapter.getCount(); fragmentIndex++)
                {
                    WeakReference curFragRef = (WeakReference)pagerAdapter.fragmentRefs.get(Integer.valueOf(fragmentIndex));
                    PhotoViewerFragment curFrag = null;
                    if (curFragRef != null)
                        curFrag = (PhotoViewerFragment)((Fragment)curFragRef.get());
                    if (fragmentIndex != currentIndex && curFrag != null)
                        curFrag.setCaptionsVisible(captionsVisible, false);
                }
                handled = true;
                break;
            }
            case R.id.set_as_wallpaper:
                // There is no flag check here because the item is removed when wallpaper is
                // disabled and setAsWallpaper also returns early in that case.
                requestStoragePermission();
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Tries the plain name first, then counts up from 1; if wallpaper.jpg and wallpaper1.jpg
     * exist, it returns a URI for wallpaper2.jpg. It only tests whether files exist and creates
     * nothing, so a file with the returned name can appear between this call and the copy.
     */
    private static String uniqueFileUri(String dir, String fileName, String ext)
    {
        int idx = 0;
        File file = new File(dir, (new StringBuilder()).append(fileName).append(ext).toString());
        while (file.exists())
        {
            idx++;
            file = new File(dir, (new StringBuilder()).append(fileName).append(idx).append(ext).toString());
        }

        return (new StringBuilder("file://")).append(dir).append(File.separator).append(file.getName()).toString();
    }

//--ViewPager.OnPageChangeListener-------------------------------------------------------------------------
    public void onPageScrollStateChanged(int i)
    {
    }

    public void onPageScrolled(int i, float f, int positionOffsetPixels)
    {
        // While a swipe is under way, pages i and i+1 are both on screen, so both get the current
        // state; i+1 past the last page is dropped by the range check in updateFragmentCaptions.
        updateFragmentCaptions(i, captionsVisible, false);
        updateFragmentCaptions(i + 1, captionsVisible, false);
    }

    /**
     * Clears pager.activeView, then applies the current caption state to page i without animation.
     */
    public void onPageSelected(int i)
    {
        pager.activeView = null;
        updateFragmentCaptions(i, captionsVisible, false);
    }
//----------------------------------------------------------------------------------------------------------

    private void requestStoragePermission() {
        // Must equal the literal 2 passed below and the case in onRequestPermissionsResult.
        storagePermissionRequestCode = 2;
        // When already granted, the wallpaper is set immediately without any
        // prompt.
        int wallpaperPermissionGranted = android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (wallpaperPermissionGranted != PackageManager.PERMISSION_GRANTED) {
            // The platform returns true here after the user has denied the permission once without
            // choosing not to be asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String requestPermissionMessage = getString(R.string.file_save_permission_request);
                android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which)
                        {
                            // Any other button closes the
                            // rationale dialog without requesting the permission.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery100767_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, storagePermissionRequestCode);
                            break;
                            default:
                                break;
                        }
                    }
                };
                (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(requestPermissionMessage).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    private void setAsWallpaper(int index) {
        Uri contentUri = null;
        if (!wallpaperEnabled) return;
        // True only below API level 9 when WallpaperHelper.supportsSetAs() is false; that case
        // streams the asset straight into WallpaperManager, and every other case uses the
        // copy-and-chooser path.
        boolean sdkSupported = Build.VERSION.SDK_INT < 9 && !WallpaperHelper.supportsSetAs();
        if (sdkSupported) {
            String wallpaperAssetPath = getPhotoAssetPath(index);
            if (wallpaperAssetPath == "") return;
            try {
                // Set before setStream, so the change broadcast that follows a successful call
                // shows the success toast.
                wallpaperPending = true;
                Resources res = getResources();
                AssetManager assets = res.getAssets();
                InputStream setWallpaperStream = assets.open(wallpaperAssetPath);
                WallpaperManager setWallpaperManager = WallpaperManager.getInstance(this);
                setWallpaperManager.setStream(setWallpaperStream);
            } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        } else if (wallpaperEnabled) {
            String wallpaperAssetPath = getPhotoAssetPath(index);
            if (wallpaperAssetPath == "") return;
            // Saves a copy named wallpaper plus the source extension, with a number added when
            // that name is already taken.
            Uri wallpaperUri = copyPhotoToPictures(index, true);
            File wallpaperFile = new File(wallpaperUri.getPath());
            String absolutePath = wallpaperFile.getAbsolutePath();

            // Looks up an existing media store row by file path to get a content URI; a row with
            // id 57 gives the external images URI followed by /57.
            Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media._ID },
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[] { absolutePath }, null);
            if (cursor != null && cursor.moveToFirst()) {
                int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
            } else if (wallpaperFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, absolutePath);
                contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (contentUri != null) {
                // ATTACH_DATA lets the user pick an app that applies the image; the chooser runs
                // in a new task because of the NEW_TASK flag.
                Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                intent.setDataAndType(contentUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                Intent finalIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(finalIntent);
                } catch (android.content.ActivityNotFoundException e) {
                    // When no app can handle the chooser, WallpaperHelper's fallback runs if it
                    // has one; otherwise the asset is streamed into WallpaperManager as in the
                    // first branch.
                    if (WallpaperHelper.hasFallback())
                    {
                        WallpaperHelper.runFallback(this);
                    }
                    else
                    {
                        try {
                            if (wallpaperAssetPath == "") return;
                            try {
                                wallpaperPending = true;
                                Resources res = getResources();
                                AssetManager assets = res.getAssets();
                                InputStream setWallpaperStream = assets.open(wallpaperAssetPath);
                                WallpaperManager setWallpaperManager = WallpaperManager.getInstance(this);
                                setWallpaperManager.setStream(setWallpaperStream);
                            } catch (IOException ee) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        } catch (java.lang.NullPointerException ex) {
                        }
                    }
                }
            }
        }
    }

    /**
     * The range check drops positions such as -1 and one past the last page. instantiateItem
     * returns the live fragment, or builds one, and the adapter override records it in
     * fragmentRefs, so captions reach the same instance the pager shows.
     */
    private void updateFragmentCaptions(int fragmentIndex, boolean captionsEnabled, boolean animate)
    {
        if (fragmentIndex >= 0 && fragmentIndex < pagerAdapter.getCount())
        {
            PhotoViewerFragment frag = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, fragmentIndex);
            if (frag != null)
                frag.setCaptionsVisible(captionsEnabled, animate);
        }
    }

}
