/*
 * Shows a grid of photo thumbnails loaded from bundled assets and lets the user open, share or set
 * a photo as wallpaper. onCreate sizes square thumbnails from the display and wires up
 * PhotoAdapter, whose holders open a detail screen on tap and build a context menu whose group id
 * names the action and whose item id is the position. onContextItemSelected decodes that menu.
 * Sharing passes a content URI for the asset, while wallpaper first needs external-storage write
 * permission and keeps the position in selectedItemId so onRequestPermissionsResult can resume.
 * applyWallpaper copies the asset to the public pictures folder, registers it with the MediaStore
 * and offers a set-as chooser, falling back to WallpaperManager; wallpaperPending links that
 * direct path to WallpaperSetReceiver.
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
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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

public class Gallery100768 extends MivorioActivity {
	private static ThemeChecker parentChecker = new ThemeChecker();
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;
	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeResolver only while it still holds
	 * -1.
	 */
	int windowColor = -1;
	private int lastPosition = -1;
	/**
	 * Fixed once per instance from the device check; it gates the wallpaper menu entry, the
	 * context-menu listener and every branch of applyWallpaper.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareEnabled = true;
	/**
	 * Set true just before WallpaperManager.setStream and back to false on failure, so
	 * WallpaperSetReceiver only shows its success toast for a change this activity started.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or
	 * unregistering would fail.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Request code for the wallpaper permission dialog; onRequestPermissionsResult only resumes
	 * work for code 2, so this must match that case.
	 */
	int permissionRequestCode;
	/**
	 * Remembers the photo position across the asynchronous permission request, since the result
	 * callback gets no menu item.
	 */
	private int selectedItemId;
	/**
	 * Square thumbnail edge in pixels, computed in onCreate before the adapter exists, because
	 * ThumbnailHolder reads it when sizing each ImageView.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid with spacing decoration; 0 or any other value gives a vertical list.
	 */
	private int layoutType = 1;

	private Uri exportPhotoToGallery(int selectedPhotoId, boolean isWallpaper) {
		Uri photoFileUri = null;
		File photoFile = null;
		String photoFilePath = getPhotoAssetPath(selectedPhotoId);
		
		if (photoFilePath != "") {
			Uri photoFileUriFromPath = Uri.parse(photoFilePath);
			
			if (photoFileUriFromPath != null) {
				String photoFileName = photoFileUriFromPath.getLastPathSegment();
				// The extension keeps its dot, e.g. "beach.png" gives ".png"; a name without a dot
				// gives "".
				String photoFileExtension = (photoFileName != null && photoFileName.lastIndexOf(".") >= 0) ? photoFileName.substring(photoFileName.lastIndexOf(".")) : "";
				
				// For wallpaper the base name becomes "wallpaper" and the extension is kept, so
				// "beach.png" is saved as "wallpaper.png"; with no extension ".jpg" is assumed.
				if (isWallpaper) {
					if (photoFileName != null && photoFileName.lastIndexOf(".") >= 0) {
						photoFileExtension = photoFileName.substring(photoFileName.lastIndexOf("."));
						photoFileName = "wallpaper";
					} else {
						photoFileName = "wallpaper";
						photoFileExtension = ".jpg";
					}
				} else {
					// A normal export keeps the asset's own name and only falls back to
					// "image.jpg" when the name is missing or empty.
					if (photoFileName == null || "".equals(photoFileName)) {
						photoFileName = "image";
						photoFileExtension = ".jpg";
					}
				}
				
				File photosDirectory = null;
				
				// API 8 added getExternalStoragePublicDirectory; older devices get the same
				// Pictures subfolder built by hand from the storage root.
				if (Build.VERSION.SDK_INT >= 8) {
					photosDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
				} else {
					photosDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
				}

				if (!photosDirectory.exists()) {
					photosDirectory.mkdirs();
				}
				
				String absolutePhotosPath = photosDirectory.getAbsolutePath();
				
				if (absolutePhotosPath != null) {
					absolutePhotosPath = buildUniqueFileUri(absolutePhotosPath, photoFileName, photoFileExtension);
				}
				
				if (absolutePhotosPath != null) {
					photoFileUri = Uri.parse(absolutePhotosPath);
					
					if (photoFileUri != null) {
						photoFile = new File(photoFileUri.getPath());
					}					
				}
				
				if (photoFile != null) {
					try {
						// AssetManager.openFd only works for assets stored uncompressed in the
						// package; otherwise it throws IOException, which lands in the catch
						// below.
						copyAssetToFile(getResources().getAssets().openFd(photoFilePath), photoFile);
						// Scanning the new file lets it appear in gallery apps and the MediaStore
						// without waiting for a full rescan.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoFileUri));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}	
		
		return photoFileUri;
	}
	
	/**
	 * Returns the asset path for the photo at this position in the photo_files array, or "" when
	 * that entry is empty. An index outside the array throws ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoAssetPath(int selectedPhotoId) {
		String photoFilePath = "";
		
		String[] photoFiles = getResources().getStringArray(R.array.Gallery100768_photo_files);

		// The path is the fixed asset folder plus the file name, e.g. entry "p1.jpg" gives
		// "Gallery100768/gallery_656997_663231_100768/p1.jpg".
		if (!"".equals(photoFiles[selectedPhotoId])) {
			photoFilePath = "Gallery100768" + "/" + "gallery" + "_" + Integer.toString(656997) + "_" + Integer.toString(663231) + "_" + "100768" + "/" + photoFiles[selectedPhotoId];		
		}

		return photoFilePath;
	}
	
    private static String buildUniqueFileUri(String directoryPath, String filename, String extension) {
    	String name = filename + extension;
    	
        File file = new File(directoryPath, name);
        
        for (int i = 1; file.exists(); i++) {
            name = filename + i + extension;
            file = new File(directoryPath, name);
        }
        
        return "file://" + directoryPath + File.separator + name;
    }
	
	/**
	 * Streams the asset into the destination file in 8 KB chunks, replacing any existing content.
	 * Every IOException is logged and rethrown so the caller sees the failure.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFileDescrtiptor, File destinationFile) throws IOException {
		InputStream fileInputStream = null;
		OutputStream fileOutputStream = null;
		
		try {
			byte buf[] = new byte[8192];
			int len;
			fileInputStream = new BufferedInputStream(assetFileDescrtiptor.createInputStream());
			fileOutputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
			
			while ((len = fileInputStream.read(buf)) != -1) {
				fileOutputStream.write(buf, 0, len);
			}
			
			fileInputStream.close();
			fileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			
			throw e;
		} finally {
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
				
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e2) {
				e2.printStackTrace();
				
				throw e2;
			}
		}
	}

	/**
	 * Sets the chosen photo as wallpaper. On API 9 and later, or when WallpaperHelper supports it,
	 * the photo is exported, given a MediaStore content URI and offered to other apps through an
	 * ACTION_ATTACH_DATA chooser. On older devices the asset stream goes straight to
	 * WallpaperManager.
	 */
	private void applyWallpaper (int selectedPhotoId) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT >= 9 || WallpaperHelper.supportsSetAs()) {
				if (wallpaperEnabled) {
					String photoFilePath = getPhotoAssetPath(selectedPhotoId);
					Uri exportedFileUri = null;
					
					if (photoFilePath != "") {
						exportedFileUri = exportPhotoToGallery(selectedPhotoId, wallpaperEnabled);
						File exportedFile = new File(exportedFileUri.getPath());
						String exportedFilePath = exportedFile.getAbsolutePath();
						String mimeType = "image/*";
						Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						ContentResolver contentResolver = getContentResolver();
						String imageId = MediaStore.Images.Media._ID;
						String[] columns = { imageId };
						// Looks up an existing MediaStore row by the exported file's absolute
						// path, so exporting the same file again reuses its id instead of
						// inserting a duplicate row.
						String selection = MediaStore.MediaColumns.DATA + "=? ";
						String[] selectionArgs = new String[] { exportedFilePath };
						Cursor contentCursor = contentResolver.query(externalUri, columns, selection, selectionArgs, null);
						Uri contentUri = null;
						
				        // A found row gives a URI of the form EXTERNAL_CONTENT_URI/<id>; e.g. id
				        // 42 yields ".../images/media/42".
				        if (contentCursor != null && contentCursor.moveToFirst()) {
				            int imageIdValue = contentCursor.getInt(contentCursor.getColumnIndex(MediaStore.MediaColumns._ID));
				            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				            String imageIdStr = String.valueOf(imageIdValue);
				            
				            contentUri = Uri.withAppendedPath(baseUri, imageIdStr);
				        } else if (exportedFile.exists()) {
					        ContentValues values = new ContentValues();
					        
					        values.put(MediaStore.Images.Media.DATA, exportedFilePath);
					        contentResolver = getContentResolver();
					        externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					        
							contentUri = contentResolver.insert(externalUri, values);
						}
						if (contentCursor != null) {
							contentCursor.close();
						}
						
						if (contentUri != null) {
				            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(contentUri, mimeType);
							// The MIME type is also passed as a "mimeType" extra besides the
							// intent type, for receivers that read it from there.
							intent.putExtra("mimeType", mimeType);
							
							Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							// NEW_TASK is added to the chooser intent before it is started.
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							
							try {
								startActivity(chooserIntent);
							} catch (ActivityNotFoundException e) {
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.runFallback(this);
								} else {
									try {
										if (photoFilePath != "") {
											InputStream wallpaperStream = null;
											
											try {
												
												// Raised before setStream so the
												// ACTION_WALLPAPER_CHANGED broadcast that follows is
												// recognised as this activity's own change.
												wallpaperPending = true;
												wallpaperStream = getResources().getAssets().open(photoFilePath);
												WallpaperManager.getInstance(this).setStream(wallpaperStream);
											} catch (IOException e2) {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException e1) {
										//Nothing to do here
									}
								}
							}
						}
					}
				}
			} else {
				// Pre-API-9 path without the set-as helper: the asset stream is applied directly,
				// with the same pending flag and failure toast as the fallback above.
				if (wallpaperEnabled) {
					String photoFilePath = getPhotoAssetPath(selectedPhotoId);
					
					if (photoFilePath != "") {
						InputStream wallpaperStream = null;
						
						try {
							
							wallpaperPending = true;
							wallpaperStream = getResources().getAssets().open(photoFilePath);
							WallpaperManager.getInstance(this).setStream(wallpaperStream);
						} catch (IOException e) {
							wallpaperPending = false;
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
					}					
				}
			}
		}
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// The parent screen can be reached only when the current theme is the "material" one, as
		// reported by ThemeChecker.
		return parentChecker.isTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Decodes the context menu built in ThumbnailHolder: the group id picks the action (1
	 * wallpaper, 3 share) and the item id carries the adapter position. Group 2 is accepted but
	 * does nothing; any other group, or position -1, goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		int selectedPhotoId = item.getItemId();
		int menuGroup = item.getGroupId();
		final int LAUNCH_WALLPAPER = 1;
		final int LAUNCH_APPLYWALLPAPER = 2;
		final int LAUNCH_SHAREIMAGE = 3;
		
		if (selectedPhotoId != -1) {
			switch (menuGroup) {
				case LAUNCH_WALLPAPER:
					if (wallpaperEnabled) {
						// Code 2 and the position are stored before any permission request,
						// because the dialog listener and onRequestPermissionsResult read them
						// later.
						permissionRequestCode = 2;
						selectedItemId = selectedPhotoId;						
						
					    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {					       
					        // When the user has refused before, an explanation dialog is shown
					        // first; only its OK button issues the request, while Cancel leaves
					        // the wallpaper unset.
					        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					            String message = getString(R.string.file_save_permission_request);
					            final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
					            	@Override
					            	public final void onClick(DialogInterface dialog, int which) {
					            			switch(which){
					            				case DialogInterface.BUTTON_POSITIVE:
					            					ActivityCompat.requestPermissions(Gallery100768.this,
					            			            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					            			            permissionRequestCode);

					            					break;

					            				default:
					            			}				
					            	}
					            };
					            
					            new android.support.v7.app.AlertDialog.Builder(this)
					                .setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).create().show();
					        } else {
					            // Request the permission. The result will be received in onRequestPermissionResult().
					            ActivityCompat.requestPermissions(this,
					            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					            LAUNCH_APPLYWALLPAPER);
					        }
					    } else {
					        // The permission has already been granted, continue as usual.
					        applyWallpaper (selectedItemId);
					    }
					}
					
					result = true;
					
					break;
				case LAUNCH_APPLYWALLPAPER:
					break;
				case LAUNCH_SHAREIMAGE:
					if (shareEnabled) {
						Intent shareIntent = null;
		
						if (shareEnabled) {
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");
							// Sharing needs no storage permission: the asset path is appended to
							// the app's own content provider URI, so the photo is not copied to
							// external storage.
							String imagePath = getPhotoAssetPath(selectedPhotoId);
		
							if (imagePath != "") {
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + imagePath));									
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							} else {
								// A photo without an asset path starts no activity.
								shareIntent = null;
							}
						}
		
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
		
					result = true;
		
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered before anything else, so a wallpaper change from this screen is caught for as
		// long as the activity exists.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);		
		
		// Get the preferred theme style id
		if (windowColor == -1) {
			windowColor = ThemeResolver.resolveWindowColor(this);
		}
		
		setToolbarTitle(R.string.Gallery100768_activity_title);
		
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Thumbnails start at a third of the shorter display side, then the column count is
			// rounded up to fill the width.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight()  / 3);
			columnCount = display.getWidth() / thumbnailSize;
						
			// Compares integer and exact division to round up. On a 1920x1080 display the start
			// size is 360, 1920/360 gives 5 but the exact value is 5.33, so there are 6 columns.
			if (display.getWidth()/thumbnailSize < (double) display.getWidth()/thumbnailSize) {
				columnCount++;
			}
			
			// Recomputed so the columns fill the width exactly: in the 1920 example each thumbnail
			// becomes 320 pixels; on 1080x1920 it stays 360 with 3 columns.
			thumbnailSize = display.getWidth() / columnCount;
				
			recyclerView.setHasFixedSize(true);
			
			switch(layoutType) {
				case 0: layoutManager = new LinearLayoutManager(this);
					break;
				case 1: layoutManager = new GridLayoutManager(this, columnCount);
					break;		
				default: layoutManager = new LinearLayoutManager(this);
					break;
			}
			
			recyclerView.setLayoutManager(layoutManager);
			adapter = new PhotoAdapter(this);
			
			// Spacing decoration is added only for the grid layout.
			if (layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			
			recyclerView.setAdapter(adapter);		
		}

		LinearLayout contentAdLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);

		AdLoader.loadAd(this, contentAdLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean retVal = true;
		retVal = super.onCreateOptionsMenu(menu);
		return retVal;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		retVal = super.onOptionsItemSelected(item);
		return retVal;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
    public void onRequestPermissionsResult(int permissionRequestCode, String[] permissions, int[] grantResults) {
        switch (permissionRequestCode) {
            case 2: {
            	if (grantResults.length > 0) {
            		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            			applyWallpaper (selectedItemId);
            		} 
            	} 
            	
                break;
            }
            
            default:
            	super.onRequestPermissionsResult(permissionRequestCode, permissions, grantResults);
            	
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
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}
	
	/**
	 * Binds one thumbnail per entry of the photo_index_files array. Adapter positions are also
	 * used as indexes into photo_files by the wallpaper and share actions and passed to the detail
	 * screen.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {
		private ImageCache imageCache = null;
		private final LayoutInflater inflater;
		private Context context;
		int photoFilesResId = R.array.Gallery100768_photo_index_files;
		Resources resources = getResources();
		String[] photoFiles = resources.getStringArray(photoFilesResId);

		/**
		 * Holds one square thumbnail and handles a tap on it and a long-press context menu for it.
		 */
		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			
			public ThumbnailHolder(View itemView) {
				super(itemView);				
				itemView.setOnClickListener(this);
				
				// The context menu is attached only when at least one of its actions is available,
				// so a long press with both disabled shows no empty menu.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}

				this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

				// The thumbnail is forced to thumbnailSize on both sides, so onCreate must compute
				// that value before any holder is built.
				if (this.thumbnail != null) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					this.thumbnail.setLayoutParams(layoutParams);
				}
			}

			/**
			 * Opens the detail activity, loaded by class name, at the tapped position through the
			 * "index_position" extra; CLEAR_TOP reuses an instance already on the back stack.
			 */
			@Override
			public final void onClick(View view) {				
				final Class<?> c;
				int position = getAdapterPosition();
				
		   		try {
					c = Class.forName("com.mivorio.dev663231.app656997.Gallery100768_Content");
					
					Intent intent = new Intent(Gallery100768.this, c);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);					
					intent.putExtra("index_position", position);

					ActivityLauncher.launch(Gallery100768.this, intent);
				} catch (ClassNotFoundException e) {
					// Should never happen
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				// The item id is the adapter position and the group id is the action code,
				// matching the constants in onContextItemSelected.
				int contextId = getAdapterPosition();
				final int LAUNCH_WALLPAPER = 1;
				final int LAUNCH_SHAREIMAGE = 3;
						
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				
				if (wallpaperEnabled) {
					MenuItem wallpaper = menu.add(LAUNCH_WALLPAPER, contextId, 0, R.string.photo_context_menu_wallpaper);
				}

				if (shareEnabled) {
					MenuItem share = menu.add(LAUNCH_SHAREIMAGE, contextId, 0, R.string.photo_context_menu_share);
				}
			}
		}

		public PhotoAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.imageCache = ImageCache.getInstance(context);
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
			ThumbnailHolder holder = (ThumbnailHolder) viewHolder;

			if (holder != null && holder.thumbnail != null) {
				// Builds the same asset path as getPhotoAssetPath, but from the index file array.
				final String assetPath = "Gallery100768" + "/" + "gallery" + "_" + Integer.toString(656997) + "_" + Integer.toString(663231) + "_" + "100768" + "/" + photoFiles[position];
				final ImageLoadTask imageTask = new ImageLoadTask(holder.thumbnail, assetPath);
				// The view is tagged with the path it is waiting for; on a cache hit the drawable
				// is set at once and the tag is cleared, otherwise the image comes from imageTask.
				holder.thumbnail.setTag(assetPath);
				
				final BitmapDrawable drawable = imageCache.get(assetPath, imageTask);
				
				if (drawable != null) {
					holder.thumbnail.setImageDrawable(drawable);
					holder.thumbnail.setTag(null);
				}
			}	
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup layout, int type) {
			View itemView = LayoutInflater.from(layout.getContext())
								.inflate(R.layout.index_grid_entry, layout, false);			
			RecyclerView.ViewHolder viewHolder = new ThumbnailHolder(itemView);			
			return viewHolder;
		}
	}
	
	/**
	 * Shows the success toast only for a wallpaper change this activity started, then clears the
	 * flag so later changes stay silent.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
