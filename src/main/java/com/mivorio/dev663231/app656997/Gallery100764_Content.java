/*
 * Shows a swipeable, full-screen pager of photos bundled as assets. The file names, titles and
 * captions come from three parallel string arrays. The user can toggle captions, share a photo or
 * set it as wallpaper. onCreate attaches a PhotoPagerAdapter that builds one PhotoViewerFragment
 * per entry and keeps weak references to the pages that exist, so caption toggles and page changes
 * can reach pages already built. Setting a wallpaper passes a storage-write permission check, then
 * exports the asset to the public Pictures directory, registers it with MediaStore and offers it
 * to a "set as" chooser, with WallpaperManager as the last resort. The wallpaperPending flag links
 * that last resort to WallpaperReceiver, which confirms the change when the system broadcasts it.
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
import android.support.v4.content.ContextCompat;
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

public class Gallery100764_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Created in onCreate; its page count bounds updateFragment, and its fragments map lets the
     * caption toggle reach every page that exists.
     */
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    int currentIndex = -1;

    /**
     * When true, onCreate opens the pager at the launching intent's "index_position" extra instead
     * of the first page.
     */
    private boolean restoreIndexFromIntent = true;

    /**
     * Fixed when the activity is constructed; when false, neither menu offers a wallpaper entry
     * and setWallpaperFromPhoto does nothing.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    /**
     * Start value for captionsVisible when there is no saved state; when false,
     * onCreateOptionsMenu also removes the captions toggle.
     */
    private boolean captionsDefault = true;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens only between those two
     * calls.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private PhotoState photoState = null;
    /**
     * Set just before WallpaperManager.setStream and cleared on failure or by WallpaperReceiver,
     * so the success toast appears only for a wallpaper this activity set directly.
     */
    private boolean wallpaperPending = false;

    /**
     * One caption state shared by all pages: getItem reads it for new fragments and updateFragment
     * pushes it into existing ones.
     */
    private boolean captionsVisible = captionsDefault;

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Obtained in onCreate before the adapter exists and handed to every PhotoViewerFragment the
     * adapter creates.
     */
    private ImageCache imageCache = null;

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return themeChecker.isTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    private Uri exportPhotoToPictures(int index, boolean isWallpaper) {
        String assetPath = getPhotoAssetPath(index);
        if (assetPath != "") {
            String assetName = null;
            String assetExt = null;
            String assetNamePrefix = null;
            String useExt = null;
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                assetName = assetUri.getLastPathSegment();
                // The extension keeps its leading dot: "beach.png" gives ".png", and a name
                // without a dot gives "".
                assetExt = (assetName != null && assetName.lastIndexOf(".") >= 0) ? assetName.substring(assetName.lastIndexOf(".")) : "";
            } else {
                return null;
            }
            // When isWallpaper is set, the asset's own name is dropped: "beach.png" becomes
            // "wallpaper.png", keeping only the extension.
            if (isWallpaper) {
                if (assetName == null || assetName.lastIndexOf(".") < 0) {
                    assetNamePrefix = "wallpaper";
                    useExt = ".jpg";
                }
                else {
                    assetNamePrefix = "wallpaper";
                    useExt = assetName.substring(assetName.lastIndexOf("."));
                }
            }
            else {
                // A null or empty name falls back to "image" + ".jpg". Otherwise the whole last
                // path segment, extension included, becomes the prefix, and assetExt is appended
                // after it.
                if (assetName == null || "".equals(assetName)) {
                    assetNamePrefix = "image";
                    useExt = ".jpg";
                }
                else {
                    assetNamePrefix = assetName;
                    useExt = assetExt;
                }
            }
            // create or obtain the viber save folder
            File destFolder = null;
            // On API 8 and later the platform supplies the public Pictures directory; earlier
            // versions build a Pictures folder by hand under the root of external storage, with
            // the same subfolder inside it.
            if (android.os.Build.VERSION.SDK_INT >= 8) {
                destFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
            }
            else {
                destFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
            }
            if (!destFolder.exists()) {
                // mkdirs also creates any missing parent directories.
                destFolder.mkdirs();
            }
            String destFolderPath = destFolder.getAbsolutePath();
            Uri destUri = null;
            if (destFolderPath != null) {
                // uniqueFilePath returns a name that does not exist yet, so an earlier export is
                // never overwritten.
                String destPath = Gallery100764_Content.uniqueFilePath(destFolderPath, assetNamePrefix, useExt);
                if (destPath != null) {
                    destUri = Uri.parse(destPath);
                }
            }
            // save the photo from assets to the destination file
            if (destUri != null) {
                File pictureFile = new File(destUri.getPath());
                if (pictureFile != null) {
                    try {
                        Gallery100764_Content.copyAssetToFile(getResources().getAssets().openFd(assetPath), pictureFile);
                        // notify media applications of change (image viewers, etc.)
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
                        // The scan broadcast asks the media scanner to index the new file;
                        // setWallpaperFromPhoto later looks the file up in MediaStore by path.
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
            return destUri;
        }
        return null;
    }

    private static String uniqueFilePath(String folder, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(folder, fileName);
        int i = 0;
        while (file.exists()) {
            i++;
            fileName = baseName + i + extension;
            file = new File(folder, fileName);
        }
        return "file://"+folder+File.separator+fileName;
    }

    /**
     * Request code for the rationale dialog's permission request; onRequestPermissionsResult
     * matches on the literal 2, which is the value set here.
     */
    private int permissionRequestCode;

    /**
     * Both wallpaper menu entries start here. If storage write permission is already granted, the
     * current page becomes the wallpaper at once. Otherwise the permission is requested, after a
     * rationale dialog when the system says one is due, and the wallpaper step then runs from
     * onRequestPermissionsResult.
     */
    private void setWallpaperWithPermission() {
        permissionRequestCode = 2; // storage permission request code
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String permissionString = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener mylistener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int button) {
                        switch (button) {
                            // Only OK requests the permission; Cancel uses the same listener but
                            // matches no case, so it does nothing.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery100764_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(permissionString).setPositiveButton(android.R.string.ok, mylistener).setNegativeButton(android.R.string.cancel, mylistener).create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        else {
            setWallpaperFromPhoto(pager.getCurrentItem());
        }
    }

    /**
     * Pushes caption visibility into the fragment at index. instantiateItem returns that page's
     * fragment, creating it if needed. Out-of-range indexes are ignored, which matters because
     * onPageScrolled passes position + 1 even on the last page.
     */
    private void updateFragment(int index, boolean captionsVisible, boolean animate) {
        if ( index >= 0 && index < adapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    /**
     * Streams the asset into destinationFile in 8 KB chunks. Any IOException is logged and
     * rethrown to the caller. Both streams are closed in finally, input first, and closing the
     * buffered output stream writes out the last partial chunk.
     */
    private static void copyAssetToFile(AssetFileDescriptor srcFileDescr, File destinationFile)
        throws IOException {
            // Now do the copy
            byte[] b = new byte[8192];
            int read;
            InputStream assetStream = null;
            OutputStream fileOutStream = null;
            try {
                assetStream = new BufferedInputStream(srcFileDescr.createInputStream());
                fileOutStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
                // read returns -1 at end of stream; a 20000-byte asset is written as 8192, 8192
                // and then 3616 bytes.
                while ((read = assetStream.read(b)) != -1) {
                    fileOutStream.write(b, 0, read);
                }

            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } finally {
                try {
                    if (assetStream != null) {
                        assetStream.close();
                    }
                    if (fileOutStream != null) {
                        fileOutStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }

    /**
     * Returns a chooser wrapping an ACTION_SEND intent, or null when sharing is off or the index
     * has no asset path. The stream Uri is the app's own provider authority followed by the
     * asset-relative path. The type is always image/jpeg, whatever the file's extension.
     */
    private Intent createShareIntent(int index) {
        Intent resultIntent = null;
        if (shareEnabled) {
            Intent sharingIntent = null;
            if (shareEnabled) {
                sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/jpeg");
                String photoAssetPath = getPhotoAssetPath(index);
                if (photoAssetPath != "") {
                    Uri uri = Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + photoAssetPath);
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                else {
                    sharingIntent = null;
                }
            }
            if (sharingIntent != null) {
                resultIntent = Intent.createChooser(sharingIntent, getString(R.string.share_using));
            }
        }
        return resultIntent;
    }

    /**
     * Maps a page index to its asset path by prefixing the gallery folder to the file-name entry.
     * Returns "" for an out-of-range index or an empty entry, and callers take "" to mean no
     * photo.
     */
    private String getPhotoAssetPath(int index) {
        String assetPath = "";
        String[] filenames = getResources().getStringArray(R.array.Gallery100764_photo_files);
        if (index >= 0 && index < filenames.length) {
            if (!"".equals(filenames[index])) {
                assetPath = "Gallery100764/gallery_656997_663231_100764/" + filenames[index];
            }
        }
        return assetPath;
    }

    /**
     * captionsVisible is settled before the adapter is attached, because getItem reads it when
     * building the first pages. The wallpaper receiver is registered before any wallpaper can be
     * set from this screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery100764_activity_title);
        if (savedInstanceState != null) {
            // Saved state overrides the default; a bundle without the key reads as true.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            captionsVisible = captionsDefault;
        }

        imageCache = ImageCache.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 20 dp to pixels for the screen's density, for example 40 px at density 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(this);

        if (restoreIndexFromIntent) {
            Bundle extras = getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            // With no extra, or an extra of -1, the pager stays on the first page.
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Menu groups carry the meaning here: group 1 is wallpaper and group 3 is share.
     * onContextItemSelected switches on the group id, not the item id, since both items use id 0.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        int index = pager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        setWallpaperWithPermission();
                    }
                    break;
                // onCreateContextMenu never adds group 2, so this case only consumes the event.
                case 2:
                    // do nothing
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(index);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // The share item is added in code, not from the menu XML, and is always shown in the
        // action bar with the share icon.
        if (shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * On Gingerbread and later, or when WallpaperHelper.supportsSetAs() agrees, the photo is
     * exported, resolved to a MediaStore content Uri and offered through an ACTION_ATTACH_DATA
     * chooser, so the user picks the app that applies it. On older systems, or when no app handles
     * the chooser and WallpaperHelper has no fallback, the asset stream goes straight to
     * WallpaperManager.
     */
    private void setWallpaperFromPhoto(int index) {
        Uri wallpaperUri = null;
        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.supportsSetAs()) {
                if (wallpaperEnabled) {
                    String photoPath = getPhotoAssetPath(index);
                    if (photoPath != "") {
                        // The isWallpaper argument is wallpaperEnabled, which is true on this path,
                        // so the export is named "wallpaper" plus the asset's extension, with a
                        // counter when that name is taken.
                        Uri photoUri = exportPhotoToPictures(index, wallpaperEnabled);
                        File pictureFile = new File(photoUri.getPath());
                        String path = pictureFile.getAbsolutePath();
                        ContentResolver cr = getContentResolver();
                        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (pictureFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, path);
                            wallpaperUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (wallpaperUri != null) {
                            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(wallpaperUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            final String chooserTitle = getString(R.string.set_as_chooser_title);
                            final Intent chooserIntent = Intent.createChooser(intent, chooserTitle);
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                if (WallpaperHelper.hasFallback()) {
                                    Context context = this;
                                    WallpaperHelper.runFallback(this);
                                }
                                else {
                                    try {
                                        if (photoPath != "") {
                                            try {
                                                // Set before setStream, because the change broadcast
                                                // this call triggers is what lets WallpaperReceiver
                                                // show the success toast. Cleared on failure, so a
                                                // later unrelated change shows nothing.
                                                wallpaperPending = true;
                                                InputStream stream = getResources().getAssets().open(photoPath);
                                                WallpaperManager manager = WallpaperManager.getInstance(this);
                                                manager.setStream(stream);
                                            } catch (IOException e2) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e3) {
                                        // ignored
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                String photoPath = getPhotoAssetPath(index);
                if (photoPath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(photoPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        manager.setStream(stream);
                    }
                    catch (IOException e2) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The current page animates its captions; every other page that exists switches
            // without animation, and pages built later pick up the new state in getItem.
            case R.id.captions:
                captionsVisible = !captionsVisible;
                int index = pager.getCurrentItem();
                updateFragment(index, captionsVisible, true);
                for (int i = 0; i < adapter.getCount(); i++) {
                    PhotoViewerFragment fragment = null;
                    // A reference may be missing, cleared by destroyItem or already collected, so
                    // null fragments are skipped.
                    WeakReference<Fragment> ref = adapter.fragments.get(i);
                    if (ref != null) {
                        fragment = (PhotoViewerFragment) ref.get();
                    }
                    if ((i != index) && (fragment != null)) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                break;
            case R.id.share:
                startActivity(createShareIntent(pager.getCurrentItem()));
                break;
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Only request code 2 is handled here; a denied request, or one with empty grantResults,
     * leaves the wallpaper unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2 : {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaperFromPhoto(pager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode,
                        permissions, grantResults);
        }
    }

    /**
     * Hears every system wallpaper change while registered, but shows a toast only when
     * wallpaperPending is set. It then clears the flag, so one setStream call gives at most one
     * toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key as onCreate and falls back to true in the same way, so both paths
            // yield the same state.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The page count is the length of the file-name array, read from resources on each call. The
     * title and caption arrays are indexed in step with it, so each needs at least as many
     * entries. fragments maps each position to a weak reference to its current fragment, so the
     * activity can reach pages that exist without keeping them from being collected.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public final int getCount() {
            return getResources().getStringArray(R.array.Gallery100764_photo_files).length;
        }
        @Override
        public final Fragment getItem(int index) {
            PhotoViewerFragment fragment = null;
            Resources res = getResources();
            if (res != null) {
                String[] filenames = res.getStringArray(R.array.Gallery100764_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery100764_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery100764_photo_captions);
                if ((filenames != null) && (titles != null) && (captions != null)) {
                    String assetPath = "Gallery100764/gallery_656997_663231_100764/" + filenames[index];
                    fragment = PhotoViewerFragment.newInstance(assetPath, titles[index], captions[index], captionsVisible, imageCache);
                }
            }
            return fragment;
        }
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment) obj;
                WeakReference<Fragment> ref = fragments.get(position);
                if (ref != null) {
                    // The old reference for this position is cleared before a new one takes its
                    // place.
                    ref.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(frag));
            }
            return obj;
        }
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The map entry stays, but its reference is cleared, so later lookups get a reference
            // whose get() returns null.
            WeakReference<Fragment> ref = fragments.get(position);
            if (ref != null) {
                ref.clear();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    /**
     * During a swipe, the page at position and the one after it can both be visible, so both
     * receive the current caption state. On the last page, position + 1 falls outside the adapter
     * and updateFragment ignores it.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        pager.activeView = null;
        updateFragment(position, captionsVisible, false);
    }

    /**
     * One ThemeChecker shared by all instances; isParentReachable uses it to test for the material
     * theme.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

}
