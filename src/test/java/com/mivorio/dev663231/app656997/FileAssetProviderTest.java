/*
 * Checks the file provider through the content resolver. An existing asset must return exactly the
 * asset's bytes, report the type image/jpeg and give a cursor with its file name and byte size. A
 * missing asset must throw FileNotFoundException with the app's message, and its cursor has no
 * size column.
 */
package com.mivorio.dev663231.app656997;

import static com.mivorio.dev663231.app656997.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

	private static final String PHOTO = "Gallery100753/gallery_656997_663231_100753/photo_1.jpg";

	@Test
	public void servesAnAssetWithItsSize() throws Exception {
		Uri uri = Uri.parse(PROVIDER_URI + PHOTO);
		// Both sides are read in full, so the provider must serve the whole file unchanged.
		assertArrayEquals(asset(PHOTO), content(uri));
		assertEquals("image/jpeg", app().getContentResolver().getType(uri));

		Cursor cursor = app().getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		assertEquals("photo_1.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		// The size must equal the asset's full length as read straight from the assets.
		assertEquals(asset(PHOTO).length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
		cursor.close();
	}

	@Test
	public void missingAssetIsNotFoundAndHasNoSize() throws Exception {
		Uri uri = Uri.parse(PROVIDER_URI + "Gallery100753/missing.jpg");
		try {
			content(uri);
			fail();
		} catch (FileNotFoundException e) {
			// The expected message is the string resource formatted with the requested URI itself.
			assertEquals(app().getString(R.string.unable_to_open_file, uri), e.getMessage());
		}
		Cursor cursor = app().getContentResolver().query(uri, null, null, null, null);
		// -1 means the column is absent, not that it holds zero.
		assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
		cursor.close();
	}
}
