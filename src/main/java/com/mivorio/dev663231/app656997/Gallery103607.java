/*
 * Shows a grid of photo thumbnails bundled in the app's assets and lets the user open a photo,
 * share it, or set it as wallpaper. onCreate sizes the grid from the display and attaches
 * PhotoAdapter, whose view holders handle taps and build a context menu; each menu item's group
 * picks the action and its item id carries the adapter position. Setting a wallpaper first needs
 * write-storage permission, so the position waits in pendingItemId until
 * onRequestPermissionsResult resumes it. wallpaperPending links a direct WallpaperManager set to
 * the broadcast receiver that shows the success toast.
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

public class Gallery103607 extends MivorioActivity
{
	/**
	 * Static, so every instance of this activity shares one checker; it is read only by
	 * isParentReachable.
	 */
	private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();

	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * -1 is the "not yet resolved" sentinel that onCreate tests before resolving the theme's
	 * window color.
	 */
	int windowColor = -1;
	/**
	 * Set to 2 before a permission request so that the rationale dialog's listener passes the same
	 * code that onRequestPermissionsResult matches on.
	 */
	int storagePermissionRequestCode;
	/**
	 * Adapter position of the photo whose wallpaper action is waiting for the storage permission
	 * result, which arrives asynchronously.
	 */
	private int pendingItemId;
	private int lastSelectedIndex = -1;
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareEnabled = true;
	/**
	 * True from just before a direct WallpaperManager.setStream call until that call fails or the
	 * wallpaper-changed broadcast arrives; the receiver toasts only while it is true.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

	/**
	 * thumbnailSize and spanCount stay 0 until onCreate derives them from the display; layoutMode
	 * 1 selects the grid and 0 a linear list.
	 */
	private int thumbnailSize = 0;
	private int spanCount = 0;
	private int layoutMode = 1;

	private Uri copyPhotoForWallpaper(int index, boolean wallpaper)
	{
		String assetPath = getAssetPath(index);
		Uri photoUri = null;
		if(assetPath != "")
		{
			photoUri = Uri.parse(assetPath);
			if(photoUri != null)
			{
				String suffix = "";
				String name = photoUri.getLastPathSegment();
				suffix = (name != null && name.lastIndexOf(".") >= 0) ? name.substring(name.lastIndexOf(".")) : "";
				if(wallpaper)
				{
					if(name != null && name.lastIndexOf(".") >= 0)
					{
						suffix = name.substring(name.lastIndexOf("."));
						name = "wallpaper";
					}
					else
					{
						name = "wallpaper";
						suffix = ".jpg";
					}
				}
				else
				{
					if(name == null || "".equals(name))
					{
						name = "image";
						suffix = ".jpg";
					}
				}

				File dirToStorePicture;
				if (Build.VERSION.SDK_INT >= 8)
				{
					dirToStorePicture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
				}
				else
				{
					dirToStorePicture = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "ViberContacts");
				}
				// Creates any missing parent folders so the FileOutputStream in copyAssetToFile
				// can open the target.
				if (!dirToStorePicture.exists())
				{
					dirToStorePicture.mkdirs();
				}

				String absolutePath = dirToStorePicture.getAbsolutePath();
				if (absolutePath != null)
				{
					absolutePath = buildUniqueFileUri(absolutePath, name, suffix);
				}

				File f = null;
				if (absolutePath != null)
				{
					photoUri = Uri.parse(absolutePath);
					if (photoUri != null)
					{
						f = new File(photoUri.getPath());
					}
				}
				else
				{
					photoUri = null;
				}
				if (f != null)
				{
					try
					{
						AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
						copyAssetToFile(afd, f);
						// Asks the media scanner to index the new file, because setAsWallpaper
						// next looks the file up in MediaStore by path.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return photoUri;
	}

	/**
	 * Returns the asset-relative path for a photo, or an empty string when its array entry is
	 * blank. The prefix matches the cache key built in onBindViewHolder, and an out-of-range index
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private String getAssetPath(int index)
	{
		String[] photoFiles = getResources().getStringArray(R.array.Gallery103607_photo_files);
		return !"".equals(photoFiles[index]) ? "Gallery103607/gallery_656997_663231_103607/" + photoFiles[index] : "";
	}

	private static String buildUniqueFileUri(String targetDirectory, String filename, String extension)
	{
		String absolutePath;
		File f = new File(targetDirectory, filename + extension);
		int i = 0;
		while (f.exists())
		{
			i++;
			f = new File(targetDirectory, filename + i + extension);
		}
		absolutePath = "file://" + targetDirectory + File.separator + f.getName();
		return absolutePath;
	}

	/**
	 * Streams the asset into f through an 8 KB buffer. A read or write IOException is printed and
	 * rethrown to the caller, and both streams are closed in the finally block, where a close
	 * failure is also rethrown.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File f) throws IOException
	{
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try
		{
			byte[] buffer = new byte[8192];
			bis = new BufferedInputStream(afd.createInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(f));
			int read;
			while ((read = bis.read(buffer)) != -1)
			{
				bos.write(buffer, 0, read);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (bis != null)
					bis.close();
				if (bos != null)
					bos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Uses one of two routes. Below API 9, when WallpaperHelper reports no "set as" support, the
	 * asset stream goes straight to WallpaperManager. Otherwise the photo is copied out, given a
	 * MediaStore content Uri, and offered to other apps through an ACTION_ATTACH_DATA chooser.
	 */
	private void setAsWallpaper(int pos)
	{
		if (wallpaperEnabled)
		{
			if (Build.VERSION.SDK_INT < 9 && !WallpaperHelper.supportsSetAs())
			{
				String assetPath = getAssetPath(pos);
				if (assetPath != "")
				{
					try
					{
						// Raised before setStream so the wallpaper-changed broadcast that follows
						// a successful set is recognised as ours and produces the success toast.
						wallpaperPending = true;
						InputStream stream = getResources().getAssets().open(assetPath);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						manager.setStream(stream);
					}
					catch(IOException e)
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
					String assetPath = getAssetPath(pos);
					if (assetPath != "")
					{
						Uri photoUri = copyPhotoForWallpaper(pos, wallpaperEnabled);
						Uri mediaUri = null;
						File file = new File(photoUri.getPath());
						String filePath = file.getAbsolutePath();
						// Looks for an existing MediaStore row whose DATA column equals the copied
						// file's absolute path; if the scan has not indexed it yet, the else
						// branch inserts a row instead.
						Cursor cursor = this.getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
								new String[]{filePath}, null);
						if (cursor != null && cursor.moveToFirst())
						{
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
							mediaUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
						}
						else
						{
							// Inserts a row only if the copy really exists on disk; otherwise
							// mediaUri stays null and no chooser is shown.
							if (file.exists())
							{
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, filePath);
								mediaUri = getContentResolver().insert(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}
						// Closes the cursor on both the found and not-found paths.
						if (cursor != null)
						{
							cursor.close();
						}
						if (mediaUri != null)
						{
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(mediaUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							// NEW_TASK lets the chosen app start in its own task.
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try
							{
								startActivity(chooserIntent);
							}
							catch(ActivityNotFoundException e)
							{
								// With no app able to handle the chooser, a WallpaperHelper
								// fallback runs if one exists; otherwise the asset is set directly
								// through WallpaperManager, the same way as the pre-API 9 route.
								if(WallpaperHelper.hasFallback())
								{
									WallpaperHelper.runFallback(this);
								}
								else
								{
									try
									{
										if (assetPath != "")
										{
											try
											{
												wallpaperPending = true;
												InputStream stream = getResources().getAssets().open(assetPath);
												WallpaperManager manager = WallpaperManager.getInstance(this);
												manager.setStream(stream);
											}
											catch(IOException e1)
											{
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									catch(NullPointerException npe)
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
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
    protected boolean isDetailActivity()
    {
        return false;
    }

	@Override
    protected boolean isParentReachable()
    {
        // Parent navigation is offered only when the checker reports the "material" theme for this
        // activity.
        return parentChecker.isTheme(this, "material");
    }

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Group 1 is set-as-wallpaper, 2 does nothing and 3 is share, matching the groups added in
	 * onCreateContextMenu. The item id is the adapter position, so an id of -1 (no position) and
	 * any unknown group fall through to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem)
	{
		boolean rv = true;
		int groupId = menuItem.getGroupId();
		int pos = menuItem.getItemId();
		if (pos != -1)
		{
			switch (groupId)
			{
				case 1:
					if (wallpaperEnabled)
					{
						// The code and position are stored before the permission check because, if
						// a request is made, the answer reaches onRequestPermissionsResult later.
						storagePermissionRequestCode = 2;
						pendingItemId = pos;
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
						{
							// Shows a rationale first; only the positive button goes on to request
							// the permission. Cancel leaves the position pending without acting on
							// it.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										switch(which)
										{
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery103607.this,
														new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE},
														storagePermissionRequestCode);
												break;

										}
									}
								};
								new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
							}
							else
							{
								// No explanation needed, we can request the permission.
								ActivityCompat.requestPermissions(this,
										new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE},
										2);
							}
						}
						else
						{
							// Permission is already held, so the wallpaper flow runs at once.
							setAsWallpaper(pos);
						}
					}
					break;
				case 2:
					// Do nothing at the moment
					break;
				case 3:
					if (shareEnabled)
					{
						String assetPath;
						Intent shareIntent = null;
						if (shareEnabled)
						{
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");
							if ((assetPath = getAssetPath(pos)) != "")
							{
								// Shares through a content Uri built from the asset path, so no
								// file copy is needed; the MIME type is always image/jpeg,
								// whatever the asset's extension.
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + assetPath));
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							}
							else
							{
								shareIntent = null;
							}
						}
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					break;
				default:
					rv = super.onContextItemSelected(menuItem);
					break;
			}
		}
		else
		{
			rv = super.onContextItemSelected(menuItem);
		}
		return rv;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Registered on creation and unregistered in onDestroy, so the receiver lives exactly as
		// long as the activity.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangeReceiver, filter);

		// The theme is resolved only once, while windowColor is still -1.
		if (windowColor == -1)
		{
			windowColor = ThemeResolver.resolveWindowColor(this);
		}

		setToolbarTitle(R.string.Gallery103607_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if(recyclerView != null)
		{
			WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			// Aims for about three thumbnails across the shorter screen dimension, then fits whole
			// columns to the width. For 1080x1920: size = min(360,640) = 360, span = 3, 3 is not
			// below 3.0, size = 360. For 1920x1080: size = 360, span = 5, 5 < 5.33 so span = 6,
			// size = 1920/6 = 320.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			spanCount = display.getWidth() / thumbnailSize;
			if(spanCount < (double)display.getWidth() / (double)thumbnailSize)
			{
				spanCount++;
			}
			thumbnailSize = display.getWidth() / spanCount;
			recyclerView.setHasFixedSize(true);

			switch (layoutMode)
			{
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
			if (layoutMode == 1)
			{
				// Spacing decoration is added only in grid mode.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			recyclerView.setAdapter(adapter);
		}

		LinearLayout contentAdLayout = (LinearLayout) findViewById (R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean rv = true;
		rv = super.onCreateOptionsMenu(menu);
		return rv;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperChangeReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean rv = true;
		rv = super.onOptionsItemSelected(item);
		return rv;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case 2:
			{
				if (grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED)
				{
					setAsWallpaper(pendingItemId);
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Supplies one cell per entry in the photo index array; positions are also passed to
	 * getAssetPath, which reads the separate photo files array at the same index.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter
	{
		private Context context;
		private ImageCache imageLoader = null;
		private final LayoutInflater inflater;
		/**
		 * Both fields are filled during construction from the enclosing activity's resources, so
		 * the name list is fixed for the adapter's lifetime.
		 */
		int photoIndexArrayId = R.array.Gallery103607_photo_index_files;
		Resources resources = getResources();
		String photoNames[] = resources.getStringArray(photoIndexArrayId);

		public PhotoAdapter(Context context)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
			imageLoader = ImageCache.getInstance(context);
		}

		@Override
		public final int getItemCount()
		{
			return photoNames.length;
		}

		/**
		 * Tags the thumbnail with its asset key while an image may still be loading; when the
		 * cache returns a drawable at once, it is shown directly and the tag is cleared.
		 */
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
		{
			PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
			if (photoViewHolder != null && photoViewHolder.thumbnail != null)
			{
				String mPhotoKey = "Gallery103607/gallery_656997_663231_103607/" + photoNames[position];
				ImageLoadTask task = new ImageLoadTask(photoViewHolder.thumbnail, mPhotoKey);
				photoViewHolder.thumbnail.setTag(mPhotoKey);
				BitmapDrawable thumbnailDrawable = imageLoader.get(mPhotoKey, task);
				if (thumbnailDrawable != null)
				{
					photoViewHolder.thumbnail.setImageDrawable(thumbnailDrawable);
					photoViewHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View gridItem = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);
			PhotoViewHolder viewHolder = new PhotoViewHolder(gridItem);
			return viewHolder;
		}

		/**
		 * Registers the context-menu listener only if at least one of wallpaper or share is
		 * enabled, and sizes the thumbnail as a square of thumbnailSize so cells match the
		 * computed grid width.
		 */
		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;
			public PhotoViewHolder(View itemView)
			{
				super(itemView);
				itemView.setOnClickListener(this);
				if (wallpaperEnabled || shareEnabled)
				{
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if(thumbnail != null)
				{
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(layoutParams);
				}
			}

			/**
			 * Opens the detail activity by class name with the tapped position as
			 * "index_position"; CLEAR_TOP reuses an existing instance in the task, and if the
			 * class cannot be found the tap does nothing.
			 */
			@Override
			public final void onClick(View view)
			{
				int position = this.getAdapterPosition();
				try
				{
					Class<?> c = Class.forName("com.mivorio.dev663231.app656997.Gallery103607_Content");
					Intent contentIntent = new Intent(Gallery103607.this, c);
					contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					contentIntent.putExtra("index_position", position);
					ActivityLauncher.launch(Gallery103607.this, contentIntent);
				}
				catch (ClassNotFoundException e) {
				}
			}

			/**
			 * Each entry's item id is the adapter position, and its group id is the one
			 * onContextItemSelected switches on.
			 */
			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				final int position = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled)
				{
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled)
				{
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	/**
	 * Toasts success only for wallpaper changes that this activity started directly, then clears
	 * the flag so a later outside change does not toast again.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		private WallpaperChangeReceiver()
		{
		}

		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if(wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
