/*
 * The small SD card that the start command and the tests lay down in the Robolectric host: three
 * ID3v1-tagged .mp3 files in two folders, a cover image beside the jazz song (the first in the
 * queue) and one .lrc matched by title. mount() makes it the mounted card, indexes it into a
 * MediaStoreProvider registered for "media", gives Robolectric's MediaPlayer the songs' duration
 * and has BitmapFactory return null for a missing or unreadable image, as a device does.
 */
package org.dorlerio.buveyplayer.stubs;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.dorlerio.buveyplayer.util.FileUtils;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class SampleCard {

	/** 480000 bytes at 128 kbit/s: every sample song lasts 30 s. */
	public static final int DURATION = 30000;

	public static File root() {
		File root = new File(FileUtils.getSDCardRoot());
		root.mkdirs();
		return root;
	}

	public static void lay() throws IOException {
		song("Music/rock/morning_road.mp3", "Morning Road", "Lena Hart", "Open Sky", "2012");
		song("Music/rock/night_train.mp3", "Night Train", "Lena Hart", "Open Sky", "2012");
		song("Music/jazz/blue_hour.mp3", "Blue Hour", "Sam Cole", "Late Set", "2009");
		ByteArrayOutputStream cover = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				cover);
		write("Music/jazz/cover.png", cover.toByteArray());
		write("Lyrics/Night Train.lrc", ("[ti:Night Train]\n[ar:Lena Hart]\n"
				+ "[00:01.00]The platform lights are low\n[00:05.00]The last train rolls\n"
				+ "[00:10.00]Into the night\n").getBytes(StandardCharsets.UTF_8));
	}

	/** Writes a 30 s song whose last 128 bytes are its ID3v1 tag. */
	public static File song(String path, String title, String artist, String album, String year)
			throws IOException {
		byte[] data = new byte[DURATION * 16];
		byte[] tag = ("TAG" + pad(title, 30) + pad(artist, 30) + pad(album, 30) + pad(year, 4))
				.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(tag, 0, data, data.length - 128, tag.length);
		return write(path, data);
	}

	public static File write(String path, byte[] data) throws IOException {
		File file = new File(root(), path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	public static MediaStoreProvider mount() {
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaStoreProvider store = new MediaStoreProvider();
		ShadowContentResolver.registerProviderInternal("media", store);
		MediaScanner.scan(root(), store);
		ShadowMediaPlayer.setMediaInfoProvider(
				source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		return store;
	}

	private static String pad(String value, int length) {
		StringBuilder sb = new StringBuilder(value);
		while (sb.length() < length) {
			sb.append('\0');
		}
		return sb.toString();
	}
}
