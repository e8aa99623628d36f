/*
 * Shows a swipeable full-screen photo gallery whose pages come from three parallel string-array
 * resources (file names, titles, captions), with one PhotoViewerFragment per page. The pager
 * adapter creates fragments on demand and keeps weak references to them by position, so caption
 * visibility can be pushed to live pages on scroll, on page selection and from the options menu;
 * the caption flag survives recreation through the saved-state bundle. Share and set-as-wallpaper
 * both act on the current pager index: share wraps a content URI in a chooser, while wallpaper
 * checks storage permission, copies the asset to a public pictures folder, resolves a MediaStore
 * URI and offers an attach-data chooser, or in some cases writes the asset stream straight to
 * WallpaperManager. A wallpaper-changed receiver registered in onCreate and unregistered in
 * onDestroy shows a success toast after such a direct set.
 */
package com.mivorio.dev663231.app656997;

import android.Manifest;
import android.app.Dialog;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery103612_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this activity shares one checker; isParentReachable uses it to
     * allow up navigation only under the "material" theme.
     */
    private static MivorioActivity.ThemeChecker navigationHelper 
            = new MivorioActivity.ThemeChecker();

    PhotoViewPager pager;
    PhotoPagerAdapter adapter;
    int pageIndex = -1;
    /**
     * When true, onCreate jumps to the page given by the "index_position" intent extra.
     */
    private boolean shouldOpenAtIndex = true;
    /**
     * Evaluated once per instance; it gates the context menu entry, the options menu item and
     * every path inside setAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsEnabledByDefault = true;
    /**
     * Lives as long as the activity: registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    private PhotoState photoState = null;
    /**
     * Set true just before a direct WallpaperManager set and cleared on failure or by the
     * receiver, so the success toast appears only for direct sets started here, not for the
     * chooser route or outside changes.
     */
    private boolean wallpaperPending = false;
    /**
     * Caption state applied to every page; onCreate overwrites this initial value from saved state
     * or the default.
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    private ImageCache imageCache = null;
    /**
     * Kept as a field so the rationale dialog's listener can read it later; its value 2 is the
     * case handled in onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    /**
     * Returns a chooser around an ACTION_SEND intent of type image/jpeg whose EXTRA_STREAM is the
     * file-asset provider authority followed by the asset path, or null when sharing is off or
     * getPhotoPath gives an empty path for this index.
     */
    private Intent createShareIntent(int index) {
        Intent intent = null;
        Intent shareIntent;

        if (shareEnabled) {
            if (shareEnabled) {
                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");

                String path = getPhotoPath(index);
                if (path != "") {
                    Uri streamUri = Uri.parse(
                        "content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" 
                                + path);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, streamUri);
                } else {
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }

            if (shareIntent != null) {
                intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }   
        }

        return intent;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, the page at position and the one after it are both partly visible, so
        // both get the current caption state without animation; setFragmentCaptions ignores
        // position + 1 past the last page.
        setFragmentCaptions(position, captionsVisible, false);
        setFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        pager.activeView = null;
        setFragmentCaptions(position, captionsVisible, false);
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
        // Parent activity class names come from a resource array rather than code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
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

    /**
     * Needs pager to be set up by onCreate. With write-storage permission already granted it sets
     * the wallpaper for the current page at once; otherwise it shows a rationale dialog whose OK
     * button requests the permission, or requests it directly. A grant arrives in
     * onRequestPermissionsResult under code 2, which then calls setAsWallpaper for the page
     * current at that moment.
     */
    private void checkPermissionAndSetWallpaper() {
        permissionRequestCode = 2;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission)) {

                // Show an explanation to the user *asynchronously* -- don't
                // block
                // this thread waiting for the user's response! After the
                // user
                // sees the explanation, try again to request the
                // permission.
                String text = getString(R.string.file_save_permission_request);
                // One listener serves both buttons; Cancel only dismisses, so no request is made
                // and the wallpaper stays unchanged.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_NEGATIVE:
                                break;
                            case Dialog.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(
                                    Gallery103612_Content.this,
                                    new String[]{permission},
                                    permissionRequestCode);
                                break;
                        }
                    }
                };

                android.support.v7.app.AlertDialog.Builder builder =
                        new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(text)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener);
                builder.create().show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(Gallery103612_Content.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // Permission has already been granted
            setAsWallpaper(pager.getCurrentItem());
        }
    }
    
    /**
     * Runs on every ACTION_WALLPAPER_CHANGED broadcast but only toasts while a direct set is
     * pending, then clears the flag so later changes made elsewhere stay silent.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(
                    context, 
                    R.string.wallpaper_set_successfully, 
                    Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    // Asset path of the photo at the given index, or an empty string
    private String getPhotoPath(int index) {
        String result = "";

        Resources resources = getResources();
        String photoFiles[] = resources.getStringArray(R.array.Gallery103612_photo_files);
        // Range and blank checks: with a three-entry array, index -1 or 3 gives "", and so does an
        // index whose entry is blank.
        if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
            result 
                = "Gallery103612/gallery_656997_663231_103612/"
                        + photoFiles[index];
        }

        return result;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        int index = pager.getCurrentItem();

        if (index != -1) {
            // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share;
            // group 2 is consumed with no action.
            switch (item.getGroupId()) {
                case 1: // wallpaper
                    if (wallpaperEnabled) {
                        checkPermissionAndSetWallpaper();
                    }
                    return true;
                case 2:
                    return true;
                case 3: // share
                    if (shareEnabled) {
                        intent = createShareIntent(index);

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery103612_activity_title);

        // A saved bundle takes precedence over the default; if it lacks the key, captions come
        // back visible.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabledByDefault;
        }

        // One shared cache instance, handed to every fragment the adapter creates in getItem.
        imageCache = ImageCache.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper can be set from this screen, so the receiver never
        // misses the change caused by a direct set.
        registerReceiver(wallpaperReceiver, filter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 20 dp to pixels for the current density, e.g. 40 px at density 2.0; the int
        // cast truncates any fraction.
        int pixelMargin20dp = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 
            20, 
            getResources().getDisplayMetrics());
        pager.setPageMargin(pixelMargin20dp);
        // The adapter must be attached before setCurrentItem below, which relies on its page
        // count.
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        if (shouldOpenAtIndex) {
            int index = -1;
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }

            // -1 means the extra was absent; passing false jumps straight to the page without a
            // scroll animation.
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }
        
        LinearLayout adLayout =
                (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(
            ContextMenu menu, 
            View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // Arguments are group id, item id, order and title; onContextItemSelected dispatches
            // on the group id alone.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        MenuItem shareItem;

        // photo_viewer_options_menu.xml contains menu items for both
        // wallpaper & captions. Remove the items from memory if their
        // features are disabled
        if (menu != null) {
            // The captions item is removed only when captions are off by default; the wallpaper
            // item follows wallpaperEnabled.
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share action is added in code, not from the XML menu, and is shown in the
            // toolbar when there is room.
            shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    } 

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so the receiver is never left registered after
        // destruction.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int index;

        switch (item.getItemId()) {
            case R.id.captions:
                // Toggles captions: the visible page animates, and every other live page changes
                // without animation via the adapter's weak references; pages not yet created read
                // captionsVisible in getItem.
                captionsVisible = !captionsVisible;

                index = pager.getCurrentItem();
                setFragmentCaptions(index, captionsVisible, true);
                PhotoViewerFragment fragment;
                WeakReference<Fragment> wr;
                // Positions with no entry or whose fragment has been collected give null and are
                // skipped.
                for (int i = 0; i < adapter.getCount(); i++) {
                    wr = adapter.fragmentRefs.get(i);
                    fragment = (PhotoViewerFragment) (
                        (wr != null) ? wr.get() : null);
                    if (i != index && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                break;

            case R.id.set_as_wallpaper:
                checkPermissionAndSetWallpaper();
                break;

            case R.id.share:
                index = pager.getCurrentItem();
                Intent intent = createShareIntent(index);
                startActivity(intent);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The usual route copies the asset to a public pictures folder, finds or creates its
     * MediaStore row and opens an ACTION_ATTACH_DATA chooser so another app applies it. The direct
     * WallpaperManager route runs on API levels below 9 without set-as support, or when no
     * activity can take the chooser and WallpaperHelper has no fallback.
     */
    private void setAsWallpaper(int index) {
        boolean setManually = false;
        Uri imageUri = null;

        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < 9
                    && !WallpaperHelper.supportsSetAs()) {
                setManually = true;
            } else if (wallpaperEnabled) {
                String path = getPhotoPath(index);
                if (path != "") {
                    Uri fileUri = copyPhotoToGallery(index, wallpaperEnabled);

                    File tmpImgFile = new File(fileUri.getPath());
                    String absolutePicturePath = tmpImgFile.getAbsolutePath();

                    // Looks for an existing MediaStore image row whose DATA column equals the
                    // copy's path; if one is found, its _ID is appended to the external images
                    // URI.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.Media._ID },
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[] { absolutePicturePath }, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(id));
                    } else if (tmpImgFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, absolutePicturePath);
                        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // Closed on both branches once the row lookup is done.
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (imageUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        String chooserTitle = getString(R.string.set_as_chooser_title);
                        Intent chooser = Intent.createChooser(intent, chooserTitle);
                        // NEW_TASK lets the chosen app start in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException ex) {
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.runFallback(this);
                            } else {
                                setManually = true;
                            }
                        }
                    }
                }
            }
        }

        // Set the wallpaper directly from the asset
        if (setManually) {
            try {
                InputStream is = null;
                String path = getPhotoPath(index);

                if (path != "") {
                    try {
                        // Set before setStream so the change broadcast it causes triggers the
                        // success toast; cleared on IOException so a later unrelated change shows
                        // nothing.
                        wallpaperPending = true;
                        is = getResources().getAssets().open(path);
                        WallpaperManager.getInstance(Gallery103612_Content.this).setStream(is);
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(
                            Gallery103612_Content.this, 
                            R.string.failed_to_set_wallpaper, 
                            Toast.LENGTH_LONG).show();
                    }
                }
            } catch (NullPointerException ex) {
            }
        }
    }

    private Uri copyPhotoToGallery(int assetIndex, boolean isWallpaper) {
        Uri uri = null;
        File f = null;
        String prefix = "image";
        String extension = ".jpg";

        String assetPath = getPhotoPath(assetIndex);
        if (assetPath != "") {
            uri = Uri.parse(assetPath);
        }
        if (uri != null) {
            String assetFileName = uri.getLastPathSegment();

            // Determine name and extension
            extension = (assetFileName != null && assetFileName.lastIndexOf(".") >= 0) ? assetFileName.substring(assetFileName.lastIndexOf(".")) : "";

            if (isWallpaper) {
                prefix = "wallpaper";

                if (assetFileName != null &&
                        assetFileName.lastIndexOf(".") >= 0) {
                    prefix = "wallpaper";
                    extension = assetFileName.substring(assetFileName.lastIndexOf("."));
                } else {
                    prefix = "wallpaper";
                    extension = ".jpg";
                }
            } else if (assetFileName != null &&
                    assetFileName.lastIndexOf(".") >= 0) {

                // We can try to use the original name and extension
                prefix = assetFileName;
                extension = assetFileName.substring(assetFileName.lastIndexOf("."));
            }

            File pictures;
            // Below API 8 (FROYO) getExternalStoragePublicDirectory is unavailable, so the
            // Pictures path is built under the external storage root by hand.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                pictures = new File(
                        Environment.getExternalStorageDirectory() + "/Pictures/"
                                + "ViberContacts");
            } else {
                pictures = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES) + "/" + "ViberContacts");
            }
            // Creates the whole folder chain if it is missing.
            if (!pictures.exists()) {
                pictures.mkdirs();
            }

            String uniqueFileName = null;
            String path = pictures.getAbsolutePath();
            if (path != null) {
                uniqueFileName = buildUniqueFileUri(path, prefix, extension);
            }

            if (uniqueFileName != null) {
                uri = Uri.parse(uniqueFileName);
                if (uri != null) {
                    f = new File(uri.getPath());
                }
            } else {
                uri = null;
            }

            // If we've found a file name, copy the asset
            // for ACTION_ATTACH_DATA
            if (f != null) {
                try {
                    // AssetManager.openFd works only for assets stored uncompressed in the APK;
                    // otherwise it throws, and the exception is printed below.
                    copyAssetToFile(getResources().getAssets().openFd(assetPath), f);

                    // Add the picture to the Gallery
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    // Asks the media scanner to index the new file, so gallery apps see it and it
                    // can get a MediaStore row.
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return uri;
    }

    /**
     * Copies in 8 KB chunks until read returns -1. Any IOException is printed and rethrown to the
     * caller; both streams are closed in finally, input first.
     */
    private static void copyAssetToFile(
            AssetFileDescriptor sourceFileDescriptor, 
            File target) throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            int buffSize = 8192;
            byte[] buff = new byte[buffSize];
            bis = new BufferedInputStream(
                sourceFileDescriptor.createInputStream());
            bos = new BufferedOutputStream(
                    new FileOutputStream(target));
            int bytesRead = 0;
            while ((bytesRead = bis.read(buff)) != -1) {
                bos.write(buff, 0, bytesRead);
            }
        } catch (IOException iox) {
            iox.printStackTrace();
            throw iox;
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException iox2) {
                iox2.printStackTrace();
                throw iox2;
            }
        }
    }

    private static String buildUniqueFileUri(
            String path, 
            String prefix,
            String extension) {
        String tempFileName = prefix + extension;
        File f = new File(path, tempFileName);
        int i = 0;
        while (f.exists()) {
            i++;
            tempFileName = prefix + i + extension;
            f = new File(path, tempFileName);
        }

        return "file://" + path + "/" + tempFileName;
    }

    /**
     * Builds each page from the resource arrays; fragmentRefs maps each position to a weak
     * reference to its latest fragment, so the activity can reach live pages without keeping
     * destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, 
                WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the reference when the page is destroyed, so the caption loop no longer
            // reaches the removed fragment.
            WeakReference<Fragment> wr = fragmentRefs.get(position);
            if (wr != null) {
                wr.clear();
            }
        }

        @Override
        public final int getCount() {
            // Page count is the length of the files array; getItem indexes the titles and captions
            // arrays with the same position, so they must be at least as long.
            return getResources().getStringArray(R.array.Gallery103612_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;

            Resources resources = getResources();
            if (resources != null) {
                String photoFiles[] = 
                    resources.getStringArray(R.array.Gallery103612_photo_files);
                String photoTitles[] = 
                    resources.getStringArray(R.array.Gallery103612_photo_titles);
                String photoCaptions[] = 
                    resources.getStringArray(R.array.Gallery103612_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Each page gets its full asset path, title, caption, the current caption flag
                    // and the shared image cache.
                    fragment = PhotoViewerFragment.newInstance(
                        "Gallery103612/gallery_656997_663231_103612/" 
                                + photoFiles[position],
                        photoTitles[position], 
                        photoCaptions[position], 
                        captionsVisible, 
                        imageCache);
                }
            }

            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Returns the fragment already held for this position, or one from getItem; the cast
            // assumes every page is a PhotoViewerFragment.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment frg = (PhotoViewerFragment)obj;
                WeakReference<Fragment> wr = fragmentRefs.get(position);
                if (wr != null) {
                    wr.clear();
                }
                // Replaces any older reference, so the map always points at the fragment currently
                // placed for this position.
                fragmentRefs.put(position, new WeakReference<Fragment>(frg));
            }
            return obj;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the request code used in checkPermissionAndSetWallpaper.
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the flag before super, which restores view state; the key and its default
            // of true match onCreate and onSaveInstanceState.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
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
            // Same key read back in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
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
        // The layout must contain R.id.pager and R.id.contentAdLayout, both looked up in onCreate.
        setContentView(R.layout.photo_main);
    }

    /**
     * Indices outside 0..count-1 are ignored, e.g. position + 1 while on the last page.
     * instantiateItem returns the page's existing fragment or creates it, and also refreshes its
     * weak reference in the adapter.
     */
    private void setFragmentCaptions(
            int viewPagerIndex, 
            boolean captionsVisible, 
            boolean isAnimated) {
        PhotoViewerFragment fragment;
        if (viewPagerIndex >= 0 && viewPagerIndex < adapter.getCount()) {
            fragment = (PhotoViewerFragment) adapter.instantiateItem(
                pager, 
                viewPagerIndex);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, isAnimated);
            }
        }
    }
}
