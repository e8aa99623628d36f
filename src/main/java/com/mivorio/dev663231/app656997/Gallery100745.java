/*
 * Shows the bundled gallery photos as a grid of square thumbnails, opens a detail screen on tap,
 * and offers a long-press menu to set a photo as wallpaper or share it. onCreate works out the
 * thumbnail size and column count before it builds the adapter, because every holder reads
 * thumbnailSize when it is created. A context-menu choice arrives with the adapter position as the
 * item id and the action as the group id. The wallpaper path may stop for a storage permission
 * request, so the position is kept in pendingItemId and picked up again in
 * onRequestPermissionsResult. The wallpaperPending flag is shared with a broadcast receiver that
 * shows a toast when a wallpaper change this activity started comes back.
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
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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

public class Gallery100745 extends MivorioActivity {
	/**
	 * The value -1 means the window colour has not been resolved yet; onCreate replaces it from
	 * the theme only while it still holds -1.
	 */
	int windowColor = -1;
 
	private int unusedIndex = -1;
	
	/**
	 * Read once when the activity is built. When false, the wallpaper menu entry is never added
	 * and both wallpaper branches do nothing.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareEnabled = true;
	/**
	 * Set to true just before WallpaperManager.setStream and cleared by the receiver or when the
	 * stream cannot be opened, so the toast only appears for changes made here.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Holds the adapter position across the asynchronous permission request so that
	 * onRequestPermissionsResult can finish the same wallpaper action.
	 */
	private int pendingItemId;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it stays registered for the
	 * activity's whole lifetime.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	/**
	 * Stays 0 until the wallpaper action sets it to 2, the code that onRequestPermissionsResult
	 * handles. The rationale dialog passes this field on to the permission request.
	 */
	int permissionRequestCode;

	private static MivorioActivity.ThemeChecker activityHelper = new MivorioActivity.ThemeChecker();
	
	/**
	 * Side length in pixels of each square thumbnail. It stays 0 until onCreate computes it, and
	 * holders copy it into their layout params when they are created.
	 */
	private int thumbnailSize = 0;
	/**
	 * Number of grid columns, which onCreate derives from the display width.
	 */
	private int columnCount = 0;
	// 0: linear list, 1: grid
	private int layoutMode = 1;
	protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    ThumbnailAdapter adapter;
    
    
    /**
     * Receives ACTION_WALLPAPER_CHANGED for any wallpaper change and checks wallpaperPending, so
     * only a change started by this activity produces a toast.
     */
    private class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				// Only report wallpaper changes started from this activity
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
		
	}
    
	// Supporting methods for Thumbnails
	public final class ThumbnailAdapter extends RecyclerView.Adapter {
		
	    private Context context;
	    private final LayoutInflater inflater;
	    
	    private ImageCache imageLoader = null;
	    
	    int photoFilesArrayId = R.array.Gallery100745_photo_index_files;
	    Resources resources = getResources();
		/**
		 * The list file names come from the index array, while getAssetPath reads a separate array
		 * at the same position. Both arrays therefore need matching order for a tapped thumbnail
		 * to match the shared or wallpaper file.
		 */
		String[] photoFiles = resources.getStringArray(photoFilesArrayId);

		
	    /**
	     * The image cache is obtained once per adapter and used by every bind to load or reuse
	     * thumbnails.
	     */
	    public ThumbnailAdapter(Context context) {
	        this.context = context;
	        this.inflater = LayoutInflater.from(context);
	        imageLoader = ImageCache.getInstance(context);
	        
	    }
	    
	    @Override
	    public int getItemCount() {
	        // One item for each entry in the index array; an empty array gives an empty grid.
	        return photoFiles.length;
	    }
	
	    @Override
	    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
	        ThumbnailHolder holder = (ThumbnailHolder) h;
	        
	        if ((holder != null) && (holder.thumbnail != null)) {
				// Asset paths are relative to the assets root, inside the fixed gallery folder.
				String fileName = "Gallery100745/gallery_656997_663231_100745/" + photoFiles[position];
				ImageLoadTask task = new ImageLoadTask(holder.thumbnail, fileName);
				// The tag marks the view as waiting for this file. A recycled view gets its tag
				// replaced on rebind, so it then points at the new file.
				holder.thumbnail.setTag(fileName);
				// Returns a drawable at once when the image is already cached; otherwise it gets
				// the task so it can load the image later.
				BitmapDrawable d = imageLoader.get(fileName, task);
				if (d != null) {
					holder.thumbnail.setImageDrawable(d);
					// The image was available synchronously, so the pending marker is cleared.
					holder.thumbnail.setTag(null);
				}
	        }
	    }
	    
	    @Override
	    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        // Inflates with attachToRoot false, because RecyclerView attaches the item view
	        // itself.
	        View itemView = LayoutInflater.from(parent.getContext())
	                .inflate(R.layout.index_grid_entry, parent, false);
	
	        return new ThumbnailHolder(itemView);
	    }
	
		/**
		 * Each holder is both the tap handler and the context-menu builder for its item view, and
		 * it uses getAdapterPosition to find which photo was chosen.
		 */
		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			
			public ThumbnailHolder(View itemView) {
				super(itemView);
				
				itemView.setOnClickListener(this);
				// Without either action there is nothing to show, so no context menu is attached
				// and long-press does nothing.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				
				thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces the square size computed in onCreate; with the width 1080 example
					// from onCreate each image is 360 by 360.
					thumbnail.setLayoutParams(
							new LinearLayout.LayoutParams(thumbnailSize, 
									thumbnailSize));
				}
			}
			
			@Override
	    	public void onClick(View view) {
	    		// The current adapter position is read at click time rather than kept from
	    		// binding, so it still holds after items move.
	    		int position = getAdapterPosition();
	    		try {
					Class<?> destination = Class.forName("com.mivorio.dev663231.app656997.Gallery100745_Content");
					Intent detailIntent = new Intent(Gallery100745.this,
							destination);
					// CLEAR_TOP reuses an existing detail activity in the task instead of stacking
					// another one on top of it.
					detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					detailIntent.putExtra("index_position", position);
					ActivityLauncher.launch(Gallery100745.this, detailIntent);
				} catch (ClassNotFoundException e) {
					// Shouldn't happen
				}
	    	}
			
			@Override
	        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	        	// The position becomes the menu item id, and onContextItemSelected reads it back
	        	// as the photo index.
	        	int position = getAdapterPosition();
	            menu.setHeaderTitle(R.string.photo_context_menu_title);
	            if (wallpaperEnabled) {
	            	// Group 1 means wallpaper and group 3 means share; onContextItemSelected
	            	// switches on these same group numbers.
	            	menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
	            }
	            if (shareEnabled) {
	            	menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
	            }
	        }
				
		}	
	}

	// Handler for the context menu selection
	@Override
	public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position set in onCreateContextMenu, not a menu resource
        // id.
        int position = item.getItemId();
        boolean handled = true;
        // A position of -1 (RecyclerView's NO_POSITION) cannot name a photo, so the item goes to
        // the superclass.
        if (position != -1) {
	        switch(item.getGroupId()) {
	        case 1:
	        	// Set as Wallpaper
				if (wallpaperEnabled) {
					// The request code and the position are stored before the permission check,
					// because the result callback needs both later.
					permissionRequestCode = 2;
					pendingItemId = position;
			        // Writing the copy into the public Pictures folder needs external-storage
			        // write permission, so the wallpaper is set at once only when that permission
			        // is already granted.
			        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
			        		!= android.content.pm.PackageManager.PERMISSION_GRANTED) {
			        	if (ActivityCompat.shouldShowRequestPermissionRationale(this,
			                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			        		// Show an explanation to the user *asynchronously* -- don't block
			                // this thread waiting for the user's response! After the user
			                // sees the explanation, try again to request the permission.
				    		String message = getString(R.string.file_save_permission_request); 
							DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
			      			    @Override
			      			    public void onClick(DialogInterface dialog, int button) {
			      			    	switch (button){
			      			    	    case DialogInterface.BUTTON_POSITIVE: 
			      			    	    	// Only the OK button starts the request. Cancel just
			      			    	    	// closes the dialog and leaves the wallpaper unset.
			      			    	    	ActivityCompat.requestPermissions(Gallery100745.this, 
					    			                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					    			                permissionRequestCode);
			      			    	    	break;
			      			    	    default:
			      			    	    	break;
			      			    	}
			      			    }
			      			};
			      			new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
			      				.setPositiveButton(android.R.string.ok, dialogListener)
			      				.setNegativeButton(android.R.string.cancel, dialogListener).create().show();
			        	} else {
				        	// Request file write permission
				            ActivityCompat.requestPermissions(this, 
				                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				                    2);
			        	}
			        } else {
			        	// The permission is already held, so the wallpaper flow runs right away
			        	// with the stored position.
			        	setWallpaperFromIndex(pendingItemId);
			        }
				}
	        	
	        	break;
	        case 2:
	        	break;
	        case 3:
	        	// Share this media
		        if (shareEnabled) {
		        	Intent intent = null;
					Intent intentShare = null; 
					intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/jpeg");
					String jpgPath = getAssetPath(position);
					// An empty string from getAssetPath means there is no file at this position,
					// so no share chooser is shown.
					if (jpgPath != "") {
						// The stream is a content URI built on the app's asset provider authority
						// plus the asset path, so the receiving app reads it through that
						// provider.
						intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
								"content://com.mivorio.dev663231.app656997.provider.FileAssetProvider/" + jpgPath));
						intentShare = Intent.createChooser(intent, getString(R.string.share_using));
					}
					if (intentShare != null) {
						startActivity(intentShare);
					}
				}
	        	break;
	        default:
	        	// Unknown groups, including group 2, which is never added to the menu, are left to
	        	// the superclass.
	        	handled = super.onContextItemSelected(item);
	        	break;
	        }
        } else {
        	handled = super.onContextItemSelected(item);
        }
        return handled;
    }
	
	/**
	 * Copies the asset at a position into a subfolder of the public Pictures folder under a name
	 * that does not collide, then asks the media scanner to index it. It returns null when the
	 * position has no asset path. If the copy throws, the error is only printed and the planned
	 * file URI is still returned.
	 */
	private Uri copyAssetToPictures(int position, boolean forWallpaper) {
		File targetFile = null; 
		Uri targetUri = null;
		String assetPath = getAssetPath(position);
		if (assetPath != "") {
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null) {				
				String lastPathSegment = assetUri.getLastPathSegment();
				// The suffix is everything from the last dot of the last path segment, for example
				// ".jpg" for "a/b/photo.jpg", or empty when there is no dot.
				String suffix = (lastPathSegment != null && lastPathSegment.lastIndexOf(".") >= 0) ? lastPathSegment.substring(lastPathSegment.lastIndexOf(".")) : "";
				String filenamePrefix;
				// Wallpaper copies are always named from the "wallpaper" prefix, and ".jpg" is
				// used when the asset name has no extension.
				if (forWallpaper) {
					if ((lastPathSegment != null) && (lastPathSegment.lastIndexOf(".") >= 0)) {
						suffix = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
						filenamePrefix = "wallpaper";
					} else {
						filenamePrefix = "wallpaper";
						suffix = ".jpg";
					}

				} else {
					// Other copies keep the whole asset file name as the prefix, and the name
					// falls back to "image.jpg" when the segment is empty.
					if ((lastPathSegment != null) && (!("".equals(lastPathSegment)))) {
						filenamePrefix = lastPathSegment;
					} else {
						filenamePrefix = "image";
						suffix = ".jpg";
					}
				}
						
				
	            File publicPicturesDirectory;
	            // The public Pictures folder API starts at FROYO; older devices build the same
	            // path by hand from the storage root.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	            	publicPicturesDirectory = new File(Environment.getExternalStoragePublicDirectory(
			    			Environment.DIRECTORY_PICTURES), File.separator + "ViberContacts");
	            } else {
	            	publicPicturesDirectory = new File(Environment.getExternalStorageDirectory()
	            			+ File.separator + "Pictures" + File.separator + "ViberContacts");
	            }
	            // The subfolder is created on first use. If mkdirs fails, the later copy throws
	            // and the exception is caught below.
	            if (!publicPicturesDirectory.exists()) {
	            	publicPicturesDirectory.mkdirs();
	            }
		    	String pictDir = publicPicturesDirectory.getAbsolutePath();
		    	
		    	String fileUri = null;
		    	if (pictDir != null) {
		    		fileUri = uniqueFileUri(pictDir, filenamePrefix, suffix);
		    	}
		    	
		    	if (fileUri != null) {
			    	targetUri = Uri.parse(fileUri);
			    	
			    	if (targetUri != null)
			    		targetFile = new File(targetUri.getPath());
		    	}

		    	if (targetFile != null) {
		    		try {
		    			AssetManager assetManager = getResources().getAssets();
		    			// openFd works only for assets stored uncompressed in the package; a
		    			// compressed asset makes it throw an IOException, which is caught below.
		    			AssetFileDescriptor afd = assetManager.openFd(assetPath);
		    			// Directly copy the asset file to the new destination.
		    			copyStream(afd, targetFile);

		                // Update the gallery app to the new file
		                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
		                		targetUri);
		                // Without this scan broadcast the new file would not appear in the media
		                // database that setWallpaperFromIndex queries next.
		                sendBroadcast(mediaScanIntent);
		    		} catch (IOException e) {
						e.printStackTrace();
					}
		    	}
			}		
		}
		return targetUri;
	}
	
	private String getAssetPath(int position) {
	    Resources resources = getResources();
		// Unlike the adapter, this reads the full-size file array, so shared and wallpaper files
		// can differ from the thumbnails.
		String[] photoFiles = resources.getStringArray(R.array.Gallery100745_photo_files);
		String assetPath = "";
		// An empty entry yields an empty path, which every caller checks before doing file work.
		if (!"".equals(photoFiles[position])) {
			assetPath = "Gallery100745/gallery_656997_663231_100745/" + photoFiles[position];
		}
		return assetPath;
	}
	
	// Returns a file URI in the directory that doesn't collide with an existing file
	private static String uniqueFileUri(String directory, String prefix, String suffix) {
		// Tries the plain name first, then appends a counter: for example wallpaper.jpg,
		// wallpaper1.jpg, wallpaper2.jpg, until a name is free.
		String fileName = prefix + suffix;
		File file = new File(directory, fileName);
		int counter = 0;
		while (file.exists()) {
			counter++;
			fileName = prefix + counter + suffix;
			file = new File(directory, fileName);
		}
		return "file://" + directory + File.separator + fileName;
	}
	
	/**
	 * Copies the asset's bytes into outFile, replacing any existing content. Any IOException is
	 * printed and rethrown to the caller.
	 */
	private static void copyStream(AssetFileDescriptor input, File outFile) throws IOException {
	    BufferedInputStream inStream = null;
	    BufferedOutputStream outStream = null;
	    try {
	    	// Copies in 8 KB chunks until read returns -1 at the end of the asset.
	    	byte[] buffer = new byte[8192];
	    	inStream = new BufferedInputStream(input.createInputStream());
		    outStream = new BufferedOutputStream(new FileOutputStream(outFile));
	
		    int bytesread;
	    	while ((bytesread = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, bytesread);
			}
	
		    inStream.close();
		    outStream.close();
	    } catch (IOException e) {
	      e.printStackTrace();
	      throw e;
	    } finally {
		    // The finally block closes the streams again, so they are released even when the copy
		    // fails partway.
		    try {
		    	if (inStream != null)
		    		inStream.close();
		    	if (outStream != null)
		    		outStream.close();
		    } catch (IOException e) {
		      e.printStackTrace();
		      throw e;
		    } 
	    }
	}

	// Helper methods
	private void setWallpaperFromIndex(int position) {
		// Stays null unless a MediaStore entry is found or inserted, and only a non-null value
		// leads to the chooser.
		Uri uri = null;
		if (wallpaperEnabled) {
			int sdkVersion = Build.VERSION.SDK_INT;
			// On GINGERBREAD and later, or when the helper supports it, the user picks an app
			// through ACTION_ATTACH_DATA. Otherwise the asset is sent straight to
			// WallpaperManager.
			if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAs()) {
				// Use the Gallery if possible on API level 9+
				if (wallpaperEnabled) {
					String assetPath = getAssetPath(position);
					if (assetPath != "") {
						// A public copy is needed because other apps cannot read packaged assets
						// directly; the call passes wallpaperEnabled, which is true here, so the
						// copy gets the wallpaper name.
						Uri fileUri = copyAssetToPictures(position, wallpaperEnabled);
						File targetFile = new File(fileUri.getPath());
						String absPath = targetFile.getAbsolutePath();

						// Looks up an existing MediaStore row whose DATA column matches the copied
						// file's absolute path.
						Cursor cursor = getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
								MediaStore.Images.Media.DATA + "=? ",
								new String[] { absPath }, null);
						// A match gives a content URI built from the row id. If there is no row
						// but the file exists, a new row holding only its path is inserted.
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor
									.getColumnIndex(MediaStore.MediaColumns._ID));
							uri = Uri.withAppendedPath(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									String.valueOf(id));
						} else if (targetFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, absPath);
							uri = getContentResolver()
									.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						// The cursor is closed whichever branch ran, including when moveToFirst
						// found no row.
						if (cursor != null) {
							cursor.close();
						}

						if (uri != null) {
							// Let the user choose an app to set the image with
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							// The mimeType extra repeats the type for receivers that read it from
							// the extras instead of from the intent type.
							intent.setDataAndType(uri, "image/*");
							intent.putExtra("mimeType", "image/*");
							Intent intentChoose = Intent.createChooser(intent,
									getString(R.string.set_as_chooser_title));
							// NEW_TASK lets the chosen app start in its own task.
							intentChoose.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							try {
								startActivity(intentChoose);
							} catch (ActivityNotFoundException e) {
								// No app takes the image, fall back
								if (WallpaperHelper.hasFallback()) {
									// The helper's own fallback takes priority over setting the
									// stream directly.
									WallpaperHelper.runFallback(this);
								} else {
									try {
										if (assetPath != "") {
											try {
												// The flag is set before setStream so the receiver
												// sees it when the wallpaper-changed broadcast
												// arrives.
												wallpaperPending = true;
												InputStream is = getResources()
														.getAssets().open(assetPath);
												WallpaperManager manager = WallpaperManager
														.getInstance(this);
												manager.setStream(is);
											} catch (IOException e1) {
												// Nothing changed, so the flag is reset to keep a
												// later unrelated wallpaper change from showing the
												// success toast.
												wallpaperPending = false;
												Toast.makeText(this,
														R.string.failed_to_set_wallpaper,
														Toast.LENGTH_LONG).show();
											}
										}
										
									} catch (NullPointerException ne) {
										// Ignored
									}
								}
							}
						}
					}
				}
			} else {
				// Set on API levels below 9
				String assetPath = getAssetPath(position);
				// Below GINGERBREAD the asset stream goes directly to WallpaperManager, and no
				// public copy or MediaStore entry is made.
				if (assetPath != "") {
					try {
						wallpaperPending = true;
						InputStream is = getResources().getAssets().open(assetPath);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						manager.setStream(is);
						
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
        	// Code 2 matches the one used by both permission request paths in
        	// onContextItemSelected.
        	case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {

                	// Runs the wallpaper flow for the position saved before the request; if
                	// permission was denied, nothing happens.
                	setWallpaperFromIndex(pendingItemId);
                }
                return;
            }

            // other 'case' lines to check for other
            // permissions this app might request
        	default:
        		// Request codes other than 2 are handed to the superclass.
        		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
	
	@Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }
	
    @Override
    public String[] getParentClassNamesArray() {
    	return getResources().getStringArray(R.array.activity_000_classes);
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
	protected boolean isParentReachable() {
		// The parent is reachable only when the theme check reports the "material" theme.
		return activityHelper.isTheme(this, "material");
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The receiver is registered before any wallpaper action can start from this screen.
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, wallpaperFilter);
         
        // The theme is only asked for the colour while it still holds the -1 marker.
        if (windowColor == -1) {
        	windowColor = ThemeResolver.resolveWindowColor(this);
        }
        
        setToolbarTitle(R.string.Gallery100745_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            
			// The thumbnail aims for a third of the shorter screen side, and the width is then
			// split evenly. For 1080 by 1920: min(360, 640) is 360, giving 3 columns of 360.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
	        columnCount = display.getWidth() / thumbnailSize;
	        // Rounds the column count up when the width is not an exact multiple. For 1920 by
	        // 1080: min(640, 360) is 360, and 1920/360 is 5 but 5.33 in real numbers, so the grid
	        // gets 6 columns.
	        if (columnCount < ((double)display.getWidth() / (double)thumbnailSize)) {
	        	++columnCount;
	        }
	        // Sizes the cells to fill the width exactly; in the 6-column example each cell is
	        // 1920/6, that is 320 pixels.
	        thumbnailSize = display.getWidth() / columnCount;
	        
	        recyclerView.setHasFixedSize(true);
	        // Any value other than 1 falls through to case 0 and gets a linear list.
	        switch (layoutMode) {
		        default:
		        case 0:
		        	layoutManager = new LinearLayoutManager(this);
		        	break;
		        case 1:
		        	layoutManager = new GridLayoutManager(this, columnCount);
	        }
	
	        recyclerView.setLayoutManager(layoutManager);
	
	        adapter = new ThumbnailAdapter(this);
	        // The spacing decoration is added only in grid mode.
	        if (layoutMode == 1) {
		        RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(this);
		        recyclerView.addItemDecoration(itemDecoration);
	        }
	        recyclerView.setAdapter(adapter);
		}
        
    	// The ad is loaded whether or not the recycler view was found.
    	LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);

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
	public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(wallpaperChangeReceiver);
        


    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        

        
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	 
}
