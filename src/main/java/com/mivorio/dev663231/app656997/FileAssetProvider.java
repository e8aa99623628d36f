/*
 * Serves files bundled in the app's assets through content URIs, using the URI path without its
 * leading slash as the asset name. Both open methods hand back an asset file descriptor from the
 * AssetManager captured in onCreate, so onCreate must run before any other call. query returns a
 * single-row cursor that describes the asset with a fixed JPEG type. The insert, update and delete
 * methods change nothing.
 */
package com.mivorio.dev663231.app656997;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Set once in onCreate and read by both open methods and by query.
     */
    private AssetManager assets;

    /**
     * Builds a localized message from an application string resource, with the URI filled into it.
     */
    private static String buildOpenErrorMessage(Uri uriForFile) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uriForFile);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports JPEG, whatever its path.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        AssetFileDescriptor assetFileDescriptor = null;
        // Drops the leading slash, so a path of "/img/a.jpg" becomes the asset name "img/a.jpg".
        String assetName = uri.getPath().substring(1);
        if (assetName == null) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }

        try {
            assetFileDescriptor = assets.openFd(assetName);
        } catch (IOException e) {
            // Turns IOException into FileNotFoundException, the only checked exception these open
            // methods declare.
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
        return assetFileDescriptor;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        AssetFileDescriptor assetFileDescriptor = null;
        String assetName = uri.getPath().substring(1);
        if (assetName == null) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }

        try {
            assetFileDescriptor = assets.openFd(assetName);
        } catch (IOException e) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
        return assetFileDescriptor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays zero when the asset cannot be opened, and a zero size decides which column layout
        // is used below.
        long size = 0;

        String assetName = uri.getPath().substring(1);
        if (assetName != null) {
            try {
                AssetFileDescriptor assetFileDescriptor = assets.openFd(assetName);
                if (assetFileDescriptor != null) {
                    size = assetFileDescriptor.getLength();
                    // Only the length is needed, so the descriptor is closed at once.
                    assetFileDescriptor.close();
                }
            } catch (IOException e) {
                // Do nothing if asset not found, then size will be zero so don't add the column
            }
        }

        String[] columns;
        // For example, a 2048-byte asset gives four columns, while a missing asset gives three and
        // has no SIZE column.
        if (size == 0) {
            columns = new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        } else {
            columns = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        }

        MatrixCursor cursor = new MatrixCursor(columns);
        if (size == 0) {
            // The DATA column holds the last path segment, not a filesystem path.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            cursor.addRow(new Object[]{uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
