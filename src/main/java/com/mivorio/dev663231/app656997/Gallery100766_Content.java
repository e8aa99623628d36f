/*
 * Shows the photos listed in string-array resources in a swipeable pager, where the user can
 * toggle captions, share the current photo or set it as wallpaper. PhotoPagerAdapter builds one
 * viewer fragment per entry of the photo-files array, pairing it with the title and caption at the
 * same index. It keeps weak references to those fragments so a caption toggle can reach pages that
 * are off screen. A wallpaper request goes through requestStoragePermission, which either asks for
 * write-storage permission (continued in onRequestPermissionsResult) or calls setAsWallpaper at
 * once. The shared captionsVisible flag is saved under "CaptionState" and pushed to fragments
 * whenever pages scroll or change.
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

public class Gallery100766_Content extends MivorioActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * One checker shared by every instance of this activity; isParentReachable asks it whether the
     * "material" theme applies.
     */
    private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();
    int selectedPosition = -1;
    /**
     * When true, onCreate reads the "index_position" extra from the launching intent and opens the
     * pager on that page.
     */
    private boolean useIntentIndex = true;
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    private boolean captionsDefault;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or the
     * unregister call fails or the receiver outlives the activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set to 2 by requestStoragePermission and used by the rationale dialog's request, so the
     * result reaches the case 2 branch of onRequestPermissionsResult.
     */
    private int permissionRequestCode;
    private PhotoState photoState = null;
    /**
     * True only between starting a direct WallpaperManager.setStream call and the resulting change
     * broadcast, so the success toast appears only for changes this activity made; an IOException
     * resets it.
     */
    private boolean wallpaperPending = false;
    PhotoViewPager photoPager;
    PhotoPagerAdapter photoAdapter;
    /**
     * Current caption state. It starts from captionsDefault, is restored from saved state, is
     * flipped by the captions menu item, and is read by getItem, so newly created pages start with
     * it.
     */
    private boolean captionsVisible;
    /**
     * Obtained in onCreate before the adapter is built, because getItem passes it to every new
     * fragment.
     */
    private ImageCache imageCache = null;

    public Gallery100766_Content() {
        super();
        // Captions and sharing are always on here; captionsDefault also decides whether
        // onCreateOptionsMenu keeps the captions menu item.
        captionsDefault = true;
        shareEnabled = true;
        // Wallpaper actions are on only when DeviceCapabilities.isWallpaperRestricted() returns false. The
        // menus, the context menu and setAsWallpaper all check this flag.
        wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
        captionsVisible = captionsDefault;
    }

    /**
     * Supplies one PhotoViewerFragment per photo resource entry and records each live fragment by
     * page position, so the activity can reach pages the pager has already created.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page position. Weak references let fragments that the state adapter has dropped
         * be reclaimed, so readers must check get() for null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count is the length of the photo-files array; the titles and captions
            // arrays need at least as many entries, because getItem indexes them with the same
            // position.
            Resources res = getResources();
            String[] fileNames = res.getStringArray(R.array.Gallery100766_photo_files);
            return fileNames.length;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            Resources res = getResources();

            if (res != null) {
                String[] fileNames = res.getStringArray(R.array.Gallery100766_photo_files);
                String[] fileTitles = res.getStringArray(R.array.Gallery100766_photo_titles);
                String[] fileCaptions = res.getStringArray(R.array.Gallery100766_photo_captions);

                // If the resources or any array are missing, no fragment is built and null is
                // returned.
                if ((fileNames != null) && (fileTitles != null) && (fileCaptions != null)) {
                    // The asset path is the gallery asset directory, a slash and the file name, in
                    // the same form getPhotoPath builds; for example, entry "a.jpg" gives
                    // ".../gallery_656997_663231_100766/a.jpg".
                    String fileUrl = "Gallery100766/gallery_656997_663231_100766" + "/" + fileNames[i];
                    fragment = PhotoViewerFragment.newInstance(fileUrl, fileTitles[i], fileCaptions[i], captionsVisible, imageCache);
                }
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the base class removes the fragment, its weak reference is cleared, so the
            // caption loop in onOptionsItemSelected skips that position.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment it already holds for this position, or creates
            // one through getItem; applyCaptionState relies on this to get the page's fragment.
            Object object = super.instantiateItem(container, position);

            if (object != null) {
                // The cast holds because getItem only ever creates PhotoViewerFragment instances.
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;

                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                // Any older reference for the position is cleared first and then replaced, so the
                // map holds at most one entry per page.
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }
    }

    /**
     * Broadcast receiver for wallpaper change events
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_WALLPAPER_CHANGED fires for any wallpaper change, so the pending flag limits
            // the toast to changes started here and is cleared after one toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Creates an intent for sharing the photo at position on screen
     *
     * @param position Indicates the photo being shared
     * @return the created <code>Intent</code>
     */
    private Intent createShareIntent(int position) {
        // Returns null when sharing is off or no photo exists at the position; otherwise it
        // returns a chooser that wraps an ACTION_SEND image/jpeg intent.
        Intent sharingIntent = null;
        if (shareEnabled) {
            Intent actionIntent = null;
            Uri assetUri = null;

            if (shareEnabled) {
                actionIntent = new Intent(Intent.ACTION_SEND);
                actionIntent.setType("image/jpeg");

                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    // The stream URI is the FileAssetProvider authority followed by the asset
                    // path, so the receiving app reads the photo through that content URI.
                    assetUri = Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider"
                            + "/" + photoPath);
                }
                if (assetUri != null) {
                    actionIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
                } else {
                    actionIntent = null;
                }
            }

            if (actionIntent != null) {
                sharingIntent = Intent.createChooser(actionIntent, getString(R.string.share_using));
            }
        }
        return sharingIntent;
    }

    /**
     * Returns the asset path of a photo, also used with the FileAssetProvider content provider
     *
     * @param position Indicates the index of the photo in the asset directory
     * @return the path, or an empty string if there is no photo at that position
     */
    private String getPhotoPath(int position) {
        String photoPath = "";
        String[] mediaFiles = getResources().getStringArray(R.array.Gallery100766_photo_files);

        // Out-of-range positions and empty entries give "". For example, with three files,
        // position 3 or -1 returns "".
        if ((position >= 0) && (position < mediaFiles.length) && !"".equals(mediaFiles[position])) {
            photoPath = "Gallery100766/gallery_656997_663231_100766"
                    + "/" + mediaFiles[position];
        }
        return photoPath;
    }

    /**
     * Sets the photo at the given position as wallpaper, either directly or through a "set as" chooser
     */
    private void setAsWallpaper(int position) {
        // Does nothing unless wallpaper actions are enabled. The result is signaled
        // asynchronously: by a toast from the change receiver, a failure toast, or whichever app
        // the user picks in the chooser.
        if (wallpaperEnabled) {

            // The photo is set directly from the asset stream when the API level is below 9 and
            // WallpaperHelper.supportsSetAs() is false. Otherwise the photo is copied out and
            // offered through a "set as" chooser.
            if ((Build.VERSION.SDK_INT < 9) && !WallpaperHelper.supportsSetAs()) {
                String path = getPhotoPath(position);
                if (path != "") {
                    InputStream is = null;
                    try {
                        // The flag is set before setStream, so the change broadcast that follows
                        // finds it true and shows the success toast.
                        wallpaperPending = true;
                        is = getResources().getAssets().open(path);
                        WallpaperManager.getInstance(Gallery100766_Content.this).setStream(is);
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery100766_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    String path = getPhotoPath(position);
                    if (path != "") {
                        Uri imageUri = copyPhotoToStorage(position, wallpaperEnabled);
                        Uri contentUri = null;
                        File imageFile = new File(imageUri.getPath());
                        String filePath = imageFile.getAbsolutePath();
                        // Looks up the MediaStore row whose DATA column equals the copied file's
                        // absolute path, so an already indexed file is reused and not inserted
                        // twice.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // The content URI is the external images URI with the row id appended;
                            // for example, id 42 gives ".../images/media/42".
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (imageFile.exists()) {
                            // Add the image to the system gallery
                            ContentValues values = new ContentValues();
                            // When no row exists but the file does, a new row is inserted with
                            // only its path, and the insert's returned URI is used.
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            contentUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed whichever branch ran, including when no row
                        // matched.
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (contentUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // No "set as" handler: fall back to setting the wallpaper directly
                                if (WallpaperHelper.hasFallback()) {
                                    // If no app can take the attach request, WallpaperHelper's
                                    // fallback runs when it has one; otherwise the asset stream is
                                    // written to WallpaperManager as in the direct branch.
                                    WallpaperHelper.runFallback(Gallery100766_Content.this);
                                } else {
                                    try {
                                        if (path != "") {
                                            InputStream is = null;
                                            try {
                                                wallpaperPending = true;
                                                is = getResources().getAssets().open(path);
                                                WallpaperManager.getInstance(Gallery100766_Content.this).setStream(is);
                                            } catch (IOException ioe) {
                                                wallpaperPending = false;
                                                Toast.makeText(Gallery100766_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ignored) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Generates a unique file:// Uri based on the given directory, filename and extension
     *
     * @param directory The file directory under which to look for a valid filename
     * @param filename  The initial filename to use
     * @param extension The file extension to use
     * @return the build URI of a valid filename under the directory
     */
    private static String buildUniqueFileUri(String directory, String filename, String extension) {
        String nextFilename = filename + extension;
        File nextFile = new File(directory, nextFilename);
        int counter = 0;
        while (nextFile.exists()) {
            counter++;
            nextFilename = filename + counter + extension;
            nextFile = new File(directory, nextFilename);
        }
        return "file://" + directory + File.separator + nextFilename;
    }

    /**
     * Copies a picture from the app's assets to the ViberContacts album under the public pictures directory
     *
     * @param position The picture position in the list
     * @return a URI to the copied file
     */
    private Uri copyPhotoToStorage(int position, boolean isWallpaper) {
        Uri photoUri = null;
        File imageFile = null;
        File pictureDirectory = null;

        String path = getPhotoPath(position);
        if (path != "") {
            Uri assetUri = Uri.parse(path);
            if (assetUri != null) {
                // The last segment of the asset path is the file name; for example,
                // ".../sunset.png" gives "sunset.png" and the extension ".png", dot included.
                String fileName = assetUri.getLastPathSegment();
                // The extension includes the dot.
                String extension = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";
                String basicFilename;
                // Wallpaper copies use the base name "wallpaper"; other copies use the asset file
                // name. Either way, ".jpg" is used when the name has no dot.
                if (isWallpaper) {
                    basicFilename = "wallpaper";
                    if (fileName != null && fileName.lastIndexOf(".") >= 0) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }
                } else {
                    basicFilename = "image";
                    if (fileName != null && fileName.lastIndexOf(".") >= 0) {
                        basicFilename = fileName;
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }
                }
                // From API 8 the system's public pictures directory is used; older builds build
                // the same location by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= 8) {
                    pictureDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
                } else {
                    pictureDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
                }
                // Creates the album folder on first use so the copy has a target directory.
                if (!pictureDirectory.exists()) {
                    pictureDirectory.mkdirs();
                }
                String externalAlbumPath = pictureDirectory.getAbsolutePath();

                // Generate a unique filename
                if (externalAlbumPath != null) {
                    externalAlbumPath = buildUniqueFileUri(externalAlbumPath, basicFilename, extension);
                }
                if (externalAlbumPath != null) {
                    photoUri = Uri.parse(externalAlbumPath);
                    if (photoUri != null) {
                        imageFile = new File(photoUri.getPath());
                    }
                }

                // Copy the file
                if (imageFile != null) {
                    try {
                        // openFd needs the asset stored uncompressed; otherwise it throws an
                        // IOException, which is logged here and the URI is still returned.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(path);
                        copyStream(afd, imageFile);

                        // Asks the media scanner to index the new file so that it appears in the
                        // system gallery.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return photoUri;
    }

    /**
     * Copies the asset in 8192-byte chunks until read returns -1, closes both streams in finally,
     * and rethrows any IOException to the caller. For example, a 20000-byte asset may arrive as
     * reads of 8192, 8192 and 3616 bytes.
     */
    private static void copyStream(AssetFileDescriptor afd, File outFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {

            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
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
        }
    }

    /**
     * Requests the storage permission, showing a rationale dialog if needed, and sets the current photo as wallpaper once granted
     */
    private void requestStoragePermission() {
        // Request code 2 ties this request to the case 2 branch of onRequestPermissionsResult,
        // which calls setAsWallpaper once permission is granted.
        permissionRequestCode = 2;
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When the permission is already granted, the wallpaper is set at once for the current
        // page. Otherwise a rationale dialog is shown if the system asks for one, or the
        // permission is requested directly.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button requests the permission; cancel simply
                        // dismisses the dialog, so setAsWallpaper is never reached.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery100766_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setAsWallpaper(photoPager.getCurrentItem());
        }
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Indicates whether this activity is a top-level (main) or detail activity
     *
     * @return <code>true</code> for detail activities, false otherwise
     */
    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen can be reached only when the shared theme checker reports the
        // "material" theme for this activity.
        return parentChecker.isTheme(this, "material");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * This is the callback for when an item has been selected in the context menu built in {@link #onCreateContextMenu}.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Acts on whichever page is showing, not on the view that opened the menu. The group ids
        // match onCreateContextMenu: 1 sets the wallpaper, 3 shares, and 2 is consumed with no
        // action.
        final int selectedPosition = photoPager.getCurrentItem();
        boolean handled = true;
        if (selectedPosition != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        requestStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(selectedPosition);
                        // A null intent means no photo exists at this position, so nothing is
                        // started.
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

    /**
     * Called when the activity is first created. Restores the caption state, registers the wallpaper receiver, sets up
     * the photo pager and loads the content ad.
     *
     * @param savedInstanceState State information from a previous execution of this activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery100766_activity_title);

        if (savedInstanceState != null) {
            // The caption state defaults to true when the saved bundle has no "CaptionState" key.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }

        // Must run before the adapter is set, because getItem passes this cache to every fragment.
        imageCache = ImageCache.getInstance(this);

        // Register a broadcast receiver for wallpaper changes
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        photoAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        photoPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 20dp gap between pages into pixels; for example, at density 2.0 it becomes 40
        // pixels.
        photoPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        photoPager.setAdapter(photoAdapter);
        // This activity receives page callbacks so it can keep the visible fragments' captions in
        // step with captionsVisible.
        photoPager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();

            int index = -1;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }

            // -1 means no extra was given; any other index jumps to that page without animation.
            if (index != -1) {
                photoPager.setCurrentItem(index, false);
            }
        }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Fills the layout's content ad container through AdLoader with the CONTENT placement.
        AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
    }

    /**
     * Creates a context menu for an element
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Menu items are added only for enabled features, using group ids 1 and 3, which
        // onContextItemSelected switches on.
        if (wallpaperEnabled) {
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

        if (menu != null) {
            // Items from the inflated menu are removed for features that are off here, so only the
            // captions toggle and wallpaper action that can work remain.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added in code with the R.id.share id that onOptionsItemSelected
            // matches, and is always shown as a toolbar action with its icon.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.share:
                // Shares the page currently shown in the pager.
                startActivity(createShareIntent(photoPager.getCurrentItem()));
                break;
            case R.id.captions:
                // The current page is updated with animation. Other live fragments found through
                // the weak references are updated without it, and pages not yet created pick up
                // the new value in getItem.
                captionsVisible = !captionsVisible;

                int selectedItem = photoPager.getCurrentItem();
                applyCaptionState(selectedItem, captionsVisible, true);

                // Update the caption states of all other (off screen) fragments
                for (int i = 0; i < photoAdapter.getCount(); i++) {
                    WeakReference<Fragment> ref = photoAdapter.fragmentRefs.get(i);
                    Fragment fragment = (ref != null) ? ref.get() : null;
                    if ((i != selectedItem) && (fragment != null)) {
                        ((PhotoViewerFragment) fragment).setCaptionsVisible(captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                requestStoragePermission();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Only the first result is checked, since one permission was requested; an empty
                // array, as on a cancelled request, sets nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(photoPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Restore the Activity state information from the given Bundle
     *
     * @param savedInstanceState Bundle containing the activity's state information
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key onSaveInstanceState writes, defaulting to true, before the base
            // class restores the rest of the state.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Stores the caption flag that onCreate and onRestoreInstanceState read back.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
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
        // The layout must contain the pager and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onPageScrolled(int i, float v, int positionOffsetPixels) {
        // During a swipe, page i and the next page can both be on screen, so both get the current
        // caption state; applyCaptionState ignores i+1 past the last page.
        applyCaptionState(i, captionsVisible, false);
        applyCaptionState(i + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int i) {
        // Clears the pager's activeView before applying the caption state to the newly selected
        // page without animation.
        photoPager.activeView = null;
        applyCaptionState(i, captionsVisible, false);
    }

    /**
     * Set the caption state for the view of the photo item at the given index in the adapter.
     *
     * @param position The index of the item in the adapter
     * @param show     <code>true</code> to display captions, otherwise the captions are hidden
     */
    private void applyCaptionState(int position, boolean show, boolean animate) {
        // Positions outside 0..count-1 are ignored. instantiateItem returns the page's existing
        // fragment or creates one, so the state is applied whether or not that page was already
        // built.
        if ((position >= 0) && (position < photoAdapter.getCount())) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) photoAdapter.instantiateItem(photoPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(show, animate);
            }
        }
    }

    /**
     * Scroll state changes need no caption handling; the scrolled and selected callbacks cover it.
     */
    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
