/*
 * Finds a lyric file by name under a folder, reads a lyric stream into text, and strips strings
 * down to digits. Search results pass through the static matched field: each getMatchedLyricPath
 * clears it, runs getMatchedLyric, then returns what was stored, which stays empty when nothing
 * matches. convertCode is independent and picks a charset from the stream's first bytes.
 */
package org.dorlerio.buveyplayer.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FilterUtils {
	/**
	 * Shared by every search; it must be cleared before each one or an earlier result would be
	 * returned again.
	 */
	private static String matched = "";

	/**
	 * Keeps only ASCII digits, e.g. "Track 07 (2)" gives "072".
	 */
	public static String mathFilter(String str) throws PatternSyntaxException {
		String regEx = "[^0-9]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	public static String getMatchedLyricPath(File f, String lyricName, Boolean recursion) {
		matched = "";
		getMatchedLyric(f, lyricName, recursion);
		return matched;
	}

    /**
     * Same as passing false for recursion, so only files directly inside f are checked.
     */
    public static String getMatchedLyricPath(File f, String lyricName) {
        matched = "";
        getMatchedLyric(f, lyricName, false);
        return matched;
    }

	/**
	 * Compares the name without its last extension to lyricName ignoring case, e.g. "Song.LRC"
	 * against "song" is true.
	 */
	private static boolean matchLyricName(File f, String lyricName) {
		String name = f.getName().substring(0, f.getName().lastIndexOf("."))
				.toLowerCase(Locale.getDefault());
		String lyric = lyricName.toLowerCase(Locale.getDefault());
		if (lyric.equalsIgnoreCase(name))
			return true;
		else
			return false;
	}

	/**
	 * Dot-prefixed entries are skipped. Only directories and names ending ".lrc" or ".LRC" are
	 * considered, and only files are matched by name. A match inside a subdirectory does not end
	 * the scan of the parent, so a later match there can replace it.
	 */
	private static void getMatchedLyric(File file, String lyricName, Boolean recursion) {
		try {
			File[] files = file.listFiles(new FileFilter() {

				@Override
				public boolean accept(File f) {
					if (f.getName().startsWith("."))
						return false;
					return f.isDirectory() || 
							f.getName().endsWith(".lrc")
							|| f.getName().endsWith(".LRC");
				}
			});
			// If file is not a listable directory, files is null and this loop throws, which the
			// catch swallows, leaving matched as it was.
			for (File getFile : files) {
				if (recursion && getFile.isDirectory()) {
					// 傳入的是一個資料夾，遞迴操作
					getMatchedLyric(getFile, lyricName, recursion);
				} else {
					// isFile is tested first, so directories reached when recursion is false never
					// get to matchLyricName.
					if (getFile.isFile() && matchLyricName(getFile, lyricName)) {
						matched = getFile.getAbsolutePath();
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 檢視lrc檔案的編碼格式
    public static String convertCode(InputStream inputStream) {
        try {
            String code = "";
            BufferedInputStream bin = new BufferedInputStream(inputStream);
            // Mark and reset let the chosen reader start again from the first byte, so the peeked
            // bytes are not lost.
            bin.mark(4);
            byte by3[] = new byte[3];
            bin.read(by3); // 读取到byte数组中；
            bin.reset();
            BufferedReader reader;    
            // A stream shorter than three bytes leaves zeros in by3 and falls through to GBK.
            if ((by3[0] == -17) && (by3[1] == -69) && (by3[2] == -65)) {
                reader = new BufferedReader(new InputStreamReader(bin,"utf-8")); // "EF BB BF" ：UTF-8格式
            }else if((by3[0] == -1) && (by3[1] == -2)){
                reader = new BufferedReader(new InputStreamReader(bin,"unicode"));
            }
            else if((by3[0] == -2) && (by3[1] == -1)){
                reader = new BufferedReader(new InputStreamReader(bin,"utf-16be"));
            }
            else if((by3[0] == -1) && (by3[1] == -1)){
                reader = new BufferedReader(new InputStreamReader(bin,"utf-16le"));
            }else {
                reader = new BufferedReader(new InputStreamReader(bin,"GBK"));
            }

            // 讀取內容
            String str = reader.readLine();
            while (str != null) {
                // Every line, the last included, ends with "\n" in the result.
                code += str + "\n";
                str = reader.readLine();
            }
            // Closing the reader also closes the caller's inputStream.
            reader.close();
            return code;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Read failures surface as unchecked exceptions, never as a partial string.
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
