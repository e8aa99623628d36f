/*
 * Shows a swipeable gallery of photos that ship as app assets. Each page is a viewer fragment
 * built from three string-array resources that are read by the same index: files, titles and
 * captions. The pager adapter keeps weak references to the fragments it has created, so a caption
 * toggle can reach every live page, and the scroll and select callbacks keep pages that come into
 * view in step. Setting a wallpaper first passes a storage permission check, then either streams
 * the asset into the wallpaper manager or copies it to shared pictures storage, registers the copy
 * with the media store and offers an attach-data chooser. A wallpaper-changed receiver reports
 * success only for a direct set. Caption visibility survives recreation through the saved-instance
 * bundle.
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

public class Gallery100772_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by all instances and used only by isParentReachable to test the current theme.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    Gallery100772_Content.PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int pendingIndex = -1;
    /**
     * When true, onCreate takes the starting page from the launching intent's "index_position"
     * extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Computed once when the activity is constructed; it gates the context menu entry, the options
     * menu item and the body of setAsWallpaper.
     */
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
    private boolean canShare = true;
    private boolean captionsDefault = true;
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy, so those
     * two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new Gallery100772_Content.WallpaperReceiver((byte) 0);
    private PhotoState photoState = null;
    /**
     * Raised just before a direct WallpaperManager.setStream call, and lowered by that call's
     * failure or by the next wallpaper-changed broadcast after its success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsDefault; onCreate and onRestoreInstanceState overwrite it from saved
     * state.
     */
    private boolean captionsVisible = this.captionsDefault;
    private ImageCache imageCache = null;
    /**
     * Set to 2 by checkStoragePermission so the rationale dialog requests with the same code that
     * onRequestPermissionsResult handles.
     */
    private int requestCode;

    // Copies the photo asset to the public pictures folder and returns the file URI of the copy.
    private Uri createImageUri(int index, boolean forWallpaper) {
        File file = null;
        // getPhotoPath yields "" for an index out of range or for an empty entry, and the method
        // then returns null.
        String assetPath = this.getPhotoPath(index);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot: "beach.png" gives ".png", and a name with no dot
                // gives "".
                String extension = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";
                // A wallpaper copy is always named "wallpaper" and keeps the asset's extension, or
                // uses ".jpg" when there is none; "beach.png" becomes "wallpaper.png", or
                // "wallpaper1.png" if that file is taken.
                if (forWallpaper) {
                    if (fileName != null && fileName.lastIndexOf(".") >= 0) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }

                File directory;
                // Both branches end in the same subfolder of the pictures directory; the older one
                // builds the path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= 8) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
                }

                if (!directory.exists()) {
                    directory.mkdirs();
                }

                String directoryPath = directory.getAbsolutePath();
                if (directoryPath != null) {
                    directoryPath = buildUniqueFileUri(directoryPath, fileName, extension);
                }

                Uri fileUri;
                if (directoryPath != null) {
                    // Parsing the file URI lets getPath() hand back the absolute path for the
                    // File.
                    fileUri = Uri.parse(directoryPath);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }

                if (file != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package;
                        // otherwise it throws, and the catch still returns the URI with no copy
                        // made.
                        copyAsset(this.getResources().getAssets().openFd(assetPath), file);
                        // The scan request lets the media store pick up the new file.
                        this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                        return fileUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return fileUri;
                    }
                }

                return fileUri;
            }
        }

        return null;
    }

    // Appends a counter to the file name until no file of that name exists.
    private static String buildUniqueFileUri(String directoryPath, String baseName, String extension) {
        String fileName = baseName + extension;
        // The first name tried carries no number; if "wallpaper.jpg" and "wallpaper1.jpg" both
        // exist, the loop ends on "wallpaper2.jpg".
        int counter = 0;

        for (File file = new File(directoryPath, fileName); file.exists(); file = new File(directoryPath, fileName)) {
            ++counter;
            fileName = baseName + counter + extension;
        }

        // The result is a URI string, not a plain path, and createImageUri parses it with
        // Uri.parse.
        return "file://" + directoryPath + File.separator + fileName;
    }

    private void checkStoragePermission() {
        this.requestCode = 2;
        // If access is already granted, the wallpaper is set at once without asking.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // True once the user has denied the permission before; the dialog then explains the
            // need, and only its positive button asks again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Any other button dismisses the dialog without requesting.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery100772_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery100772_Content.this.requestCode);
                            default:
                        }
                    }
                };
                (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                // The answer arrives in onRequestPermissionsResult under code 2, which then sets
                // the current page as wallpaper.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            this.setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    private void updatePhotoFragment(int position, boolean showCaptions, boolean animate) {
        // Positions outside the adapter are ignored, so onPageScrolled can pass position + 1 on
        // the last page.
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            // instantiateItem gives back the page's existing fragment when the adapter holds one,
            // or else builds one through getItem; either way the override below records it in
            // fragmentRefs.
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(showCaptions, animate);
            }
        }

    }

    private static void copyAsset(AssetFileDescriptor descriptor, File destination) throws IOException {
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            // The asset is copied through an 8 KB buffer until read returns -1 at the end of the
            // stream.
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destination));

            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is rethrown so that createImageUri's catch sees the failed copy.
            throw e;
        } finally {
            // Closing the buffered output flushes its last bytes to the file, and a failure while
            // closing is also rethrown.
            try {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Intent createShareIntent(int index) {
        Intent chooser = null;
        // Returns null when sharing is off or the index has no photo path.
        if (this.canShare) {
            Intent shareIntent;
            if (this.canShare) {
                shareIntent = new Intent("android.intent.action.SEND");
                // The MIME type is fixed as image/jpeg, whatever the asset's extension.
                shareIntent.setType("image/jpeg");
                String photoPath = this.getPhotoPath(index);
                if (photoPath != "") {
                    // The stream is a content URI made of the provider authority followed by the
                    // asset path, so the receiving app reads the photo through that provider
                    // rather than from a file.
                    shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + photoPath));
                } else {
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }

            if (shareIntent != null) {
                chooser = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }
        }

        return chooser;
    }

    private String getPhotoPath(int index) {
        String path = "";
        // The resource array is read again on every call; it is the same array that the adapter's
        // getCount and getItem read.
        String[] files = this.getResources().getStringArray(R.array.Gallery100772_photo_files);
        // An entry "a.jpg" becomes "Gallery100772/gallery_656997_663231_100772/a.jpg"; with three
        // entries, index 3 gives "".
        if (index >= 0 && index < files.length && !"".equals(files[index])) {
            path = "Gallery100772/gallery_656997_663231_100772/" + files[index];
        }

        return path;
    }

    private void setAsWallpaper(int index) {
        Uri imageUri = null;
        if (this.canSetWallpaper) {
            String photoPath;
            // On API levels below 9, unless WallpaperHelper reports set-as support, the asset
            // stream goes straight into the wallpaper manager; the flag is raised first so the
            // receiver can show the success toast.
            if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.supportsSetAs()) {
                photoPath = this.getPhotoPath(index);
                if (photoPath != "") {
                    try {
                        this.wallpaperPending = true;
                        InputStream stream = this.getResources().getAssets().open(photoPath);
                        WallpaperManager.getInstance(this).setStream(stream);
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (this.canSetWallpaper) {
                photoPath = this.getPhotoPath(index);
                if (photoPath != "") {
                    // canSetWallpaper is true on this path, so the copy is named "wallpaper" with
                    // the asset's extension.
                    Uri fileUri = this.createImageUri(index, this.canSetWallpaper);
                    File file = new File(fileUri.getPath());
                    String absolutePath = file.getAbsolutePath();
                    // Looks up a media-store row whose _data column equals the copy's absolute
                    // path.
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
                    // An existing row gives a content URI ending in its id; otherwise, if the copy
                    // exists, a new row is inserted with only its path.
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", absolutePath);
                        imageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    if (cursor != null) {
                        cursor.close();
                    }

                    // Without a media-store URI, nothing further happens.
                    if (imageUri != null) {
                        Intent attachIntent = new Intent("android.intent.action.ATTACH_DATA");
                        attachIntent.setDataAndType(imageUri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        Intent chooser = Intent.createChooser(attachIntent, this.getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            this.startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.runFallback(this);
                            } else {
                                try {
                                    if (photoPath != "") {
                                        try {
                                            this.wallpaperPending = true;
                                            InputStream stream = this.getResources().getAssets().open(photoPath);
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        } catch (IOException ioException) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException nullPointerException) {
                                    ;
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * The parent screen is reachable only when the theme checker reports the "material" theme.
     */
    protected boolean isParentReachable() {
        return themeChecker.isTheme(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery100772_activity_title);
        // Restores the caption toggle after recreation, defaulting to shown when the key is
        // absent.
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsDefault;
        }

        // The shared image cache is handed to every page fragment through getItem.
        this.imageCache = ImageCache.getInstance(this);
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        this.registerReceiver(this.wallpaperReceiver, filter);
        this.pagerAdapter = new Gallery100772_Content.PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = (PhotoViewPager) this.findViewById(R.id.pager);
        // The gap between pages is 20 dp converted to pixels.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        // The activity listens for page changes so that captions follow scrolling and selection.
        this.pager.setOnPageChangeListener(this);
        int position;
        if (this.useIntentIndex) {
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                // -1 means no start index, and the pager then stays on page 0; the jump below is
                // not animated.
                position = extras.getInt("index_position", -1);
            } else {
                position = -1;
            }

            if (position != -1) {
                this.pager.setCurrentItem(position, false);
            }
        }

        // An ad is loaded into the content ad layout.
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.canSetWallpaper) {
            // Entries are told apart by group id, 1 for wallpaper and 3 for share;
            // onContextItemSelected switches on these groups.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (this.canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    public boolean onContextItemSelected(MenuItem item) {
        int currentItem = this.pager.getCurrentItem();
        boolean handled = true;
        if (currentItem != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.canSetWallpaper) {
                        this.checkStoragePermission();
                    }
                    break;
                // Group 2 is consumed without any action.
                case 2:
                    break;
                case 3:
                    if (this.canShare) {
                        Intent shareIntent = this.createShareIntent(currentItem);
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    // Groups other than 1, 2 and 3 go to the base activity.
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The captions item is dropped when captions are off by default.
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            // The wallpaper item is removed when wallpapers cannot be set, so the handler below is
            // reached only when they can.
            if (!this.canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (this.canShare) {
            // Share is added in code rather than from the menu resource, so it exists only when
            // canShare is true.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                // The share item is always shown in the action bar with a share icon.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                this.checkStoragePermission();
                break;
            case R.id.share:
                // Shares the current page; the intent comes from createShareIntent, which can
                // return null.
                this.startActivity(this.createShareIntent(this.pager.getCurrentItem()));
                break;
            case R.id.captions:
                // The current page changes with animation, and every other page changes at once.
                this.captionsVisible = !this.captionsVisible;

                int currentItem = this.pager.getCurrentItem();
                this.updatePhotoFragment(currentItem, this.captionsVisible, true);

                // Walks every position through the weak references; a page with no live fragment
                // takes captionsVisible when getItem builds it later.
                for (int position = 0; position < this.pagerAdapter.getCount(); ++position) {
                    WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(position);
                    PhotoViewerFragment fragment;
                    if (reference != null) {
                        fragment = (PhotoViewerFragment) reference.get();
                    } else {
                        fragment = null;
                    }

                    if (position != currentItem && fragment != null) {
                        fragment.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // Both the page being dragged and the next one get the current caption state without
        // animation, so a page sliding into view already matches.
        this.updatePhotoFragment(position, this.captionsVisible, false);
        this.updatePhotoFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        this.pager.activeView = null;
        // A newly selected page gets the current caption state without animation.
        this.updatePhotoFragment(position, this.captionsVisible, false);
    }

    protected void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // A denial does nothing further.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsWallpaper(this.pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key as onCreate and defaults to shown.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // "CaptionState" is the key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }

    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        // The layout must contain the pager and the ad layout that onCreate looks up by id.
        this.setContentView(R.layout.photo_main);
    }

    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        /**
         * The byte argument is ignored; this constructor only calls the private one.
         */
        WallpaperReceiver(byte unused) {
            this();
        }

        /**
         * WALLPAPER_CHANGED arrives for any wallpaper change, so the toast shows only while a
         * direct set is pending, and lowering the flag limits it to one toast per set.
         */
        public final void onReceive(Context context, Intent intent) {
            if (Gallery100772_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery100772_Content.this.wallpaperPending = false;
            }

        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a page position to the fragment last instantiated there; the reference is weak, so
         * a fragment the adapter drops is not held by this map.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The reference is cleared but its key stays, so later lookups get a reference whose
            // get returns null.
            WeakReference<Fragment> reference = this.fragmentRefs.get(position);
            if (reference != null) {
                reference.clear();
            }

        }

        public final int getCount() {
            // The page count is the length of the files array, and getItem reads titles and
            // captions at the same index, so they need at least as many entries.
            return Gallery100772_Content.this.getResources().getStringArray(R.array.Gallery100772_photo_files).length;
        }

        public final Fragment getItem(int position) {
            Resources resources = Gallery100772_Content.this.getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery100772_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery100772_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery100772_photo_captions);
                if (files != null && titles != null && captions != null) {
                    String fileName = files[position];
                    // Each fragment gets the full asset path, its title and caption, the current
                    // caption state and the shared image cache.
                    return PhotoViewerFragment.newInstance("Gallery100772/gallery_656997_663231_100772/" + fileName, titles[position], captions[position], Gallery100772_Content.this.captionsVisible, Gallery100772_Content.this.imageCache);
                }
            }

            return null;
        }

        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                // Any earlier reference for this position is cleared and replaced by one to the
                // fragment just returned.
                WeakReference<Fragment> reference = this.fragmentRefs.get(position);
                if (reference != null) {
                    reference.clear();
                }

                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return item;
        }
    }
}
