/*
 * Shows a fixed list of bundled photo assets as a grid of square thumbnails, and opens a detail
 * screen when a thumbnail is tapped. A long press opens a context menu whose item id is the
 * adapter position, and onContextItemSelected uses that position to share the asset through a
 * content URI or to start the wallpaper flow. The wallpaper flow may first ask for storage
 * permission, then resumes in onRequestPermissionsResult using the saved position. setAsWallpaper
 * copies the asset into the public pictures folder, makes sure it has a MediaStore row, and offers
 * a "set as" chooser, falling back to writing the wallpaper directly. A receiver registered for
 * the whole activity lifetime shows a success toast only after a direct write.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photo index activity for Gallery 100988. It shows the gallery's photos as thumbnails
 * in a RecyclerView and offers setting a photo as wallpaper or sharing it.
 */
public class Gallery100988 extends MivorioActivity {

	/**
	 * Static, so one checker is shared by every instance of this activity; isParentReachable asks
	 * it whether the current theme is the material one.
	 */
	private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();

	/**
	 * -1 means not resolved yet; onCreate replaces it with the theme's window color the first time
	 * it runs.
	 */
	int windowColor = -1;
	private int unusedId = -1;
	PhotoAdapter adapter;

	/**
	 * Read once when the activity is created; it controls whether the wallpaper menu entry is
	 * added, whether that entry is acted on, and whether setAsWallpaper does anything at all.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareEnabled = true;

    // Set at runtime when permission requests are being handled
    int pendingRequestCode;
    /**
     * The adapter position of the photo chosen for the wallpaper, kept so the permission callback
     * can finish the same request after the user answers the system dialog.
     */
    private int pendingItemId;

	// Receiver that we use to perform any post-wallpaper-set operations we need to
	private boolean wallpaperPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so both calls must stay paired or the
	 * second call fails.
	 */
	private final BroadcastReceiver wallpaperReceiver =
			new WallpaperReceiver();

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Both values are worked out in onCreate before the adapter is created; the holders read
	 * thumbnailSize to give every thumbnail a square size.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 0 selects a single-column list and 1 selects the grid; any other value also gives a list,
	 * and spacing decoration is added only for 1.
	 */
	private int layoutType = 1;

	@Override
	public String[] getParentClassNamesArray() {
		Resources resources = getResources();
		return resources.getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}	

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The menu item id carries the adapter position set in onCreateContextMenu, and the group id
	 * picks the action: 1 for wallpaper, 3 for share.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		boolean itemProcessed = true;

		// getAdapterPosition returns NO_POSITION for an unbound holder.
		// Such items are passed to super.
		if (itemId != RecyclerView.NO_POSITION) {
			switch(item.getGroupId()) {
			case 1: // Set As
    			if (wallpaperEnabled) {
                    // Both values are stored before the permission check so that, if the system
                    // dialog is shown, onRequestPermissionsResult can match code 2 and reuse the
                    // position.
                    pendingRequestCode = 2;
                    pendingItemId = itemId;
                    if (
                            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            ) {
                        // The rationale dialog is shown only after the user has already declined
                        // once; OK then sends the real request, and Cancel drops the action
                        // without any callback.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String finalMessge = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery100988.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            //Declined, do nothing
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder
                                    .setMessage(finalMessge)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create().show();
                        } else {
                            // The literal 2 has the same value as pendingRequestCode, so the
                            // result is handled in the same case of onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    } else {
                        setAsWallpaper(pendingItemId);
                    }
                }
            break;
			case 2: // Not used
			break;
			case 3: // Share
                // No chooser is built when getAssetPath returns an empty path, and then nothing
                // starts.
                if(shareEnabled) {
                    Intent chooserIntent = null;
                    if (shareEnabled) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/jpeg");
                        String photoAssetPath = getAssetPath(itemId);
                        if (photoAssetPath != "") {
                            // The stream URI is the provider authority followed by the relative
                            // asset path, for example
                            // "Gallery100988/gallery_656997_663231_100988/x.jpg", so the provider
                            // resolves the file from the app's assets.
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + photoAssetPath));
                            chooserIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        }
                    }
                    if (chooserIntent != null) {
                        startActivity(chooserIntent);
                    }
                }
			break;
			default:
			// Items from other groups, and positions that are NO_POSITION, go to the base
			// activity, which may own those menu items.
			itemProcessed = super.onContextItemSelected(item);
			}
		} else {
			itemProcessed = super.onContextItemSelected(item);
		}

		return itemProcessed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Prepare post-wallpaper-set operations we may need
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered before the rest of setup so that a wallpaper change caused by this screen can
		// be seen at any point until onDestroy.
		registerReceiver(wallpaperReceiver, filter);

		if (windowColor == -1) {
			windowColor = ThemeResolver.resolveWindowColor(this);
		}

		setToolbarTitle(R.string.Gallery100988_activity_title);

        // Get a reference to the RecyclerView
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        if (recyclerView != null) {

            // Calculate column count and thumbnail size to be used
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Want to display 3 columns per screen, so divide by width / 3
            thumbnailSize = Math.min(display.getWidth()/3,
                    display.getHeight()/3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double) display.getWidth() / thumbnailSize)
                columnCount++;
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // The LayoutManager used is dependent on the layoutType
            switch (layoutType) {
                case 0: // List:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1: // Grid:
                    // The grid uses the column count worked out above, which keeps it in step with
                    // the thumbnail size given to each holder.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default: // Use list view if the layout type wasn't recognised
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this);

            // Add spacing between the cells when using the grid layout
            if (layoutType == 1)
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));

            recyclerView.setAdapter(adapter);
        }

	    // Load the banner ad into the content ad layout
	    AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stop listening for wallpaper changes
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
    public boolean onOptionsItemSelected (MenuItem item){
		return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only code 2 belongs to the wallpaper request; other codes are passed to the base class.
        switch (requestCode) {
            case 2: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsWallpaper(pendingItemId);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
	    super.onStart();
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	}

	// Adapter that supplies the photo thumbnails to the RecyclerView.
	
	public final class PhotoAdapter extends RecyclerView.Adapter {

		private final LayoutInflater inflater;
		private Context context;
		private ImageCache imageCache = null;
		int photoFilesResId = R.array.Gallery100988_photo_index_files;
		Resources resources = getResources();
		String[] photoFiles = resources.getStringArray(photoFilesResId);

		public PhotoAdapter(Context ctx) {
			context = ctx;
			inflater = LayoutInflater.from(ctx);
			imageCache = ImageCache.getInstance(ctx);
		}

		/**
		 * Each holder handles the tap and the long-press menu for its own cell, using
		 * getAdapterPosition at the time of the event rather than a position saved at bind time.
		 */
		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public ThumbnailHolder(View view) {
                super(view);

                view.setOnClickListener(this);
                // Without either action there is no long-press menu, so long presses do nothing on
                // that cell.
                if (wallpaperEnabled || shareEnabled)
                    view.setOnCreateContextMenuListener(this);

                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {

                    // LinearLayout parameters are used, so the entry layout's container is
                    // expected to be a LinearLayout; the image is a square of thumbnailSize on
                    // each side.
                    ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(lp);
                }
            }

            @Override
			public void onClick(View v) {

	            int position = getAdapterPosition();
	            
				try {
					/* Bring up the appropriate ContentActivity for the content that was selected */
					Class<?> contentClazz = 
							Class.forName("com.mivorio.dev663231.app656997.Gallery100988_Content");					
					Intent cIntent = new Intent(Gallery100988.this, contentClazz);
					// CLEAR_TOP reuses an existing detail activity in the task rather than
					// stacking another one, and index_position tells it which photo to show.
					cIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cIntent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery100988.this, cIntent);
				} catch (ClassNotFoundException cnfEx) {
					// Unlikely to ever occur
				}
				
			}
			
			@Override
	        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			// create a new view
			View v = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.index_grid_entry, viewGroup, false);
			ThumbnailHolder holder = new ThumbnailHolder(v);
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder gridViewHolder = (ThumbnailHolder)holder;
			if (gridViewHolder != null && gridViewHolder.thumbnail != null) {
			// The asset path is set as the view's tag before the cache lookup. If the cache
			// returns a drawable at once, it is shown and the tag is cleared. If not, the tag
			// stays, marking the view as still waiting for that path.
			String thumbnailPath = "Gallery100988/gallery_656997_663231_100988/" + photoFiles[position];
			ImageLoadTask task = new ImageLoadTask(gridViewHolder.thumbnail, thumbnailPath);
			gridViewHolder.thumbnail.setTag(thumbnailPath);
			// The load task is passed to the cache together with the key, so the cache decides
			// whether it needs to run.
			BitmapDrawable drawable = imageCache.get(thumbnailPath, task );
			if (drawable != null) {
				gridViewHolder.thumbnail.setImageDrawable(drawable);
				gridViewHolder.thumbnail.setTag(null);
			}

			}

		}

		@Override
		public int getItemCount() {
			return photoFiles.length;
		}

    }


    /* -------------------------------------------- *
     * ---- Interface / Inner Class Definitions --- *
     * -------------------------------------------- */

	private final class WallpaperReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// If we have requested that the wallpaper be set using a different approach
			// than the system-provided one, display a Toast to indicate success
			if (wallpaperPending) {
				final Toast toast = Toast.makeText(context,
						R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				toast.show();
				
				// Cleared so a later wallpaper change made by another app does not show the toast
				// again.
				wallpaperPending = false;
			}
		}
	}

    /* --------------------------------- *
     * --------- Private Methods ------- *
     * --------------------------------- */
    
 // Attempts to save the image as wallpaper or other image-based action using the Images content provider
    private void setAsWallpaper(int position) {
    	// Use the "set as" chooser where available, otherwise set the wallpaper
    	// directly from the asset
		if (wallpaperEnabled) {
    		// On API 9 and above this branch is always taken; the direct-write else branch runs
    		// only on older versions whose helper reports no "set as" support.
    		if (Build.VERSION.SDK_INT >= 9 ||
					WallpaperHelper.supportsSetAs()) {
    			if (wallpaperEnabled) {
					String photoAssetPath = getAssetPath(position);
					if (photoAssetPath != "") {

						// The asset is copied to public storage first because other apps cannot
						// read files inside this app's assets through a media URI.
						Uri imageUri = saveImageToPictures(position, wallpaperEnabled);

						// Take the saved image URI and use it to see if it's contained in the media store
						// We need the image to be in the store so that we can then launch an Intent
						// that allows the user to set as wallpaper etc.
						File fImage = new File(imageUri.getPath());
						String path = fImage.getAbsolutePath();

						ContentResolver resolver = this.getContentResolver();

						//select statement
						String[] columns = { BaseColumns._ID};
						String where = MediaStore.Images.Media.DATA + "=? ";
						String whereArgs[] = {path};
						// Looks up an existing MediaStore row whose DATA column equals the saved
						// file's absolute path, so an image that is already indexed is reused
						// instead of inserted again.
						Cursor cursor = resolver.query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								columns,
								where, whereArgs,
								null);

						Uri uri = null;

						if (cursor != null && cursor.moveToFirst()) {
							int idCol = cursor.getColumnIndex(BaseColumns._ID); //_id
							int id = cursor.getInt(idCol);
							uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									String.valueOf(id));
						} else if (fImage.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, path);

							uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) {
							cursor.close();
						}

						if (uri != null) {
							// Intent to launch the "set image as" dialog
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(uri, "image/*");
							intent.putExtra("mimeType", "image/*");
							Intent chooserIntent = Intent.createChooser(intent,
									getString(R.string.set_as_chooser_title));
							// NEW_TASK lets the chosen app open in its own task.
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							try {
								startActivity(chooserIntent);
							} catch (ActivityNotFoundException anfEx) {
								// If this occurs, we can still fall back to the default stretched/cropped
								// implementation of the wallpaper
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.runFallback(this);
								} else {
									try {
										if (photoAssetPath != "") {
											try {
												// Set before setStream so the wallpaper-changed
												// broadcast that follows shows the success toast; it
												// is reset if reading the asset fails, so no toast
												// appears.
												wallpaperPending = true;
												InputStream is = getResources().getAssets().open(photoAssetPath);
												WallpaperManager.getInstance(this).setStream(is);
											} catch (IOException ioEx) {
												wallpaperPending = false;
												Toast.makeText(
														this,
														R.string.failed_to_set_wallpaper,
														Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException npEx) {
									}
								}
							}
						}
					}
				}

    		} else {    			
				// Direct path for older versions: the asset stream is written as the wallpaper,
				// with no copy and no chooser.
				String photoAssetPath = getAssetPath(position);
				if (photoAssetPath != "") {
					try {
						wallpaperPending = true;
						InputStream is = getResources().getAssets().open(photoAssetPath);
						WallpaperManager.getInstance(this).setStream(is);
					} catch (IOException ioEx) {
						wallpaperPending = false;
						Toast.makeText(
								this,
								R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
    		}
    	}
    }

    /*
  Saves the image at the given index as a file in the pictures directory so that actions
  can later be performed on it; the flag selects the file naming used for wallpapers
  */ private Uri saveImageToPictures(int position, boolean isWallpaper) {

        // Quite long-winded grab for the correct file we need
        String imageAssetPath = getAssetPath(position);
        String sourceFileName = "";

        Uri sourceFileUri = null;
        Uri destFileUri = null;
        File destFile = null;
        if (imageAssetPath != "") {
            sourceFileUri = Uri.parse(imageAssetPath);
            if (sourceFileUri != null) {
                sourceFileName = sourceFileUri.getLastPathSegment();

                // Saved image filenames will depend on the use to which they're being put
                String imageFileName = sourceFileName;
                // The extension includes the dot, for example ".png" from "a.png", and is empty
                // when the name has no dot.
                String extn = (sourceFileName != null && sourceFileName.lastIndexOf(".") >= 0) ? sourceFileName.substring(sourceFileName.lastIndexOf(".")) : "";

                // Wallpaper copies are always named "wallpaper" and keep the source extension, or
                // use ".jpg" when the source has none. uniqueFileUri then adds a number so that
                // earlier copies are not overwritten.
                if (isWallpaper) {
                    if (sourceFileName != null && sourceFileName.lastIndexOf(".") >= 0) {
                        extn = sourceFileName.substring(sourceFileName.lastIndexOf("."));
                        imageFileName = "wallpaper";
                    } else {
                        imageFileName = "wallpaper";
                        extn = ".jpg";
                    }
                } else if (sourceFileName == null || "".equals(sourceFileName)) {
                    imageFileName = "image";
                    extn = ".jpg";
                }

                // API 8 added the public pictures directory method; older versions build the same
                // Pictures subfolder path by hand under external storage.
                if (Build.VERSION.SDK_INT >= 8) {
                    File imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
                    if (!imageDir.exists()) {
                        imageDir.mkdirs();
                    }
                    String imageDirUri = imageDir.getAbsolutePath();
                    if (imageDirUri != null) {
                        imageDirUri = uniqueFileUri(imageDirUri, imageFileName, extn);

                        if (imageDirUri != null) {
                            destFileUri = Uri.parse(imageDirUri);

                            if (destFileUri != null) {
                                destFile = new File(destFileUri.getPath());
                            }
                        }
                    }
                } else {
                    File imageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
                    if (!imageDir.exists()) {
                        imageDir.mkdirs();
                    }
                    String imageDirUri = imageDir.getAbsolutePath();
                    if (imageDirUri != null) {
                        imageDirUri = uniqueFileUri(imageDir.getAbsolutePath(), imageFileName, extn);
                        if (imageDirUri != null) {
                            destFileUri = Uri.parse(imageDirUri);
                            if (destFileUri != null) {
                                destFile = new File(destFileUri.getPath());
                            }
                        }
                    }
                }

                // Actually use the source and destination files gained above to save the pictures to external storage
                if (destFile != null) {

                    try {
                        AssetFileDescriptor imageFd = getResources().getAssets().openFd(imageAssetPath);
                        copyStream(imageFd, destFile);

                        // Instruct the media scanner to scan the saved file so it appears in the media store if needed
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destFileUri);
                        sendBroadcast(intent);

                    } catch (IOException ioEx) {
                        ioEx.printStackTrace();
                    }

                }
            }
        }

        return destFileUri;
    }

    private static String uniqueFileUri(String fileDir, String fileName, String fileType) {

        String currentFileName = fileName + fileType;

        File fileToCheck = new File(fileDir, currentFileName);

        int fileSuffix = 0;

        // If we get a hit when we look for a file in the gallery with the given name,
        // we append number to the file, incrementing by 1 every time
        while (fileToCheck.exists()) {
            fileSuffix++;
            currentFileName = fileName + Integer.toString(fileSuffix) + fileType;

            fileToCheck = new File(fileDir, currentFileName);
        }

        String returnFileUri = "file://" + fileDir + File.separator + currentFileName;

        return returnFileUri;
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. Errors are printed and then rethrown,
     * so callers still see the failure, and both streams are closed in the finally block.
     */
    private static void copyStream(AssetFileDescriptor sourceFd, File destFile)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {

            byte[] buffer = new byte[8192];
            in = new BufferedInputStream( sourceFd.createInputStream() );
            out = new BufferedOutputStream( new FileOutputStream( destFile ) );
            int bytesRead = 0;

            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
            throw ioEx;
        } finally {
            // The input is closed first; if closing it throws, the output is not closed here.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                throw ioEx;
            }
        }
    }

    // Returns the asset path of the photo at the given position, or an empty string
    private String getAssetPath(int position) {
        String assetPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery100988_photo_files);

        String photoFile = photoFiles[position];
        if (!"".equals(photoFile))
            assetPath = "Gallery100988/gallery_656997_663231_100988/" + photoFile;

        return assetPath;
    }

}
