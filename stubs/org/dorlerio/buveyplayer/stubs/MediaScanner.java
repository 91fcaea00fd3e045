/*
 * Stand-in for Android's media scanner in the Robolectric host. It answers ACTION_MEDIA_MOUNTED
 * for a file:// path with ACTION_MEDIA_SCANNER_STARTED, adds to the media store the audio files
 * under that path that it does not hold yet, then sends ACTION_MEDIA_SCANNER_FINISHED. Title,
 * artist, album and year come from an ID3v1 tag where the file has one, else the title is the
 * file name; the duration is estimated from the size at 128 kbit/s; an image in the same folder
 * is the album's art.
 */
package org.dorlerio.buveyplayer.stubs;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class MediaScanner extends BroadcastReceiver {

	private final MediaStoreProvider mStore;

	public MediaScanner(MediaStoreProvider store) {
		mStore = store;
	}

	/** Registers the scanner for the mount broadcasts that the app sends. */
	public static void install(Context context, MediaStoreProvider store) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addDataScheme("file");
		context.registerReceiver(new MediaScanner(store), filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri uri = intent.getData();
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, uri));
		scan(new File(uri.getPath()), mStore);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, uri));
	}

	public static void scan(File dir, MediaStoreProvider store) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		String art = null;
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (name.endsWith(".jpg") || name.endsWith(".png")) {
				art = f.getAbsolutePath();
			}
		}
		for (File f : files) {
			if (f.isDirectory()) {
				scan(f, store);
			} else if (f.getName().toLowerCase().endsWith(".mp3") && !isKnown(f, store)) {
				store.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, readRow(f, art));
			}
		}
	}

	private static boolean isKnown(File f, MediaStoreProvider store) {
		Cursor cursor = store.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_id" }, "_data=" + f.getAbsolutePath(), null, null);
		boolean known = cursor.getCount() > 0;
		cursor.close();
		return known;
	}

	private static ContentValues readRow(File f, String art) {
		String fileName = f.getName();
		ContentValues row = new ContentValues();
		row.put("_display_name", fileName);
		row.put("title", fileName.substring(0, fileName.lastIndexOf('.')));
		row.put("_data", f.getAbsolutePath());
		row.put("_size", f.length());
		row.put("duration", (int) (f.length() * 8 / 128));
		row.put("mime_type", "audio/mpeg");
		row.put("is_music", 1);
		row.put("album_art", art);
		byte[] tag = new byte[128];
		try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
			if (in.length() >= 128) {
				in.seek(in.length() - 128);
				in.readFully(tag);
			}
		} catch (IOException e) {
			return row;
		}
		if (new String(tag, 0, 3, StandardCharsets.ISO_8859_1).equals("TAG")) {
			row.put("title", field(tag, 3, 30));
			row.put("artist", field(tag, 33, 30));
			row.put("album", field(tag, 63, 30));
			row.put("year", field(tag, 93, 4));
		}
		return row;
	}

	/** A tag field, cut at its first NUL and trimmed; null when empty. */
	private static String field(byte[] tag, int offset, int length) {
		String value = new String(tag, offset, length, StandardCharsets.ISO_8859_1);
		int end = value.indexOf('\0');
		value = (end < 0 ? value : value.substring(0, end)).trim();
		return value.isEmpty() ? null : value;
	}
}
