/*
 * Stand-in for Android's media store (authority "media") in the Robolectric host, which has none
 * that can serve the app. Rows are kept in plain Java, so registering it does not create the app.
 * It serves what the app asks of it: audio rows by projection and one "column=value" selection,
 * the album_art of content://media/external/audio/albums/<id>, inserts from MediaScanner and
 * deletes by "_id=<id>".
 */
package org.dorlerio.buveyplayer.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

	private final List<ContentValues> mAudio = new ArrayList<ContentValues>();
	private final Map<String, Long> mAlbumIds = new HashMap<String, Long>();
	private final Map<Long, String> mAlbumArt = new HashMap<Long, String>();
	private long mNextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if (uri.getPathSegments().contains("albums")) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "album_art" });
			String art = mAlbumArt.get(ContentUris.parseId(uri));
			if (art != null) {
				cursor.addRow(new Object[] { art });
			}
			return cursor;
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : mAudio) {
			if (matches(row, selection)) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	/**
	 * Adds an audio row and gives it an _id; its album gets an album_id, and an "album_art"
	 * value becomes that album's art.
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		String album = row.getAsString("album");
		Long albumId = mAlbumIds.get(album);
		if (albumId == null) {
			albumId = (long) mAlbumIds.size() + 1;
			mAlbumIds.put(album, albumId);
		}
		String art = row.getAsString("album_art");
		row.remove("album_art");
		if (art != null) {
			mAlbumArt.put(albumId, art);
		}
		long id = mNextId++;
		row.put("_id", id);
		row.put("album_id", albumId);
		mAudio.add(row);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		for (Iterator<ContentValues> it = mAudio.iterator(); it.hasNext();) {
			if (matches(it.next(), selection)) {
				it.remove();
				count++;
			}
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static boolean matches(ContentValues row, String selection) {
		if (selection == null) {
			return true;
		}
		String[] pair = selection.split("=", 2);
		return pair[1].trim().equals(row.getAsString(pair[0].trim()));
	}
}
