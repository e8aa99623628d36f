/*
 * A full-screen viewer pages through photos bundled as app assets, listed in a string-array
 * resource with parallel title and caption arrays. PhotoPagerAdapter builds one
 * PhotoViewerFragment per entry and keeps weak references to live pages, so the activity can
 * switch caption visibility on all of them; the caption flag survives recreation under
 * "CaptionState". The options and context menus offer sharing, which sends a content URI built
 * from the asset path, and set-as-wallpaper, which first checks storage write permission, then
 * exports the asset and hands it to a "set as" chooser or writes it through WallpaperManager. A
 * WALLPAPER_CHANGED receiver lives from onCreate to onDestroy and shows a success toast only after
 * a direct stream write.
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
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery101025_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Set to 2 in requestWallpaperPermission and read by the rationale dialog's OK handler, so
     * that request arrives in onRequestPermissionsResult under case 2.
     */
    private int permissionRequestCode;
    PhotoPagerAdapter pagerAdapter;
    int selectedPosition = -1;
    PhotoViewPager pager;
    /**
     * When true, onCreate opens the pager at the launching intent's "index_position" extra.
     */
    private boolean applyIntentIndex = true;
    /**
     * Computed once per instance; it decides whether the wallpaper menu entries are added and
     * whether setAsWallpaper does anything.
     */
    private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private PhotoState photoState = null;
    private ImageCache imageCache = null;
    /**
     * Seeds captionsShown when there is no saved state, and when false the captions menu item is
     * removed.
     */
    private boolean captionsDefault = true;
    /**
     * Current caption visibility, shared by every page and toggled from the options menu.
     */
    private boolean captionsShown;
    /**
     * Raised just before each direct WallpaperManager.setStream call and lowered on an IOException
     * or after the receiver's toast, so the success toast follows only those writes and not other
     * wallpaper changes.
     */
    private boolean wallpaperPending = false;
    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static MivorioActivity.ThemeChecker parentHelper = new MivorioActivity.ThemeChecker();
    
    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    public Gallery101025_Content() {
        super();
        this.captionsShown = this.captionsDefault;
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
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    @Override
    protected boolean isParentReachable() {
        // Up navigation to a parent is reported only when the shared ThemeChecker matches the
        // "material" theme name.
        return Gallery101025_Content.parentHelper.isTheme(this, "material");
    }
    
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        // Group ids match those added in onCreateContextMenu: 1 starts the wallpaper flow and 3
        // shares. Group 2 is consumed with no action, and any other group, or no current item,
        // goes to the superclass.
        final int currentItem = this.pager.getCurrentItem();
        if (currentItem != -1) {
            switch (menuItem.getGroupId()) {
                case 1:
                    if (this.wallpaperSupported) {
                        this.requestWallpaperPermission();
                    }
                    break;
                case 3: {
                    if (this.shareEnabled) {
                        final Intent shareIntent = this.createShareIntent(currentItem);
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                }
                case 2:
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setToolbarTitle(R.string.Gallery101025_activity_title);
        if (bundle != null) {
            // A saved bundle without the key gives true; a fresh start takes captionsDefault
            // instead.
            this.captionsShown = bundle.getBoolean("CaptionState", true);
        }
        else {
            this.captionsShown = this.captionsDefault;
        }
        this.imageCache = ImageCache.getInstance(this);
        // Registration is paired with the unregister in onDestroy; the receiver shows a toast only
        // when wallpaperPending is set.
        final IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        this.registerReceiver(this.wallpaperReceiver, intentFilter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        (this.pager = (PhotoViewPager)this.findViewById(R.id.pager)).setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // An extra of -1 or no extras at all leaves the pager on its first item; any other value
        // is passed on without animation.
        if (this.applyIntentIndex) {
            final Bundle extras = this.getIntent().getExtras();
            int index;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            else {
                index = -1;
            }
            if (index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }
    
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        // Entries use group ids 1 and 3 with item id 0, since onContextItemSelected dispatches on
        // the group id.
        if (this.wallpaperSupported) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // The inflated menu holds the captions and wallpaper items; each is removed when its
        // feature is off, so onOptionsItemSelected never sees it.
        if (menu != null) {
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // The share action is added in code and always shown in the toolbar with its own icon.
        if (this.shareEnabled) {
            final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        // Reads the same key as onCreate, so the caption state is still right if the bundle
        // reaches this callback as well.
        if (bundle != null) {
            this.captionsShown = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stored under "CaptionState", the key read back by onCreate and onRestoreInstanceState.
        if (bundle != null) {
            bundle.putBoolean("CaptionState", this.captionsShown);
        }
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
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }
    
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // Code 2 belongs to the wallpaper request. Only a grant of the first permission
                // continues, using whichever page is current when the result arrives.
                if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    this.setAsWallpaper(this.pager.getCurrentItem());
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }
    
    /**
     * Two routes lead to a wallpaper. Below API 9 without "set as" support, the asset stream goes
     * straight to WallpaperManager. Otherwise the asset is copied to external storage, its
     * MediaStore row is found or created, and an ATTACH_DATA chooser lets the user pick the
     * target.
     */
    private void setAsWallpaper(final int position) {
        Uri uri = null;
        if (this.wallpaperSupported) {
            if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.supportsSetAs()) {
                final String photoPath = this.getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // The flag goes up before the write so that the WALLPAPER_CHANGED
                        // broadcast produces the success toast; a failure lowers it and shows an
                        // error toast instead.
                        this.wallpaperPending = true;
                        final InputStream stream = this.getResources().getAssets().open(photoPath);
                        WallpaperManager.getInstance(this).setStream(stream);
                    }
                    catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (this.wallpaperSupported) {
                final String photoPath = this.getPhotoPath(position);
                if (photoPath != "") {
                    final Uri exportedUri = this.exportPhotoUri(position, this.wallpaperSupported);
                    final File file = new File(exportedUri.getPath());
                    final String absolutePath = file.getAbsolutePath();
                    // Matching "_data" against the absolute path reuses an existing MediaStore row
                    // for this file rather than adding a duplicate.
                    final Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { absolutePath }, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        final int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    else if (file.exists()) {
                        final ContentValues values = new ContentValues();
                        values.put("_data", absolutePath);
                        uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // Closed on both branches, after the id has been read.
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (uri != null) {
                        final Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        final Intent setAsIntent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                        setAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            this.startActivity(setAsIntent);
                        }
                        catch (ActivityNotFoundException ex) {
                            // With no "set as" handler installed, WallpaperHelper's fallback runs
                            // if it has one; otherwise the asset is written directly, as on the
                            // old-platform route.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.runFallback(this);
                            }
                            else {
                                // No "set as" handler: set the wallpaper directly from the asset
                                try {
                                    if (photoPath != "") {
                                        try {
                                            this.wallpaperPending = true;
                                            final InputStream stream = this.getResources().getAssets().open(photoPath);
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        }
                                        catch (IOException e) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException e) {}
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * When the permission is already held, this goes straight to setAsWallpaper for the current
     * page. When the system advises a rationale, a dialog explains it first; otherwise the
     * permission is asked for at once with code 2.
     */
    private void requestWallpaperPermission() {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                final String message = this.getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        // The same listener serves every button of the dialog. Only BUTTON_POSITIVE
                        // asks for the permission, and any other choice drops the request.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery101025_Content.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Gallery101025_Content.this.permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };
                // OK and Cancel share one listener, which asks for the permission only on the
                // positive button.
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            }
            else {
                ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
            }
        }
        else {
            this.setAsWallpaper(this.pager.getCurrentItem());
        }
    }
    
    /**
     * Returns a chooser around a SEND intent of type image/jpeg whose stream extra is the provider
     * authority followed by the asset path, or null when sharing is off or the position has no
     * photo. If the first entry is "a.jpg", the stream URI ends in
     * "FileAssetProvider/Gallery101025/gallery_656997_663231_101025/a.jpg".
     */
    private Intent createShareIntent(final int position) {
        Intent chooser = null;
        if (this.shareEnabled) {
            Intent intent = null;
            if (this.shareEnabled) {
                intent = new Intent("android.intent.action.SEND");
                intent.setType("image/jpeg");
                final String photoPath = this.getPhotoPath(position);
                if (photoPath != "") {
                    intent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + photoPath));
                }
                else {
                    intent = null;
                }
            }
            if (intent != null) {
                chooser = Intent.createChooser(intent, this.getString(R.string.share_using));
            }
        }
        return chooser;
    }
    
    /**
     * Maps a pager position to its asset-relative path. It returns "" for a position outside the
     * array or a blank entry, and callers check for that value before using the path.
     */
    private String getPhotoPath(final int position) {
        final String[] photoFiles = this.getResources().getStringArray(R.array.Gallery101025_photo_files);
        String photoPath;
        if (position >= 0 && position < photoFiles.length) {
            if (!"".equals(photoFiles[position])) {
                photoPath = "Gallery101025/gallery_656997_663231_101025/" + photoFiles[position];
            }
            else {
                photoPath = "";
            }
        }
        else {
            photoPath = "";
        }
        return photoPath;
    }
    
    /**
     * The byte argument only forwards to the private no-argument constructor.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver((byte)0);
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled = false;
        // Items not handled here go to the superclass, and its answer is returned.
        switch (menuItem.getItemId()) {
            default: {
                handled = false;
                if (!handled) {
                    return super.onOptionsItemSelected(menuItem);
                }
                break;
            }
            case R.id.captions: {
                handled = true;
                // The current page changes with animation. Every other page whose fragment is
                // still reachable through a weak reference changes at once; cleared or missing
                // references are skipped.
                this.captionsShown = !this.captionsShown;
                final int currentItem = this.pager.getCurrentItem();
                this.applyCaptionsAt(currentItem, this.captionsShown, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    final WeakReference<Fragment> weakReference = this.pagerAdapter.fragmentRefs.get(i);
                    Object o;
                    if (weakReference != null) {
                        o = weakReference.get();
                    }
                    else {
                        o = null;
                    }
                    final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)o;
                    if (i != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionsVisible(this.captionsShown, false);
                    }
                }
                break;
            }
            case R.id.share: {
                handled = true;
                // Uses the same chooser as the context menu, built for the current page.
                this.startActivity(this.createShareIntent(this.pager.getCurrentItem()));
                break;
            }
            case R.id.set_as_wallpaper: {
                handled = true;
                this.requestWallpaperPermission();
                break;
            }
        }
        return handled;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public void onPageScrollStateChanged(final int state) {
    }
    
    @Override
    public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
        // Both the page being left and the one coming in get the shared caption state while a drag
        // is under way; dragging from page 2 toward page 3 updates both 2 and 3.
        this.applyCaptionsAt(position, this.captionsShown, false);
        this.applyCaptionsAt(position + 1, this.captionsShown, false);
    }
    
    @Override
    public void onPageSelected(final int position) {
        // The pager's activeView is cleared whenever a new page settles, before that page's
        // captions are set.
        this.pager.activeView = null;
        this.applyCaptionsAt(position, this.captionsShown, false);
    }
    
    /**
     * Positions outside 0 to count-1 are ignored. instantiateItem returns the adapter's existing
     * fragment or creates one, and the adapter override records a weak reference to it.
     */
    private void applyCaptionsAt(final int position, final boolean visible, final boolean animate) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    private static String uniqueFilePath(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int n = 0;
        while (file.exists()) {
            ++n;
            fileName = baseName + n + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Copies in 8 KB chunks. Both streams are closed in the finally block, and any IOException,
     * from copying or closing, is logged and then rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        BufferedOutputStream buffOut = null;
        BufferedInputStream buffIn = null;

        try {
            byte[] fileBytes = new byte[8192];
            buffIn = new BufferedInputStream(afd.createInputStream());
            buffOut = new BufferedOutputStream(new FileOutputStream(file));
            int bytesRead;
            while ((bytesRead = buffIn.read(fileBytes)) != -1) {
                buffOut.write(fileBytes, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (buffIn != null) {
                    buffIn.close();
                }
                if (buffOut != null) {
                    buffOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
    
    private Uri exportPhotoUri(final int position, final boolean asWallpaper) {
        Uri uri = null;
        final String photoPath = this.getPhotoPath(position);
        if (photoPath != "" && (uri = Uri.parse(photoPath)) != null) {
            final String assetName = uri.getLastPathSegment();
            final String assetExtension = (assetName != null && assetName.lastIndexOf(".") >= 0) ? assetName.substring(assetName.lastIndexOf(".")) : "";
            String baseName;
            String extension;
            if (asWallpaper) {
                if (assetName == null || assetName.lastIndexOf(".") < 0) {
                    baseName = "wallpaper";
                    extension = ".jpg";
                }
                else {
                    extension = assetName.substring(assetName.lastIndexOf("."));
                    baseName = "wallpaper";
                }
            }
            else if (assetName == null || "".equals(assetName)) {
                baseName = "image";
                extension = ".jpg";
            }
            else {
                extension = assetExtension;
                baseName = assetName;
            }
            File directory;
            // API 8 and later ask the platform for the public Pictures directory; older builds put
            // together the same location from the external storage root.
            if (Build.VERSION.SDK_INT >= 8) {
                directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
            }
            else {
                directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
            }
            // The folder is created, with any missing parents, before a free file name is chosen
            // inside it.
            if (!directory.exists()) {
                directory.mkdirs();
            }
            String targetPath = directory.getAbsolutePath();
            if (targetPath != null) {
                targetPath = uniqueFilePath(targetPath, baseName, extension);
            }
            Uri targetUri = null;
            File targetFile = null;
            if (targetPath != null) {
                targetUri = Uri.parse(targetPath);
                if (targetUri != null) {
                    targetFile = new File(targetUri.getPath());
                }
            }
            if (targetFile != null) {
                try {
                    copyAssetToFile(this.getResources().getAssets().openFd(photoPath), targetFile);
                    // The scan broadcast lets the media store index the new copy. A failed copy is
                    // only logged, and targetUri is returned in either case.
                    this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", targetUri));
                } catch (IOException err) {
                    err.printStackTrace();
                }
            }
            return targetUri;
        }
        return null;
    }
    
    /**
     * Page count and content come from resource arrays read again on every call. getItem pairs the
     * file, title and caption at the same index, and the weak-reference map lets the activity
     * reach live fragments without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Keys are pager positions. Entries stay in the map after their page is destroyed, but the
         * reference is cleared, so lookups read null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;
        
        public PhotoPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }
        
        @Override
        public final int getCount() {
            return Gallery101025_Content.this.getResources().getStringArray(R.array.Gallery101025_photo_files).length;
        }

        @Override
        public final Fragment getItem(final int i) {
            final Resources resources = Gallery101025_Content.this.getResources();
            if (resources != null) {
                final String[] photoFiles = resources.getStringArray(R.array.Gallery101025_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Gallery101025_photo_titles);
                final String[] photoCaptions = resources.getStringArray(R.array.Gallery101025_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // The title and caption arrays must be at least as long as the file array, or
                    // this index overruns. Passing the current captionsShown lets a newly built
                    // page match the others.
                    return PhotoViewerFragment.newInstance("Gallery101025/gallery_656997_663231_101025/" + photoFiles[i], photoTitles[i], photoCaptions[i], Gallery101025_Content.this.captionsShown, Gallery101025_Content.this.imageCache);
                }
            }
            return null;
        }
        
        @Override
        public final Object instantiateItem(final ViewGroup viewGroup, final int position) {
            final Object fragment = super.instantiateItem(viewGroup, position);
            if (fragment != null) {
                // The old reference for this position is cleared before it is replaced, so one
                // position never has two live entries.
                WeakReference<Fragment> referent = this.fragmentRefs.get(position);
                if (referent != null) {
                    referent.clear();
                }
                referent = new WeakReference<Fragment>((PhotoViewerFragment)fragment);
                this.fragmentRefs.put(position, referent);
            }
            return fragment;
        }
        
        @Override
        public final void destroyItem(final ViewGroup viewGroup, final int position, final Object o) {
            super.destroyItem(viewGroup, position, o);
            final WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }
    }
    
    /**
     * Reacts to every WALLPAPER_CHANGED broadcast but shows a toast only when wallpaperPending is
     * set, then lowers the flag, so each direct write gives at most one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        private WallpaperSetReceiver() {
        }

        WallpaperSetReceiver(final byte unused) {
            this();
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (Gallery101025_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery101025_Content.this.wallpaperPending = false;
            }
        }
    }
}
