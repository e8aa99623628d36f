/*
 * Shows the app's bundled asset photos in a swipeable pager, with one fragment per entry of the
 * photo file array and the title and caption arrays read at the same index. The options and
 * context menus offer three actions: sharing the current photo through a content URI, toggling
 * captions on every live page, and setting the photo as wallpaper. Setting a wallpaper runs
 * through ensureStoragePermission, then the permission result, then setAsWallpaper. That method
 * either streams the asset straight to WallpaperManager, or copies it into the public Pictures
 * folder, finds or adds its media store row and opens an "attach data" chooser. Caption visibility
 * is saved and restored under "CaptionState", and wallpaperPending is shared with the broadcast
 * receiver registered in onCreate and unregistered in onDestroy.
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
import android.support.v7.app.AlertDialog;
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

public class Gallery100752_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int lastIndex = -1;
    /**
     * When true, onCreate moves the pager to the page given by the launching intent's
     * "index_position" extra.
     */
    private boolean scrollToIntentIndex = true;
    /**
     * Computed once when the activity is constructed. It gates the wallpaper menu items and every
     * wallpaper path in setAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Set to 2 by ensureStoragePermission and used as the request code in the rationale dialog;
     * onRequestPermissionsResult matches the literal 2, so the two must stay equal.
     */
    private int storagePermissionRequest;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private PhotoState photoState = null;
    /**
     * True only from the moment a direct setStream starts until the next wallpaper-changed
     * broadcast or an IOException. This keeps the receiver from showing a success toast for
     * wallpaper changes made elsewhere.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsEnabled, but onCreate and onRestoreInstanceState overwrite it with any
     * saved state before pages are shown.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Null until onCreate assigns it. onCreate does this before the adapter is attached, so every
     * fragment built by getItem receives the cache.
     */
    private ImageCache imageCache = null;

    /**
     * Builds the photo fragments and keeps weak references to them by page position. The caption
     * toggle uses these references to reach live fragments without keeping destroyed pages in
     * memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds at most one key per page position. Entries are cleared, never removed, so a lookup
         * can return a reference whose get() yields null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {
            super.destroyItem(container, position, object);

            // The reference is cleared rather than the key removed; later caption updates then
            // skip this position because get() returns null.
            WeakReference<Fragment> fRef = fragmentRefs.get(position);
            if (fRef != null) {
                fRef.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count comes from the file array alone. The title and caption arrays need at
            // least as many entries, or getItem indexes past their end.
            return getResources().getStringArray(R.array.Gallery100752_photo_files).length;
        }

        @Override
        public final Fragment getItem(final int position) {
            PhotoViewerFragment fragment = null;
            final Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery100752_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery100752_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery100752_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Uses the same asset directory prefix as getPhotoPath, so the fragment and
                    // the share and wallpaper actions all address the same asset for a given
                    // position.
                    fragment = PhotoViewerFragment.newInstance("Gallery100752/gallery_656997_663231_100752/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
                }
            }
            return fragment;
        }

        @Override
        public final Object instantiateItem(final ViewGroup container, final int position) {
            // The superclass may hand back a fragment restored from saved state instead of calling
            // getItem. Refreshing the weak reference here on every call keeps fragmentRefs
            // pointing at the fragment actually shown.
            final Object object = super.instantiateItem(container, position);

            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> fRef = fragmentRefs.get(position);
                if (fRef != null) {
                    fRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return object;
        }
    }

    /** Handler for wallpaper change broadcasts. */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // ACTION_WALLPAPER_CHANGED arrives for any wallpaper change, so the toast appears only
            // when this activity started one, and the flag is reset so it appears just once.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Returns the asset path for a page, or the empty string when the index is out of range or the
     * array entry is empty. For example, with 5 entries, index -1 or 5 gives "". Callers test the
     * result against the empty-string constant.
     */
    private String getPhotoPath(final int index) {
        String photoPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery100752_photo_files);
        if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
            photoPath = "Gallery100752/gallery_656997_663231_100752/" + photoFiles[index];
        }
        return photoPath;
    }

    private void setAsWallpaper(final int index) {
        if (!wallpaperEnabled) {
            return;
        }
        // On API levels below 9, and when WallpaperHelper reports no set-as support, the asset is
        // streamed directly into WallpaperManager. The pending flag is raised first so the
        // broadcast that follows shows the success toast, and it is lowered again if the asset
        // cannot be opened.
        if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.supportsSetAs()) {
            String photoPath = getPhotoPath(index);
            if (photoPath != "") {
                try {
                    wallpaperPending = true;
                    InputStream s = getResources().getAssets().open(photoPath);
                    WallpaperManager.getInstance(Gallery100752_Content.this).setStream(s);
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(Gallery100752_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            return;
        }

        if (!wallpaperEnabled) {
            return;
        }

        String path = getPhotoPath(index);
        if (path == "") {
            return;
        }

        //copy image to Pictures directory.
        Uri fileUri = copyAssetToPictures(index, wallpaperEnabled);
        File photoFile = new File(fileUri.getPath());
        String photoFilePath = photoFile.getAbsolutePath();

        // Look up the copied file in the media store, or insert it if it is missing.
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.ImageColumns._ID },
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[] {photoFilePath}, null);

        Uri fileContentUri = null;
        // The query matches the DATA column exactly against the absolute path. The first row's _ID
        // is appended to the external images URI, so an id of 42 becomes that URI followed by
        // "/42".
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            Uri uri = Uri.parse("" + MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            fileContentUri = Uri.withAppendedPath(uri, ""+ id);
        } else {
            // A row is inserted only when the copy exists on disk. If the copy failed,
            // fileContentUri stays null and no chooser is launched.
            if (photoFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, photoFilePath);
                fileContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // The cursor is closed after both branches, whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
        if (fileContentUri != null) {
            // ACTION_ATTACH_DATA with an image type lets installed apps offer to use the image,
            // for example as wallpaper. The chooser gets FLAG_ACTIVITY_NEW_TASK before it is
            // started.
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(fileContentUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            Intent chooser = Intent.createChooser (intent, getString(R.string.set_as_chooser_title));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                startActivity(chooser);
            } catch (ActivityNotFoundException _ane) {
                if (WallpaperHelper.hasFallback()) {
                    WallpaperHelper.runFallback(Gallery100752_Content.this);
                } else {
                    try {
                        if (path != "") {
                            try {
                                wallpaperPending = true;
                                InputStream s = getResources().getAssets().open(path);
                                WallpaperManager.getInstance(Gallery100752_Content.this).setStream(s);
                            } catch (IOException e) {
                                wallpaperPending = false;
                                Toast.makeText(Gallery100752_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException ex) {

                    }
                }
            }
        }
    }

    /**
     * Copies the descriptor's bytes to dst in 8 KB chunks until read returns -1. Both streams are
     * closed in the finally block, and any IOException is printed and then rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor afd, final File dst) throws IOException {
        byte[] buffer = new byte[8192];
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            for (int len; (len = in.read(buffer)) != -1; )
                out.write(buffer, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Uri copyAssetToPictures(final int index, boolean asWallpaper) {
        String src = getPhotoPath(index);
        if (src == "") {
            return null;
        }

        Uri resultUri = null;

        Uri srcUri = null;
        if (src != "") {
            // Parse the asset into a URI
            srcUri = Uri.parse(src);
            if (srcUri != null) {
                // The last segment of the relative asset path is the file name, for example
                // "sunset.png" at the end of the asset directory path.
                String fileName = srcUri.getLastPathSegment();
                String ext = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";
                // For a wallpaper copy, the base name is always "wallpaper" and only the original
                // extension is kept, with ".jpg" used when there is none. For example,
                // "sunset.png" gives "wallpaper" plus ".png", and "sunset" gives "wallpaper.jpg".
                if (asWallpaper) {
                    if (fileName == null || fileName.lastIndexOf(".") < 0) {
                        fileName = "wallpaper";
                        ext = ".jpg";
                    } else {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else  {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        ext = ".jpg";
                    }
                }

                final String pathSep = File.separator + "ViberContacts";
                File dstFile;

                // getExternalStoragePublicDirectory exists only from API 8, so older devices build
                // the Pictures path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= 8) {
                    dstFile = new File(android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), pathSep);
                } else {
                    dstFile = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + pathSep);
                }

                if (!dstFile.exists()) {
                    dstFile.mkdirs();
                }

                String fullPicPath = dstFile.getAbsolutePath();
                if (fullPicPath != null) {
                    // Picks a name that does not yet exist in the folder, so earlier wallpaper
                    // copies are not overwritten.
                    fullPicPath = uniqueFileUri(fullPicPath, fileName, ext);
                }

                if (fullPicPath != null) {
                    resultUri = Uri.parse(fullPicPath);
                }

                if (resultUri != null) {
                    dstFile = new File(resultUri.getPath());
                } else {
                    dstFile = null;
                }

                if (dstFile != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the package;
                        // otherwise it throws and the exception is printed here. The URI is still
                        // returned in that case, which is why setAsWallpaper checks that the file
                        // exists.
                        copyStream(getResources().getAssets().openFd(src), dstFile);
                        // Asks the media scanner to index the new file, so it shows up in the
                        // media store.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return resultUri;
    }

    /**
     * Tries the name with the extension first, then adds 1, 2 and so on until no file with that
     * name exists on disk. For example, if wallpaper.jpg and wallpaper1.jpg both exist, the result
     * ends in wallpaper2.jpg.
     */
    private static String uniqueFileUri(final String path, final String fileName, final String ext) {
        int num = 0;
        String nowFileName = fileName + ext;
        File dstFileToCheck = new File(path, nowFileName);
        while (dstFileToCheck.exists()) {
            nowFileName = fileName + (++num) + ext;
            dstFileToCheck = new File(path, nowFileName);
        };
        return "file://" + path + File.separator + nowFileName;
    }

    /**
     * Sets the wallpaper for the current page straight away when write permission is already held.
     * Otherwise it requests the permission, first showing an explanation dialog when the platform
     * says a rationale is due. A granted request continues in onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        final Context context = Gallery100752_Content.this;
        storagePermissionRequest = 2;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(
                    Gallery100752_Content.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String text = getString(R.string.file_save_permission_request);

                // The same listener serves both dialog buttons; only the positive one requests the permission.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button matters here, so the cancel button simply
                        // closes the dialog without requesting anything.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery100752_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        storagePermissionRequest);
                        }
                    }
                };

                AlertDialog dialog = new AlertDialog.Builder(Gallery100752_Content.this).setMessage(text)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener).create();

                dialog.show();

            } else {
                ActivityCompat.requestPermissions(Gallery100752_Content.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 is handled here and returns without calling the superclass. An empty
        // grantResults, as on an interrupted request, does nothing; other codes go to the
        // superclass.
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns null when sharing is off or the page has no asset. Otherwise it returns a chooser
     * wrapping ACTION_SEND, whose stream is a content URI made of the app's FileAssetProvider
     * authority followed by the asset path. The type is always image/jpeg, whatever the file
     * extension.
     */
    private Intent createShareIntent(final int index) {
        Intent sendIntent = null;
        if (shareEnabled) {
            if (shareEnabled) {
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/jpeg");
                String path = getPhotoPath(index);
                if (path != "") {
                    sendIntent.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/"+path));
                } else {
                    sendIntent = null;
                }
            }
            if (sendIntent != null) {
                sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
            }
        }
        return sendIntent;
    }

    /**
     * Gets the page's fragment through instantiateItem, which returns the fragment already added
     * for that position. Positions outside the adapter are ignored, for example position + 1 on
     * the last page.
     */
    private void updateFragmentCaption(int position, boolean newState, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            Object o = pagerAdapter.instantiateItem(pager, position);
            PhotoViewerFragment currentFragment = (PhotoViewerFragment) o;
            if (currentFragment != null) {
                currentFragment.setCaptionsVisible(newState, animate);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag, both the current page and the next one get the caption state without
        // animation, so the page sliding in already matches.
        updateFragmentCaption(position, captionsVisible, false);
        updateFragmentCaption(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        pager.activeView = null;
        updateFragmentCaption(position, captionsVisible, false);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        int index = pager.getCurrentItem();
        if (index != -1) {
            // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share.
            // Group 2 is never added there and does nothing.
            switch (item.getGroupId()) {
                case 1: //wallpaper
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                    break;
                case 2: //Caption
                    break;
                case 3: //share
                    if (shareEnabled) {
                        Intent sendIntent = createShareIntent(index);
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery100752_activity_title);

        if (savedInstanceState != null) {
            // Saved state takes priority over captionsEnabled, and a bundle without the key counts
            // as captions shown.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }

        // Must run before setAdapter below, since getItem passes this cache to every fragment it
        // creates.
        imageCache = ImageCache.getInstance(this);

        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
        // this activity instance.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 20dp page gap to pixels for the current screen, for example 40 px at a
        // density of 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (scrollToIntentIndex) {
            final Bundle b = getIntent().getExtras();
            int index = -1;
            if (b != null) {
                // A missing extras bundle or a missing key leaves the index at -1, so the pager
                // stays on its first page. Otherwise it jumps to the given page without animation.
                index = b.getInt("index_position", -1);
            }
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Each action is identified by its group id, with item id 0, which is how
        // onContextItemSelected tells them apart.
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
        // The inflated menu supplies the captions and wallpaper items, which are removed when
        // disabled. The share item is added here with R.id.share, so onOptionsItemSelected handles
        // it together with the inflated items.
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.share:
                {
                    // Shares the photo on the page currently shown.
                    Intent sendIntent = createShareIntent(pager.getCurrentItem());
                    startActivity(sendIntent);
                }
                break;
            case R.id.captions:
                // The page being viewed changes state with animation. Every other fragment still
                // reachable through the adapter's weak references changes instantly, so pages
                // swiped to later already match.
                captionsVisible = !captionsVisible;
                int curItem = pager.getCurrentItem();
                updateFragmentCaption(curItem, captionsVisible, true);
                // Apply the new caption state to the other cached fragments.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> fRef = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment =
                            (PhotoViewerFragment) (fRef != null ? fRef.get() : null);
                    // Pages whose references were cleared or collected are skipped, along with the
                    // current page, which was already updated with animation.
                    if (i != curItem && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                // Unlike the context menu, this path does not check wallpaperEnabled, because the
                // item is removed from the menu when wallpaper is disabled.
                ensureStoragePermission();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs after onCreate, and re-reads the same key so captionsVisible agrees with the
            // saved state.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        // Always call through to the superclass method
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Always call through to the superclass method first
        super.onSaveInstanceState(outState);

        // Save the caption visibility
        if (outState != null) {
            // Read back under the same key in onCreate and onRestoreInstanceState.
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
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isDetailActivity() { return true; }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * A single static checker shared by all instances of this activity.
     */
    private static MivorioActivity.ThemeChecker navHelper = new MivorioActivity.ThemeChecker();

    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only when the checker reports the "material" theme
        // for this activity.
        return navHelper.isTheme(this, "material");
    }
}
