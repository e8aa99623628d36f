/*
 * Shows bundled photo assets as a grid of square thumbnails. A tap opens a detail screen, and a
 * long press offers wallpaper and share actions. The context menu stores the action in each item's
 * group id and the adapter position in its item id, and onContextItemSelected dispatches on both.
 * The wallpaper action waits for the write-storage permission, keeping the position in
 * pendingItemId until onRequestPermissionsResult resumes it. A wallpaper is set either by copying
 * the asset to public Pictures and offering a "set as" chooser, or by streaming it into
 * WallpaperManager. In the second case wallpaperPending lets WallpaperReceiver confirm success.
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

public class Gallery100766 extends MivorioActivity {

	/**
	 * Static, so every instance shares it; only isParentReachable uses it.
	 */
	private static ThemeChecker parentChecker = new ThemeChecker();

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * -1 means not resolved yet; onCreate fills it from the theme once.
	 */
	int windowColor = -1;

	private int pendingPosition = -1;
	/**
	 * Adapter position kept from the context menu so applyWallpaper can run after the permission
	 * result arrives.
	 */
	private int pendingItemId;
	/**
	 * Evaluated once, when the activity instance is constructed.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareEnabled = true;
	/**
	 * Set just before a direct WallpaperManager.setStream call and cleared on failure or by
	 * WallpaperReceiver, so only wallpapers set from here produce the success toast.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Read later by the rationale dialog's listener when it requests the permission.
	 */
	int permissionRequestCode;
	PhotoAdapter photoAdapter;
	/**
	 * thumbnailSize and columnCount are computed in onCreate; each PhotoViewHolder sizes its
	 * thumbnail from thumbnailSize.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid with spacing decoration; 0 or any other value gives a vertical list.
	 */
	private int layoutMode = 1;
	private static final int PERMISSIONS_REQUEST = 2;


	private Uri saveAssetToPictures(int position, boolean isWallpaper) {
		Uri imageUri = null;
		String assetFilename = getAssetPath(position);
		if (assetFilename != "") {
			Uri assetUri = Uri.parse(assetFilename);
			if (assetUri != null) {
				String name = assetUri.getLastPathSegment();
				// The extension keeps its dot, e.g. "sunset.png" gives ".png", and is empty when
				// the name has no dot.
				String extension = (name != null && name.lastIndexOf(".") >= 0) ? name.substring(name.lastIndexOf(".")) : "";
				// Wallpaper copies are always named "wallpaper" plus the asset's extension, or
				// "wallpaper.jpg" when the asset has none.
				if (isWallpaper) {
					if (name == null || name.lastIndexOf(".") < 0) {
						name = "wallpaper";
						extension = ".jpg";
					} else {
						extension = name.substring(name.lastIndexOf("."));
						name = "wallpaper";
					}
				} else if (name == null || "".equals(name)) {
					name = "image";
					extension = ".jpg";
				}
				File saveDirectory;
				// Below API 8 getExternalStoragePublicDirectory does not exist, so the same
				// Pictures path is built by hand.
				if (Build.VERSION.SDK_INT >= 8) {
					saveDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
				} else {
					saveDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
				}
				if (!saveDirectory.exists()) {
					saveDirectory.mkdirs();
				}
				File saveFile = null;
				String savePath = saveDirectory.getAbsolutePath();
				if (savePath != null) {
					savePath = uniqueFilePath(savePath, name, extension);
				}
				if (savePath != null) {
					imageUri = Uri.parse(savePath);
				}
				if (imageUri != null) {
					saveFile = new File(imageUri.getPath());
				}
				if (saveFile != null) {
					try {
						copyAssetToFile(getResources().getAssets().openFd(assetFilename), saveFile);
						// Asks the scanner to index the new file so the media store can later find
						// it by path, as applyWallpaper does.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return imageUri;
	}

	/**
	 * Maps a position to a path in the gallery asset folder using the photo_files array. An empty
	 * entry yields "", which callers treat as no file, and an out-of-range position throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getAssetPath(int position) {
		String[] photoAssets = getResources().getStringArray(R.array.Gallery100766_photo_files);
		String photoAssetsFilename = photoAssets[position];
		if (!"".equals(photoAssetsFilename)) {
			return "Gallery100766/gallery_656997_663231_100766/" + photoAssetsFilename;
		} else {
			return "";
		}
	}

	private static String uniqueFilePath(String directory, String filename, String extension) {
		String unique = filename + extension;
		int counter = 0;
		File f = new File(directory, unique);
		while (f.exists()) {
			counter++;
			unique = filename + counter + extension;
			f = new File(directory, unique);
		}
		return "file://" + directory + File.separator + unique;
	}

	/**
	 * Streams the asset into the file in 8 KB chunks. Any IOException is logged and rethrown, and
	 * the finally block closes both streams.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File file) throws IOException {
		byte[] buffer = new byte[8192];
		int i;
		FileOutputStream out = null;
		BufferedOutputStream bufOut = null;
		BufferedInputStream bufIn = null;
		try {
			bufIn = new BufferedInputStream(assetFd.createInputStream());
			out = new FileOutputStream(file);
			bufOut = new BufferedOutputStream(out);
			while ((i = bufIn.read(buffer)) != -1) {
				bufOut.write(buffer, 0, i);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (bufIn != null) {
					bufIn.close();
				}
				if (out != null) {
					// Closing the buffered stream flushes its last partial buffer and also closes
					// the underlying FileOutputStream.
					bufOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Does nothing unless wallpaperEnabled. On API 9+, or when WallpaperHelper supports set-as, it
	 * saves a copy, gets a content Uri for it and opens an ATTACH_DATA chooser. If no activity can
	 * handle that chooser, it runs WallpaperHelper's fallback or streams the asset into
	 * WallpaperManager. Older devices without set-as support always stream directly.
	 */
	private void applyWallpaper(int itemId) {
		if (wallpaperEnabled) {
			if ((Build.VERSION.SDK_INT >= 9) || WallpaperHelper.supportsSetAs()) {
				if (wallpaperEnabled) {
					String assetPath = getAssetPath(itemId);
					if (assetPath != "") {
						Uri imageAssetUri = saveAssetToPictures(itemId, wallpaperEnabled);
						File imageFile = new File(imageAssetUri.getPath());
						String imageFilePath = imageFile.getAbsolutePath();
						// Looks up the media store row whose DATA column equals the saved file's
						// absolute path, to get a content Uri for it.
						Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[]{ MediaStore.Images.Media._ID },
								MediaStore.Images.Media.DATA + "=? ",
								new String[]{ imageFilePath }, null);
						Uri contentUri = null;
						long id = 0;
						if (c != null && c.moveToFirst()) {
							int idColumn = c.getColumnIndex(MediaStore.Images.Media._ID);
							id = c.getInt(idColumn);
							contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (imageFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, imageFilePath);
							contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (c != null) {
							c.close();
						}
						if (contentUri != null) {
							// ATTACH_DATA with a content Uri lets any app that accepts images act
							// on it. The mimeType extra repeats the type for receivers that read
							// it from extras.
							Intent intent = new Intent("android.intent.action.ATTACH_DATA");
							intent.setDataAndType(contentUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(chooserIntent);
							} catch (ActivityNotFoundException ex) {
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.runFallback(this);
								} else {
									try {
										if (assetPath != "") {
											try {
												// Set before setStream so the wallpaper-changed
												// broadcast that setStream triggers is recognised as
												// ours.
												wallpaperPending = true;
												InputStream inputStreamAsset = getResources().getAssets().open(assetPath);
												WallpaperManager m = WallpaperManager.getInstance(this);
												m.setStream(inputStreamAsset);
											} catch (IOException ioe) {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException npe) {
										// Noop
									}
								}
							}
						}
					}
				}
			} else {
				String assetPath = getAssetPath(itemId);
				if (assetPath != "") {
					try {
						// Same direct path as the chooser fallback: flag first, then stream, then
						// clear the flag and show a toast if the asset cannot be opened.
						wallpaperPending = true;
						InputStream inputStream = getResources().getAssets().open(assetPath);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						manager.setStream(inputStream);
					} catch (IOException ioException) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		// Label reported to analytics for this screen.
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
		// Navigation up to the parent is offered only under the material theme.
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

	/**
	 * The item id carries the adapter position and the group id selects the action, matching the
	 * constants used in onCreateContextMenu. The set-as group is consumed with no action, and an
	 * unknown group or an id of -1 goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = item.getItemId();
		boolean result = true;
		final int GROUP_WALLPAPER = 1;
		final int GROUP_SET_AS = 2;
		final int GROUP_SHARE = 3;
		if (index != -1) {
			switch (item.getGroupId()) {
				case GROUP_WALLPAPER:
					if (wallpaperEnabled) {
						permissionRequestCode = PERMISSIONS_REQUEST;
						pendingItemId = index;
						// With the permission already granted the wallpaper is applied at once.
						// Otherwise the permission is requested, after a rationale dialog if the
						// system advises one, and onRequestPermissionsResult continues the work.
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// We do not have the needed permission
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								// Show explanation on why we need the permission
								String rationaleMessage = getString(R.string.file_save_permission_request);

								// One listener serves both buttons; only the positive button
								// requests the permission, so cancelling ends the action.
								DialogInterface.OnClickListener tdl = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery100766.this,
														new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
														permissionRequestCode);
												break;
											default:
												break;
										}
									}
								};

								new android.support.v7.app.AlertDialog.Builder(this)
										.setMessage(rationaleMessage)
										.setPositiveButton(android.R.string.ok, tdl)
										.setNegativeButton(android.R.string.cancel, tdl)
										.create()
										.show();
							} else {
								// Request permission
								ActivityCompat.requestPermissions(this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										PERMISSIONS_REQUEST);
							}
						} else {
							applyWallpaper(pendingItemId);
						}
					}
					break;
				case GROUP_SET_AS:
					break;
				case GROUP_SHARE:
					// Do the share action
					int itemId = index;
					if (shareEnabled) {
						Intent shareIntent = null;
						if (shareEnabled) {
							// The stream Uri points at the app's FileAssetProvider with the asset
							// path appended, so receivers read the asset without a copy. The type
							// is fixed at image/jpeg whatever the file's extension.
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");
							String assetPath = getAssetPath(itemId);
							if (assetPath != "") {
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
										"content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetPath));
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							} else {
								// An empty asset path drops the share entirely rather than sending
								// an intent with no stream.
								shareIntent = null;
							}
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filters = new IntentFilter();
		filters.addAction(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(wallpaperReceiver, filters);

		if (windowColor == -1) {
			windowColor = ThemeResolver.resolveWindowColor(this);
		}
		setToolbarTitle(R.string.Gallery100766_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int screenX = display.getWidth();
			int screenY = display.getHeight();
			int smallestDimension = screenX;
			if (screenY < smallestDimension) {
				smallestDimension = screenY;
			}
			// Example: a 1080x1920 screen gives a 360 px thumbnail and exactly 3 columns. A
			// 1920x1080 screen also gives 360 px, but 1920/360 is 5.33, so the count rounds up to
			// 6 and thumbnails shrink to 1920/6 = 320 px to fill the width.
			thumbnailSize = smallestDimension / 3;
			columnCount = screenX / thumbnailSize;
			if (columnCount < (screenX + 0.0) / thumbnailSize) {
				columnCount += 1;
			}
			thumbnailSize = screenX / columnCount;

			// The item count comes from a fixed resource array, so the list's size never changes.
			recyclerView.setHasFixedSize(true);
			switch (layoutMode) {
				case 1:
					GridLayoutManager manager = new GridLayoutManager(this, columnCount);
					layoutManager = manager;
					break;
				case 0:
					LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
					layoutManager = linearLayoutManager;
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);
			photoAdapter = new PhotoAdapter(this);
			if (layoutMode == 1) {
				RecyclerView.ItemDecoration itemDecoration =
						new GridSpacingDecoration(this);
				recyclerView.addItemDecoration(itemDecoration);
			}
			recyclerView.setAdapter(photoAdapter);
		}
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must be paired with registerReceiver in onCreate; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Only the wallpaper request is handled here. When it is granted, the action resumes with the
	 * saved pendingItemId; a denial simply drops it.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSIONS_REQUEST:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applyWallpaper(pendingItemId);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
	 * Items come from the photo_index_files array, while getAssetPath reads photo_files. Both
	 * arrays are indexed by the same adapter position, so they must stay aligned.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {
		private Context context;
		private ImageCache imageLoader = null;
		int photoIndexArrayId = R.array.Gallery100766_photo_index_files;
		Resources resources = getResources();
		String[] photoNames;
		private final LayoutInflater inflater;

		public PhotoAdapter(Context context) {
			this.photoNames = this.resources.getStringArray(this.photoIndexArrayId);
			this.context = context;
			inflater = LayoutInflater.from(context);
			imageLoader = ImageCache.getInstance(context);
		}

		@Override
		public final int getItemCount() {
			return photoNames.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
			if (photoHolder != null && photoHolder.thumbnail != null) {
				String assetName = "Gallery100766/gallery_656997_663231_100766/" + photoNames[position];
				ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnail, assetName);
				// The tag records the asset this view is waiting for. It is cleared when the cache
				// already holds the drawable and it is shown straight away.
				photoHolder.thumbnail.setTag(assetName);
				// Returns the cached drawable, or null, in which case the given task handles the
				// load.
				BitmapDrawable loadedDrawable = imageLoader.get(assetName, task);
				if (loadedDrawable != null) {
					photoHolder.thumbnail.setImageDrawable(loadedDrawable);
					photoHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Each row is inflated from index_grid_entry without attaching it; RecyclerView adds
			// it to the parent.
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(view);
		}

		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
				View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			public PhotoViewHolder(View v) {
				super(v);
				v.setOnClickListener(this);
				// The long-press menu is attached only when at least one of its actions is
				// enabled.
				if (wallpaperEnabled || shareEnabled) {
					v.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces a square of the size computed in onCreate, so the columns exactly
					// fill the screen width.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize,thumbnailSize));
				}
			}

			@Override
			public final void onClick(View v) {
				int position = getAdapterPosition();
				try {
					// The detail activity is resolved by name. It opens with the tapped position
					// in "index_position", and CLEAR_TOP reuses an existing instance. If the class
					// is missing, the tap does nothing.
					Class<?> classContent = Class.forName("com.mivorio.dev663231.app656997.Gallery100766_Content");
					Intent intentCategory = new Intent(Gallery100766.this, classContent);
					intentCategory.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentCategory.putExtra("index_position", position);
					ActivityLauncher.launch(Gallery100766.this, intentCategory);
				} catch (ClassNotFoundException e) {
					// ignored
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// Each entry's item id is the position; the group values must match those handled
				// in onContextItemSelected.
				int position = getAdapterPosition();
				final int GROUP_NONE = 0;
				final int GROUP_WALLPAPER = 1;
				final int GROUP_SHARE = 3;

				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperEnabled) {
					menu.add(GROUP_WALLPAPER, position, GROUP_NONE, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(GROUP_SHARE, position, GROUP_NONE, R.string.photo_context_menu_share);
				}
			}
		}
	}

	/**
	 * Reacts to every wallpaper-changed broadcast but shows the success toast only when this
	 * activity set wallpaperPending, then clears it.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		private WallpaperReceiver() {}

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
