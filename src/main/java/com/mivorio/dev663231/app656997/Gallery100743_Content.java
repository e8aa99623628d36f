/*
 * Shows a fixed set of photos, bundled as app assets, in a swipeable pager with titles and
 * captions read from parallel string arrays. The user can toggle captions, share the current
 * photo, or set it as the wallpaper. The adapter builds one PhotoViewerFragment per position and
 * keeps weak references to them, so a caption toggle reaches every loaded page; captionsShown is
 * the shared state, saved in the instance bundle and pushed to pages on scroll and selection.
 * Setting the wallpaper first checks storage permission, then copies the asset into the public
 * Pictures folder, registers it with MediaStore and opens a "set as" chooser, setting the
 * wallpaper directly when no chooser can run. A receiver registered in onCreate and unregistered
 * in onDestroy shows a toast when a wallpaper change arrives while a direct set is pending.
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

/**
 * Acts as its own pager listener, so every scroll and page selection re-applies the current
 * caption state to the visible pages.
 */
public class Gallery100743_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one checker serves every instance; only isParentReachable uses it.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    PhotoPagerAdapter photoAdapter;
    int selectedPosition = -1;
    PhotoViewPager viewPager;
    /**
     * Nothing shown here ever changes this flag, so onCreate always honours the index_position
     * extra.
     */
    private boolean restoreIndex = true;
    /**
     * Computed once per instance; it decides whether the wallpaper menu entries are offered and
     * whether applyWallpaper does anything.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;
    /**
     * Final, so the exact instance registered in onCreate is the one unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Set to 2 before every permission request; onRequestPermissionsResult only acts on request
     * code 2.
     */
    private int permissionRequestCode;
    private PhotoState photoState = null;
    /**
     * Set to true just before a direct WallpaperManager.setStream call, and reset on failure or
     * once the change broadcast arrives, so the success toast appears only for wallpapers this
     * activity set directly.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Starts from captionsDefault; onCreate and onRestoreInstanceState replace it with the saved
     * value, and the captions menu item flips it.
     */
    private boolean captionsShown = captionsDefault;
    private ImageCache imageCache = null;
    
    /**
     * Turns the system wallpaper-changed broadcast into a one-time success message.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        private WallpaperChangedReceiver() {
        }
        
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while no direct set is pending are ignored, so wallpaper
            // changes from elsewhere raise no toast.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setToolbarTitle(R.string.Gallery100743_activity_title);
        
        // Get caption state prior to loading pictures so that this can be handled
        // when the fragments are set up.
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState; if the key is missing,
            // captions default to shown.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsDefault;
        }
        
        // The same cache is handed to every fragment in PhotoPagerAdapter.getItem.
        imageCache = ImageCache.getInstance(this);
        
        // Look for changes to the current wallpaper, in order to notify the user.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; if either half is removed, the receiver is
        // left registered or unregistering throws.
        this.registerReceiver(this.wallpaperReceiver, filter);
        
        photoAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 20dp into pixels for the current screen; for example, at density 2.0 the margin
        // is 40 px, and the cast truncates any fraction.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        viewPager.setAdapter(photoAdapter);
        
        viewPager.setOnPageChangeListener(this);
        
        // Open at the position passed in the intent, if any.
        if (restoreIndex) {
            Bundle extras = getIntent().getExtras();
            int idx = -1;
            if (extras != null) {
                idx = extras.getInt("index_position", -1);
            }
            // -1 covers both a missing extras bundle and a missing key; passing false jumps
            // straight to the page with no scroll animation.
            if (idx != -1)
                viewPager.setCurrentItem(idx, false);
        }
        
        LinearLayout la = (LinearLayout)findViewById(R.id.contentAdLayout);
        // The layout from setContentView must contain contentAdLayout, because the ad is loaded
        // into it.
        AdLoader.loadAd(this, la, AdConfig.Placement.CONTENT);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        
        // The group id encodes the action (1 means wallpaper, 3 means share); every item uses id
        // 0, so onContextItemSelected switches on the group id, not the item id.
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {  
        boolean handled = false;
        // This local hides the field of the same name, so the choice is always based on the
        // pager's current page.
        int selectedPosition = viewPager.getCurrentItem();
        
        if (selectedPosition != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        applyWallpaperWithPermission();
                    }
                    
                    handled = true;
                    break;
                
                // Group 2 is consumed here without any action, so it never reaches the superclass.
                case 2:
                    handled = true;
                    break;
                
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(selectedPosition);
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    handled = true;
                    break;
            } 
        } 
        // Groups not matched above go to the superclass, which decides whether they are handled.
        if (!handled) {
            handled = super.onContextItemSelected(item);
        } 
        return handled; 
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        // The menu is inflated first so that items turned off by the flags can then be removed by
        // id.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        
        if (menu != null) {
            if (!captionsDefault)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        
        if (shareEnabled) {
            // The share item is added in code with the id R.id.share, so the share case in
            // onOptionsItemSelected receives it.
            MenuItem menuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            
            if (menuItem != null) {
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
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.captions:
                // The current page is refreshed with force set to true, while the other loaded
                // pages get false, so only the visible page is forced to update at once.
                captionsShown = !captionsShown;
                int pos = viewPager.getCurrentItem();            
                refreshFragment(pos, captionsShown, true);
                        
                // Set the other loaded fragments
                for (int i = 0; i < photoAdapter.getCount(); i++) {
                    PhotoViewerFragment f = null;
                    
                    // An entry can be missing for a page that was never instantiated, and its
                    // referent can be null after destroyItem cleared it, so both cases are checked
                    // before the cast.
                    if (photoAdapter.fragments.get(i) != null)
                        f = (PhotoViewerFragment)photoAdapter.fragments.get(i).get();
                    if (i != pos && f != null) {
                        f.setCaptionsVisible(captionsShown, false);
                    }
                }
                
                handled = true;
                break;
            
            case R.id.share: {
                // Shares whichever page is showing at the moment the item is tapped.
                Intent shareIntent = createShareIntent(this.viewPager.getCurrentItem());
                startActivity(shareIntent);
                handled = true;
                break;
            } 
            
            case R.id.set_as_wallpaper: {
                applyWallpaperWithPermission();
                
                handled = true;
                break;
            } 
        } 
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        } 
        return handled; 
    }
    
    /**
     * Out-of-range positions are ignored, which lets onPageScrolled pass position + 1 on the last
     * page. Calling instantiateItem returns the fragment the pager already holds for that
     * position, or builds one through getItem, and also refreshes the weak reference in the
     * adapter map.
     */
    private void refreshFragment(int position, boolean captionState, boolean force) {
        if ((position < 0) || (position >= photoAdapter.getCount()))
            return;
        
        PhotoViewerFragment f = (PhotoViewerFragment) photoAdapter.instantiateItem(viewPager, position);
        
        if (f != null) {
            f.setCaptionsVisible(captionState, force);
        }
    }
    
    /**
     * Copies the whole asset into destFile in 8 KB chunks. Any IOException is printed and rethrown
     * to the caller, and both streams are closed in finally; if a copy fails partway, the bytes
     * already written stay in the file.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File destFile) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try { 

            byte[] b = new byte[8192]; 
            int read; 

            in = new BufferedInputStream(afd.createInputStream()); 
            out = new BufferedOutputStream(new FileOutputStream(destFile)); 

            // read returns -1 at end of stream, and only the bytes actually read are written; for
            // example, a 20000-byte asset is copied as 8192, 8192 and 3616 bytes.
            while ((read = in.read(b)) != -1) { 
                out.write(b, 0, read); 
            } 
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally { 
            if (in != null) { 
                try {
                    in.close(); 
                } catch (IOException ie) {
                    ie.printStackTrace();
                    throw ie;
                } 
            } 

            if (out != null) { 
                try {
                    out.close(); 
                } catch (IOException ie) {
                    ie.printStackTrace();
                    throw ie;
                } 
            } 
        }
    }
    
    private Uri copyAssetToPictures(int position, boolean forWallpaper) {
        File dir = null;
        File photoFile = null;
        String fileURL = null;
        Uri fileUri = null;
        String assetURIString = getAssetPath(position);
        if (assetURIString == "") return null;
        
        Uri assetURI = Uri.parse(assetURIString);
        if (assetURI != null) {
            try {
                String fileTitle = assetURI.getLastPathSegment();
                // The extension keeps its dot; "beach.png" gives ".png", and a name with no dot
                // gives an empty extension.
                String fileExt = (fileTitle != null && fileTitle.lastIndexOf(".") >= 0) ? fileTitle.substring(fileTitle.lastIndexOf(".")) : "";
                    
                // Wallpaper copies use the base name "wallpaper" with the source extension, so
                // "beach.png" becomes "wallpaper.png"; a name with no dot becomes "wallpaper.jpg".
                if (forWallpaper) {
                    // Wallpaper copies use a fixed base name.
                    if (fileTitle != null && fileTitle.lastIndexOf(".") >= 0) {
                        fileExt = fileTitle.substring(fileTitle.lastIndexOf("."));
                        fileTitle = "wallpaper";
                    }
                    else {
                        fileTitle = "wallpaper";
                        fileExt = ".jpg";
                    } 
                }
                else {
                    // Other copies keep the asset's own name; only a missing or empty name is
                    // replaced by "image.jpg".
                    if (fileTitle == null || "".equals(fileTitle)) {
                        fileTitle = "image";  
                        fileExt =  ".jpg";
                    } 
                } 

                // getExternalStoragePublicDirectory exists from API 8 onward, so older builds put
                // the same Pictures path together by hand.
                if (android.os.Build.VERSION.SDK_INT >= 8) 
                dir =new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
                else 
                dir =new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");

                // The folder and any missing parent folders are created on first use.
                if (!dir.exists())
                    dir.mkdirs();

                String dirPath = "";
                if (dir != null)
                    dirPath = dir.getAbsolutePath();
                // A unique name is chosen, so copies never overwrite earlier ones.
                if (dirPath != null) 
                    fileURL = buildUniqueFileUrl(dirPath, fileTitle, fileExt);

                if (fileURL != null) {
                    fileUri = Uri.parse(fileURL);
                    if (fileUri != null) {
                        photoFile = new File(fileUri.getPath());
                    }
                }

                if (photoFile != null) {                        
                    copyAssetToFile(getResources().getAssets().openFd(assetURIString), photoFile);
                    
                    // Broadcast an Intent to whoever might be listening, so that the media gets 
                    // scanned and added to the MediaStore.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                    // The scan request lets MediaStore index the new file; applyWallpaper also
                    // queries MediaStore itself and inserts the row if it does not find one.
                    sendBroadcast(intent);
                } 

                return fileUri;
            }
            catch (IOException ie) {
                ie.printStackTrace();
                return fileUri;
            }
        }
        return null;
    }
    
    private static String buildUniqueFileUrl(String baseUrl, String fileTitle, String extension) {
        int count = 0;
        String val = fileTitle + extension;
        File f = new File(baseUrl, val);
        while (f.exists()) {
            count++;
            val = fileTitle + count + extension;
            f = new File(baseUrl, val);
        }
        
        return "file://" + baseUrl + File.separator + val;
    }
    
    /**
     * Sets the wallpaper right away when write access to external storage is already granted.
     * Otherwise it asks for access, first showing an explanation dialog if the platform says one
     * is needed. After a request, the wallpaper is applied later from onRequestPermissionsResult.
     */
    private void applyWallpaperWithPermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user; after the user
                // sees the explanation, try again to request the permission.

                String message = getString(R.string.file_save_permission_request);
                // Serves both dialog buttons: OK sends the real permission request, and Cancel
                // closes the dialog without doing anything else.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery100743_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create();
                dialog.show();

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // Access is already granted, so the current page is applied at once.
            applyWallpaper(viewPager.getCurrentItem());
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Applies the page shown when the answer arrives; a denial ends the flow
                    // without any message.
                    applyWallpaper(viewPager.getCurrentItem());
                }
                return;
            }
            default:
                // Other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Builds an ACTION_SEND intent whose stream extra is a content URI for the asset, served by
     * the app's file asset provider, and wraps it in a chooser. It returns null when sharing is
     * turned off or the position has no asset.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent = null;
        if (shareEnabled) {
            Uri assetURI = null;
            shareIntent = null;
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                // Every shared asset is declared as image/jpeg, whatever its file extension.
                shareIntent.setType("image/jpeg");

                String assetPath = getAssetPath(position);
                if (assetPath != "") { 
                    assetURI = Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetPath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, assetURI);
                }
                else {
                    shareIntent = null;
                }
            }

            if (shareIntent != null) {
                // Wrap in a share chooser
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        
        return shareIntent;
    }
    
    /**
     * Turns a pager position into the asset path relative to the assets root. It returns "" for a
     * position out of range or for an empty array entry, and callers check for "" before opening
     * anything.
     */
    private String getAssetPath(int position) {
        String fileName = "";
        Resources res = getResources();
        
        String files[] = res.getStringArray(R.array.Gallery100743_photo_files);
        
        if (position >= 0 && position < files.length && !"".equals(files[position])) {
            fileName = "Gallery100743/gallery_656997_663231_100743/" + files[position];
        }
        
        return fileName;
    }
    
    // Gets the currently viewed photo and applies it to the wallpaper
    private void applyWallpaper(int position) {
        Uri uri = null;
        
        if (!wallpaperEnabled) return;
        
        // Below API 9, when WallpaperHelper has no set-as support, the asset stream goes straight
        // to WallpaperManager. The pending flag is raised first so the change broadcast shows the
        // success toast.
        if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.supportsSetAs()) {
            // Set the wallpaper directly from the asset stream.
            String assetPath = getAssetPath(position);
            
            if (assetPath != "") {
                try {
                    wallpaperSetPending = true;
                    InputStream asset = getResources().getAssets().open(assetPath);
                    WallpaperManager.getInstance(this).setStream(asset);
                } catch (IOException e) {
                    // Something went wrong!
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else if (wallpaperEnabled) {
            String assetPath = getAssetPath(position);
            
            if (assetPath != "") {
                
                // Copy the asset to the pictures folder so that other apps can read it.
                Uri temporaryImageURI = copyAssetToPictures(position, wallpaperEnabled);
                // The copy in the Pictures folder is what the chooser's target apps read, since
                // they cannot open this app's assets.
                File photoFile = new File(temporaryImageURI.getPath());
                String filePath = photoFile.getAbsolutePath();
                
                // Obtain the id that MediaStore uses for this file, or add the file if it is missing.
                ContentResolver cr = getContentResolver(); 
                // Looks up the MediaStore row whose _data column equals the copy's absolute path;
                // a row with id 42, for example, gives EXTERNAL_CONTENT_URI followed by /42.
                Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID}, "_data=? " , new String[] {filePath}, null);
                
                if (c != null && c.moveToFirst()) {
                    int imageID = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID)); 
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID));
                    
                } else {
                    // With no row found yet, a new row is inserted, but only if the copy actually
                    // exists on disk.
                    if (photoFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } 
                }
                // The cursor is closed whether or not a row was found.
                if (c != null) {
                    c.close();
                }
                
                if (uri != null) {
                    
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    Intent i = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        
                        // Fall back to the wallpaper picker, or else set the wallpaper
                        // directly with the WallpaperManager.
                        if (WallpaperHelper.hasFallback()) {
                            // When no activity can take the chooser, WallpaperHelper's fallback is
                            // used if it has one; otherwise the asset is set directly, in the same
                            // way as on older API levels.
                            WallpaperHelper.runFallback(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    try {
                                        // The pending flag is raised before setStream so the
                                        // resulting broadcast shows the success toast, and it is
                                        // reset when opening the asset fails.
                                        wallpaperSetPending = true;
                                        InputStream asset = getResources().getAssets().open(assetPath);
                                        WallpaperManager.getInstance(this).setStream(asset);
                                    } catch (IOException ex) {
                                        // Something went wrong!
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException npe) { }
                        }
                    } 
                }
            }
        }
    }
    
    @Override
    protected void setContentView() {
        // onCreate looks up the pager and contentAdLayout views, so this layout must contain both.
        setContentView(R.layout.photo_main);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore caption state.
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate, so the two restore paths agree.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } 
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save current caption state
        if (savedInstanceState != null) {
            // The value written here is what onCreate and onRestoreInstanceState read back after
            // the activity is recreated.
            savedInstanceState.putBoolean("CaptionState", captionsShown);
        } 
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate.
        this.unregisterReceiver(wallpaperReceiver);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }
    
    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only when themeChecker reports the material theme.
        return themeChecker.isTheme(this, "material");
    }
    
    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a resource array, not from code.
        String result[] = getResources().getStringArray(R.array.activity_000_classes);
        return result;
    }
    
    @Override
    protected boolean isDetailActivity() {
        return true;
    } 
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;  
    } 
    
    // Pager scrolled: keep captions in sync on the current and next page.
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag both the current page and the next one can be on screen, so both get the
        // caption state; position + 1 past the last page is dropped by the bounds check.
        refreshFragment(position, captionsShown, false);
        refreshFragment(position + 1, captionsShown, false);
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
        
    }
    
    // Page shown: drop the pager's listener and refresh the caption state.
    @Override
    public void onPageSelected(int position) {
        viewPager.activeView = null;
        refreshFragment(position, captionsShown, false);
    }
    
    /**
     * Builds one PhotoViewerFragment per photo and records each live fragment in a position-keyed
     * map, which the caption toggle reads.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        /**
         * Weak references, so this map never keeps a destroyed fragment alive; a cleared entry
         * stays in the map with a null referent.
         */
        Map <Integer, WeakReference<Fragment>> fragments = new HashMap<>();
        
        @Override
        public Fragment getItem(int position) {
            Resources res = getResources();
            if (res == null) return null;
            
            PhotoViewerFragment frag = null;
            
            // The titles and captions arrays are indexed with the same position as photos, so all
            // three must have at least getCount entries.
            String photos[] = res.getStringArray(R.array.Gallery100743_photo_files);
            String titles[] = res.getStringArray(R.array.Gallery100743_photo_titles);            
            String captions[] = res.getStringArray(R.array.Gallery100743_photo_captions);
            
            if (photos != null && titles != null && captions != null) {
                // Each fragment gets the full asset path, its title and caption, the current
                // caption state and the shared image cache.
                frag = PhotoViewerFragment.newInstance("Gallery100743/gallery_656997_663231_100743/" + photos[position], 
                                                        titles[position],
                                                        captions[position],
                                                        captionsShown,
                                                        imageCache);
            }
            
            return frag; 
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Only the referent is cleared; the entry stays in the map until instantiateItem
            // replaces it.
            WeakReference<Fragment> fragment = fragments.get(position);
            if (fragment != null)
            fragment.clear();
        }
        
        @Override
        public int getCount() {
            // The page count is the length of the photo files array, read fresh on every call.
            return getResources().getStringArray(R.array.Gallery100743_photo_files).length;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already added for this position or creates one
            // through getItem; either way the old weak reference is cleared and replaced, so the
            // map always points at the current instance.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                
                WeakReference<Fragment> weakFragment = fragments.get(position);
                if (weakFragment != null)
                    weakFragment.clear();
                
                fragments.put(position, (new WeakReference<Fragment>(fragment)));
            }
            return item;
        }
    }
}
