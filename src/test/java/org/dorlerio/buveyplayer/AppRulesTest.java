/*
 * Checks one app rule per test on an app started through the harness: lyric line lookup by time,
 * flat indexes from grouped lists, library sort order, folder filtering, a failed file copy and
 * history loading by id. Each test starts the app itself, with or without the sample songs, and
 * asserts on library state, started intents or files.
 */
package org.dorlerio.buveyplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.dorlerio.buveyplayer.activity.SharedFunc;
import org.dorlerio.buveyplayer.lyric.LyricProcess;
import org.dorlerio.buveyplayer.lyric.LyricView;
import org.dorlerio.buveyplayer.model.ID3;
import org.dorlerio.buveyplayer.stubs.MediaScanner;
import org.dorlerio.buveyplayer.stubs.SampleCard;
import org.dorlerio.buveyplayer.util.FileUtils;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The rules under the jobs that need the app in the Android host. */
public class AppRulesTest extends AppHarness {

	@Test
	public void lyricIndexBeforeBetweenAndAfterTheLinesAndMarkers() throws Exception {
		startApp(false);
		// One untimed line is followed by three timed lines at 1 s, 5 s and 9 s.
		library().setLyricInfo(LyricProcess.lyricsProcess(new ByteArrayInputStream(
				"x\n[00:01.00]a\n[00:05.00]b\n[00:09.00]c\n".getBytes())));
		LyricView view = new LyricView(app);
		// Each pair is a position in ms and the expected index. 6000 falls between the 5 s and 9 s
		// lines, so the index is 1. Any position from 9000 on stays on the last line, 2. The
		// negative positions -1 and -2 come back unchanged.
		int[][] cases = { { 500, 0 }, { 6000, 1 }, { 9000, 2 }, { 60000, 2 }, { -1, -1 }, { -2, -2 } };
		for (int[] c : cases) {
			view.updateIndex(c[0]);
			assertEquals(c[1], (int) ReflectionHelpers.getField(view, "index"));
		}
		library().setLyricInfo(null);
		view.updateIndex(6000);
		assertEquals(LyricView.LYRIC_NOFIND, (int) ReflectionHelpers.getField(view, "index"));
	}

	@Test
	public void groupedListPlaysTheFlatIndexOfGroupAndChild() throws Exception {
		startApp(false);
		List<List<HashMap<String, String>>> groups = new ArrayList<List<HashMap<String, String>>>();
		for (int size : new int[] { 3, 5 }) {
			List<HashMap<String, String>> group = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < size; i++) {
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("mp3_id", String.valueOf(groups.size() * 10 + i));
				group.add(row);
			}
			groups.add(group);
		}
		// The groups hold 3 and 5 rows, so group 1 child 2 is flat position 3 + 2 = 5. That
		// position is sent in the "positon" extra, spelled as the key is.
		SharedFunc.playFolderMusic(app, groups, 1, 2);
		assertEquals(5, shadowOf(app).getNextStartedService().getIntExtra("positon", -1));
		// Group 2 does not exist, and child 5 is past the end of a five-row group, so neither call
		// may start the service.
		SharedFunc.playFolderMusic(app, groups, 2, 0);
		SharedFunc.playFolderMusic(app, groups, 1, 5);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void librarySortsByTitleThenArtist() throws Exception {
		startApp(true);
		// A second "Blue Hour" by another artist makes the artist the tiebreak, so Ada Bell comes
		// before Sam Cole.
		SampleCard.song("Music/more/blue.mp3", "Blue Hour", "Ada Bell", "Other", "2001");
		MediaScanner.scan(SampleCard.root(), store);
		library().loadAllID3List(app);
		assertTrue(library().loadID3Picker(true));
		List<String> order = new ArrayList<String>();
		for (ID3 id3 : library().getID3Picker().getID3List()) {
			order.add(id3.getTitle() + "/" + id3.getArtist());
		}
		assertEquals(Arrays.asList("Blue Hour/Ada Bell", "Blue Hour/Sam Cole",
				"Morning Road/Lena Hart", "Night Train/Lena Hart"), order);
	}

	@Test
	public void folderFilterMatchesPathsAndKeepsTheOldListOnMissOrMissingFolder() throws Exception {
		startApp(true);
		String rock = new File(SampleCard.root(), "Music/rock").getAbsolutePath();
		assertTrue(library().loadFolderID3List(rock));
		assertEquals(2, library().getFolderID3List().size());
		// A folder with no songs reports false. The missing path after it reports true and leaves
		// the two rock songs in place.
		assertFalse(library().loadFolderID3List(new File(SampleCard.root(), "Lyrics").getPath()));
		assertTrue(library().loadFolderID3List("/no/such/folder"));
		assertEquals(2, library().getFolderID3List().size());
	}

	@Test
	public void failedCopyReturnsNoFileAndLeavesNone() throws Exception {
		startApp(false);
		File dir = new File(SampleCard.root(), "copy");
		// The stream yields ten bytes and then fails, as a card removed mid-copy would.
		InputStream broken = new SequenceInputStream(new ByteArrayInputStream(new byte[10]),
				new InputStream() {
					@Override
					public int read() throws IOException {
						throw new IOException("card removed");
					}
				});
		assertNull(FileUtils.write2SDFromInput(dir.getPath() + "/", "a.mp3", broken));
		assertFalse(new File(dir, "a.mp3").exists());
	}

	@Test
	public void historyLoadKeepsOrderAndRepeatsAndSkipsUnknownIds() throws Exception {
		startApp(true);
		// The unknown id "999" is dropped, while the repeated Night Train id is kept in its place.
		library().loadID3History(Arrays.asList(id("Night Train"), "999", id("Blue Hour"),
				id("Night Train")));
		List<String> titles = new ArrayList<String>();
		for (ID3 id3 : library().getID3Picker().getID3HistoryList()) {
			titles.add(id3.getTitle());
		}
		assertEquals(Arrays.asList("Night Train", "Blue Hour", "Night Train"), titles);
	}
}
