package org.dorlerio.buveyplayer.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.dorlerio.buveyplayer.model.ID3;

public class FileUtils {

	/**
	 * Captured once at class load.
	 */
	private static String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

	public static String getSDCardRoot() {
		return SDCardRoot;
	}

	public static boolean isSdcardExist() {
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	public static boolean isFileExist(String filePath) {
		boolean b = false;
		try {
			File f = new File(filePath);
			b = f.exists();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return b;
	}

	public static String getFileAbsolutePath(String pathFolder) {
		String s = null;
		if (isFileExist(pathFolder)) {
			try {
				File f = new File(pathFolder);
				s = f.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return s;
	}

	/**
	 * Returns 0 if the path exists, 1 once mkdir was called (not that it succeeded), and -1 only
	 * on an exception. Only the last path segment is created.
	 */
	public static int makeDirectory(String path) {
		int i = -1;
		try {
			File folder = new File(path);
			if (folder.exists()) {
				i = 0;
			} else {
				folder.mkdir();
				i = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Never overwrites. Returns null if the file already exists or creation throws.
	 */
	public static File createNewFile(String pathAndFileName) {
		File file = null;
		try {
			file = new File(pathAndFileName);

			if (file.exists()) {
				file = null;
			} else {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		}
		return file;
	}

	/**
	 * True means delete was called on an existing file, not that it succeeded.
	 */
	public static Boolean deleteFile(String pathAndFileName) {
		Boolean b = false;
		try {
			File file = new File(pathAndFileName);
			if (!file.exists()) {
				b = false;
			} else {
				file.delete();
				b = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Path and file name are joined without a separator, so the path must end with one, e.g.
	 * "/sdcard/music/" + "a.mp3". Returns null if the file already exists, or if the copy fails,
	 * which removes the partial file. The input stream is left open for the caller.
	 */
	public static File write2SDFromInput(final String path, final String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			makeDirectory(path);
			file = createNewFile(path + fileName);
			if (file == null)
				return null;
			output = new FileOutputStream(file);
			byte temp[] = new byte[4096];
			int len = 0;
			while ((len = input.read(temp)) != -1) {
				output.write(temp, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null) {
				file.delete();
				file = null;
			}
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Returns null if the path does not exist, and an empty list if it cannot be listed as a
	 * folder. Names ending in mixed case like ".Mp3" are skipped.
	 * The size is the byte count as text, e.g. "3145728".
	 */
	public static List<ID3> getMp3Files(final String path) {
		List<ID3> list = null;
		if (!isFileExist(path)) {
			return null;
		} else {
			list = new ArrayList<ID3>();
			File fm = new File(path);
			File[] fs = fm.listFiles();
			if (fs == null) {
				return list;
			}
			for (File f : fs) {
				if (f.getName().endsWith(".mp3") || f.getName().endsWith(".MP3")) {
					ID3 mp3Infos = new ID3();
					mp3Infos.setName(f.getName());
					mp3Infos.setSize(f.length() + "");
					list.add(mp3Infos);
				}
			}
		}
		return list;
	}

	/**
	 * Checks the card mount, not the path. Lists only immediate subdirectories and returns null on
	 * any exception.
	 */
	public static List<String> getMusicPathInDir(final String path) {
		List<String> list = null;
		if (!isSdcardExist()) {
			return null;
		} else {
			list = new ArrayList<String>();
			try {
				File fm = new File(path);
				File[] fs = fm.listFiles();
				for (File f : fs) {
					if (f.isDirectory())
						list.add(f.getAbsolutePath());
				}
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
		}

		return list;
	}

	public static List<String> getFolderInSdCard() {
		List<String> list = null;
		if (!isSdcardExist()) {
			return null;
		} else {
			list = new ArrayList<String>();
			try {
				File f = new File(SDCardRoot);
				File[] fl = f.listFiles();
				int len = fl.length;
				for (int i = 0; i < len; i++) {
					if (fl[i].isDirectory()) {
						list.add(fl[i].getAbsolutePath());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
		}
		return list;
	}
}
