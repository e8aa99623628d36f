/*
 * Shows the bundled asset photos as a grid of thumbnails and lets the user open a detail screen,
 * set a photo as wallpaper, or share it. onCreate sizes the thumbnails from the display, picks the
 * layout and attaches GalleryAdapter, whose view holders load thumbnails through ImageCache and
 * send taps and context menus back to the activity. A context menu choice reaches
 * onContextItemSelected with the photo position as the item ID and the action as the group ID.
 * Wallpaper first passes a storage write permission check, possibly resumed in
 * onRequestPermissionsResult, before applyWallpaper runs. wallpaperPending is shared between
 * applyWallpaper and WallpaperReceiver so the success toast follows only a change this screen
 * started.
 */
package com.mivorio.dev663231.app656997;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

public class Gallery100746 extends MivorioActivity {

	/**
	 * Used only by isParentReachable to test the current theme.
	 */
	private static ThemeChecker helper = new ThemeChecker();

	// window colour resolved for this activity
	int windowColor = -1;

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	GalleryAdapter adapter;

	/**
	 * Set to 2 before storage permission is requested; the rationale dialog reuses it as its
	 * request code, and onRequestPermissionsResult acts only on 2.
	 */
	int permissionRequestCode;

	/**
	 * Keeps the photo chosen from the context menu across the asynchronous permission request, so
	 * the wallpaper can still be applied once permission arrives.
	 */
	private int selectedPosition;
	private int pendingIndex = -1;

	/**
	 * Gates the wallpaper menu item, the context menu listener and every branch of applyWallpaper.
	 */
	private boolean wallpaperAllowed = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareAllowed = true;
	/**
	 * True from just before a direct setStream call until the wallpaper-changed broadcast arrives
	 * or the call fails.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	/**
	 * Retrieves the path to an image given its index in the string array.
	 * 
	 * @param index
	 *            the image to retrieve
	 * @return a file path, or an empty string if not found
	 */
	private String getAssetPath(final int index) {
		String path = "";
		// The index goes straight into the array, so it must be within its bounds; an empty entry
		// makes the method return "", which every caller reads as no image.
		final String[] assetIds = getResources().getStringArray(R.array.Gallery100746_photo_files);

		if (!"".equals(assetIds[index])) {
			// For example an entry "a.jpg" becomes the shared gallery folder path followed by
			// "/a.jpg", relative to the APK assets root.
			path = "Gallery100746/gallery_656997_663231_100746/" + assetIds[index];
		}

		return path;
	}
   
	/***
	 * Returns a URI for a unique file in the given directory. Ensures the file URI is unique by
	 * adding a number onto the end of the file name until a valid URI is returned.
	 * 
	 * @param dir
	 *            the directory context in which to store the file
	 * @param namePrefix
	 *            the prefix of the file name (e.g. "test" for "test3.jpg") for this particular file
	 * @param filetype
	 *            the filetype of the file (e.g. ".jpg" for "test3.jpg")
	 */
	private static String uniqueFileUri(final String dir, String namePrefix, final String filetype) {
		// If a file with this name already exists, modify the filename by
		// adding a number
		int number = 0;
		String suffix = "";
		// The first candidate has no number, so names go "wallpaper.jpg", then "wallpaper1.jpg",
		// "wallpaper2.jpg" and so on until one does not exist on disk.
		String filename = namePrefix + suffix + filetype;

		File file = new File(dir, filename);

		while (file.exists()) {
			number++;
			suffix = Integer.toString(number);
			filename = namePrefix + suffix + filetype;
			file = new File(dir, filename);
		}

		return "file://" + dir + File.separator + filename;
	}
	
	/**
	 * Exports an asset from the Content module to a file on disk.
	 * 
	 * @param index
	 *            the index of the asset
	 * @param wallpaper
	 *            whether the file is exported as a wallpaper
	 * @return a URI representing the file on disk
	 */
	@SuppressLint("NewApi")
	private Uri exportImage(final int index, final boolean wallpaper) {

		Uri uri = null;
		final String path = getAssetPath(index);

		if (path != "") {
			final Uri photoUri = Uri.parse(path);
			if (photoUri != null) {
				final String photoFilename = photoUri.getLastPathSegment();
				File outputFile = null;
				String exportFilename = "";
				// The extension keeps its dot, e.g. ".png" for "cat.png", and is empty when the
				// name has no dot.
				String fileType = (photoFilename != null && photoFilename.lastIndexOf(".") >= 0) ? photoFilename.substring(photoFilename.lastIndexOf(".")) : "";

				// Wallpaper exports always use the base name "wallpaper" plus the numbering from
				// uniqueFileUri, falling back to ".jpg" when the asset has no extension.
				if (wallpaper) {
					if (photoFilename != null && photoFilename.lastIndexOf(".") >= 0) {
						fileType = photoFilename.substring(photoFilename.lastIndexOf("."));
					} else {
						fileType = ".jpg";
					}
					exportFilename = "wallpaper";
				} else {
					if (photoFilename != null && !"".equals(photoFilename)) {
						exportFilename = photoFilename;
					} else {
						fileType = ".jpg";
						exportFilename = "image";
					}
				}

				final File exportDirectory;

				// On API 8 and later the public Pictures directory comes from the platform call;
				// older builds compose the same location from the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					exportDirectory = new File(Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "ViberContacts");
				} else {
					exportDirectory = new File(Environment.getExternalStorageDirectory()
							+ File.separator + android.os.Environment.DIRECTORY_PICTURES
							+ File.separator + "ViberContacts");

				}

				// Creates the folder and any parents before a unique name is chosen inside it.
				if (!exportDirectory.exists()) {
					exportDirectory.mkdirs();
				}

				final String uriString = uniqueFileUri(exportDirectory.getAbsolutePath(),
						exportFilename, fileType);

				if (uriString != null) {
					uri = Uri.parse(uriString);
					if (uri != null) {
						outputFile = new File(uri.getPath());
					}
				}

				if (outputFile != null) {
					AssetFileDescriptor descriptor = null;
					try {
						// openFd works only on assets stored uncompressed in the APK; an
						// IOException from it or from the copy is printed and the URI is still
						// returned.
						descriptor = getResources().getAssets().openFd(path);
						copyStream(descriptor, outputFile);

						// Broadcast the new image to any media scanners to
						// update them
						final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
						sendBroadcast(intent);

					} catch (IOException ie) {
						ie.printStackTrace();
					}
				}
			}
		}

		// Null only when the asset path is empty.
		return uri;
	}

	/**
	 * Copies the data in a file descriptor to a destination.
	 * 
	 * @param source
	 *            a file descriptor
	 * @param destination
	 *            an output file
	 * @throws java.io.IOException
	 *             on read/write error
	 */
	private static void copyStream(final AssetFileDescriptor source, final File destination)
			throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;

		// Copies 8 KB at a time until read returns -1; both streams are closed in the finally
		// block, and any IOException is printed and rethrown to the caller.
		try {
			// 8k buffer
			final byte[] buffer = new byte[8192];

			inputStream = new BufferedInputStream(source.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(destination));

			// Read until the data is fully transferred
			int n;
			while ((n = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, n);
			}
		} catch (IOException ie) {
			ie.printStackTrace();
			throw ie;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException ie) {
				ie.printStackTrace();
				throw ie;
			}
		}
	}

	@SuppressWarnings("deprecation")
	/**
	 * Set the specified image as the wall paper
	 * @param from the index of the image to set as wall paper (index in the assets list)
	 */
	private void applyWallpaper(final int from) {
		Uri uri = null;
		
		if (wallpaperAllowed) {
			// Before Gingerbread, and with no set-as support, the asset bytes go straight to
			// WallpaperManager; the flag is raised first so the resulting broadcast shows the
			// success toast.
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperHelper.supportsSetAs())) {
				final String path = getAssetPath(from);
				
				if (path != "") {
					try {
						wallpaperPending = true;
						final InputStream inputStream = getResources().getAssets().open(path);
						WallpaperManager.getInstance(this).setStream(inputStream);
					} catch (IOException ioe) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else {
				if (wallpaperAllowed) {
					final String path = getAssetPath(from);
					
					
					if (path != "") {
						// wallpaperAllowed is true here, so the asset is exported under the
						// wallpaper file name.
						final Uri exportedUri = exportImage(from, wallpaperAllowed);
						File outputFile = new File(exportedUri.getPath());
						String filePath = outputFile.getAbsolutePath();
						
						// Looks for a MediaStore row whose DATA column equals the exported path; a
						// hit gives a content URI from its _ID, e.g. ID 42 appended to the
						// external images URI.
						Cursor cursor = getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
								new String[] { MediaStore.Images.ImageColumns._ID },
								MediaStore.Images.Media.DATA + "=? ",
								new String[] { filePath }, null);
	
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
							Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
							uri = Uri.withAppendedPath(baseUri, String.valueOf(id));
						}
						else {
							// With no matching row, a new row holding only the path is inserted,
							// provided the file really exists.
							if (outputFile.exists()) {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, filePath);
	
								uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}
						if (cursor != null) {
							cursor.close();
						}
						
						if (uri != null) {
							// ACTION_ATTACH_DATA with an image type lets the user pick an app to
							// set the picture with; the chooser runs as a new task.
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(uri, "image/*");
							intent.putExtra("mimeType", "image/*");
							Intent chooser = Intent.createChooser(intent, 
									getString(R.string.set_as_chooser_title));
							
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
							try {
								startActivity(chooser);
							} catch (final ActivityNotFoundException notFound) {
				            	// With no activity for the chooser, WallpaperHelper's fallback
				            	// runs when it has one; otherwise the asset is written directly
				            	// with setStream as in the older-platform branch.
				            	if (WallpaperHelper.hasFallback()) { WallpaperHelper.runFallback(this); }
				            	else {
						
									try {
										if (path != "") {
											try {
												wallpaperPending = true;
												final InputStream inputStream = getResources().getAssets().open(path);
												WallpaperManager.getInstance(this).setStream(inputStream);
											} catch (IOException ioe) {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper,
														Toast.LENGTH_LONG).show();
											}
										}
									} catch (final NullPointerException dontCare) {
										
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
	 * Adapter for the thumbnail grid
	 */
	public final class GalleryAdapter extends  RecyclerView.Adapter {

		/**
		 * Inflater kept from the constructor; onCreateViewHolder inflates through the parent's
		 * context instead.
		 */
		private final LayoutInflater inflater;
		private ImageCache imageLoader = null;

		
		public GalleryAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			imageLoader = ImageCache.getInstance(context);
		}

		/**
		 * Field initializers run before the constructor body and call the outer activity's
		 * getResources; the item count is the length of this thumbnail array, separate from the
		 * full-size array used by getAssetPath.
		 */
		int arrayResId = R.array.Gallery100746_photo_index_files;
		Resources resources = getResources();
		String[] photoNames = resources.getStringArray(arrayResId);
		private Context context;

		@Override
		public int getItemCount() {
			return photoNames.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

			// Get the thumbnail image view
			final ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) viewHolder;

			if (thumbnailViewHolder != null && thumbnailViewHolder.thumbnail != null) {

				// Get the photo name, then prepend the folder path
				String imageFilename = ("Gallery100746/gallery_656997_663231_100746/" + photoNames[position]);
				final ImageLoadTask task = new ImageLoadTask(thumbnailViewHolder.thumbnail, imageFilename);
				// The tag records the path this view expects while a load may be pending; a cache
				// hit sets the drawable at once and clears the tag.
				thumbnailViewHolder.thumbnail.setTag(imageFilename);
                BitmapDrawable image = imageLoader.get(imageFilename, task);
				if (image != null) {
					thumbnailViewHolder.thumbnail.setImageDrawable(image);
					thumbnailViewHolder.thumbnail.setTag(null);
				}
			}

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

			// attachToRoot is false because RecyclerView attaches the row itself.
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.index_grid_entry, viewGroup, false);
			ThumbnailViewHolder thumbnailViewHolder = new ThumbnailViewHolder(view);

			return thumbnailViewHolder;
		}

		public final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener , View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			public ThumbnailViewHolder(final View entryView) {
				super(entryView);

				entryView.setOnClickListener(this);

				// The menu listener is registered only when at least one action is allowed, so
				// otherwise a long press shows no menu.
				if (wallpaperAllowed || shareAllowed) {
					entryView.setOnCreateContextMenuListener(this);
				}

				// Get the thumbnail image view and set its size
				thumbnail = (ImageView) entryView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// thumbnailSize is computed in onCreate before the adapter exists, giving
					// square thumbnails.
					thumbnail.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
							thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public void onClick(View v) {

				final int position = getAdapterPosition();			

				try {
					// The detail activity is looked up by name; if the class is absent the tap
					// does nothing.
					Class detailClass = Class.forName("com.mivorio.dev663231.app656997.Gallery100746_Content");
					final Intent photoIntent = new Intent(Gallery100746.this, detailClass);
					photoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The detail screen receives the adapter position under "index_position".
					photoIntent.putExtra("index_position", position);

					ActivityLauncher.launch(Gallery100746.this, photoIntent);
				} catch (final ClassNotFoundException e) {
					// Details class is not present
				}
				

			}

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

				// The position travels as the menu item ID, while group 1 means wallpaper and
				// group 3 share, matching the switch in onContextItemSelected.
				final int itemPos = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperAllowed) {
					menu.add(1, itemPos, 0, R.string.photo_context_menu_wallpaper);
				}

				if(shareAllowed) {
						menu.add(3, itemPos, 0, R.string.photo_context_menu_share);
				}

			}
		}
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Class names this screen reports as its parents, read from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    @Override
    protected boolean isParentReachable() {
        // The parent counts as reachable only under the "material" theme.
        return helper.isTheme(this, "material");
    }

	@Override
	protected void setContentView() {

		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Stays true for every group this method handles itself, including the empty group 2.
        boolean handled = true;
        // Get the position of the photo by using the item ID, which is not
        // currently used
        int position = item.getItemId();

        // If the selected item is the grid entry, get the list position
        if (position != -1) {
            final int groupId = item.getGroupId();

            switch (groupId) {

                // Wallpaper
                case 1:
                    if (wallpaperAllowed) {
						// Request code and position are stored before the check so a permission
						// answer can resume the same wallpaper request.
						permissionRequestCode = 2;
						selectedPosition = position;

						int permissionCheck = ContextCompat.checkSelfPermission(Gallery100746.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
							// Without a rationale to show, permission is requested at once and the
							// method leaves; the wallpaper is then applied only from
							// onRequestPermissionsResult.
							if (!ActivityCompat.shouldShowRequestPermissionRationale(Gallery100746.this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								ActivityCompat.requestPermissions(Gallery100746.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										2);
								break;

							}
							// With a rationale, a dialog explains the need and only its OK button
							// requests permission; cancel leaves the request dropped.
							String message = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(Gallery100746.this,
													new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
													permissionRequestCode);
											break;
										default:
											break;
									}
								}
							};
							new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
									.setPositiveButton(android.R.string.ok, clickListener)
									.setNegativeButton(android.R.string.cancel, clickListener).create().show();
							break;
						}

						// Reached only when permission is already granted.
						applyWallpaper(selectedPosition);
					}
                    break;

                case 2:
                    // Group 2 is consumed without action.
                    break;

                // Share
                case 3:
                    if (shareAllowed) {
                        Intent intent = null;

                        if (shareAllowed) {
                            // Shares through a content URI under the app's own provider authority
                            // followed by the asset path, so no file is exported; the type is
                            // fixed to JPEG.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String imagePath = getAssetPath(position);

                            if (imagePath != "") {

                                shareIntent
                                        .putExtra(
                                                Intent.EXTRA_STREAM,
                                                Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + imagePath));
                                intent = Intent.createChooser(shareIntent,
                                        getString(R.string.share_using));
                            }
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            // An item ID of -1 is left to the base class.
            handled = super.onContextItemSelected(item);
        }

        return handled;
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// register for wallpaper change broadcasts
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		// The window colour is resolved only while it still holds the -1 default.
		if (windowColor == -1) {
			windowColor = ThemeResolver.resolveWindowColor(this);
		}

		setToolbarTitle(R.string.Gallery100746_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		if (recyclerView !=null) {

			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Starts from a third of the shorter display side; e.g. 1000x1800 gives min(333, 600)
			// = 333.
			thumbnailSize  = Math.min(display.getWidth()/3, display.getHeight()/3); //preferred size of icons in the grid


			columnCount  = display.getWidth()/thumbnailSize;
			// Rounds the column count up when the width is not an exact multiple: 1000/333 is 3,
			// but 3 < 3.003, so it becomes 4 and thumbnails shrink to 1000/4 = 250 pixels; 1080
			// wide gives 360 and stays at 3 columns.
			if(columnCount<(double)display.getWidth()/thumbnailSize){
				columnCount++;
			}

			thumbnailSize = display.getWidth()/columnCount; // preferred size of icons in the grid

			recyclerView.setHasFixedSize(true);

			// layoutMode is 1, giving the grid; 0 and any other value give a vertical list.
			switch (layoutMode) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}

			recyclerView.setLayoutManager(layoutManager);

			adapter = new GalleryAdapter(this);
			// Spacing decoration only for the grid layout

			if (layoutMode==1) {recyclerView.addItemDecoration(new GridSpacingDecoration(this));}
			recyclerView.setAdapter(adapter);
		}

		// Fills the ad container from the layout through AdLoader.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    	unregisterReceiver(wallpaperReceiver);
    }

    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Read only in onCreate; 1 selects the grid, 0 or any other value a list.
     */
    private int layoutMode = 1;

	private final class WallpaperReceiver extends BroadcastReceiver {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Wallpaper changes not started by this screen leave the flag false and show no toast.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 2 is handled here; an empty or denied result applies nothing, and other codes
		// go to the base class.
		switch (requestCode) {
			case 2:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
					applyWallpaper(selectedPosition);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
