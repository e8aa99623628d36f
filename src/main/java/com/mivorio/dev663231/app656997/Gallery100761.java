/*
 * Shows a grid of bundled asset photos and lets the user open one, set it as the wallpaper, or
 * share it. PhotoAdapter binds thumbnails from one string array and sizes them from values
 * onCreate computes. A tap opens a content activity with the item's position, and a long press
 * builds a context menu whose group id picks the action and whose item id carries the position
 * back to onContextItemSelected. Setting the wallpaper first checks the storage permission,
 * keeping the index in pendingPhotoIndex across the request, then exports the asset and hands it
 * to a chooser or to WallpaperManager. The wallpaperPending flag is shared between setAsWallpaper
 * and WallpaperReceiver so a success toast appears only after a wallpaper change this activity
 * started.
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

public class Gallery100761 extends MivorioActivity {
	/**
	 * Static and shared by all instances; it is read only by isParentReachable.
	 */
	private static final ThemeChecker parentChecker = new ThemeChecker();
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	PhotoAdapter adapter;
	/**
	 * -1 means the colour is not resolved yet; onCreate fills it at most once per instance.
	 */
	int windowColor = -1;
	private int cachedIndex = -1;
	/**
	 * Evaluated once when the instance is built; it decides whether the wallpaper menu entry
	 * exists and whether the wallpaper actions run at all.
	 */
	private boolean allowWallpaper = !DeviceCapabilities.isWallpaperRestricted();
	private boolean allowShare = true;
	/**
	 * Set to true just before WallpaperManager.setStream and cleared on an IOException or by
	 * WallpaperReceiver after it shows the success toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Keeps the chosen photo index while the permission request is pending, because
	 * onRequestPermissionsResult gets no index of its own.
	 */
	private int pendingPhotoIndex;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Always set to 2 before a request, matching case 2 in onRequestPermissionsResult.
	 */
	int storageRequestCode;
	/**
	 * thumbnailSize and spanCount stay 0 until onCreate computes them from the display;
	 * PhotoViewHolder reads thumbnailSize for every cell.
	 */
	private int thumbnailSize = 0;
	private int spanCount = 0;
	/**
	 * 1 selects a grid with spacing decoration; 0 or any other value selects a vertical list.
	 */
	private int layoutMode = 1;


	private Uri exportAssetToFile(final int photoIndex, boolean isWallpaper) {
		Uri fileUri = null;
		File outFile = null;

		final String resourceName = assetPath(photoIndex);
		if (resourceName != "") {

			final Uri assetUri = Uri.parse(resourceName);
			if (assetUri != null) {
				String fileName = assetUri.getLastPathSegment();
				String extension = (fileName != null && fileName.lastIndexOf(".") >= 0) ? fileName.substring(fileName.lastIndexOf(".")) : "";

				// For wallpapers only the extension is kept: "pic.png" gives name "wallpaper" and
				// extension ".png"; a name without a dot gives "wallpaper" and ".jpg".
				if (isWallpaper) {
					if (fileName == null || fileName.lastIndexOf(".") < 0) {
						fileName = "wallpaper";
						extension = ".jpg";
					} else {
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						extension = ".jpg";
					}
				}
				File picturesDir;
				// getExternalStoragePublicDirectory exists from API 8; older builds assemble the
				// same Pictures path by hand.
				if (Build.VERSION.SDK_INT >= 8) {
					picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
				} else {
					picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
				}

				if (!picturesDir.exists())
					picturesDir.mkdirs();

				String file = picturesDir.getAbsolutePath();
				if (file != null) {
					file = uniqueFilePath(file, fileName, extension);
				}

				if (file != null) {
					fileUri = Uri.parse(file);
					if (fileUri != null) {
						outFile = new File(fileUri.getPath());
					}
				}
				if (outFile != null) {

					try {
						final AssetFileDescriptor fd = getResources().getAssets().openFd(resourceName);
						copyAsset(fd, outFile);

						// The scan broadcast is what lets setAsWallpaper later find the new file
						// in MediaStore by its path.
						final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						mediaScanIntent.setData(fileUri);
						sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return fileUri;
	}

	/**
	 * Maps an index to the asset path under the gallery folder, or "" when that entry of the
	 * photo_files array is empty. An index outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String assetPath(final int photoIndex) {
		String assetPath = "";
		final String[] resourceNames = getResources().getStringArray(R.array.Gallery100761_photo_files);
		if (!"".equals(resourceNames[photoIndex]))
			assetPath = "Gallery100761/gallery_656997_663231_100761/" + resourceNames[photoIndex];
		return assetPath;
	}

	private static String uniqueFilePath(final String dirPath, final String fileName, final String fileExtension) {
		int count = 0;
		String trialName = fileName + fileExtension;
		File trial = new File(dirPath, trialName);
		while (trial.exists()) {
			++count;
			trialName = fileName + count + fileExtension;
			trial = new File(dirPath, trialName);
		}
		return "file://" + dirPath + File.separator + trialName;
	}

	/**
	 * Streams the asset into destinationFile through 8 KB buffered copies; a read or write failure
	 * is printed and rethrown, and the finally block closes the input before the output.
	 */
	private static void copyAsset(final AssetFileDescriptor fd, final File destinationFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;

		try {
			final byte[] buffer = new byte[8192];
			int bytesRead;


			in = new BufferedInputStream(fd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destinationFile));

			while ((bytesRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
			}

		} catch (IOException ioEx) {
			ioEx.printStackTrace();
			throw ioEx;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException ioCEx) {
				ioCEx.printStackTrace();
				throw ioCEx;
			}
		}
	}

	/**
	 * On API 9 and later, or when WallpaperHelper.supportsSetAs() is true, the photo is exported,
	 * given a MediaStore content URI and offered to other apps; otherwise the asset stream goes
	 * straight to WallpaperManager.
	 */
	private void setAsWallpaper(final int photoIndex) {
		if (allowWallpaper) {
			Uri resolvedUri = null;
			if (Build.VERSION.SDK_INT >= 9 || WallpaperHelper.supportsSetAs()) {
				if (allowWallpaper) {
					final String originalPath = assetPath(photoIndex);
					if (originalPath != "") {
						final Uri fileUri = exportAssetToFile(photoIndex, allowWallpaper);
						File fileRef = new File(fileUri.getPath());
						final String absPath = fileRef.getAbsolutePath();

						// Looks up the MediaStore row whose DATA column equals the exported file's
						// absolute path, which exists only if the scan has already run.
						Cursor cursor = getContentResolver()
								.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										new String[]{MediaStore.Images.Media._ID},
										MediaStore.Images.Media.DATA + "=? ",
										new String[]{absPath}, null);
						if (cursor != null && cursor.moveToFirst()) {
							final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
							resolvedUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (fileRef.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, absPath);
							resolvedUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) {
							cursor.close();
						}
						if (resolvedUri != null) {
							// ACTION_ATTACH_DATA with an image type lets the user pick which app
							// uses the photo; the "mimeType" extra repeats the type for receivers
							// that read it there.
							final Intent launchWallpaperSetter = new Intent(Intent.ACTION_ATTACH_DATA);
							launchWallpaperSetter.setDataAndType(resolvedUri, "image/*");
							launchWallpaperSetter.putExtra("mimeType", "image/*");
							Intent chooser = Intent.createChooser(launchWallpaperSetter, getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException e) {
								// With no activity for the chooser, WallpaperHelper's fallback
								// runs when present; otherwise the original asset, not the
								// exported copy, is written with setStream.
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.runFallback(this);
								} else {
									try {
										WallpaperManager wpm;
										if (originalPath != "") {
											try {
												// The flag is raised before setStream so the
												// wallpaper-changed broadcast that follows triggers
												// the success toast.
												wallpaperPending = true;
												wpm = WallpaperManager.getInstance(this);
												InputStream ins = getResources().getAssets().open(originalPath);
												wpm.setStream(ins);
											} catch (IOException ioe) {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException npe) {
									}
								}
							}
						}
					}
				}
			} else {
				// Sets the wallpaper directly from the asset stream
				WallpaperManager wpm;
				final String assetPath = assetPath(photoIndex);
				if (assetPath != "") {
					try {
						wallpaperPending = true;
						wpm = WallpaperManager.getInstance(this);
						InputStream ins = getResources().getAssets().open(assetPath);
						wpm.setStream(ins);
					} catch (IOException ioe) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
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
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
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
	public void onBackPressed() {

		super.onBackPressed();

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// An item id of -1 goes straight to the superclass; any other id is the adapter position
		// set in onCreateContextMenu.
		switch (item.getItemId()) { // $codepro.audit.disable numericLiterals
		case -1:
			return super.onContextItemSelected(item);
		}

		final int selectedIndex = item.getItemId();
		// Group 1 is the wallpaper action, group 3 is share, and group 2 is consumed with no
		// action.
		switch (item.getGroupId()) {
		case 1:
			if (allowWallpaper) {
				storageRequestCode = 2;
				pendingPhotoIndex = selectedIndex;
				// Writing the exported copy into public storage needs WRITE_EXTERNAL_STORAGE, so
				// the wallpaper runs directly only when it is already granted.
				if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {
					// When a rationale should be shown, a dialog explains first; OK requests the
					// permission and Cancel ends the flow without setting the wallpaper.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						final String dialogMessage = getString(R.string.file_save_permission_request);
						DialogInterface.OnClickListener dialogClickListener;
						dialogClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Gallery100761.this,
											new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
											storageRequestCode);
									break;

								case DialogInterface.BUTTON_NEGATIVE:
									//No button clicked
									break;
								}
							}
						};
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
						builder.setMessage(dialogMessage)
								.setPositiveButton(android.R.string.ok, dialogClickListener)
								.setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
					} else {
						// The literal 2 is the same code that storageRequestCode holds.
						ActivityCompat.requestPermissions(this, new String[]{
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE
						}, 2);
					}
				} else {
					setAsWallpaper(pendingPhotoIndex);
				}
			}
			return true;
		case 2:
			return true;
		case 3:
			if (allowShare) {
				Intent shareIntent;
				if (allowShare) {
					// Sharing writes no file: the stream extra is a content URI under the
					// FileAssetProvider authority with the asset path appended, and the type is
					// always image/jpeg.
					shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/jpeg");
					String resourceName = assetPath(selectedIndex);
					if (resourceName != "") {
						shareIntent.putExtra(Intent.EXTRA_STREAM,
								Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + resourceName));
					} else
						shareIntent = null;
				} else
					shareIntent = null;
				if (shareIntent != null)
					startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperFilter);
		if (windowColor == -1) {
			windowColor = ThemeResolver.resolveWindowColor(this);
		}

		setToolbarTitle(R.string.Gallery100761_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			final Display display = windowManager.getDefaultDisplay();
			// A cell is a third of the shorter side, and the column count is rounded up so whole
			// cells fill the width. Example: a 1000×1920 display gives min(333, 640) = 333;
			// 1000/333 = 3 but 1000/333.0 ≈ 3.003, so spanCount becomes 4 and thumbnailSize
			// becomes 1000/4 = 250.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			spanCount = display.getWidth() / thumbnailSize;
			if (spanCount < display.getWidth() / (double) thumbnailSize) {
				spanCount = spanCount + 1;
			}
			thumbnailSize = display.getWidth() / spanCount;
			recyclerView.setHasFixedSize(true);

			switch (layoutMode) {
			case 0:
				layoutManager = new LinearLayoutManager(this);
				break;
			case 1:
				layoutManager = new GridLayoutManager(this, spanCount);
				break;
			default:
				layoutManager = new LinearLayoutManager(this);
				break;
			}

			recyclerView.setLayoutManager(layoutManager);
			adapter = new PhotoAdapter(this);

			// Spacing decoration is added only for the grid layout.
			if (layoutMode == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			recyclerView.setAdapter(adapter);
		}
		final LinearLayout contentAdView = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdView);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Only code 2, the storage request, is handled here; an empty grantResults array is
		// treated as a refusal.
		switch (requestCode) {
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Uses the index saved before the request was made.
				setAsWallpaper(pendingPhotoIndex);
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

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	// The custom adapter to bridge the grid with the images.
	public final class PhotoAdapter extends RecyclerView.Adapter {

		private ImageCache thumbnailLoader = null;
		/**
		 * Items come from the photo_index_files array, while wallpaper and share use the same
		 * position to index photo_files, so both arrays are read at the same position.
		 */
		int photoIndexesResId = R.array.Gallery100761_photo_index_files;
		/**
		 * These field initialisers run before the constructor body and use the enclosing
		 * activity's resources.
		 */
		Resources res = getResources();
		final String[] indexResourceNames = res.getStringArray(photoIndexesResId);
		private final LayoutInflater inflater;
		private Context context;
		public PhotoAdapter(final Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			thumbnailLoader = ImageCache.getInstance(context);
		}

		@Override
		public int getItemCount() {
			return indexResourceNames.length;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			final PhotoViewHolder photoViewHolder = ((PhotoViewHolder) holder);
			if (photoViewHolder != null && photoViewHolder.mThumbnail != null) {
				final String photoResourceName = "Gallery100761/gallery_656997_663231_100761/" + indexResourceNames[position];

				// The view's tag records the requested resource before the cache lookup, and it is
				// cleared when get returns a drawable immediately.
				final ImageLoadTask task = new ImageLoadTask(photoViewHolder.mThumbnail, photoResourceName);
				photoViewHolder.mThumbnail.setTag(photoResourceName);


				final BitmapDrawable cachedImage = thumbnailLoader.get(photoResourceName, task);
				if (cachedImage != null) {
					photoViewHolder.mThumbnail.setImageDrawable(cachedImage);
					photoViewHolder.mThumbnail.setTag(null);
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);
			PhotoViewHolder viewHolder = new PhotoViewHolder(view);
			return viewHolder;
		}

		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView mThumbnail = null;

			/**
			 * The context menu listener is attached only when at least one menu action is allowed.
			 * The thumbnail is forced to a square of thumbnailSize, so holders depend on the
			 * sizing done in onCreate.
			 */
			public PhotoViewHolder(View itemView)
			{
				super(itemView);
				itemView.setOnClickListener(this);
				if (allowWallpaper || allowShare) {
					itemView.setOnCreateContextMenuListener(this);
				}

				mThumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (mThumbnail != null) {
					mThumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public void onClick(View view) {
				// Loads the content activity class by name and passes the position as
				// "index_position" with CLEAR_TOP; if the class is not found, the tap does
				// nothing.
				int position = getAdapterPosition();
				final String contentClassName = "com.mivorio.dev663231.app656997.Gallery100761_Content";
				Class contentClass;
				try {
					contentClass = Class.forName(contentClassName);
					final Intent contentIntent = new Intent(Gallery100761.this, contentClass);
					contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					contentIntent.putExtra("index_position", position);
					ActivityLauncher.launch(Gallery100761.this, contentIntent);
				} catch (ClassNotFoundException e) {
				}
			}

			@Override
			public void onCreateContextMenu(
					ContextMenu menu,
					final View view,
					final ContextMenu.ContextMenuInfo data) {
				// The item id carries the adapter position, and group ids 1 and 3 select the
				// branches in onContextItemSelected.
				int itemIndex = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (allowWallpaper) {
					menu.add(1, itemIndex, 0, R.string.photo_context_menu_wallpaper);
				}
				if (allowShare) {
					menu.add(3, itemIndex, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	/**
	 * Reacts to every wallpaper-changed broadcast, but shows the toast only while wallpaperPending
	 * is set and then clears it, so one change gives one toast.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
