/*
 * Shows a swipeable viewer over a fixed list of bundled photo assets, one fragment per page, with
 * a caption toggle, sharing through a content URI and a "set as wallpaper" action. The adapter
 * reads the file, title and caption string arrays and gives each new page fragment the current
 * caption flag and a shared image cache. The activity tracks live fragments through weak
 * references, so caption changes and page scrolls can reach pages that already exist. Wallpaper
 * requests first pass a storage-permission check, then copy the asset into public Pictures,
 * register it with the media store and offer an attach-data chooser, with a direct
 * WallpaperManager write as the last resort. A receiver registered in onCreate and unregistered in
 * onDestroy shows a success toast when a wallpaper change arrives while a direct write is pending.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery100761_Content extends MivorioActivity implements
        ViewPager.OnPageChangeListener {

    /**
     * Created once in the static initializer and shared by every instance; isParentReachable asks
     * it whether the "material" theme is active.
     */
    private static MivorioActivity.ThemeChecker themeHelper;

    static {
        Gallery100761_Content.themeHelper = new MivorioActivity.ThemeChecker();
    }

    /**
     * Found in onCreate; its current item is the photo index used by the share, wallpaper and
     * caption actions.
     */
    PhotoViewPager pager;


    int startIndex = -1;
    PhotoPagerAdapter pagerAdapter;


    /**
     * Set to 2 just before permission checks so the rationale dialog's listener can request with
     * the same code that onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;

    /**
     * When true, onCreate moves the pager to the "index_position" extra of the launching intent.
     */
    private boolean useIntentIndex = true;

    /**
     * Fixed in the constructor; gates the wallpaper entries of both menus and every branch of
     * setImageAsWallpaper.
     */
    private boolean wallpaperSupported = false;


    private boolean shareEnabled = true;

    /**
     * Used as the caption state on a fresh start; when false, the captions item is removed from
     * the options menu.
     */
    private boolean captionsEnabledByDefault = true;
    private PhotoState photoState = null;

    /**
     * True only between starting a direct WallpaperManager write and either its IOException or the
     * next wallpaper-changed broadcast, so only changes started here produce the success toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver(
    );

    /**
     * Toggled from the options menu, saved under "CaptionState" and handed to each fragment the
     * adapter creates.
     */
    private boolean captionsVisible;

    /**
     * Left null here and assigned in onCreate before the adapter can create any fragment.
     */
    private ImageCache imageCache;

    public Gallery100761_Content() {
        super();
        // Wallpaper support is decided once per instance and never changes afterwards.
        this.wallpaperSupported = !DeviceCapabilities.isWallpaperRestricted();
        this.shareEnabled = true;
        this.captionsEnabledByDefault = true;
        this.captionsVisible = this.captionsEnabledByDefault;
        this.imageCache = null;
    }

    /**
     * Copies the photo's asset into a folder under the public Pictures directory and returns its
     * file URI, or null when the index has no asset path. Wallpaper copies use the base name
     * "wallpaper"; other copies take the source's last path segment as the base, or "image" with
     * ".jpg" when that segment is missing or empty. The name is made unique with uniqueFileUri,
     * and a media-scan broadcast is sent after the copy so the picture shows up in galleries.
     */
    private Uri copyImageToPictures(final int photoIndex,
                                    final boolean isWallpaperOperation) {
        Uri result, source, dest;
        File targetFile;
        String assetPath, extension, targetDirUri, fileName;

        result = null;
        assetPath = this.getPhotoAssetPath(photoIndex);
        if ((assetPath != "")
                && ((source = Uri.parse(assetPath)) != null)) {
            // Set the base portion of the filename to use, and the extension
            final String sourceFileName = source.getLastPathSegment();
            // Text from the last dot onwards, so a segment "sunset.png" gives ".png"; a segment
            // with no dot gives "".
            final String extExtension =
                    (sourceFileName != null && sourceFileName.lastIndexOf(".") >= 0) ? sourceFileName.substring(sourceFileName.lastIndexOf(".")) : "";
            // For example, "sunset.png" gives base "wallpaper" and extension ".png", so the first
            // copy is "wallpaper.png"; a segment with no dot falls back to "wallpaper.jpg".
            if (isWallpaperOperation) {
                if ((sourceFileName != null)
                        && (sourceFileName.lastIndexOf(".") >= 0)) {
                    extension =
                            sourceFileName.substring(sourceFileName.lastIndexOf("."));
                    fileName = "wallpaper";
                } else {
                    extension = ".jpg";
                    fileName = "wallpaper";
                }
            } else {
                if ((sourceFileName != null)
                        && (!"".equals(sourceFileName))) {
                    extension = extExtension;
                    fileName = sourceFileName;
                } else {
                    extension = ".jpg";
                    fileName = "image";
                }
            }
            // Create the directory if it does not exist.
            if (Build.VERSION.SDK_INT >= 8) {
                // API 8 and later ask the platform for the public Pictures directory; older builds
                // assemble the same folder from the storage root by hand.
                targetFile =
                        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
            } else {
                targetFile =
                        new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
            }
            // mkdirs also creates missing parents; if the folder still cannot be made, opening the
            // output stream below throws an IOException.
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }
            targetDirUri =
                    targetFile.getAbsolutePath();
            if (targetDirUri != null) {
                targetDirUri = uniqueFileUri(targetDirUri,
                        fileName, extension);
            }
            if (targetDirUri != null) {
                dest = Uri.parse(targetDirUri);
            } else {
                dest = null;
            }
            if (dest != null) {
                targetFile = new File(dest.getPath());
            } else {
                targetFile = null;
            }
            if (targetFile != null) {
                try {
                    // openFd works only for assets stored uncompressed in the package; otherwise
                    // it throws an IOException, which lands in the catch below.
                    copyAssetToFile(this.getResources()
                            .getAssets()
                            .openFd(assetPath), targetFile);
                    // Announce new image so it appears in the gallery.
                    this.sendBroadcast(new Intent(
                            "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                            dest));
                    // Set only after both the copy and the scan request have been issued.
                    result = dest;
                } catch (final IOException e) {
                    e.printStackTrace();
                    // On an IOException the trace is printed and the destination URI is still
                    // returned.
                    result = dest;
                }
            }
        }
        return result;
    }

    /**
     * Builds a file URI in the given directory for a file name that does not
     * exist yet, adding a counter to the base name when needed.
     */
    private static String uniqueFileUri(final String directory,
                                        final String baseName,
                                        final String extension) {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int counter = 0;
        // Probes numbered names in order: if "wallpaper.jpg" and "wallpaper1.jpg" exist, counter
        // stops at 2 and the result ends in "wallpaper2.jpg".
        while (file.exists()) {
            counter++;
            fileName = baseName + counter + extension;
            file = new File(directory, fileName);
        }
        // The pieces are concatenated as-is, with no URI encoding of the directory or file name.
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Copies the asset's bytes into target in 8 KB chunks; any IOException is printed and rethrown
     * to the caller.
     */
    private static void copyAssetToFile(final AssetFileDescriptor assetFd,
                                        final File target) throws IOException {
        // Start as null so the finally block closes only the streams that were actually opened.
        InputStream assetStream = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        // Receive the file, write it to its destination.
        try {
            // Set up streams.
            final byte[] buf = new byte[8192];
            // Set up streams.
            assetStream = assetFd.createInputStream();
            bis = new BufferedInputStream(assetStream);
            bos = new BufferedOutputStream(new FileOutputStream(target));
            while (true) {
                final int read = bis.read(buf);
                // read returns -1 at end of stream; any other count, possibly less than the buffer
                // size, is written as-is.
                if (read == -1) {
                    break;
                }
                bos.write(buf, 0, read);
            }
        } catch (final IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                // Closing the buffered input stream also closes the asset stream beneath it.
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    // Closing the buffered output flushes its remaining bytes, so the file is
                    // complete only after this call.
                    bos.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns a chooser around an ACTION_SEND intent whose stream extra points at the photo
     * through the app's FileAssetProvider authority, with the asset path appended as the URI path.
     * Returns null when sharing is off or the position has no asset path.
     */
    private Intent createShareIntent(final int pagerPosition) {
        Intent shareIntent, chooserIntent;
        Uri assetUri;
        String assetPath;

        chooserIntent = null;
        shareIntent = null;

        if ((this.shareEnabled)) {
            if (this.shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                // The type is always image/jpeg, whatever the asset's extension.
                shareIntent.setType("image/jpeg");
                assetPath = this.getPhotoAssetPath(pagerPosition);
                if (assetPath != "") {
                    assetUri =
                            Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetPath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
                } else {
                    // Dropping the intent here makes the method return null instead of an empty
                    // chooser.
                    shareIntent = null;
                }
            }
            if (shareIntent != null) {
                chooserIntent =
                        Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }
        }
        return chooserIntent;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Read from the activity_000_classes string array on every call.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return
                this.getResources()
                        .getStringArray(R.array.activity_000_classes);

    }

    /**
     * Gets the asset path for the specified photo.
     * Assets are on the archive root and not on external storage.
     *
     * @param photoIndex photo index.
     * @return asset path or empty string if the index is out of range or the entry is empty.
     */

    private String getPhotoAssetPath(final int photoIndex) {
        String item, result;
        final Resources resources = this.getResources();
        String[] photos;
        photos =
                resources
                        .getStringArray(R.array.Gallery100761_photo_files);

        // Empty is the result for an out-of-range index or an empty array entry.
        result = "";
        if ((photoIndex >= 0) && (photoIndex < photos.length)) {
            item = photos[photoIndex];
            if (!"".equals(item)) {
                // For example, an entry "a.jpg" yields
                // "Gallery100761/gallery_656997_663231_100761/a.jpg", a path inside the package
                // assets.
                result =
                        "Gallery100761/gallery_656997_663231_100761/" + item;
            }
        }

        return result;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Parent navigation is offered only while ThemeChecker reports the "material" theme.
     */
    @Override
    protected boolean isParentReachable() {
        boolean result;
        MivorioActivity.ThemeChecker helper;

        helper = Gallery100761_Content.themeHelper;
        result = helper.isTheme(this, "material");

        return result;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group id, because onCreateContextMenu gives every item id 0: group 1 sets
     * the wallpaper, group 3 starts the share chooser, and group 2 is consumed with no action; any
     * other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        boolean result;
        int pagerPosition;
        final Intent shareIntent;

        pagerPosition = this.pager.getCurrentItem();

        result = true;

        // A position of -1 sends every item to the superclass instead.
        if (pagerPosition != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.wallpaperSupported) {
                        this.setWallpaperWithPermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        shareIntent = this.createShareIntent(pagerPosition);
                        if (shareIntent != null) {
                            // createShareIntent returns null for a page with no asset path, so the
                            // chooser is started only when one exists.
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setToolbarTitle(R.string.Gallery100761_activity_title);
        // Caption state from a previous instance wins; a bundle without the key defaults to
        // visible.
        if (savedInstanceState != null) {
            this.captionsVisible =
                    savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsEnabledByDefault;
        }
        // Must be assigned before the adapter creates fragments, because getItem passes
        // imageCache to every new PhotoViewerFragment.
        this.imageCache = ImageCache.getInstance(this);
        // Register receiver for wallpaper changes
        final IntentFilter theFilter =
                new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Must stay paired with the unregisterReceiver in onDestroy; unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        this.registerReceiver(this.wallpaperReceiver, theFilter);

        this.pagerAdapter = new PhotoPagerAdapter(
                this.getSupportFragmentManager());

        // Set up pager.
        this.pager =
                (PhotoViewPager) this.findViewById(R.id.pager);
        // Converts 20 dp to pixels for the gap between pages, e.g. 40 px at a density of 2.0.
        final int marginPx =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        20,
                        this.getResources().getDisplayMetrics());
        this.pager.setPageMargin(marginPx);
        // The adapter must be attached before setCurrentItem below can move to a page.
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        int startPosition;
        if (this.useIntentIndex) {
            final Intent callingIntent = this.getIntent();
            final Bundle extras = callingIntent.getExtras();
            if (extras != null) {
                // Without extras or the key, -1 leaves the pager on its first page.
                startPosition = extras.getInt("index_position", -1);
            } else {
                startPosition = -1;
            }
            if (startPosition != -1) {
                // ViewPager clamps the index into its page range; false jumps to the page with no
                // scroll animation.
                this.pager.setCurrentItem(startPosition, false);
            }
        }

        AdLoader.loadAd(this,
                (LinearLayout) this.findViewById(R.id.contentAdLayout),
                AdConfig.Placement.CONTENT);

    }

    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu,
                                    final View v,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, v, menuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperSupported) {
            // Group 1 is the wallpaper action in onContextItemSelected; it is added only when
            // wallpapers are supported.
            contextMenu.add(1,
                    0,
                    0,
                    R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            // Group 3 is the share action; group 2 is never added here.
            contextMenu.add(3,
                    0,
                    0,
                    R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        Menu optionsMenu;
        MenuItem shareItem;

        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu,
                menu);
        optionsMenu = menu;
        if (optionsMenu != null) {
            // The inflated menu carries captions and wallpaper items; they are removed when the
            // matching feature is off.
            if (!this.captionsEnabledByDefault) {
                optionsMenu.removeItem(R.id.captions);
            }
            if (!this.wallpaperSupported) {
                optionsMenu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // The share item is added in code with R.id.share, which is the id
            // onOptionsItemSelected matches for sharing.
            shareItem =
                    menu.add(0,
                            R.id.share,
                            0,
                            R.string.options_menu_share);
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
        // Paired with the registration in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean handled;
        boolean result;
        final Intent shareIntent;

        result = true;

        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                this.setWallpaperWithPermission();
                handled = true;
                break;
            case R.id.share:
                // Shares the photo on the currently shown page.
                shareIntent = this.createShareIntent(this.pager.getCurrentItem());
                this.startActivity(shareIntent);
                handled = true;
                break;
            case R.id.captions:
                // Flips the flag, animates the change on the visible page, then updates every
                // other tracked fragment without animation so off-screen pages already match when
                // swiped in.
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.pager.getCurrentItem();
                this.refreshFragment(currentItem, this.captionsVisible, true);
                PhotoViewerFragment photoFragment;
                WeakReference<Fragment> reference;
                // Loops over all page positions; positions with no entry or a cleared weak
                // reference yield null and are skipped.
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    reference = this.pagerAdapter.fragmentRefs.get(i);
                    photoFragment =
                            (PhotoViewerFragment) (reference != null ? reference.get() : null);
                    if ((i != currentItem) && (photoFragment != null)) {
                        photoFragment.setCaptionsVisible(this.captionsVisible,
                                false);
                    }
                }
                handled = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                // For items handled by the superclass, its answer becomes the return value.
                handled = result;
                break;
        }

        // The three items handled here always return true.
        result = handled;

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /*
     * Page change callbacks of the pager.
     */
    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void onPageScrolled(final int position,
                  final float positionOffset, final int positionOffsetPixels) {
        // While dragging, the page at position and the next one can both be on screen, so both get
        // the current caption state; refreshFragment ignores position + 1 past the last page.
        this.refreshFragment(position, this.captionsVisible, false);
        this.refreshFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public void onPageSelected(final int position) {
        final PhotoViewPager photoPager;

        photoPager = this.pager;
        // Clears the pager's activeView before the newly selected page gets its caption state.
        photoPager.activeView = null;
        this.refreshFragment(position, this.captionsVisible, false);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the one used by setWallpaperWithPermission and its rationale dialog.
            case 2: {
                // If request is granted, set the wallpaper.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Uses the page shown when the result arrives, which may differ from the page
                    // where the request started.
                    this.setImageAsWallpaper(this.pager.getCurrentItem());
                }

            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode,
                        permissions,
                        grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key and default as onCreate, before the superclass restores view
            // state.
            this.captionsVisible =
                    savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Restored in onCreate and onRestoreInstanceState under the same key.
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

    /**
     * Pager adapter backed by the array of photo_files.
     *
     */
    public final class PhotoPagerAdapter extends
            FragmentStatePagerAdapter {
        /**
         * Page position to weak reference of its live fragment, filled by instantiateItem.
         * destroyItem clears references but keeps the keys, so readers must check get() for null;
         * the weak references do not keep destroyed fragments alive.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs =
                new HashMap<>();

        public PhotoPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(final ViewGroup container,
                                final int position,
                                final Object object) {
            WeakReference<Fragment> reference;

            // The reference is cleared after the superclass has removed the fragment, so the
            // position reads as having no live fragment.
            super.destroyItem(container, position, object);
            reference =
                    this.fragmentRefs.get(position);

            if (reference != null) {
                reference.clear();
            }

        }

        @Override
        public int getCount() {
            // Read from resources on every call; the photo_files array alone sets the page count.
            return
                    Gallery100761_Content.this.getResources()
                            .getStringArray(R.array.Gallery100761_photo_files)
                            .length;
        }

        @Override
        public Fragment getItem(final int position) {
            Fragment result;
            String assetPath, captionText, photoTitle;
            final Resources resources;
            String[] photoFiles, photoTitles,  photoCaptions;

            result = null;
            resources = Gallery100761_Content.this.getResources();

            if ((resources != null)) {
                // All three arrays are indexed by the same position, so titles and captions need
                // at least as many entries as photo_files, or indexing throws
                // ArrayIndexOutOfBoundsException.
                photoFiles = resources.getStringArray(R.array.Gallery100761_photo_files);
                photoTitles = resources.getStringArray(R.array.Gallery100761_photo_titles);
                photoCaptions = resources.getStringArray(R.array.Gallery100761_photo_captions);

                if ((photoFiles != null)
                        && (photoTitles != null)
                        && (photoCaptions != null)) {
                    // Unlike getPhotoAssetPath, an empty file entry still yields a path that ends
                    // at the folder.
                    assetPath =
                            "Gallery100761/gallery_656997_663231_100761/" + photoFiles[position];
                    photoTitle = photoTitles[position];
                    captionText = photoCaptions[position];
                    // Each new fragment gets the caption flag as it is now; later toggles reach it
                    // only through fragmentRefs or refreshFragment.
                    result =
                            PhotoViewerFragment.newInstance(assetPath,
                                    photoTitle,
                                    captionText,
                                    Gallery100761_Content.this.captionsVisible,
                                    Gallery100761_Content.this.imageCache);

                }
            }
            return result;
        }

        @Override
        public Object instantiateItem(final ViewGroup container,
                                      final int position) {
            Object instance;
            PhotoViewerFragment photoFragment;
            WeakReference<Fragment> reference;

            // The superclass returns the fragment it already holds for the position, or builds one
            // through getItem.
            instance = super.instantiateItem(container,
                    position);

            if (instance != null) {
                // Every page is assumed to be a PhotoViewerFragment, since getItem creates only
                // those.
                photoFragment = (PhotoViewerFragment) instance;
                // Create a weak reference, clearing the existing one if present
                reference =
                        this.fragmentRefs.get(position);
                // Clearing the old reference first keeps the map at one live entry per position.
                if (reference != null) {
                    reference.clear();
                }
                reference =
                        new WeakReference<>(photoFragment);
                this.fragmentRefs.put(position, reference);
            }
            return instance;
        }

    }

    /**
     * Applies a caption state to the fragment at position, ignoring positions outside the adapter
     * range. For example, with 5 photos, the call for position 5 from onPageScrolled on the last
     * page does nothing.
     */
    private void refreshFragment(final int position,
                                 final boolean captionsVisible,
                                 final boolean animate) {
        final PhotoViewerFragment photoFragment;
        final PhotoPagerAdapter adapter = this.pagerAdapter;
        if ((position >= 0) && (position < adapter.getCount())) {
            // instantiateItem returns the fragment the adapter already holds for the position or
            // creates one through getItem, and records it in fragmentRefs.
            photoFragment =
                    (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager,
                            position);
            if (photoFragment != null) {
                photoFragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    /**
     * On API 9 and later, or when WallpaperHelper.supportsSetAs allows it, copies the photo to
     * Pictures, finds or creates its media-store row and offers an ACTION_ATTACH_DATA chooser. If
     * no activity takes the chooser, WallpaperHelper's fallback runs, or else the asset stream is
     * written to WallpaperManager. Older builds without that support write the stream directly.
     */
    private void setImageAsWallpaper(final int pagerPosition) {
        String assetPath;
        InputStream stream;
        stream = null;

        if (this.wallpaperSupported) {
            if ((Build.VERSION.SDK_INT >= 9) || WallpaperHelper.supportsSetAs()) {
                if (this.wallpaperSupported) {
                    assetPath = this.getPhotoAssetPath(pagerPosition);
                    if (assetPath != "") {
                        Uri destination, source;
                        // get a File copy of the image in external storage
                        source =
                                this.copyImageToPictures(pagerPosition,
                                        this.wallpaperSupported);
                        File file = new File(source.getPath());

                        // Set up the MediaStore.
                        final Uri mediaUri =
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        final String dataPath =
                                file.getAbsolutePath();

                        destination = null;
                        Cursor cursor = null;
                        final String URI_COLUMN = "_id";
                        // Looks up an existing media-store row whose DATA column equals the copied
                        // file's absolute path.
                        cursor =
                                this.getContentResolver()
                                        .query(mediaUri,
                                                new String[]{URI_COLUMN},
                                                MediaStore.MediaColumns.DATA + "=? ",
                                                new String[]{dataPath},
                                                null);
                        // Covers both a failed query (null cursor) and a query with no rows.
                        final boolean empty =
                                cursor == null || !cursor.moveToFirst();
                        if (!empty) {
                            int id;
                            id = cursor.getInt(cursor.getColumnIndex(URI_COLUMN));
                            // An existing row id such as 42 becomes the media content URI with
                            // "/42" appended.
                            destination =
                                    Uri.withAppendedPath(mediaUri,
                                            String.valueOf(id));
                        } else if (file.exists()) { // The file is new.
                            ContentValues values;
                            values = new ContentValues();
                            // A new row is inserted with only the file path, giving the chooser a
                            // content URI for the copy.
                            values.put(MediaStore.MediaColumns.DATA,
                                    dataPath);
                            destination = this.getContentResolver()
                                    .insert(mediaUri, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        // Without a media-store URI no chooser is shown and nothing else happens.
                        if (destination != null) {
                            // Create a chooser.
                            final Intent attachIntent =
                                    new Intent(Intent.ACTION_ATTACH_DATA);
                            attachIntent.setDataAndType(destination,
                                    "image/*");
                            attachIntent.putExtra("mimeType", "image/*");
                            final Intent theChooser =
                                    Intent.createChooser(attachIntent,
                                            this.getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chosen app run in its own task.
                            theChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                // Invoke it.
                                this.startActivity(theChooser);
                            } catch (final ActivityNotFoundException anf) {
                                // No activity could handle the chooser.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.runFallback(this);
                                } else {
                                    // Last resort: set the wallpaper directly.

                                    try {
                                        if (assetPath != "") {
                                            try {
                                                // Set before the write so the wallpaper-changed
                                                // broadcast it triggers shows the success toast.
                                                this.wallpaperPending = true;
                                                stream =
                                                        this.getResources()
                                                                .getAssets()
                                                                .open(assetPath);
                                                WallpaperManager.getInstance(this)
                                                        .setStream(stream);
                                            } catch (final IOException e1) {
                                                // Reset on failure so a later unrelated wallpaper
                                                // change does not show the success toast.
                                                this.wallpaperPending = false;
                                                Toast.makeText(this,
                                                        R.string.failed_to_set_wallpaper,
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                            }

                                        }
                                    } catch (NullPointerException e){
                                    }

                                }
                            }
                        }

                    }
                }
            } else {
                if (this.wallpaperSupported) {
                    assetPath = this.getPhotoAssetPath(pagerPosition);
                    if (assetPath != "") {
                        try {
                            // Same direct write as the last-resort branch above, used when the
                            // attach-data chooser is not available on this build.
                            this.wallpaperPending = true;
                            stream =
                                    this.getResources()
                                            .getAssets()
                                            .open(assetPath);
                            WallpaperManager.getInstance(this)
                                    .setStream(stream);
                        } catch (final IOException e) {
                            this.wallpaperPending = false;
                            Toast.makeText(this,
                                    R.string.failed_to_set_wallpaper,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * If WRITE_EXTERNAL_STORAGE is already granted, the current page becomes the wallpaper at
     * once. Otherwise the permission is requested directly, or a rationale dialog is shown first
     * when the platform says one is due, and its OK button makes the request. Either way the
     * answer reaches onRequestPermissionsResult with code 2.
     */
    private void setWallpaperWithPermission() {
        boolean showRationale;

        this.permissionRequestCode = 2;

        // Check if we have permission to write the image to external storage
        showRationale = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation to the user?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRationale =
                        true;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            this.setImageAsWallpaper(this.pager.getCurrentItem());
        }
        // The dialog is shown after the permission branches, only when the platform asked for a
        // rationale.
        if (showRationale) {
            final String mStoragePermissionRationale =

                    this.getString(R.string.file_save_permission_request);
            final DialogInterface.OnClickListener dialogListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int which) {
                            // Only the positive button requests the permission.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                ActivityCompat.requestPermissions(
                                        Gallery100761_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        Gallery100761_Content.this.permissionRequestCode);
                            }
                        }
                    };

            // Both buttons share one listener, so Cancel just closes the dialog without
            // requesting.
            new android.support.v7.app.AlertDialog.Builder(this).

                    setMessage(mStoragePermissionRationale).
                    setPositiveButton(android.R.string.ok, dialogListener).
                    setNegativeButton(android.R.string.cancel, dialogListener).
                    create().
                    show();
        }
    }

    /**
     * Receives ACTION_WALLPAPER_CHANGED while the activity is alive, as registered in onCreate.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Any wallpaper change that arrives while a direct write is pending shows the toast;
            // clearing the flag limits it to one toast per write.
            if (Gallery100761_Content.this.wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                Gallery100761_Content.this.wallpaperPending = false;
            }

        }

    }

}
