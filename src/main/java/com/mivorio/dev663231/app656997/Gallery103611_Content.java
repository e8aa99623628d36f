/*
 * Shows the bundled gallery photos as swipeable pages, one PhotoViewerFragment per entry in the
 * photo file array, and lets the user toggle captions, share the current photo or set it as
 * wallpaper. The adapter builds each page from the parallel file, title and caption arrays and
 * keeps weak references to the pages it hands out. The activity uses those references to push the
 * shared captionsVisible flag to live pages when the menu toggles it or a page scrolls into view.
 * Wallpaper requests pass through setWallpaper's storage-permission check before applyWallpaper
 * streams the asset to WallpaperManager or saves a copy and offers an attach-data chooser. The
 * wallpaperPending flag ties the direct stream path to the broadcast receiver registered in
 * onCreate, which shows the success toast.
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

/**
 * Registered as its own pager's page-change listener, so caption state is re-applied to pages as
 * they scroll or are selected.
 */
public class Gallery103611_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Created in onCreate; its fragmentRefs map is what the captions toggle walks to reach pages
     * that are not current.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int pendingPosition = -1;
    /**
     * When true, onCreate opens on the page named by the "index_position" intent extra instead of
     * page 0.
     */
    private boolean scrollToExtraIndex = true;
    /**
     * Fixed when the activity is constructed; gates the wallpaper context item, the wallpaper
     * options item and all of applyWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the captions toggle; it is also the caption state
     * for a fresh start with no saved bundle.
     */
    private boolean captionsDefault = true;
    /**
     * Shared caption state handed to each new fragment in getItem and pushed to live ones; saved
     * and restored under the "CaptionState" key.
     */
    private boolean captionsVisible = captionsDefault;
    private ImageCache imageCache;
    /**
     * Static theme checker, read by isParentReachable in this file.
     */
    private final static MivorioActivity.ThemeChecker helper = new MivorioActivity.ThemeChecker();
    private PhotoState photoState = null;
    /**
     * Set just before WallpaperManager.setStream and cleared on IOException or by the receiver
     * once it has shown the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver =
        new WallpaperChangeReceiver();
    // used to determine which request code is responding in onRequestPermissionResult
    private int writePermissionRequestCode;
    
    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }
    
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // The parent screen is reachable only when the current theme passes the "material" check.
        return helper.isTheme(this, "material");
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * The bounds check lets callers pass position + 1 past the last page. instantiateItem returns
     * the fragment already held for that position or builds one through getItem, and also
     * refreshes its fragmentRefs entry.
     */
    private void updateFragment(int item, boolean showCaptions, final boolean animate)
    {
        if (item >= 0 && item < pagerAdapter.getCount())
        {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, item);
            if (fragment != null)
            {
                fragment.setCaptionsVisible(showCaptions, animate);
            }
        }
    }
    
    @Override
    public void onPageScrollStateChanged(final int state)
    {        
    }
    
    /**
     * While dragging, both the page at position and the one to its right can be on screen, so both
     * get the caption state without animation; on a five-page gallery at position 4, position + 1
     * = 5 is rejected by updateFragment.
     */
    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
    {  
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    /**
     * Clears the pager's activeView before re-applying caption state to the newly selected page.
     */
    @Override
    public void onPageSelected(final int position)
    {
        viewPager.activeView = null;
        updateFragment(position, captionsVisible, false);
    }    

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }
    
    /**
     * Dispatches on the group ID, not the item ID, because onCreateContextMenu gives every item ID
     * 0 and distinguishes them by group: 1 is wallpaper, 3 is share. Group 2 is consumed without
     * action; other groups, or no current page, fall through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result;
        int currentItem = viewPager.getCurrentItem();
        if (currentItem != -1)
        {
            switch (item.getGroupId())
            {
                case 1:
                    if (wallpaperEnabled)
                    {
                        setWallpaper();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled)
                    {
                        // createShareIntent returns null when sharing is off or the page has no
                        // file, so the null check keeps startActivity from receiving null.
                        Intent intent = createShareIntent(currentItem);
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        }
        else
        {
            result = super.onContextItemSelected(item);
        }
        
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery103611_activity_title);

        // restore saved state
        if (savedInstanceState != null)
        {
            // A bundle without the key falls back to true, not to captionsDefault.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else
        {
            captionsVisible = captionsDefault;
        }

        // imageCache is handed to every fragment built in getItem, so it must be set before the
        // adapter can create pages.
        imageCache = ImageCache.getInstance(this);
        
        // register receiver for wallpaper change
        IntentFilter intentFilter = new IntentFilter();
        // The system broadcasts this action after the wallpaper changes; WallpaperChangeReceiver
        // uses it to confirm a direct set.
        intentFilter.addAction("android.intent.action.WALLPAPER_CHANGED");
        // Registering here, before any menu can act, means a wallpaper change caused from this
        // screen is always observed.
        registerReceiver(wallpaperReceiver, intentFilter);
        
        // need to set up the contents of the pager now
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        // The layout must supply a PhotoViewPager under this ID, or the cast fails.
        viewPager = (PhotoViewPager)this.findViewById(R.id.pager);
        // set the margin (in between images) in pixels
        viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        // Setting the adapter after imageCache and captionsVisible are set means the first pages
        // are built with the right cache and caption state.
        viewPager.setAdapter(pagerAdapter);
        // listen for page changes
        viewPager.setOnPageChangeListener(this);

        // Should we scroll to a different index?
        if (scrollToExtraIndex)
        {
            Bundle extras = getIntent().getExtras();
            int selectedPage = -1;
            if (extras != null)
            {
                // -1 is used both as the default and as the value meaning the extra is absent, so
                // the pager stays on page 0.
                selectedPage = extras.getInt("index_position", -1);
            }

            if (selectedPage != -1)
            {
                // Passing false skips the smooth-scroll animation, so the screen opens directly on
                // the requested photo.
                viewPager.setCurrentItem(selectedPage, false);
            }
        }

        // Loads the content-placement ad into the layout's contentAdLayout container.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        
        if (wallpaperEnabled)
        {
            // Group 1 here must match case 1 in onContextItemSelected.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled)
        {
            // Group 3 here must match case 3 in onContextItemSelected.
            menu.add(3, 0, 0, R.string.photo_context_menu_share);        
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        
        // remove unneeded menu items
        if (menu != null)
        {
            // The captions toggle only appears when captions are on by default.
            if (!captionsDefault)
            {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        
        if (shareEnabled)
        {
            // The share item is added in code rather than inflated, with R.id.share so
            // onOptionsItemSelected can route it; SHOW_AS_ACTION_ALWAYS keeps it on the action bar
            // instead of the overflow.
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // Unregistering after super.onDestroy still works because the activity context is valid
        // until this method returns; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The current page animates its change, while the other live pages switch without
            // animation since they are off screen. Pages not alive pick up the new state when
            // getItem rebuilds them.
            case R.id.captions:
                // toggle captions
                captionsVisible = !captionsVisible;
                
                // immediately update currently visible fragment
                int currentItem = viewPager.getCurrentItem();
                updateFragment(currentItem, captionsVisible, true);

                // update the other fragments that are still alive
                for (int i=0; i<pagerAdapter.getCount(); i++)
                {
                    // fragmentRefs is keyed by page position; get(i) returns null for positions
                    // that were never instantiated, and reference.get() returns null once
                    // destroyItem cleared it or the fragment was collected.
                    WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment)((reference != null) ? reference.get() : null);
                    if ((i != currentItem) && (fragment != null))
                    {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }                    
                }
                return true;
            case R.id.set_as_wallpaper:
                // Goes through setWallpaper so the storage permission is checked before the image
                // is copied.
                setWallpaper();
                return true;
            case R.id.share:
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Code 2 is the value setWallpaper stores in writePermissionRequestCode; any other code is
        // left to the superclass.
        switch (requestCode)
        {
            case 2:
                // An empty result array means the request was interrupted, so nothing is retried;
                // a denial is also ignored.
                if (grantResults.length > 0)
                {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        // permission granted, so retry setting wallpaper now
                        applyWallpaper(viewPager.getCurrentItem());
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }    

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Reads the same key as onCreate; the restored value only reaches fragments created or
        // updated after this point.
        if (savedInstanceState != null)
        {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // Stores the flag under "CaptionState", the key read back in onCreate and
        // onRestoreInstanceState.
        if (savedInstanceState != null)
        {
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Activity is starting
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Activity is stopping
    }
    
    @Override
    protected void setContentView()
    {
        // photo_main must contain the R.id.pager and R.id.contentAdLayout views that onCreate
        // looks up.
        setContentView(R.layout.photo_main);
    }

    /**
     * Copies in 8192-byte chunks and writes only the count read each pass, so a 20000-byte asset
     * is written as 8192, 8192 and 3616 bytes. IOExceptions are logged and rethrown so
     * getWallpaperUri can handle them. The finally block closes both streams; closing the output
     * flushes its buffered bytes to the file.
     */
    private static void copyAssetToFile(AssetFileDescriptor aAsset, File aFile) throws IOException {
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try
        {
            int read;
            byte[] buff = new byte[8192];
            input = new BufferedInputStream(aAsset.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(aFile));
            while ((read = input.read(buff)) != -1)
            {
                output.write(buff, 0, read);
            }
        }
        catch (IOException aEx)
        {
            aEx.printStackTrace();
            throw aEx;
        }
        finally
        {
            try
            {
                if (input != null)
                {
                    input.close();
                }
                if (output != null)
                {
                    output.close();
                }                
            }
            catch (IOException aE)
            {
                aE.printStackTrace();
                throw aE;
            }
        }

    }
    
    /**
     * On old devices without set-as support, the asset is streamed straight to WallpaperManager.
     * Otherwise a copy is saved through getWallpaperUri, mapped to a MediaStore content URI and
     * offered to other apps through an attach-data chooser. If no app can take it,
     * WallpaperHelper's fallback or the direct stream is used.
     */
    private void applyWallpaper(int pagerItem)
    {
        Uri resultUri = null;
        if (wallpaperEnabled)
        {
            // Both conditions must hold for the direct path: an API level below Gingerbread and no
            // set-as support reported by WallpaperHelper.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.supportsSetAs())
            {
                // set the wallpaper directly from the asset
                String imageName = getPhotoPath(pagerItem);
                if (imageName != "")
                {
                    try
                    {
                        // The flag is set before setStream, so the WALLPAPER_CHANGED broadcast
                        // that follows finds it true and shows the toast.
                        wallpaperPending = true;
                        InputStream input = getResources().getAssets().open(imageName);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        manager.setStream(input);
                    }
                    catch (IOException e)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else
            {
                if (wallpaperEnabled)
                {
                    String imageName = getPhotoPath(pagerItem);
                    if (imageName != "")
                    {
                        // Save a copy of the image in the photo library
                        Uri imageUri = getWallpaperUri(pagerItem, wallpaperEnabled);
                        File file = new File(imageUri.getPath());
                        String imagePath = file.getAbsolutePath();
                        // Looks up an existing MediaStore row whose DATA column equals the saved
                        // file's path.
                        Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.ImageColumns._ID },
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[] { imagePath },
                            null);
                        if (cursor != null && cursor.moveToFirst()) 
                        {
                            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // A row with ID 42 becomes the images content URI with "/42" appended.
                            resultUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                        }
                        else if (file.exists())
                        {
                            //Add the image to the system image database
                            ContentValues values = new ContentValues();
                            // A new row needs only the DATA path here; the media scan broadcast
                            // sent by getWallpaperUri can fill in the rest.
                            values.put(MediaStore.Images.Media.DATA, imagePath);
                            resultUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed whether or not a row was found.
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                
                        if (resultUri != null)
                        {
                            // ACTION_ATTACH_DATA with an image type lets apps that accept images,
                            // such as a wallpaper setter, offer themselves; the "mimeType" extra
                            // repeats the type for receivers that read it from the extras.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(resultUri, "image/*");
                            intent.putExtra("mimeType", "image/*");

                            Intent waIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // Wrapping the intent in a chooser lets the user pick the app each
                            // time.
                            waIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try
                            {
                                startActivity(waIntent);
                                
                            }
                            catch (ActivityNotFoundException aE)
                            {
                                // no activity found to set the wallpaper
                                if (WallpaperHelper.hasFallback())
                                {
                                    // With no app to take the image, WallpaperHelper's fallback is
                                    // preferred over streaming the asset directly.
                                    WallpaperHelper.runFallback(this);
                                }
                                else
                                {
                                    try
                                    {
                                        if (imageName != "")
                                        {
                                            try
                                            {
                                                // set the pending flag, so that the wallpaper change receiver
                                                // can show a toast and reset the flag
                                                wallpaperPending = true;
                                                InputStream input = getResources().getAssets().open(imageName);
                                                WallpaperManager manager = WallpaperManager.getInstance(this);
                                                manager.setStream(input);
                                            }
                                            catch (IOException e)
                                            {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch (NullPointerException aEx)
                                    {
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
     * Returns a chooser wrapping an ACTION_SEND intent whose EXTRA_STREAM is the file asset
     * provider's content URI with the asset path appended. It returns null when sharing is off or
     * the position has no file.
     */
    private Intent createShareIntent(int shareItem)
    {
        Intent shareIntent = null;
        if (shareEnabled)
        {
            // shareEnabled is already true inside this block, so this always creates the intent.
            shareIntent = (shareEnabled)?(new Intent(Intent.ACTION_SEND)):(null);
            if (shareIntent != null) 
            {
                shareIntent.setType("image/jpeg");

                String path = getPhotoPath(shareItem);
                if (path != "")
                {
                    // For a photo entry "a.jpg", the stream URI ends in
                    // "Gallery103611/gallery_656997_663231_103611/a.jpg", the same asset path
                    // getItem gives the fragment.
                    Uri extraUri = Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + path); 
                    shareIntent.putExtra(Intent.EXTRA_STREAM, extraUri);
                }
                else
                {
                    shareIntent = null;
                }
            }
            if (shareIntent != null)
            {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }
    
    /**
     * Returns an empty string for a position outside the file array or an empty entry. Otherwise
     * it returns the asset-relative path under the gallery folder, using the same prefix getItem
     * uses, so sharing and wallpaper read the same asset the page shows.
     */
    private String getPhotoPath(int pagerItem)
    {
        String photoPath = "";
        String fileName = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery103611_photo_files);
        if (pagerItem >= 0 && pagerItem < photoFiles.length)
        {
            fileName = photoFiles[pagerItem];
        }
        if (!"".equals(fileName))
        {
            photoPath = "Gallery103611/gallery_656997_663231_103611/" + fileName;
        }
        
        return photoPath;
    }
    
    private Uri getWallpaperUri(int pagerItem, boolean isWallpaper)
    {
        Uri fileUri = null;

        String imageName = getPhotoPath(pagerItem);
        if (imageName != "")
        {
            //get the original image URI
            Uri uri = Uri.parse(imageName);
            File image = null;
            File imageDir = null;
            if (uri != null)
            {
                // Generate a default Wallpaper filename, based on the original image extension.
                String lastPathSegment = uri.getLastPathSegment();
                String fileName = lastPathSegment;
                // The extension keeps its dot, so "sunset.png" gives ".png".
                String imageFileExt = (lastPathSegment != null && lastPathSegment.lastIndexOf(".") >= 0) ? lastPathSegment.substring(lastPathSegment.lastIndexOf(".")) : "";

                if (isWallpaper)
                {
                    // An asset name without a dot gets ".jpg", so the saved file still has an
                    // image extension.
                    if (lastPathSegment == null || lastPathSegment.lastIndexOf(".") < 0 )
                    {
                        fileName = "wallpaper";
                        imageFileExt = ".jpg";
                    }
                    else
                    {
                        imageFileExt = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                }
                else
                {
                    if (lastPathSegment == null || "".equals(lastPathSegment) )
                    {
                        fileName = "image";
                        imageFileExt = ".jpg";
                    }
                }

                // use the public Pictures directory on API 8+, otherwise build the path from external storage
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
                }
                else
                {
                    imageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
                }

                // mkdirs also creates any missing parent directories.
                if (!imageDir.exists())
                {
                    imageDir.mkdirs();
                }

                String imageDirPath = imageDir.getAbsolutePath();
                if (imageDirPath != null)
                {
                    imageDirPath = uniqueFileUri(imageDirPath, fileName, imageFileExt);
                }
                
                if (imageDirPath != null)
                {
                    fileUri = Uri.parse(imageDirPath);
                    if (fileUri != null)
                    {
                        image = new File(fileUri.getPath());
                    }
                }

                if (image != null)
                {
                    // Copy the image to a local file
                    try
                    {
                        copyAssetToFile(getResources().getAssets().openFd(imageName), image);
                        // The media scanner broadcast asks the system to index the new file so
                        // gallery apps can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    }
                    catch (IOException aEx)
                    {
                        aEx.printStackTrace();
                    }   
                }
            }
        }
        
        return fileUri;
    }
    
    private static String uniqueFileUri(String aDir, String aOriginal, String aExt)
    {
        String imageName = aOriginal + aExt;
        File file = new File(aDir, imageName);
        int i = 0;
        while (file.exists())
        {
            i++;
            // image exists already, so add numeric suffix wallpaper1...2...3
            imageName = aOriginal + i + aExt;
            file = new File(aDir, imageName);
        }
        
        return "file://" + aDir + File.separator + imageName;
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE at runtime before saving the image. When the system says an
     * explanation is due, a dialog is shown first and only its OK button sends the request. The
     * grant arrives later in onRequestPermissionsResult, which calls applyWallpaper; an existing
     * grant calls it immediately.
     */
    private void setWallpaper()
    {
        // the image is saved to external storage, so the write permission is needed first
        writePermissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                                                    PackageManager.PERMISSION_GRANTED)
        {
            // should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String message = getString(R.string.file_save_permission_request);
                // The same listener serves both buttons; only BUTTON_POSITIVE acts, so Cancel just
                // dismisses the dialog.
                DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                // request permission
                                ActivityCompat.requestPermissions(Gallery103611_Content.this,
                                                                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                  writePermissionRequestCode);
                                break;
                        }
                    }
                    
                };
                (new android.support.v7.app.AlertDialog.Builder(this))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, dl)
                    .setNegativeButton(android.R.string.cancel, dl)
                    .create().show();
            }
            else
            {
                // request permission
                ActivityCompat.requestPermissions(this,
                                                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                  writePermissionRequestCode);
            }
        }
        else
        {
            // call to set wallpaper
            applyWallpaper(viewPager.getCurrentItem());    
        }
    }
    
    /**
     * As an inner class it reads and clears the activity's wallpaperPending flag. Changes made
     * through the chooser never set the flag, so only direct stream sets produce this toast, and
     * only once per set.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    
    /**
     * FragmentStatePagerAdapter keeps only nearby pages alive and saves the state of the others.
     * fragmentRefs gives the activity a way to reach the pages that are alive without holding them
     * in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        // keeps references to the fragments so that the content of visible fragments can be updated from the Activity
        Map<Integer, WeakReference<Fragment>> fragmentRefs;
        
        public PhotoPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
            fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
           // The weak reference is cleared after the superclass removes the fragment, so the
           // captions loop skips it; the map entry itself stays until the position is instantiated
           // again.
           super.destroyItem(container, position, object);
           
           WeakReference<Fragment> ref = fragmentRefs.get(position);
           if (ref != null)
           {
               ref.clear();
           }
        }
        
        @Override
        public final int getCount()
        {
            // The count is read from the file array on every call, so the title and caption arrays
            // must be at least as long as it.
            Resources res = getResources();
            return res.getStringArray(R.array.Gallery103611_photo_files).length;
        }

        /**
         * Builds the page from the same index in the parallel file, title and caption arrays. The
         * current captionsVisible is passed in so a page rebuilt after a toggle matches the
         * others. The shared imageCache set in onCreate is also passed to every page.
         */
        @Override
        public final Fragment getItem(final int position)
        {
            PhotoViewerFragment item = null;
            Resources res = getResources();    
            if (res != null)
            {
                String[] photoFiles = res.getStringArray(R.array.Gallery103611_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery103611_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery103611_photo_captions);
                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null))
                {
                    item = PhotoViewerFragment.newInstance("Gallery103611/gallery_656997_663231_103611/" + photoFiles[position],
                                                                         photoTitles[position],
                                                                         photoCaptions[position],
                                                                         captionsVisible,
                                                                         imageCache
                                                                        );
                }
            }
    
            return item;
        }
        
        @Override 
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns either the fragment it already holds for this position or a
            // new one from getItem; both paths replace the stored weak reference.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null)
            {
                PhotoViewerFragment item = (PhotoViewerFragment)fragment;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null)
                {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(item));
            }
            return fragment;
        }
    }     
}
