/*
 * Checks, on the plain JVM, the rules of the play-queue picker, the lyric parser, the lyric file
 * search, line conversion, search-word splitting and matching, and SharedFunc's list encoding.
 * Each test builds its own input: picker() fills an ID3Picker from titles, lyric() passes bytes
 * through LyricProcess, and line() renders one parsed entry as "time text" so that one
 * assertEquals checks both values.
 */
package org.dorlerio.buveyplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.dorlerio.buveyplayer.activity.SharedFunc;
import org.dorlerio.buveyplayer.lyric.LyricInfo;
import org.dorlerio.buveyplayer.lyric.LyricProcess;
import org.dorlerio.buveyplayer.model.ID3;
import org.dorlerio.buveyplayer.model.ID3Picker;
import org.dorlerio.buveyplayer.util.Converter;
import org.dorlerio.buveyplayer.util.FilterUtils;
import org.junit.Test;

/** The rules under the jobs that run without the Android host. */
public class RulesTest {

	/**
	 * Each ID3 gets only a title, and the list keeps the order of the arguments; position and mode
	 * stay at the picker's defaults.
	 */
	private static ID3Picker picker(String... titles) {
		ID3Picker picker = new ID3Picker();
		ID3[] songs = new ID3[titles.length];
		for (int i = 0; i < titles.length; i++) {
			songs[i] = new ID3();
			songs[i].setTitle(titles[i]);
		}
		picker.setID3List(Arrays.asList(songs));
		return picker;
	}

	private static LyricInfo lyric(byte[] data) {
		return LyricProcess.lyricsProcess(new ByteArrayInputStream(data));
	}

	/**
	 * GBK with no byte-order mark; for the ASCII texts used here the bytes are the same as plain
	 * ASCII.
	 */
	private static LyricInfo lyric(String text) {
		return lyric(text.getBytes(Charset.forName("GBK")));
	}

	/**
	 * Reads the "LyricTime" and "Lyric" keys of the entry at that index, so "7500 three" means
	 * 7500 ms and the text "three".
	 */
	private static String line(LyricInfo info, int index) {
		return info.getLyricList().get(index).get("LyricTime") + " "
				+ info.getLyricList().get(index).get("Lyric");
	}

	@Test
	public void id3PickerCyclesModesAndRestartsOutOfRangeAtRepeat() {
		ID3Picker picker = picker("a");
		// The modes cycle 13, 11, 12; a mode outside that cycle, such as 40, restarts it at 11.
		assertEquals(13, picker.nextPlaybackMode());
		assertEquals(11, picker.nextPlaybackMode());
		assertEquals(12, picker.nextPlaybackMode());
		picker.setPlaybackMode(40);
		assertEquals(11, picker.nextPlaybackMode());
	}

	@Test
	public void id3PickerNextWrapsAroundInRepeatAndSequenceAndIsNullWhenEmpty() {
		ID3Picker picker = picker("a", "b", "c");
		// From the last position in the default mode, next wraps to the first song; in
		// PLAYMODE_REPEAT it moves on from "a" to "b" instead of playing "a" again.
		picker.setPosition(2);
		assertEquals("a", picker.getNextID3().getTitle());
		picker.setPlaybackMode(ID3Picker.PLAYMODE_REPEAT);
		assertEquals("b", picker.getNextID3().getTitle());
		// A picker with no songs gives null instead of throwing.
		assertNull(picker().getNextID3());
	}

	@Test
	public void id3PickerRandomNeverRepeatsTheLastPick() {
		ID3Picker picker = picker("a", "b", "c");
		picker.setPlaybackMode(ID3Picker.PLAYMODE_RANDOM);
		String last = picker.getNextID3().getTitle();
		// With three songs, 200 draws in a row never give the same title twice running; with a
		// single song, that rule gives way and the same song comes back.
		for (int i = 0; i < 200; i++) {
			String next = picker.getNextID3().getTitle();
			assertNotEquals(last, next);
			last = next;
		}
		ID3Picker single = picker("only");
		single.setPlaybackMode(ID3Picker.PLAYMODE_RANDOM);
		assertEquals("only", single.getNextID3().getTitle());
		assertEquals("only", single.getNextID3().getTitle());
	}

	@Test
	public void id3PickerHistoryStepsBackUntilOneEntryIsLeft() {
		ID3Picker picker = picker("a", "b", "c");
		// Playing a, b and c leaves three history entries; each step back drops the current song,
		// so after two steps only "a" is left and the history counts as empty.
		picker.getID3(0);
		picker.getNextID3();
		picker.getNextID3();
		assertEquals("b", picker.getHistoryID3().getTitle());
		assertEquals(2, picker.getID3HistoryList().size());
		assertEquals("a", picker.getHistoryID3().getTitle());
		assertTrue(picker.isEmptyHistory());
	}

	@Test
	public void lyricTimeTagsReadFractionsAsHundredthsAndTextFollowsTheTag() {
		// Fractions count as hundredths: [01:23.45] gives 60000 + 23000 + 450 = 83450; a colon
		// before the fraction, as in [01:02:05], reads the same way (62050); [00:09] has none and
		// gives 9000. Entries come out sorted by time, and the untagged first line gives no entry.
		LyricInfo info = lyric("x\n[01:23.45]one\n[01:02:05]two\n[00:07.50]three\n[00:09]Hi\n");
		assertEquals("7500 three", line(info, 0));
		assertEquals("9000 Hi", line(info, 1));
		assertEquals("62050 two", line(info, 2));
		assertEquals("83450 one", line(info, 3));
	}

	@Test
	public void lyricLineWithSeveralTagsGivesOneEntryEachInTimeOrder() {
		// Two tags on one line give two entries with the same text, at 9000 and 1000, and these
		// are sorted in among the other entries.
		LyricInfo info = lyric("x\n[00:05.00]first\n[00:09.00][00:01.00]Twice\n");
		assertEquals(3, info.getLyricList().size());
		assertEquals("1000 Twice", line(info, 0));
		assertEquals("5000 first", line(info, 1));
		assertEquals("9000 Twice", line(info, 2));
	}

	@Test
	public void lyricHeadersAreReadFromTheFirstFourLines() {
		// ti, ar, al and by are read whatever the case of the tag name; the fifth line's [ti:Late]
		// does not replace the title, and header lines give no lyric entries.
		LyricInfo info = lyric("[ti:Song]\n[AR:Singer]\n[al:Record]\n[by:Maker]\n[ti:Late]\n");
		assertEquals("Song", info.getTitle());
		assertEquals("Singer", info.getArtist());
		assertEquals("Record", info.getAlbum());
		assertEquals("Maker", info.getAuthor());
		assertTrue(info.getLyricList().isEmpty());
	}

	@Test
	public void lyricFirstLineIsWholeInEveryEncodingAndMark() throws IOException {
		String text = "[00:01.00]Hello world\n[00:02.00]Second\n";
		// The same two lines without a mark in GBK, and with U+FEFF in UTF-8, UTF-16LE and
		// UTF-16BE; the mark must not damage the first tag or its text.
		byte[][] files = { text.getBytes(Charset.forName("GBK")),
				("\uFEFF" + text).getBytes("UTF-8"),
				("\uFEFF" + text).getBytes("UTF-16LE"),
				("\uFEFF" + text).getBytes("UTF-16BE") };
		for (byte[] file : files) {
			LyricInfo info = lyric(file);
			assertEquals("1000 Hello world", line(info, 0));
			assertEquals("2000 Second", line(info, 1));
		}
	}

	@Test
	public void lyricMatchIgnoresCaseNeedsLrcSearchesSubFoldersAndSkipsDotFolders()
			throws IOException {
		File root = Files.createTempDirectory("card").toFile();
		// b/ to g/ each hold a file so that the root lists several folders next to top.lrc.
		String[] paths = { "a/Song.LRC", "sub/deep/deep.lrc", ".hidden/secret.lrc", "note.txt",
				"top.lrc", "b/x", "c/x", "d/x", "e/x", "f/x", "g/x" };
		for (String path : paths) {
			File f = new File(root, path);
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		// The name matches whatever its case and needs the .lrc extension; passing true also
		// searches sub-folders, while the two-argument form finds deep.lrc nowhere and returns "".
		assertEquals(new File(root, "a/Song.LRC").getAbsolutePath(),
				FilterUtils.getMatchedLyricPath(root, "song", true));
		assertEquals(new File(root, "sub/deep/deep.lrc").getAbsolutePath(),
				FilterUtils.getMatchedLyricPath(root, "DEEP", true));
		assertEquals("", FilterUtils.getMatchedLyricPath(root, "deep"));
		// Folders without a dot are listed beside top.lrc, most likely one of them before it.
		assertEquals(new File(root, "top.lrc").getAbsolutePath(),
				FilterUtils.getMatchedLyricPath(root, "top"));
		// A folder whose name starts with a dot is not searched, and a .txt file of the right name
		// does not match; both give "".
		assertEquals("", FilterUtils.getMatchedLyricPath(root, "secret", true));
		assertEquals("", FilterUtils.getMatchedLyricPath(root, "note", true));
	}

	@Test
	public void lyricConversionKeepsTheLineBreaks() {
		// Every line, the last one too, ends with "\n" in the result.
		assertEquals("a\nb\n", FilterUtils.convertCode(new ByteArrayInputStream("a\nb".getBytes())));
	}

	@Test
	public void searchWordsSplitOnWhiteSpaceOnceEach() {
		// Splits on runs of spaces and tabs, ignores leading and trailing blanks, and keeps a
		// repeated word once, where it first appears; blank input gives an empty list.
		assertEquals(Arrays.asList("rock", "2012"), Converter.filterToWord("  rock \t 2012 rock ", true));
		assertTrue(Converter.filterToWord("   ", true).isEmpty());
	}

	@Test
	public void searchNeedsEveryWordInSomeFieldIgnoringCase() {
		// LENA is found in the artist, rock in the path and 2012 in the year, so all the words
		// match; "jazz" is in no field, so the second search fails.
		HashMap<String, String> song = new HashMap<String, String>();
		String[] fields = { "mp3_name", "night.mp3", "mp3_title", "Night Train", "mp3_artist",
				"Lena Hart", "mp3_album", "Open Sky", "mp3_path", "/card/rock/night.mp3",
				"mp3_year", "2012" };
		for (int i = 0; i < fields.length; i += 2) {
			song.put(fields[i], fields[i + 1]);
		}
		assertTrue(SharedFunc.hasSearched(song, Arrays.asList("LENA", "rock", "2012")));
		assertFalse(SharedFunc.hasSearched(song, Arrays.asList("lena", "jazz")));
	}

	@Test
	public void listEncodingRoundTripsAndDropsAnUnfinishedTail() {
		List<String> names = Arrays.asList("Rock", "", "Jazz");
		// Every item is followed by "<;;>", so an empty item shows as two markers in a row and
		// still decodes back; a tail with no closing marker, like "b", is dropped, and "" decodes
		// to an empty list.
		assertEquals("Rock<;;><;;>Jazz<;;>", SharedFunc.encoder4List(names));
		assertEquals(names, SharedFunc.decoder2List(SharedFunc.encoder4List(names)));
		assertEquals(Arrays.asList("a"), SharedFunc.decoder2List("a<;;>b"));
		assertTrue(SharedFunc.decoder2List("").isEmpty());
	}
}
