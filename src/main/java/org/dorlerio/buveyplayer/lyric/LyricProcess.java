/*
 * Parses an LRC-style lyric stream into a LyricInfo. The first bytes choose the charset. Each line
 * is then checked for header tags if it is among the first four, and scanned for time tags, with
 * every tag producing one entry. Entries are sorted by time before being stored, and any failure
 * while reading is printed and rethrown as a RuntimeException.
 */
package org.dorlerio.buveyplayer.lyric;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricProcess
{
	public static LyricInfo lyricsProcess(InputStream inputStream)
	{
		ArrayList<Integer> lyricTime = new ArrayList<Integer>();
		LyricInfo mLyricInfo = new LyricInfo();
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try
		{
			BufferedInputStream bis = new BufferedInputStream(inputStream);
			// mark and reset let the reader read the three peeked bytes again, so the charset
			// check does not consume them.
			bis.mark(4);
			byte[] first3bytes = new byte[3];
			// 找到文档的前三个字节并自动判断文档类型。
			bis.read(first3bytes);
			bis.reset();
			BufferedReader reader = null;
			// EF BB BF is the UTF-8 byte order mark, and FF FE and FE FF are the UTF-16 ones; a
			// stream that matches none of the checks is read as GBK.
			if (first3bytes[0] == (byte) 0xEF && first3bytes[1] == (byte) 0xBB
					&& first3bytes[2] == (byte) 0xBF)
			{
				reader = new BufferedReader(new InputStreamReader(bis, "utf-8"));
			}
			else if (first3bytes[0] == (byte) 0xFF
					&& first3bytes[1] == (byte) 0xFE)
			{
				reader = new BufferedReader(
						new InputStreamReader(bis, "unicode"));
			}
			else if (first3bytes[0] == (byte) 0xFE
					&& first3bytes[1] == (byte) 0xFF)
			{
				reader = new BufferedReader(new InputStreamReader(bis,
						"utf-16be"));
			}
			else if (first3bytes[0] == (byte) 0xFF
					&& first3bytes[1] == (byte) 0xFF)
			{
				reader = new BufferedReader(new InputStreamReader(bis,
						"utf-16le"));
			}
			else
			{
				reader = new BufferedReader(new InputStreamReader(bis, "GBK"));
			}
			int line = 0;
			String temp = null;
			HashMap<String, String> map = null;

			// Accepts tags such as [1:23.45], [01:23:4] or [01:23]: one or two minute digits,
			// seconds 00 to 59, then an optional '.' or ':' and up to two fraction digits.
			Pattern p = Pattern
					.compile("\\[\\s*[0-9]{1,2}\\s*:\\s*[0-5][0-9]\\s*[\\.:]?\\s*[0-9]?[0-9]?\\s*\\]");
			Matcher m;
			while ((temp = reader.readLine()) != null)
			{
				line++;
				// A UTF-8 or UTF-16BE file's first line starts with the mark U+FEFF, which is dropped
				// so that a header there is recognised.
				if (line == 1 && temp.startsWith("\uFEFF"))
					temp = temp.substring(1);
				String timeStr;
				int count = 0, size, j, end = 0;
				// Header values are the text between the four-character prefix and the last
				// character, so "[ti:Song]" gives "Song"; prefixes are matched case-insensitively.
				if (line < 5)
				{
					if (temp.toLowerCase().startsWith("[ti:"))
						mLyricInfo.setTitle(temp.substring(4, temp.length() - 1));
					else if (temp.toLowerCase().startsWith("[ar:"))
						mLyricInfo.setArtist(temp.substring(4,
								temp.length() - 1));
					else if (temp.toLowerCase().startsWith("[al:"))
						mLyricInfo.setAlbum(temp.substring(4, temp.length() - 1));
					else if (temp.toLowerCase().startsWith("[by:"))
						mLyricInfo.setAuthor(temp.substring(4,
								temp.length() - 1));
				}
				lyricTime.clear();
				m = p.matcher(temp);
				// A line may carry several time tags. Each tag becomes its own entry with the same
				// text, which follows the last tag.
				while (m.find())
				{
					count++;
					timeStr = m.group();
					end = m.end();
					lyricTime.add(time2Mills(timeStr.substring(1,
							timeStr.length() - 1)));
				}
				if (count > 0)
				{
					size = lyricTime.size();
					for (j = 0; j < size; j++)
					{
						// For "[00:10.00][01:20.00]Hi", end is 20, so the entries at 10000 and
						// 80000 ms both get "Hi".
						String msg = temp.substring(end);
						map = new HashMap<String, String>();
						map.put("LyricTime", lyricTime.get(j).toString());
						map.put("Lyric", msg);
						list.add(map);
					}
				}
			}
			reader.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		// 对收集的歌词时间长进行排列
		Collections.sort(list, new Comparator<HashMap<String, String>>()
		{
			public int compare(HashMap<String, String> lhs,
					HashMap<String, String> rhs)
			{
				// Orders by parsed milliseconds; Collections.sort is stable, so entries with equal
				// times keep their file order.
				return Integer.parseInt(lhs.get("LyricTime"))
						- Integer.parseInt(rhs.get("LyricTime"));
			}
		});
		
		mLyricInfo.setLyricList(list);
		return mLyricInfo;
	}

	/**
	 * Converts the inside of a tag to milliseconds, reading the fraction as hundredths, or one
	 * digit as tenths. For example, "01:23.45" gives 60000 + 23000 + 450 = 83450.
	 */
	private static int time2Mills(String timeStr)
	{
		String[] s = timeStr.split(":");
		int min = Integer.parseInt(s[0]);
		int sec, mill;
		if (s.length > 2)
		{
			sec = Integer.parseInt(s[1]);
			mill = Integer.parseInt(s[2]) * (s[2].length() == 1 ? 10 : 1);
		}
		else
		{
			String[] ss = s[1].split("\\.");
			if (ss.length > 1)
			{
				sec = Integer.parseInt(ss[0]);
				// One fraction digit counts as tenths, so "1:02.5" gives 60000 + 2000 + 500 =
				// 62500 ms; a tag without a fraction gives whole seconds.
				mill = Integer.parseInt(ss[1]) * (ss[1].length() == 1 ? 10 : 1);
			}
			else
			{
				sec = Integer.parseInt(ss[0]);
				mill = 0;
			}
		}
		return min * 60 * 1000 + sec * 1000 + mill * 10;
	}
}
