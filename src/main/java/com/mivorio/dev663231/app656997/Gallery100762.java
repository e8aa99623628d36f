/*
 * Shows a grid of bundled image assets as square thumbnails and lets the user open one, set it as
 * wallpaper, or share it. onCreate sizes the cells from the display, attaches PhotoAdapter to the
 * RecyclerView, and registers a receiver for wallpaper-change broadcasts until onDestroy. A long
 * press builds a context menu whose item id is the adapter position and whose group id (1
 * wallpaper, 3 share) onContextItemSelected dispatches on. The wallpaper path first asks for
 * external storage write permission and resumes in onRequestPermissionsResult from selectedItemId.
 * It either streams the asset to WallpaperManager or copies it into the public Pictures folder and
 * offers an attach-data chooser, with wallpaperPending linking a direct set to the receiver's
 * success toast.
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

public class Gallery100762 extends MivorioActivity {

	/**
	 * Shared by every instance and read only by isParentReachable.
	 */
	private static ThemeChecker navigationHelper = new ThemeChecker();
	// Stylia ID nustato
	int windowColor = -1;

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;

	private int pendingIndex = -1;
	/**
	 * Computed once when the activity is constructed; it gates the wallpaper menu entry, whether a
	 * context menu is attached at all, and setAsWallpaper itself.
	 */
	private boolean wallpaperAllowed = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareAllowed = true;
	/**
	 * Set just before WallpaperManager.setStream and cleared either on failure or by
	 * WallpaperSetReceiver after it shows the success toast.
	 */
	private boolean wallpaperPending = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Side of each square thumbnail in pixels, computed in onCreate and applied by
	 * PhotoViewHolder; it stays 0 if the layout has no recycler.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * Layout modes: FIT_TO_VIEW gives a single-column list, and FIXED_COLUMN_SIZE gives a grid of
	 * columnCount columns.
	 */
	private final int FIT_TO_VIEW = 0, FIXED_COLUMN_SIZE = 1;

	private int layoutMode = FIXED_COLUMN_SIZE;

	/**
	 * Adapter position saved before a permission request, so onRequestPermissionsResult can finish
	 * the wallpaper action for the same item.
	 */
	private int selectedItemId;
	/**
	 * Request code carried into the rationale dialog's OK handler; its value 2 must match case 2
	 * in onRequestPermissionsResult.
	 */
	int pendingPermissionRequest;

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public String[] getParentClassNamesArray() {

		return getResources().getStringArray(
				com.mivorio.dev663231.app656997.R.array.activity_000_classes);

	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isTheme(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_WALLPAPER_CHANGED);
		// Registered for the activity's whole lifetime, so the wallpaper-changed broadcast that
		// follows a direct setStream reaches WallpaperSetReceiver.
		registerReceiver(wallpaperReceiver, filter);

		// -1 marks the color as not yet resolved.
		if (windowColor == -1)
			windowColor = ThemeResolver.resolveWindowColor(this);

		setToolbarTitle(R.string.Gallery100762_activity_title);


		// get handles to the View objects in the layout
		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Starts from a third of the shorter display side; on a 1000x1800 display that is
			// min(333, 600) = 333.
			int cellSize = (display.getWidth() / 3) < (display.getHeight() / 3) ?
					(display.getWidth() / 3)
					:
					(display.getHeight() / 3);
			// Stulpeliu skaicius
			columnCount = (display.getWidth() / cellSize);
			// Jei pilnai netilpo ekranas, uzpildom
			if(columnCount<display.getWidth()/(double)cellSize){
				// Rounds the column count up when cells don't tile the width exactly: 1000/333 =
				// 3, but 1000/333.0 ≈ 3.003, so 4 columns are used.
				columnCount+=1;
			}
			// Shrinks the cell so the columns fill the width: 1000/4 = 250 px per thumbnail.
			cellSize = display.getWidth() / columnCount;
			thumbnailSize = cellSize;
			recyclerView.setHasFixedSize(true);
			// layoutMode is initialised to FIXED_COLUMN_SIZE, so the grid branch is the one taken.
			switch (layoutMode) {
				case FIT_TO_VIEW: {
					layoutManager = new LinearLayoutManager(this);
					break;
				}
				case FIXED_COLUMN_SIZE: {
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				}
				default: {
					layoutManager = new LinearLayoutManager(this);
				}

			}
			recyclerView.setLayoutManager(layoutManager);

			adapter = new PhotoAdapter(this);

			// Spacing decoration is added only for the grid layout.
			if (layoutMode == FIXED_COLUMN_SIZE) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			recyclerView.setAdapter(adapter);



		}

		// The ad is loaded whether or not the recycler was found.
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
    private Uri resolveImageUri(int item, boolean asWallpaper) {
        Uri imageUri = null;
        String assetPath = getAssetPath(item);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String assetFileName = assetUri.getLastPathSegment();
                String assetFileExtension = (assetFileName != null && assetFileName.lastIndexOf(".") >= 0) ? assetFileName.substring(assetFileName.lastIndexOf(".")) : "";
                String saveFolder;
                String saveFileName = "";
                String saveFileExtension = "";
                if (asWallpaper) {
                    saveFileName = "wallpaper";
                    if (assetFileName != null && assetFileName.lastIndexOf(".") >= 0) {
                        saveFileExtension = (String) assetFileName.subSequence(assetFileName.lastIndexOf("."),
                                assetFileName.length());
                    } else {
                        saveFileExtension = ".jpg";
                    }
                } else {
                    saveFileName = "image";
                    if (assetFileName != null && !"".equals(assetFileName)) {
                        saveFileName = assetFileName;
                        saveFileExtension = assetFileExtension;
                    } else {
                        saveFileExtension = ".jpg";
                    }
                }
                File saveFolderFile;
                // Builds the public Pictures path by hand on builds older than API 8.
                if (Build.VERSION.SDK_INT >= 8) {
                    saveFolderFile = new File(
                            Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "ViberContacts");
                } else {
                    saveFolderFile = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "ViberContacts");
                }
                if (!saveFolderFile.exists()) {
                    saveFolderFile.mkdirs();
                }
                saveFolder = saveFolderFile.getAbsolutePath();
                // uniqueFileUrl picks a name that doesn't exist yet, so an earlier copy is never
                // overwritten.
                String imagePath = uniqueFileUrl(saveFolder, saveFileName,
                        saveFileExtension);

                if (imagePath != null) {
                    imageUri = Uri.parse(imagePath);
                }

                File targetFile = null;
                if (imageUri != null) {
                    targetFile = new File(imageUri.getPath());
                }

                if (targetFile != null) {
                    try {
                        // If copying fails, the Uri of the intended file is still returned, and
                        // the file may be missing or partial.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), targetFile);
                        // The media scan makes the copy known to the media store, which
                        // setAsWallpaper then queries by file path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                    } catch(IOException e) {
                        // TODO: inform the user that something went wrong
                        e.printStackTrace();
                        return imageUri;
                    }
                }
            }
        }
        return imageUri;
    }

	/**
	 * Maps an item index to its asset path using the full-size photo_files array. An empty entry
	 * yields "", which callers treat as "no image". The index comes from adapter positions over
	 * photo_index_files, so both arrays must list items in the same order.
	 */
	private String getAssetPath(final int item) {
		String[] fileNames = getResources().getStringArray(R.array.Gallery100762_photo_files);
		return !"".equals(fileNames[item]) ? "Gallery100762/gallery_656997_663231_100762/" + fileNames[item] : "";
	}
    
    private static String uniqueFileUrl(String base, String name, String ext){
        int i = 0;
        String final_name = name+ext;
        File file = new File(base, final_name);

        while (file.exists()) {
            i++;
            final_name = name+i+ext;
            file = new File(base, final_name);
        }

        return "file://" + base + File.separator + final_name;
    }
    
	/**
	 * Streams the asset into dst in 8 KB chunks; any read, write or close failure is printed and
	 * rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor src, File dst) throws IOException {

		InputStream input = null;
		OutputStream output = null;
		try {
			byte[] buf = new byte[8192];
			int len;
			input = new BufferedInputStream(src.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(dst));

			// read returns -1 only at end of stream, and len may be shorter than the buffer, so
			// only len bytes are written.
			while ((len = input.read(buf)) != -1) {
				output.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Closing the buffered output also flushes its last partial chunk to the file.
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

	// Make an item the device wallpaper
	private void setAsWallpaper(int item) {
		// Three routes, tried in this order: stream the asset straight to WallpaperManager on old
		// builds without set-as support; otherwise offer an attach-data chooser for a copied file;
		// and if no app can take that chooser, use the helper fallback or a direct stream.
		if (wallpaperAllowed) {
			Uri imageUri = null; 
			if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.supportsSetAs()) {
				// stream the asset directly to the wallpaper manager
				String assetPath = getAssetPath(item);
				if (assetPath != "") {
					try {
						// Raised before setStream so the wallpaper-changed broadcast that follows
						// is reported as this activity's success.
						wallpaperPending=true;
						InputStream inputStream = getResources().getAssets().open(assetPath);
						WallpaperManager.getInstance(Gallery100762.this).setStream(inputStream);
					} catch (IOException e) {
						wallpaperPending=false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (wallpaperAllowed) {
					String assetPath = getAssetPath(item);
					if (assetPath != "") {
						// wallpaperAllowed is true here, so the copy is named after "wallpaper"
						// rather than after the asset.
						imageUri = resolveImageUri(item, wallpaperAllowed);
						File file = new File(imageUri.getPath());
						String filePath = file.getAbsolutePath();
						 
						// Looks up the media store row for the copied file by its path, so the
						// chooser receives a media store content Uri instead of a file Uri.
						Cursor cursor =  getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
								MediaStore.Images.Media.DATA + "=? ",
								new String[]{filePath}, null);
						if (cursor!= null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if(!file.exists()) {
							imageUri = null;
						} else {
							ContentValues values = new ContentValues();
							values.put(MediaStore.MediaColumns.DATA, filePath);
							imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}	
						if (cursor != null) {
							cursor.close();
						}
						if (imageUri != null) {
							// build and show chooser for set as 
							Intent set_as_intent = new Intent(Intent.ACTION_ATTACH_DATA);
							set_as_intent.setDataAndType(imageUri, "image/*");
							set_as_intent.putExtra("mimeType", "image/*");
							Intent chooser = Intent.createChooser(set_as_intent, getString(R.string.set_as_chooser_title));
							// NEW_TASK starts the chooser in its own task.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException e) {
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.runFallback(Gallery100762.this);
								} else {
									try {
										if (assetPath != "") {
											try {
												wallpaperPending=true;
												InputStream inputStream = getResources().getAssets().open(assetPath);
												WallpaperManager.getInstance(Gallery100762.this).setStream(inputStream);
											} catch (IOException e0) {
												wallpaperPending=false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException e1) {
									}
								}
							}  
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// A context menu item's id is the adapter position from onCreateContextMenu, and its group
		// selects the action: 1 wallpaper, 2 nothing, 3 share.
		boolean ret = true;
		int index = -1;
		index = item.getItemId();
		if (index != -1) {
			switch (item.getGroupId()) {
				case 1: {
					if (wallpaperAllowed) {
						pendingPermissionRequest = 2;
						selectedItemId = index;
						// Without the write permission, the request is made (after a rationale
						// dialog if the system asks for one), and setAsWallpaper runs later from
						// onRequestPermissionsResult.
						if (ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener dcl = new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(
														Gallery100762.this,
														new String[]{
																Manifest.permission.WRITE_EXTERNAL_STORAGE},
														pendingPermissionRequest);
												break;
											default:
												break;
										}
									}
								};
								new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, dcl).setNegativeButton(android.R.string.cancel, dcl)
										.create().show();
							} else {
								ActivityCompat.requestPermissions(
										this,
										new String[]{
												Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							}
							// Leaves case 1 without setting the wallpaper now; selectedItemId
							// keeps the item for the permission callback.
							break;
						}
						setAsWallpaper(selectedItemId);
					}
					break;
				}
				case 2: {

					break;
				}
				case 3: {
					if (shareAllowed) {
						Intent sendIntent = null;
						if (shareAllowed) {
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");

							String assetPath = getAssetPath(index);
							if (assetPath != "") {
								// Shares through a content Uri whose path is the asset path, so
								// nothing is copied to storage and no permission check is made for
								// sharing.
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetPath));
								sendIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));	
							}
						}
						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					}
					break;
				}
				default: {
					ret = super.onContextItemSelected(item);
				}
			}
		} else {
			ret = super.onContextItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Only request code 2 is handled here, and only the first result is checked because a
		// single permission is requested; a denial does nothing.
		switch (requestCode) {
			case 2: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(selectedItemId);
				}
				return;
			}
			// other 'case' lines to check for other
			// permissions this app might request
			default:
				super.onRequestPermissionsResult(requestCode, permissions,
						grantResults);
		}
	}

	/**
	 * This class creates new views for each item in the RecyclerView
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {

		/**
		 * Supplies one thumbnail cell per entry of photo_index_files, with images served through
		 * the shared ImageCache.
		 */
		private Context context;
		private final LayoutInflater inflater;
		private ImageCache thumbnailCache = null;
		/**
		 * Thumbnails come from photo_index_files, a separate array from the photo_files array used
		 * for full images.
		 */
		int arrayResId = R.array.Gallery100762_photo_index_files;
		Resources resources = getResources();
		/**
		 * Read once when the adapter is constructed, using the enclosing activity's resources.
		 */
		String[] fileNames = resources.getStringArray(arrayResId);

		public PhotoAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			thumbnailCache = ImageCache.getInstance(context);
		}

		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public int getItemCount() {
			return fileNames.length;
		}

		// This method creates views for the RecyclerView by inflating the layout
		// into the viewHolders, which helps provide the "default look" for the views.
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

			View photoView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);

			// Return a new holder instance
			RecyclerView.ViewHolder viewHolder = new PhotoViewHolder(photoView);
			return viewHolder;
		}

		// This method gets called by the layout manager to place the data at the
		// correct position
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

			// The tag records the asset path the view is waiting for. If the cache already holds
			// the drawable, it is shown at once and the tag is cleared; otherwise the view is left
			// for the load task handed to the cache.
			PhotoViewHolder pvh = (PhotoViewHolder) viewHolder;
			if (pvh != null && pvh.thumbnail != null) {

				String assetPath = "Gallery100762/gallery_656997_663231_100762/" + fileNames[position];

					ImageLoadTask loadTask = new ImageLoadTask(pvh.thumbnail, assetPath);
					pvh.thumbnail.setTag(assetPath);
					BitmapDrawable drawable = thumbnailCache.get(assetPath, loadTask);
					if (drawable != null) {
						pvh.thumbnail.setImageDrawable(drawable);
						pvh.thumbnail.setTag(null);
					}
			}
		}

		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail = null;

			/**
			 * The context menu listener is attached only when at least one of its actions is
			 * allowed. The thumbnail is forced to the square thumbnailSize computed in onCreate.
			 */
			public PhotoViewHolder(View view) {
				super(view);

				view.setOnClickListener(this);

				if (wallpaperAllowed || shareAllowed)
					view.setOnCreateContextMenuListener(this);

				thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(layoutParams);
				}
			}


			@Override
			public void onClick(View view) {
				// Opens the content activity, looked up by class name, at this item's position. If
				// the class can't be found, the click does nothing.
				int itemPosition = getAdapterPosition();
				try {
					Class contentClass = Class.forName("com.mivorio.dev663231.app656997.Gallery100762_Content");
					Intent intent = new Intent(Gallery100762.this, contentClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", itemPosition);
					ActivityLauncher.launch(Gallery100762.this, intent);
				} catch (ClassNotFoundException e) {
				}
			}

			// Display context menu
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The position becomes the menu item id, and the groups 1 and 3 match the cases in
				// onContextItemSelected.
				final int itemPosition = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperAllowed) {
					menu.add(1, itemPosition, ContextMenu.NONE, R.string.photo_context_menu_wallpaper);
				}
				if (shareAllowed) {
					menu.add(3, itemPosition, ContextMenu.NONE, R.string.photo_context_menu_share);
				}
			}

		}
	}

	/**
	 * Shows the success toast only when wallpaperPending shows this activity set the wallpaper
	 * directly; other wallpaper changes are ignored.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending=false;
			}
		}

	}
}
