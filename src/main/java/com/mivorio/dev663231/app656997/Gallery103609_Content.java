/*
 * Shows a swipeable, full-screen gallery of photos that ship as app assets, and lets the user
 * toggle captions, share the current photo or set it as wallpaper. A string-array resource lists
 * the file names, and getPhotoPath and the pager adapter both prefix them with the same asset
 * folder, so every index used by the pager, menus and intents is a position in that array.
 * Wallpaper requests from either menu go through a storage-permission check, which calls
 * setAsWallpaper at once or defers it to onRequestPermissionsResult under request code 2. Caption
 * visibility is one activity-wide flag that is pushed to each live page and saved under
 * "CaptionState".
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
import android.view.MenuInflater;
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
 * Registers itself as the pager's page-change listener so the caption state can be re-applied to
 * pages as they are selected or scrolled into view.
 */
public class Gallery103609_Content extends MivorioActivity
        implements ViewPager.OnPageChangeListener
{
    /**
     * Both the pager and its adapter are created in onCreate, so menu and page callbacks may rely
     * on them only after that point.
     */
    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    int selectedIndex = -1;
    /**
     * When true, onCreate opens the page given by the launching intent's "index_position" extra
     * instead of page 0.
     */
    private boolean restoreIndexFromIntent = true;
    /**
     * Evaluated once when the activity is constructed; when false, both wallpaper menu entries are
     * left out and setAsWallpaper does nothing.
     */
    private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperRestricted();
    /**
     * Controls the share action in the options menu, the share entry in the context menu, and
     * whether createShareIntent builds anything at all.
     */
    private boolean shareEnabled = true;
    /**
     * Sets the caption state on a fresh start; when false, the captions toggle is also removed
     * from the options menu.
     */
    private boolean captionsDefault = true;
    /**
     * Kept final so the receiver registered in onCreate is the same instance that onDestroy
     * unregisters.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    private PhotoState photoState = null;
    /**
     * Set to true just before this activity writes a wallpaper stream, so the receiver shows the
     * success toast only for its own change and then clears the flag.
     */
    private boolean wallpaperPending = false;
    /**
     * Current caption state, handed to each fragment as it is created and flipped by the captions
     * menu item.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Static, so one checker is shared by every instance of this activity; it is used only by
     * isParentReachable.
     */
    private static MivorioActivity.ThemeChecker parentNavigator = new MivorioActivity.ThemeChecker();
    /**
     * Obtained in onCreate before the adapter exists, because getItem passes it to every fragment
     * it creates.
     */
    private ImageCache imageLoader = null;

    // Copies an asset to the pictures directory if needed, returns URI for the picture
    private Uri copyAssetToPictures(int index, boolean forWallpaper)
    {
        // Returns null only when the index maps to no asset. Otherwise the destination URI is
        // returned even if the copy throws, because the IOException below is only logged.
        Uri destinationUri = null;
        File imageDirectory = null;
        String assetFile = getPhotoPath(index);
        if (assetFile == "") {
            return null; // needed asset does not exist
        }
        Uri assetUri = Uri.parse(assetFile);
        if (assetUri == null) {
            return null; // needed asset does not exist
        }

        String assetFilename = assetUri.getLastPathSegment();
        // Extension including the dot. For example, "sunset.png" gives ".png", and a name with no
        // dot gives "".
        String assetFileExtension = (assetFilename != null && assetFilename.lastIndexOf(".") >= 0) ? assetFilename.substring(assetFilename.lastIndexOf(".")) : "";
        String tempFileName;

        // for wallpaper, use generic filename "wallpaper" rather than actual source filename
        if (forWallpaper) {
            // For wallpaper, the copy is named "wallpaper" plus the source's extension. For
            // example, "beach.jpeg" becomes "wallpaper.jpeg", and a source with no extension
            // becomes "wallpaper.jpg".
            if (assetFilename == null || assetFilename.lastIndexOf(".") < 0) {
                tempFileName = "wallpaper";
                assetFileExtension = ".jpg";
            }
            else {
                tempFileName = "wallpaper";
                assetFileExtension = assetFilename.substring(assetFilename.lastIndexOf("."));
            }
        }
        else { // use original filename
            if (assetFilename == null || "".equals(assetFilename)) {
                tempFileName = "image";
                assetFileExtension = ".jpg";
            }
            else {
                tempFileName = assetFilename;
            }
        }

        // get the public pictures directory, create app directory if needed
        if (Build.VERSION.SDK_INT >= 8) {
            imageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "ViberContacts");
        }
        else {
            File sd = Environment.getExternalStorageDirectory();
            imageDirectory = new File(sd + File.separator + "Pictures" + File.separator + "ViberContacts");
        }
        // The folder is created on first use and reused afterwards.
        if (!imageDirectory.exists()) {
            imageDirectory.mkdirs();
        }
        String uniqueFilename = imageDirectory.getAbsolutePath();
        if (uniqueFilename != null) {
            // Picks a name that is not yet taken in the folder, so earlier copies are never
            // overwritten.
            uniqueFilename = uniqueFileUri(uniqueFilename, tempFileName, assetFileExtension);
        }
        if (uniqueFilename != null) {
            destinationUri = Uri.parse(uniqueFilename);
            if (destinationUri != null) {
                File destinationFilename = new File(destinationUri.getPath());
                if (destinationFilename != null) {
                    try {
                        // openFd throws an IOException for an asset it cannot open as a
                        // descriptor. That exception is caught below, and the media scan is then
                        // skipped.
                        AssetFileDescriptor fd = getResources().getAssets().openFd(assetFile);
                        copyAssetToFile(fd, destinationFilename);
                        // Asks the media scanner to index the new file so that setAsWallpaper can
                        // later find it in MediaStore by its path.
                        Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        sendBroadcast(mediaScanIntent.setData(destinationUri));
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return destinationUri;
    }

    private static String uniqueFileUri(String basePath, String baseFile, String extension)
    {
        String newName = baseFile + extension;
        File unique = new File(basePath, newName);
        int counter = 0;
        while(unique.exists()) {
            counter++;
            newName = baseFile + counter + extension;
            unique = new File(basePath, newName);
        }
        return "file://" + basePath + File.separator + newName;
    }

    /**
     * Set to 2 on every check. The rationale dialog requests with this field, while the direct
     * request and onRequestPermissionsResult use the literal 2, so the values must stay equal.
     */
    private int permissionRequestCode;

    /**
     * If write permission is already granted, the current page is set as wallpaper at once.
     * Otherwise the permission is requested, either after a rationale dialog or directly, and
     * onRequestPermissionsResult finishes the job.
     */
    private void checkStoragePermissionAndSet() {
        permissionRequestCode = 2;

        int permissionWriteExternalStore = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionWriteExternalStore != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                // The same listener serves both dialog buttons. Only BUTTON_POSITIVE triggers the
                // request, so Cancel just dismisses the dialog without asking for permission.
                DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery103609_Content.this, new String[]
                                        { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                break;
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder msgDialog = new android.support.v7.app.AlertDialog.Builder(this);
                msgDialog.setMessage(message).setPositiveButton(android.R.string.ok, positiveOnClickListener).setNegativeButton(android.R.string.cancel, positiveOnClickListener).create().show();

            }
            else {
                ActivityCompat.requestPermissions(this, new String[]
                        { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        }
        else {
            int index = viewPager.getCurrentItem();
            setAsWallpaper(index);
        }
    }

    private void refreshFragment(int index, boolean captionsEnabled, boolean animate)
    {
        // Out-of-range positions are ignored, which lets onPageScrolled pass position+1 on the
        // last page without harm.
        if (index >=0 && index < pagerAdapter.getCount()) {
            // Used as a lookup. The adapter returns the fragment it already holds for this
            // position or builds one through getItem, and the override also records it in
            // fragmentRefs.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsEnabled, animate);
            }
        }
    }

    /**
     * @param assetFileDescriptor  - source asset
     * @param destinationFile - destination physical file
     * @throws IOException
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws IOException  {
        InputStream in = null;
        OutputStream out = null;

        try {
            // Copies in 8 KB chunks until read returns -1. Only bytesRead bytes are written each
            // time, so the final partial chunk is not padded.
            byte[] buf = new byte[8192];

            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));

            int bytesRead;
            while ((bytesRead = in.read(buf)) != -1) {
                out.write(buf, 0, bytesRead);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so the caller's catch block runs and the media-scan broadcast
            // is skipped.
            throw e;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Instantiate a new Share intent
     */
    private Intent createShareIntent(int index)
   {
        // This literal is the value of Intent.ACTION_SEND.
        final String SINGLE_ATTACHMENT = "android.intent.action.SEND";
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(SINGLE_ATTACHMENT);
            if (shareEnabled) {
                shareIntent.setType("image/jpeg");
                String assetFile = getPhotoPath(index);
                // The stream extra is a content URI under the app's provider authority, with the
                // asset path as its path, so the receiving app reads the photo through that
                // provider.
                if (assetFile != "") {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetFile));
                }
                else {
                    // An index with no asset yields a null intent, so no chooser is built.
                    shareIntent = null;
                }
            }
            if (shareIntent != null) {
                // Wraps the intent in a chooser titled share_using, so the user picks the target
                // app every time.
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Turns an index into an asset path by adding the gallery folder prefix. For example, entry
     * "a.jpg" gives "Gallery103609/gallery_656997_663231_103609/a.jpg". Negative or too-large
     * indices and blank entries give "", which callers treat as "no photo".
     */
    private String getPhotoPath(int index)
   {
        Resources resources = getResources();
        String[] files = resources.getStringArray(R.array.Gallery103609_photo_files);
        String path = "Gallery103609/gallery_656997_663231_103609/";
        if (index < 0 || index >= files.length || "".equals(files[index])) {
            path = "";
        }
        else {
            path += files[index];
        }
        return path;
    }

    /**
     * Receives ACTION_WALLPAPER_CHANGED, the filter registered in onCreate.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent anIntent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Takes one of two paths. Below API 9, when the helper reports no set-as support, it streams
     * the asset straight into WallpaperManager. Otherwise it copies the asset to Pictures, finds
     * or registers its MediaStore entry, and offers an ACTION_ATTACH_DATA chooser so another app
     * applies the image.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperSupported) {
            Uri destinationUri;

            if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.supportsSetAs()) {
                String assetFile = getPhotoPath(index);
                if (assetFile != "") {
                    try {
                        // The flag is raised before setStream so the wallpaper-changed broadcast
                        // finds it set. It is lowered on failure so that a later, unrelated
                        // wallpaper change shows no toast.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(assetFile);
                        WallpaperManager.getInstance(this).setStream(is);
                    }
                    catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (wallpaperSupported) {
                String assetFile = getPhotoPath(index);
                if (assetFile != "") {
                    // wallpaperSupported is always true here, so the copy is named "wallpaper",
                    // "wallpaper1" and so on rather than after the source file.
                    destinationUri = copyAssetToPictures(index, wallpaperSupported);
                    File photo = new File(destinationUri.getPath());
                    String photoFullPath = photo.getAbsolutePath();
                    Uri photoUri = null;

                    //Gets a content uri for the file
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID}, "_data=? ",
                            new String[]{photoFullPath}, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        int thisIdIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        int thisId = cursor.getInt(thisIdIndex);
                        // Builds the item URI as EXTERNAL_CONTENT_URI followed by the row id.
                        photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(thisId));
                    }
                    else { //If file does not exist in media store, registers it.
                        // The scan broadcast sent by copyAssetToPictures may not have finished
                        // yet, so the query can miss a file that does exist on disk.
                        if (photo.exists()) {
                            ContentValues cv = new ContentValues();
                            cv.put(MediaStore.Images.Media.DATA, photoFullPath);
                            photoUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (photoUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(photoUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(intent);
                        }
                        catch (ActivityNotFoundException e) {
                            // If no activity can handle the chooser, the helper's fallback runs
                            // when it has one. Otherwise the asset is streamed into
                            // WallpaperManager, the same way as the first branch.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.runFallback(this);
                            }
                            else {
                                try {
                                    if (assetFile != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream is = getResources().getAssets().open(assetFile);
                                            WallpaperManager.getInstance(this).setStream(is);
                                        }
                                        catch (IOException ie) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException npe) {

                                }
                            }
                        } // end catch ActivityNotFoundException
                    } // end if (photoUri != null)
                } // end if (assetFile != "")
            }
        }
    }

    @Override
    protected void setContentView() {
        // The layout must contain R.id.pager and R.id.contentAdLayout, because onCreate looks both
        // up by id.
        setContentView(R.layout.photo_main);
    }

    /**
     * Creates one PhotoViewerFragment per photo. It keeps weak references by position so a caption
     * toggle can reach pages that are still alive without keeping destroyed fragments in memory.
     */
    public final class PhotoPagerAdapter
            extends FragmentStatePagerAdapter
    {
        /**
         * Keyed by pager position. Entries stay in the map after destroyItem, but their references
         * are cleared.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int i) {
            // Reads three parallel arrays at index i. The titles and captions arrays need at least
            // as many entries as the files array, because the page count comes from files.
            Fragment fragment = null;
            Gallery103609_Content activity = Gallery103609_Content.this;
            Resources resources = activity.getResources();

            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery103609_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery103609_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery103609_photo_captions);
                if (files != null && titles != null && captions != null) {
                    // Each fragment starts with the caption state in force at the moment it is
                    // created, so pages built after a toggle already match it.
                    fragment = PhotoViewerFragment.newInstance("Gallery103609/gallery_656997_663231_103609/" + files[i], titles[i], captions[i], activity.captionsVisible, activity.imageLoader);
                }
            }
            return fragment;
        }

        @Override
        public final int getCount() {
            Resources resources = Gallery103609_Content.this.getResources();
            // The count is re-read from resources on every call and always equals the number of
            // file entries, including blank ones.
            String[] files = resources.getStringArray(R.array.Gallery103609_photo_files);
            return files.length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            WeakReference<Fragment> fragmentRef;

            // Any older reference for this position is cleared and replaced, so the map always
            // points at the fragment the pager currently uses.
            Object fi = super.instantiateItem(container, position);
            if (fi != null) {
                PhotoViewerFragment fragment = ((PhotoViewerFragment) fi);
                fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return fi;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clearing the reference makes the caption loop in onOptionsItemSelected see null and
            // skip this destroyed page.
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response = true;
        switch(item.getItemId()) {
            case R.id.share:
                int index = viewPager.getCurrentItem();
                Intent shareIntent = createShareIntent(index);
                startActivity(shareIntent);
                break;
            case R.id.set_as_wallpaper:
                checkStoragePermissionAndSet();
                break;
            case R.id.captions:
                // The current page animates its caption change, while other live pages switch
                // instantly. Pages not yet created pick up the new flag in getItem.
                captionsVisible = !captionsVisible;
                int pagerI = viewPager.getCurrentItem();
                refreshFragment(pagerI, captionsVisible, true);
                for (int i=0; i < pagerAdapter.getCount(); i++ ) {
                    Fragment fragment;
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        fragment = fragmentRef.get();
                    }
                    else {
                        fragment = null;
                    }
                    if (i != pagerI && fragment != null) {
                        ((PhotoViewerFragment) fragment).setCaptionsVisible(captionsVisible, false);
                    }
                }
                break;
            default:
                // Any item not handled here is passed on to the superclass.
                response = super.onOptionsItemSelected(item);
        }
        return response;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key that onCreate reads; if the key is missing, captions default to
            // visible.
            captionsVisible = savedInstanceState.getBoolean("CaptionState",true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The inflated menu is trimmed first, then the share action is added in code with
            // R.id.share, so onOptionsItemSelected matches it.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        MenuItem menuItem = null;
        if (shareEnabled) {
            menuItem = menu.add(Menu.NONE,R.id.share, Menu.NONE, R.string.options_menu_share);
            if (menuItem != null) {
                // Shown permanently in the toolbar with a share icon rather than hidden in the
                // overflow menu.
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery103609_activity_title);

        // Caption state is restored before the adapter is created, so the first fragments are
        // built with the right visibility.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            captionsVisible = captionsDefault;
        }
        imageLoader = ImageCache.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 20 dp gap between pages to pixels. For example, a display density of 2.0
        // gives 40 px.
        int pageMarginPx = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        viewPager.setPageMargin(pageMarginPx);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);


        int requestedPosition = -1;
        if (restoreIndexFromIntent) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                requestedPosition = extras.getInt("index_position", -1);
            }
            if (requestedPosition != -1) {
                // Jumps to the requested page without animation. A missing extra or -1 leaves the
                // pager on page 0, and ViewPager clamps indices past the last page.
                viewPager.setCurrentItem(requestedPosition, false);
            }
        }

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads an ad into the layout's contentAdLayout container using the CONTENT placement.
        AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the wallpaper-changed broadcasts registered in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to a parent is offered only when the theme check for "material" passes.
        boolean reachable = parentNavigator.isTheme(this, "material");
        return reachable;
    }

    @Override
    protected boolean isDetailActivity () {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor () {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        Resources resources = getResources();
        // The parent activity classes are listed in a string-array resource rather than in code.
        return resources.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    // page selected
    @Override
    public void onPageSelected(int position) {
        // Clears the pager's activeView, then re-applies the current caption state to the newly
        // selected page without animation.
        viewPager.activeView = null;
        refreshFragment(position, captionsVisible, false);
    }

    // page scrolled
    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // During a swipe, the page at position and the page to its right are both on screen, so
        // both are refreshed so that the incoming page matches the current caption state.
        refreshFragment(position, captionsVisible, false);
        refreshFragment(position+1, captionsVisible, false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // page scroll state changed
    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Items are told apart by group id (1 for wallpaper, 3 for share); every item id is 0.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperSupported) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean processed = false;
        // Acts on the pager's current page, not on the view that opened the menu.
        int index = viewPager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperSupported) {
                        checkStoragePermissionAndSet();
                    }
                    processed = true;
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(index);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    processed = true;
                    break;
                // Group 2 is treated as handled without any action.
                case 2:
                    processed = true;
                    break;
                default:
            }
        }
        if (!processed) {
            // Groups not matched above are passed to the superclass.
            processed = super.onContextItemSelected(item);
        }
        return processed;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved under the key that onCreate and onRestoreInstanceState read back.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 2 matches both places where the permission is requested. Only a grant continues
            // to setAsWallpaper, and a denial leaves the page unchanged.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    int index = viewPager.getCurrentItem();
                    setAsWallpaper(index);
                } else {
                    // permission denied - do not attempt file save
                }
                break;
            }
            default:
            {
                // Results for other request codes are handed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

}
