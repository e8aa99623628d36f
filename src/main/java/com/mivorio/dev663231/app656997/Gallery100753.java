/*
 * Shows the bundled asset photos as a grid of thumbnails, opens a detail screen on tap, and offers
 * set-as-wallpaper and share from a long-press menu. onCreate sizes the square thumbnails from the
 * display and builds a GalleryAdapter that loads each thumbnail through ImageCache. The wallpaper
 * action goes from onContextItemSelected through a storage-permission check, possibly a rationale
 * dialog and onRequestPermissionsResult, into setAsWallpaper. setAsWallpaper either streams the
 * asset straight to WallpaperManager or copies it into the public Pictures folder, registers it
 * with MediaStore and offers an ACTION_ATTACH_DATA chooser. The wallpaperPending flag is shared
 * with a broadcast receiver that is registered in onCreate and unregistered in onDestroy.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

public class Gallery100753 extends MivorioActivity {

	/**
	 * Static, so one checker serves every instance; it is read only by isParentReachable.
	 */
	private static MivorioActivity.ThemeChecker featureChecker = new MivorioActivity.ThemeChecker();

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	GalleryAdapter galleryAdapter;
	/**
	 * -1 marks the colour as not yet resolved, so onCreate asks ThemeResolver only once.
	 */
	int windowColor = -1;

	/**
	 * Holds the adapter position picked from the context menu so that it survives the permission
	 * round trip and reaches setAsWallpaper from onRequestPermissionsResult.
	 */
	private int pendingItemId;
	private int lastSelectedIndex = -1;

	/**
	 * Set to 2 before the rationale dialog is shown, because the dialog's listener reads it later;
	 * 2 is the case that onRequestPermissionsResult handles.
	 */
	int permissionRequestCode;

	/**
	 * Evaluated once when the activity is constructed; it gates both the menu entry and every
	 * wallpaper path.
	 */
	private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
	private boolean canShare = true;
	/**
	 * Set just before a direct WallpaperManager.setStream call and cleared on failure or by the
	 * receiver, so the success toast only appears while this flag is set.
	 */
	private boolean wallpaperPending = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperResultReceiver();
	/**
	 * Stays zero until onCreate computes it; ThumbnailHolder reads it, so holders must not be
	 * created before that.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	private int layoutType = 1;

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return featureChecker.isTheme(this, "material");
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	private Uri copyAssetToPictures(int photoIndex, boolean isWallpaper) {
		File targetFile = null;
		Uri targetUri = null;
		String sourcePath = getAssetPath(photoIndex);
		if (sourcePath != "") {
			final Uri sourceUri = Uri.parse(sourcePath);
			if (sourceUri != null) {
				final String assetName = sourceUri.getLastPathSegment();
				// The extension keeps its dot, so "sea.png" gives ".png"; a name without a dot
				// gives "".
				String extension = (assetName != null && assetName.lastIndexOf(".") >= 0) ? assetName.substring(assetName.lastIndexOf(".")) : "";
				// When isWallpaper is true the copy is named "wallpaper" plus the asset's
				// extension, otherwise it keeps the asset's own name.
				String fileName = isWallpaper ? "wallpaper" : assetName;
				if (isWallpaper) {
					if (assetName != null && assetName.lastIndexOf(".") >= 0) {
						extension = assetName.substring(assetName.lastIndexOf("."));
					} else {
						fileName = "wallpaper";
						extension = ".jpg";
					}
				} else {
					// Outside the wallpaper case, only a missing or empty asset name falls back to
					// "image.jpg".
					if (assetName == null || "".equals(assetName)) {
						fileName = "image";
						extension = ".jpg";
					}
				}

				File picturesFolder;
				// From API 8 the public Pictures directory comes from the platform; older builds
				// assemble the same path by hand under external storage.
				if (Build.VERSION.SDK_INT >= 8) {
					picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
				} else {
					picturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
				}

				if (!picturesFolder.exists()) {
					// The result of mkdirs is ignored; if the folder cannot be made, the copy
					// below fails with an IOException that is caught and printed.
					picturesFolder.mkdirs();
				}

				final String dirPath = picturesFolder.getAbsolutePath();
				// For example, when wallpaper.jpg already exists this yields ".../wallpaper1.jpg".
				String targetFileName = dirPath != null ? makeUniqueFileUri(dirPath, fileName, extension) : null;
				targetUri = targetFileName != null ? Uri.parse(targetFileName) : null;
				targetFile = targetUri != null ? new File(targetUri.getPath()) : null;

				if (targetFile != null) {
					try {
						copyAssetToFile(getResources().getAssets().openFd(sourcePath), targetFile);
						// The scanner broadcast asks the media store to index the new file;
						// setAsWallpaper still looks it up and inserts a row itself if indexing
						// has not happened yet.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return targetUri;
	}

	/**
	 * Returns "" when the array entry is empty; a position beyond the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getAssetPath(int photoIndex) {
		String path = "";
		final String[] photoFiles = getResources().getStringArray(R.array.Gallery100753_photo_files);
		// The adapter position is used as the photoFiles here, while thumbnails come from
		// photo_index_files. Both arrays must have the same length and order, or a tap acts on a
		// different photo than the one shown.
		path = !"".equals(photoFiles[photoIndex]) ? "Gallery100753/gallery_656997_663231_100753/" + photoFiles[photoIndex] : "";
		return path;
	}

	private static String makeUniqueFileUri(String dirPath, String fileName, String extension) {
		String attemptFileName = fileName + extension;
		File attempt = new File(dirPath, attemptFileName);
		int counter = 0;
		while (attempt.exists()) {
			counter++;
			attemptFileName = fileName + counter + extension;
			attempt = new File(dirPath, attemptFileName);
		}
		return "file://" + dirPath + File.separator + attemptFileName;
	}

	/**
	 * Copies in 8 KB chunks. Errors are printed and then rethrown, so copyAssetToPictures still
	 * sees the failure. The input stream is closed before the output stream.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFile, File targetFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(assetFile.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(targetFile));

			while (true) {
				// read may return fewer bytes than the buffer holds, so only length bytes are
				// written; -1 signals the end of the asset.
				int length = in.read(buffer);
				if (length == -1)
					break;
				out.write(buffer, 0, length);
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
	 * Takes one of two routes. Below API 9, when WallpaperHelper has no set-as support, the asset
	 * is streamed straight into WallpaperManager. Otherwise the asset is copied to Pictures,
	 * resolved to a MediaStore content Uri and handed to an ACTION_ATTACH_DATA chooser. If no
	 * activity can take the chooser, WallpaperHelper's fallback runs, or else the direct stream is
	 * used.
	 */
	private void setAsWallpaper(int itemId) {

		if (canSetWallpaper) {
			if ((Build.VERSION.SDK_INT < 9) && !WallpaperHelper.supportsSetAs()) {
				String imagePath = getAssetPath(itemId);
				if (imagePath != "") {
					try {
						wallpaperPending = true;
						final InputStream is = getResources().getAssets().open(imagePath);
						final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						wallpaperManager.setStream(is);
					} catch (IOException e) {
						wallpaperPending = false;
						// Failure clears the pending flag first so that an unrelated later
						// wallpaper change shows no success toast.
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (canSetWallpaper) {
					String imagePath = getAssetPath(itemId);
					if (imagePath != "") {
						// canSetWallpaper is true inside this branch, so the copy is named
						// wallpaper plus the asset's extension.
						Uri wallpaperUri = copyAssetToPictures(itemId, canSetWallpaper);
						File file = new File(wallpaperUri.getPath());
						final String path = file.getAbsolutePath();

						final String idColumn = MediaStore.Images.Media._ID;
						final String[] projection = {idColumn};
						final String selection = MediaStore.Images.Media.DATA + "=? ";
						final String[] selectionArgs = {path};

						// Looks the copy up by its file path in the DATA column; the media scan
						// may still be running, which is why the else branch inserts the row
						// directly.
						final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
						Uri uri = null;
						if (cursor != null && cursor.moveToFirst()) {
							final int id = cursor.getInt(cursor.getColumnIndex(idColumn));
							// Builds the item Uri from the row id, e.g. id 42 gives the external
							// images Uri with "/42" appended.
							uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (file.exists()) {
							final ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, path);
							uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) {
							cursor.close();
						}

						if (uri != null) {
							final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(uri, "image/*");
							intent.putExtra("mimeType", "image/*");

							final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							// NEW_TASK lets the chosen app start in its own task.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException e) {
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.runFallback(this);
								} else {
									try {
										if (imagePath != "") {
											try {
												wallpaperPending = true;
												final InputStream is = getResources().getAssets().open(imagePath);
												final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
												wallpaperManager.setStream(is);
											} catch (IOException ex) {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException ex) {
										// Eat it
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
	 * Runs on ACTION_WALLPAPER_CHANGED. Clearing the flag after the toast limits it to one toast
	 * per pending request.
	 */
	private final class WallpaperResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Item count and thumbnail names come from the photo_index_files array; each bind builds an
	 * asset locator and asks the shared ImageCache for the drawable.
	 */
	public final class GalleryAdapter extends RecyclerView.Adapter {

		private Context context;
		private final LayoutInflater inflater;
		private ImageCache imageLoader = null;
		Resources resources;
		int photoIndexArrayId = R.array.Gallery100753_photo_index_files;
		String[] photoNames ;

		public GalleryAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.imageLoader = ImageCache.getInstance(context);
			resources = getResources();
			photoNames = resources.getStringArray(photoIndexArrayId);
		}


		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// create a new view
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);

			ThumbnailHolder vh = new ThumbnailHolder(v);
			return vh;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
			ThumbnailHolder holder = (ThumbnailHolder)viewHolder;
			if (holder!= null && holder.thumbnail != null) {
				String imageLocator = "Gallery100753/gallery_656997_663231_100753/" + photoNames[i];
				ImageLoadTask loadTask = new ImageLoadTask(holder.thumbnail, imageLocator);
				// The tag is set to the locator before the lookup and cleared once a cached
				// drawable is applied directly, so a non-null tag marks a view still waiting on
				// loadTask.
				holder.thumbnail.setTag(imageLocator);

				BitmapDrawable drawable = imageLoader.get(imageLocator, loadTask);
				if (drawable != null) {
					holder.thumbnail.setImageDrawable(drawable);
					holder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public int getItemCount() {
			return photoNames.length;
		}

		/**
		 * Each holder handles both taps and long-press menus for one grid cell.
		 */
		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail = null;

			public ThumbnailHolder(View view) {
				super(view);
				view.setOnClickListener(this);
				// The long-press menu is attached only when at least one of its two actions is
				// enabled.
				if (canSetWallpaper || canShare) {
					view.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
				if (thumbnail!=null) {
					// Cells are square, using the size computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public void onClick(View v) {
				// The adapter position becomes the index_position extra of the detail screen.
				int i = getAdapterPosition();
				Class cls = null;
				try {
					// The detail class is looked up by name; if it is absent the exception is
					// swallowed and the tap does nothing.
					cls = Class.forName("com.mivorio.dev663231.app656997.Gallery100753_Content");
					Intent photoIndexItemDetail = new Intent(Gallery100753.this, cls);
					photoIndexItemDetail
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					photoIndexItemDetail.putExtra("index_position", i);
					ActivityLauncher.launch(Gallery100753.this, photoIndexItemDetail);
				} catch (ClassNotFoundException e) {
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int i = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper) {
					// The item id carries the adapter position and the group id picks the action
					// (1 wallpaper, 3 share); onContextItemSelected reads both back.
					menu.add(1, i, 0, R.string.photo_context_menu_wallpaper);
				}
				if (canShare) {
					menu.add(3, i, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This registration must stay paired with the unregisterReceiver call in onDestroy.
		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		if (windowColor == -1) {
			windowColor = ThemeResolver.resolveWindowColor(this);
		}
		setToolbarTitle(R.string.Gallery100753_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Worked example: a 1000x1920 display gives min(333, 640) = 333. Then 1000 / 333 = 3,
			// but 3 < 3.003, so there are 4 columns and the size becomes 1000 / 4 = 250. A 1080
			// width gives exactly 3 columns of 360.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < display.getWidth() / (double) thumbnailSize) {
				columnCount = columnCount + 1;
			}
			thumbnailSize = display.getWidth() / columnCount;

			// use this setting to improve performance if you know that changes
			// in content do not change the layout size of the RecyclerView
			recyclerView.setHasFixedSize(true);

			// layoutType is fixed at 1 here, so the grid branch is the one taken.
			switch (layoutType) {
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
			galleryAdapter = new GalleryAdapter(this);

			// The spacing decoration is only added for the grid layout.
			if (layoutType==1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			recyclerView.setAdapter(galleryAdapter);
		}

		final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout);
	}

	@Override
	protected void setContentView() {
		// Inflate the layout
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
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
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Code 2 is used by both request paths in onContextItemSelected. Only one permission is
		// requested, so only the first result is checked.
		switch (requestCode) {
			case 2: { // Set as wallpaper
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pendingItemId);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		final int itemId = item.getItemId();
		// An item id of -1 cannot name a photo, so it is passed straight to the superclass.
		if (itemId != -1) {
			switch (item.getGroupId()) {
			case 1: {
				if (canSetWallpaper) {
					permissionRequestCode = 2;
					pendingItemId = itemId;
					// Write access is needed because the wallpaper route copies the asset into the
					// public Pictures folder. Sharing goes through a content Uri and skips this
					// check.
					if (ContextCompat.checkSelfPermission(this,
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							final String message = getString(R.string.file_save_permission_request);
							final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(
												Gallery100753.this,
												new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
												permissionRequestCode);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										// Do nothing
										break;
									}
								}
							};
							// OK requests the permission; Cancel drops the action and leaves
							// pendingItemId unused.
							new AlertDialog.Builder(this)
									.setMessage(message)
									.setPositiveButton(android.R.string.ok,
											listener)
									.setNegativeButton(android.R.string.cancel,
											listener).create().show();
						} else {
							ActivityCompat.requestPermissions(this,
									new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
									2);
						}
					} else {
						setAsWallpaper(pendingItemId);
					}
				}
				break;
			}
			// No menu entry in this activity uses group 2; it is consumed and returns true.
			case 2: {
				break;
			}
			case 3: {
				if (canShare) {
					final Intent shareIntent = setupShare(itemId);
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			}
			default: {
				result = super.onContextItemSelected(item);
			}
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Builds an ACTION_SEND chooser whose stream Uri is the provider authority followed by the
	 * asset path. It returns null when the asset entry is empty or sharing is disabled.
	 */
	private Intent setupShare(int itemId) {
		Intent shareIntent = null;
		if (canShare) {
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			String imagePath = getAssetPath(itemId);
			if (imagePath != "") {
				shareIntent.putExtra(
						Intent.EXTRA_STREAM,
						Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/"
								+ imagePath));
				shareIntent = Intent.createChooser(shareIntent,
						getString(R.string.share_using));
			} else {
				shareIntent = null;
			}
		}
		return shareIntent;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that onCreate registered, so it cannot outlive the activity.
		unregisterReceiver(wallpaperReceiver);
	}

}
