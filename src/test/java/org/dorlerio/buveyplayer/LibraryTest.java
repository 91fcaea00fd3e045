/*
 * Drives the library screens as a user does: it opens TabHome through the player and builds each
 * tab from the intent TabHome gives it. It then clicks rows, types into search boxes, picks
 * context and option menu items and answers dialogs. Results are read back from list adapters,
 * from SharedPref keys such as "favorite" and each list's own key, from toasts, and from the
 * service's current song through its binder. Favorite lists are stored as names or song ids, each
 * followed by "<;;>".
 */
package org.dorlerio.buveyplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ListAdapter;
import android.widget.TabHost;

import java.io.File;
import java.util.Map;

import org.dorlerio.buveyplayer.activity.SubFavoriteList;
import org.dorlerio.buveyplayer.activity.TabAlbumList;
import org.dorlerio.buveyplayer.activity.TabArtistList;
import org.dorlerio.buveyplayer.activity.TabFavoriteList;
import org.dorlerio.buveyplayer.activity.TabHome;
import org.dorlerio.buveyplayer.activity.TabTitleList;
import org.dorlerio.buveyplayer.stubs.SampleCard;
import org.dorlerio.buveyplayer.util.SharedPref;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 15 to 25: the library tabs, favorite lists, song menus, folder filter and rescan. */
public class LibraryTest extends AppHarness {

	/**
	 * Set on the first tab() call and reused afterwards, so all tabs opened in one test share a
	 * single library screen and its menu.
	 */
	private TabHome tabHome;

	private <T extends android.app.Activity> T tab(String tag, Class<T> type) throws Exception {
		if (tabHome == null) {
			tabHome = openLibrary().get();
		}
		return openTab(tabHome, tag, type);
	}

	/**
	 * Each row is a map from a field key such as "mp3_title" to its display value, read here as a
	 * string.
	 */
	private static String row(ListAdapter adapter, int position, String key) {
		return ((Map<?, ?>) adapter.getItem(position)).get(key).toString();
	}

	private static String group(ExpandableListAdapter adapter, int position, String key) {
		return ((Map<?, ?>) adapter.getGroup(position)).get(key).toString();
	}

	/**
	 * Waits for the service start that the click caused before asking the binder for the current
	 * song's title.
	 */
	private String playing() throws Exception {
		host.awaitStart();
		return binder().getID3().getTitle();
	}

	/**
	 * Only the position matters to the menus here, so the view is null and the id is 0.
	 */
	private static AdapterContextMenuInfo at(int position) {
		return new AdapterContextMenuInfo(null, position, 0);
	}

	/**
	 * Expandable-list menus read a packed position that encodes either a group alone or a group
	 * and child.
	 */
	private static ExpandableListContextMenuInfo atGroup(int group) {
		return new ExpandableListContextMenuInfo(null,
				ExpandableListView.getPackedPositionForGroup(group), 0);
	}

	private static ExpandableListContextMenuInfo atChild(int group, int child) {
		return new ExpandableListContextMenuInfo(null,
				ExpandableListView.getPackedPositionForChild(group, child), 0);
	}

	/**
	 * Idling after the click runs the work that the dialog's handler posted to the main looper.
	 */
	private static void ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * The dialog's content view is the name box, so the name is typed there and then confirmed.
	 */
	private static void name(String name) {
		((EditText) shadowOf(dialog()).getView()).setText(name);
		ok();
	}

	@Test
	public void job15_libraryTabsRememberTheLastAndExitCloses() throws Exception {
		ActivityController<TabHome> library = openLibrary();
		TabHost tabs = library.get().getTabHost();
		String[] tags = { "Music", "Artist", "Album", "Favorite" };
		for (String tag : tags) {
			assertEquals(tag, shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorLabel());
		}
		// Tab 2 is Album. A TabHome built anew after the first one is destroyed must open on that
		// tab again.
		tabs.setCurrentTab(2);
		library.pause().stop().destroy();
		TabHome again = Robolectric.buildActivity(TabHome.class).setup().get();
		assertEquals(2, again.getTabHost().getCurrentTab());
		// Menu.FIRST + 2 is the exit item, so the screen finishes and the player service is gone.
		shadowOf(again).clickMenuItem(Menu.FIRST + 2);
		idle();
		assertTrue(again.isFinishing());
		assertNull(host.run());
	}

	@Test
	public void job16_musicTabListsSortedSongsPlaysSearchesAndOffersSongMenu() throws Exception {
		TabTitleList music = tab("Music", TabTitleList.class);
		ListAdapter rows = music.getListAdapter();
		// The three sample songs are sorted by title, so row 1 is Morning Road and row 2 is Night
		// Train.
		assertEquals(3, rows.getCount());
		assertEquals("Blue Hour", row(rows, 0, "mp3_title"));
		assertEquals("Sam Cole - Late Set", row(rows, 0, "mp3_artist_album"));
		assertEquals("0:30", row(rows, 0, "mp3_duration"));
		shadowOf(music.getListView()).performItemClick(2);
		assertEquals("Night Train", playing());
		assertTrue(binder().isPlaying());

		EditText search = (EditText) music.findViewById(R.id.title_search);
		// The text is split into words and case is ignored, and every word has to match. "LENA"
		// matches the artist and "night" the title, so Morning Road, by the same artist, is left
		// out.
		search.setText("  LENA   night ");
		assertEquals(1, rows.getCount());
		assertEquals("Night Train", row(rows, 0, "mp3_title"));
		search.setText("");
		assertEquals(3, rows.getCount());
		// Thirty characters are accepted. Appending a thirty-first is refused with a toast, and
		// the text stays at 30.
		search.setText("abcdefghijklmnopqrstuvwxyz1234");
		search.setSelection(30);
		search.append("5");
		assertEquals("Search text is limited to 30 characters", toast());
		assertEquals(30, search.getText().length());

		search.setText("");
		music.onContextItemSelected(contextItem(1, at(1)));
		assertEquals("Morning Road", playing());
	}

	@Test
	public void job17_artistTabGroupsByArtistSearchesPlaysAndSendsGroups() throws Exception {
		TabArtistList artists = tab("Artist", TabArtistList.class);
		// A list named Mix exists, so sending a group to a list has a target.
		SharedPref.setStringPref(app, "favorite", "Mix<;;>");
		ExpandableListAdapter groups = artists.getExpandableListAdapter();
		assertEquals(2, groups.getGroupCount());
		assertEquals("Lena Hart", group(groups, 0, "mp3_artist"));
		// A count reads "2 Songs", but a single song reads "1 Song".
		assertEquals("2 Songs", group(groups, 0, "count"));
		assertEquals("1 Song", group(groups, 1, "count"));

		((EditText) artists.findViewById(R.id.artist_search)).setText("blue");
		// "blue" matches only a Sam Cole title, so only his group is left.
		assertEquals(1, groups.getGroupCount());
		assertEquals("Sam Cole", group(groups, 0, "mp3_artist"));
		((EditText) artists.findViewById(R.id.artist_search)).setText("");
		assertEquals(2, groups.getGroupCount());

		// Group 0 child 1 is Lena Hart's second song, Night Train.
		artists.onChildClick(artists.getExpandableListView(), null, 0, 1, 0);
		assertEquals("Night Train", playing());
		// Item 11 on a group plays that group from its first song. Item 1 on a child plays that
		// one song.
		artists.onContextItemSelected(contextItem(11, atGroup(1)));
		assertEquals("Blue Hour", playing());
		artists.onContextItemSelected(contextItem(1, atChild(0, 0)));
		assertEquals("Morning Road", playing());
		// Item 12 sends the whole group to the list picked in the dialog. Mix then holds both Lena
		// Hart ids, in group order.
		artists.onContextItemSelected(contextItem(12, atGroup(0)));
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(id("Morning Road") + "<;;>" + id("Night Train") + "<;;>",
				SharedPref.getStringPref(app, "Mix"));
	}

	@Test
	public void job18_albumTabGroupsByAlbumSearchesAndPlays() throws Exception {
		TabAlbumList albums = tab("Album", TabAlbumList.class);
		ExpandableListAdapter groups = albums.getExpandableListAdapter();
		assertEquals(2, groups.getGroupCount());
		assertEquals("Late Set", group(groups, 0, "mp3_album"));
		assertEquals("2 Songs", group(groups, 1, "count"));
		((EditText) albums.findViewById(R.id.artist_search)).setText("sky night");
		// Both words must match, which leaves one group whose count covers only the matching song.
		assertEquals(1, groups.getGroupCount());
		assertEquals("1 Song", group(groups, 0, "count"));
		((EditText) albums.findViewById(R.id.artist_search)).setText("");
		// Group 1 child 1 is Night Train. Item 11 on group 0 plays Late Set, starting from Blue
		// Hour.
		albums.onChildClick(albums.getExpandableListView(), null, 1, 1, 0);
		assertEquals("Night Train", playing());
		albums.onContextItemSelected(contextItem(11, atGroup(0)));
		assertEquals("Blue Hour", playing());
	}

	@Test
	public void job19_favoriteTabCreatesRenamesDeletesAndOpensLists() throws Exception {
		TabFavoriteList lists = tab("Favorite", TabFavoriteList.class);
		String[][] refused = { { "  ", "The name is empty" },
				{ "abcdefghijklmnopqrstuvwxyz12345", "A name is limited to 30 characters" },
				{ "Road Trip", "A list with this name exists" } };
		lists.findViewById(R.id.new_list).performClick();
		// Surrounding spaces are trimmed before the name is stored.
		name(" Road Trip ");
		assertEquals("Road Trip<;;>", SharedPref.getStringPref(app, "favorite"));
		// Each refused name leaves the one existing list untouched and shows a toast: for a blank
		// name, for 31 characters, or for a name already used.
		for (String[] attempt : refused) {
			lists.findViewById(R.id.new_list).performClick();
			name(attempt[0]);
			assertEquals(attempt[1], toast());
		}
		assertEquals(1, lists.getListAdapter().getCount());

		// Item 0 renames the list at that position, and the new name replaces the old one in the
		// "favorite" value.
		lists.onContextItemSelected(contextItem(0, at(0)));
		name("Drive");
		assertEquals("Drive<;;>", SharedPref.getStringPref(app, "favorite"));
		// Opening a list starts SubFavoriteList with the list's name in the "subkey" extra.
		shadowOf(lists.getListView()).performItemClick(0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SubFavoriteList.class.getName(), open.getComponent().getClassName());
		assertEquals("Drive", open.getStringExtra("subkey"));
		lists.findViewById(R.id.new_list).performClick();
		name("Jazz");
		// Renaming Drive to the existing name Jazz is refused, and both names stay in their order.
		lists.onContextItemSelected(contextItem(0, at(0)));
		name("Jazz");
		assertEquals("A list with this name exists", toast());
		assertEquals("Drive<;;>Jazz<;;>", SharedPref.getStringPref(app, "favorite"));

		// Item 1 deletes the list at position 0, which is Drive.
		lists.onContextItemSelected(contextItem(1, at(0)));
		assertEquals("Jazz<;;>", SharedPref.getStringPref(app, "favorite"));
		assertEquals(1, lists.getListAdapter().getCount());
	}

	@Test
	public void job20_oneFavoriteListPlaysSearchesRemovesAndClears() throws Exception {
		TabFavoriteList lists = tab("Favorite", TabFavoriteList.class);
		SharedPref.setStringPref(app, "favorite", "Mix<;;>");
		SharedPref.setStringPref(app, "Mix", id("Night Train") + "<;;>" + id("Blue Hour") + "<;;>");
		// A fresh TabFavoriteList picks up the lists written to SharedPref just above.
		ActivityController<TabFavoriteList> reopened = Robolectric.buildActivity(
				TabFavoriteList.class, lists.getIntent()).setup();
		shadowOf(reopened.get().getListView()).performItemClick(0);
		SubFavoriteList mix = Robolectric.buildActivity(SubFavoriteList.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		ListAdapter rows = mix.getListAdapter();
		assertEquals("Mix", text(mix, R.id.favorite_list_title));
		// Mix stores Night Train first, but rows are sorted by title, so Blue Hour is row 0 and
		// Night Train is row 1.
		assertEquals("Blue Hour", row(rows, 0, "mp3_title"));
		((EditText) mix.findViewById(R.id.favor_search)).setText("train");
		assertEquals(1, rows.getCount());
		((EditText) mix.findViewById(R.id.favor_search)).setText("");
		shadowOf(mix.getListView()).performItemClick(1);
		assertEquals("Night Train", playing());

		// Item 2 shows the song's ID3 info. Item 1 removes the song from the list's stored ids.
		mix.onContextItemSelected(contextItem(2, at(0)));
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Title: Blue Hour"));
		mix.onContextItemSelected(contextItem(1, at(0)));
		assertEquals(id("Night Train") + "<;;>", SharedPref.getStringPref(app, "Mix"));
		((EditText) mix.findViewById(R.id.favor_search)).setText("a");
		((EditText) mix.findViewById(R.id.favor_search)).setText("");
		// Setting and then clearing a search shows the list as stored, which now has one song.
		assertEquals(1, rows.getCount());
		// Item 11 asks before clearing. After OK the list is empty and its key is gone from
		// SharedPref.
		shadowOf(mix).clickMenuItem(11);
		ok();
		assertEquals(0, rows.getCount());
		assertFalse(SharedPref.getSharedPref(app).contains("Mix"));
		// Item 13 exits, which finishes the screen and stops the player service.
		shadowOf(mix).clickMenuItem(13);
		idle();
		assertTrue(mix.isFinishing());
		assertNull(host.run());
	}

	@Test
	public void job21_sendToListAddsMissingIdsAndToastsWhatHappened() throws Exception {
		TabTitleList music = tab("Music", TabTitleList.class);
		// With no favorite list yet, item 2 only shows a toast.
		music.onContextItemSelected(contextItem(2, at(0)));
		assertEquals("No list yet: create one in the Favorite tab", toast());
		SharedPref.setStringPref(app, "favorite", "Mix<;;>");
		// Each entry is a row position and the toast it should produce. Sending row 0 a second
		// time reports it is already there, and row 1 is added.
		String[][] sends = { { "0", "Sent to the list" }, { "0", "Already in the list" },
				{ "1", "Sent to the list" } };
		for (String[] send : sends) {
			music.onContextItemSelected(contextItem(2, at(Integer.parseInt(send[0]))));
			assertEquals("Mix", shadowOf(dialog()).getItems()[0]);
			shadowOf(dialog()).clickOnItem(0);
			assertEquals(send[1], toast());
		}
		TabArtistList artists = tab("Artist", TabArtistList.class);
		// Lena Hart's group holds Morning Road, which was already sent, and Night Train. The group
		// send adds only Night Train and reports that some songs were already there.
		artists.onContextItemSelected(contextItem(12, atGroup(0)));
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("Some songs were already in the list", toast());
		assertEquals(id("Blue Hour") + "<;;>" + id("Morning Road") + "<;;>" + id("Night Train")
				+ "<;;>", SharedPref.getStringPref(app, "Mix"));
	}

	@Test
	public void job22_deleteSongRemovesFileRowLibraryAndListEntries() throws Exception {
		TabTitleList music = tab("Music", TabTitleList.class);
		TabArtistList artists = tab("Artist", TabArtistList.class);
		TabAlbumList albums = tab("Album", TabAlbumList.class);
		// The library's third song is Night Train, the song that the "night" search leaves at row
		// 0.
		File file = new File(library().getAllID3List().get(2).getFilePath());
		EditText[] boxes = { (EditText) music.findViewById(R.id.title_search),
				(EditText) artists.findViewById(R.id.artist_search),
				(EditText) albums.findViewById(R.id.artist_search) };
		// Two tabs keep the search "night" while the song is deleted, so their filtered lists must
		// update as well.
		boxes[0].setText("night");
		boxes[1].setText("night");
		music.onContextItemSelected(contextItem(3, at(0)));
		assertEquals("Delete this song from the SD card?", shadowOf(dialog()).getMessage());
		// Confirming removes the file, the media store row and the library entry, leaving two of
		// the three songs.
		ok();
		assertFalse(file.exists());
		assertEquals(2, app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_id" }, null, null, null).getCount());
		assertEquals(2, library().getAllID3List().size());
		// Cleared or new searches show the songs that are left, in recounted groups.
		boxes[2].setText("a");
		for (EditText box : boxes) {
			box.setText("");
		}
		assertEquals(2, music.getListAdapter().getCount());
		assertEquals("1 Song", group(artists.getExpandableListAdapter(), 0, "count"));
		// Each group that held Night Train now counts one song.
		assertEquals("1 Song", group(albums.getExpandableListAdapter(), 1, "count"));
	}

	@Test
	public void job23_id3InfoDialogShowsTheSongFields() throws Exception {
		TabTitleList music = tab("Music", TabTitleList.class);
		music.onContextItemSelected(contextItem(4, at(0)));
		assertEquals("ID3 info", shadowOf(dialog()).getTitle());
		assertEquals("Title: Blue Hour\nArtist: Sam Cole\nAlbum: Late Set\nYear: 2009"
				+ "\nDuration: 0:30\nSize: 0.45M\nMIME: audio/mpeg\nPath: "
				+ new File(SampleCard.root(), "Music/jazz/blue_hour.mp3").getAbsolutePath(),
				shadowOf(dialog()).getMessage());
	}

	@Test
	public void job24_folderFilterNarrowsEveryListAndIsRemembered() throws Exception {
		TabTitleList music = tab("Music", TabTitleList.class);
		TabArtistList artists = tab("Artist", TabArtistList.class);
		TabAlbumList albums = tab("Album", TabAlbumList.class);
		String rock = new File(SampleCard.root(), "Music/rock").getAbsolutePath() + "/";
		// Menu.FIRST opens the folder picker. Item 0 is all music, followed by one item per folder
		// path ending in "/", with item 2 being the rock folder.
		shadowOf(tabHome).clickMenuItem(Menu.FIRST);
		assertEquals("All music", shadowOf(dialog()).getItems()[0]);
		assertEquals(rock, shadowOf(dialog()).getItems()[2]);
		// The choice is saved under "folderpath", and every list reloads with the folder's two
		// songs in one artist group.
		shadowOf(dialog()).clickOnItem(2);
		idle();
		assertEquals(rock, SharedPref.getStringPref(app, "folderpath"));
		assertEquals(2, music.getListAdapter().getCount());
		assertEquals(1, tab("Artist", TabArtistList.class).getExpandableListAdapter().getGroupCount());
		// Searches start from the folder's songs, and a search stays on when the list reloads.
		EditText[] boxes = { (EditText) music.findViewById(R.id.title_search),
				(EditText) artists.findViewById(R.id.artist_search),
				(EditText) albums.findViewById(R.id.artist_search) };
		for (EditText box : boxes) {
			box.setText("blue");
			box.setText("");
		}
		assertEquals(2, music.getListAdapter().getCount());
		assertEquals(1, artists.getExpandableListAdapter().getGroupCount());
		assertEquals(1, albums.getExpandableListAdapter().getGroupCount());
		boxes[0].setText("blue");

		// The picker reopens with the saved folder checked. Choosing all music stores "", and the
		// list reloads with the "blue" search still applied, showing one row until the search is
		// cleared.
		shadowOf(tabHome).clickMenuItem(Menu.FIRST);
		assertEquals(2, dialog().getListView().getCheckedItemPosition());
		shadowOf(dialog()).clickOnItem(0);
		idle();
		assertEquals("", SharedPref.getStringPref(app, "folderpath"));
		assertEquals(1, music.getListAdapter().getCount());
		boxes[0].setText("");
		assertEquals(3, music.getListAdapter().getCount());
	}

	@Test
	public void job25_rescanReloadsTheLibraryAndToastsTheResult() throws Exception {
		TabTitleList music = tab("Music", TabTitleList.class);
		SharedPref.setStringPref(app, "folderpath", "/nowhere/");
		shadowOf(tabHome).clickMenuItem(Menu.FIRST + 1);
		// Confirming the rescan shows a progress dialog while the scan runs on another thread, so
		// the test waits for the toast. With no new songs the toast reads "no change".
		ok();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("no change", toast());

		// A new song on the card makes the second scan report "scan finish" and brings both the
		// library and the list to four songs.
		SampleCard.song("Music/new/dawn.mp3", "Dawn", "Ada Bell", "First", "2020");
		shadowOf(tabHome).clickMenuItem(Menu.FIRST + 1);
		ok();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("scan finish", toast());
		assertEquals(4, library().getAllID3List().size());
		assertEquals(4, music.getListAdapter().getCount());
		assertEquals("", SharedPref.getStringPref(app, "folderpath"));

		// A library opened while a scan runs gets only its end, and toasts all the same.
		TabHome late = Robolectric.buildActivity(TabHome.class).setup().get();
		// A library screen opened late receives only the scanner's finished broadcast, yet still
		// shows a toast, the third.
		BroadcastReceiver scan = ReflectionHelpers.getField(late, "scanReceiver");
		scan.onReceive(late, new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED));
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals(3, ShadowToast.shownToastCount());
	}
}
