/*
 * Fake MediaStore cursor that reports one image row whose _ID column is the given id. It records
 * the path the app queried and whether the app closed the cursor.
 */
package com.mivorio.dev663231.app656997;

import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.fakes.BaseCursor;

/**
 * The answer of a MediaStore that already holds a row for the file that the app asks about.
 */
final class MediaStoreRow extends BaseCursor {

	final int id;
	String queriedPath;
	boolean closed;

	MediaStoreRow(int id) {
		this.id = id;
	}

	@Override
	public void setQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Keeps the first selection argument as the queried path and reopens the row, so one
		// instance can answer several queries in a row.
		queriedPath = selectionArgs[0];
		closed = false;
	}

	@Override
	public boolean moveToFirst() {
		return true;
	}

	@Override
	public int getColumnIndex(String column) {
		return MediaStore.Images.Media._ID.equals(column) ? 0 : -1;
	}

	@Override
	public int getInt(int column) {
		return id;
	}

	@Override
	public void close() {
		closed = true;
	}
}
