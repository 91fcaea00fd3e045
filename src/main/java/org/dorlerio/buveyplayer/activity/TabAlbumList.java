/*
 * Shows the songs of the whole library, or of a saved folder, as an expandable list with one group
 * per album, filtered live by a search box. Songs become string maps, grouped by album and sorted
 * by collation into mChildsMap, while mGroupsMap holds one album-and-count row per group at the
 * same index. A full copy of both lists is kept as a backup, and each search edit rebuilds the
 * shown lists from it. Broadcasts for deletion or refresh update both sides, and clicks and menu
 * choices act on positions in the shown, possibly filtered, lists.
 */
package org.dorlerio.buveyplayer.activity;

import android.app.ExpandableListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Toast;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dorlerio.buveyplayer.R;
import org.dorlerio.buveyplayer.application.DorlerioApplication;
import org.dorlerio.buveyplayer.model.ID3;
import org.dorlerio.buveyplayer.util.Converter;
import org.dorlerio.buveyplayer.util.SharedPref;

public class TabAlbumList extends ExpandableListActivity implements TextWatcher,
		View.OnCreateContextMenuListener {

	private DorlerioApplication mInstance;

	private SimpleExpandableListAdapter mAdapter;
	/**
	 * Rows shown now are group maps with "mp3_album" and "count", index-aligned with the song
	 * lists in mChildsMap. The adapter is built on these two list objects, so after onCreate they
	 * are only cleared and refilled, never replaced.
	 */
	private List<HashMap<String, String>> mGroupsMap;
	private List<List<HashMap<String, String>>> mChildsMap;

	/**
	 * With an empty search the shown lists hold the same album lists and group maps as these, so
	 * an edit through one is seen through the other.
	 */
	private List<HashMap<String, String>> mGroupsMapBackup;
	private List<List<HashMap<String, String>>> mChildsMapBackup;

	/**
	 * Search words from the last non-empty search text, matched against each song by
	 * SharedFunc.hasSearched.
	 */
	private List<String> mSearchContent;
	private EditText mEditText;
	/**
	 * Raw text from the latest onTextChanged; afterTextChanged checks its length against the
	 * 30-character limit.
	 */
	private CharSequence searchContent = "";
	private int selectionStart;
	private int selectionEnd;

	private AlbumBroadcastReceiver mReceiver;

	/**
	 * Ids for song-row menu items; the group-row ids below are distinct, and onContextItemSelected
	 * also checks the row type before switching.
	 */
	private final int MENU_ITEM_PLAY = 1;
	private final int MENU_ITEM_SEND2LIST = 2;
	private final int MENU_ITEM_DELETE = 3;
	private final int MENU_ITEM_ID3INFO = 4;

	private final int MENU_ITEM_PLAY_GROUP = 11;
	private final int MENU_ITEM_GROUP2LIST = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.item_artist);
		mInstance = DorlerioApplication.getInstance();

		mSearchContent = new ArrayList<String>();
		mGroupsMap = new ArrayList<HashMap<String, String>>();
		mChildsMap = new ArrayList<List<HashMap<String, String>>>();
		// Needs the two lists above to exist, since loading fills them and the adapter is bound to
		// them.
		displayAlbumList();

		mGroupsMapBackup = new ArrayList<HashMap<String, String>>();
		mChildsMapBackup = new ArrayList<List<HashMap<String, String>>>();

		// The backups are shallow copies taken right after the first load (and each reload), so
		// they hold the full unfiltered album list. Filtering always rebuilds from them and an
		// empty search restores them.
		mGroupsMapBackup.addAll(mGroupsMap);
		mChildsMapBackup.addAll(mChildsMap);

		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setOnCreateContextMenuListener(this);

		mEditText = (EditText) findViewById(R.id.artist_search);
		// Attached only after the backups are filled, because every text change rebuilds the shown
		// lists from them.
		mEditText.addTextChangedListener(this);

		registerAlbumReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registration made by registerAlbumReceiver in onCreate.
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		searchContent = s;
		// Both shown lists are emptied first because sortChildsMapAndAddGroupsMap appends group
		// rows instead of replacing them.
		mGroupsMap.clear();
		mChildsMap.clear();

		if (s.length() > 0) {
			mSearchContent = Converter.filterToWord(s, true);

			Iterator<List<HashMap<String, String>>> iteratorChild = mChildsMapBackup
					.iterator();
			while (iteratorChild.hasNext()) {
				List<HashMap<String, String>> childData = iteratorChild.next();

				List<HashMap<String, String>> sqlChildData = new ArrayList<HashMap<String, String>>();
				int childSize = childData.size();
				for (int i = 0; i < childSize; i++) {
					HashMap<String, String> map = childData.get(i);
					// HashMap equality compares contents, so a song map equal to one already kept
					// is added only once.
					if (!sqlChildData.contains(map)) {
						if (SharedFunc.hasSearched(map, mSearchContent)) {
							sqlChildData.add(map);
						}
					}
				}
				// Albums without a match are left out, which keeps every shown album list
				// non-empty for the get(0) reads in sorting and group building.
				if (!sqlChildData.isEmpty()) {
					mChildsMap.add(sortChildData(sqlChildData));
				}
			}
			// Group rows are rebuilt from the matches, so counts show matched songs only: an album
			// of 5 songs with 2 hits reads "2 Songs".
			sortChildsMapAndAddGroupsMap();
		} else {
			// With no search text the full backup is shown again; it was already sorted when it
			// was captured.
			mGroupsMap.addAll(mGroupsMapBackup);
			mChildsMap.addAll(mChildsMapBackup);
		}

		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		selectionStart = mEditText.getSelectionStart();
		selectionEnd = mEditText.getSelectionEnd();

		// Past 30 characters, the character just before the cursor is cut, along with any selected
		// text: typing a 31st letter at the end gives selectionStart 31, so delete(30, 31) removes
		// it. setText then fires onTextChanged again, so the list is filtered anew with the
		// shortened text.
		if (searchContent != null && searchContent.length() > 30) {
			Toast.makeText(this, R.string.search_size, Toast.LENGTH_SHORT)
					.show();

			s.delete(selectionStart - 1, selectionEnd);

			int tempSelection = selectionStart;
			mEditText.setText(s);
			mEditText.setSelection(tempSelection);
		}
	}

	/***
	 * 显示所有的专辑列表
	 */
	private void displayAlbumList() {
		List<ID3> list = new ArrayList<ID3>();
		// With no saved folder path the application's full song list is used; otherwise the
		// folder's songs are loaded into the application first and then copied.
		String folderPath = SharedPref.getStringPref(this, "folderpath");
		if (folderPath.equals("")) {
			list = mInstance.getAllID3List();
		} else {
			mInstance.loadFolderID3List(folderPath);
			list.addAll(mInstance.getFolderID3List());
		}

		// An empty result only shows a message; loadMapList then leaves both lists empty and the
		// adapter shows nothing.
		if (list.isEmpty()) {
			Toast.makeText(this, R.string.no_music, Toast.LENGTH_SHORT).show();
		}

		loadMapList(list);

		// Group rows show "mp3_album" and "count", and song rows show "mp3_title".
		mAdapter = new SimpleExpandableListAdapter(this, mGroupsMap,
				R.layout.item_artist_group, new String[] {
						"mp3_album", "count" }, new int[] { R.id.group,
						R.id.group_sub }, mChildsMap,
				R.layout.item_artist_child, new String[] { "mp3_title" },
				new int[] { R.id.child });
		setListAdapter(mAdapter);
	}

	/**
	 * Groups songs by album: each pass takes the first remaining song, moves every song with the
	 * same album into one list, and repeats until none remain. For albums [A, B, A] the first pass
	 * collects both A songs, leaving [B] for the second. It works on a copy, so the caller's list
	 * is untouched.
	 */
	private void loadMapList(List<ID3> id3List) {
		if (!id3List.isEmpty()) {
			List<ID3> tempID3List = new ArrayList<ID3>();
			tempID3List.addAll(id3List);

			mGroupsMap.clear();
			mChildsMap.clear();

			while (!tempID3List.isEmpty()) {
				ID3 id3 = tempID3List.get(0);

				List<HashMap<String, String>> childData = new ArrayList<HashMap<String, String>>();

				// i only advances on a mismatch, because remove(i) shifts the next song into slot
				// i.
				for (int i = 0; i < tempID3List.size();) {
					ID3 mp3InfoChild = tempID3List.get(i);

					if (id3.getAlbum().equals(mp3InfoChild.getAlbum())) {
						HashMap<String, String> map = new HashMap<String, String>();

						map.put("mp3_id", mp3InfoChild.getSqlId());
						map.put("mp3_name", mp3InfoChild.getName());
						map.put("mp3_title", mp3InfoChild.getTitle());
						map.put("mp3_artist", mp3InfoChild.getArtist());
						map.put("mp3_album", mp3InfoChild.getAlbum());
						map.put("mp3_path", mp3InfoChild.getFilePath());
						map.put("mp3_year", mp3InfoChild.getYear());

						childData.add(map);
						tempID3List.remove(i);
					} else {
						i++;
					}
				}

				mChildsMap.add(sortChildData(childData));
			}
			sortChildsMapAndAddGroupsMap();
		} else {
			// An empty list leaves the current shown lists as they were.
			return;
		}
	}

	/**
	 * Loads a reloaded song list as the new unfiltered backup, then filters it again by the text
	 * in the search box.
	 */
	private void reloadMapList(List<ID3> id3List) {
		// An empty reload is ignored, keeping the current albums and backup.
		if (!id3List.isEmpty()) {
			loadMapList(id3List);
			mGroupsMapBackup.clear();
			mGroupsMapBackup.addAll(mGroupsMap);
			mChildsMapBackup.clear();
			mChildsMapBackup.addAll(mChildsMap);
			// Passing the box's current text rebuilds the shown lists from the new backup; an
			// empty box restores it unfiltered.
			onTextChanged(mEditText.getText(), 0, 0, 0);
		}
	}

	private void playMusic(final int groupPosition, final int childPosition) {
		// Playback starts on a separate thread and reads, by position, the albums shown at the tap.
		final List<List<HashMap<String, String>>> childsMap =
				new ArrayList<List<HashMap<String, String>>>(mChildsMap);
		// Copying only the outer list keeps the thread's group positions fixed if a search clears
		// mChildsMap meanwhile; the album lists inside are still shared.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedFunc.playFolderMusic(TabAlbumList.this, childsMap,
						groupPosition, childPosition);
			}
		}).start();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		playMusic(groupPosition, childPosition);
		// Returning true marks the click as handled.
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The packed position yields the row type and its group and child positions, which index
		// the shown, possibly filtered, lists.
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		int groupPosition = ExpandableListView
				.getPackedPositionGroup(info.packedPosition);
		int childPosition = ExpandableListView
				.getPackedPositionChild(info.packedPosition);

		if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			menu.setHeaderTitle(mGroupsMap.get(groupPosition).get("mp3_album"));
			menu.add(0, MENU_ITEM_PLAY_GROUP, 0, R.string.play_group);
			menu.add(0, MENU_ITEM_GROUP2LIST, 1, R.string.send2list);
		} else if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			menu.setHeaderTitle(mChildsMap.get(groupPosition).get(childPosition)
					.get("mp3_title"));
			menu.add(0, MENU_ITEM_PLAY, 0, R.string.play);
			menu.add(0, MENU_ITEM_SEND2LIST, 1, R.string.send2list);
			menu.add(0, MENU_ITEM_DELETE, 2, R.string.delete2);
			menu.add(0, MENU_ITEM_ID3INFO, 3, R.string.id3_info);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo menuInfo = (ExpandableListView.ExpandableListContextMenuInfo) item
				.getMenuInfo();
		int type = ExpandableListView.getPackedPositionType(menuInfo.packedPosition);
		final int groupPosition = ExpandableListView
				.getPackedPositionGroup(menuInfo.packedPosition);
		final int childPosition = ExpandableListView
				.getPackedPositionChild(menuInfo.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			switch (item.getItemId()) {
			case MENU_ITEM_PLAY_GROUP:
				// The shown album list is passed as is, not copied, and played from its first
				// song.
				final List<HashMap<String, String>> group = mChildsMap.get(groupPosition);
				new Thread(new Runnable() {
					@Override
					public void run() {
						SharedFunc.playListMusic(TabAlbumList.this, group, 0);
					}
				}).start();
				return true;

			case MENU_ITEM_GROUP2LIST:
				// Collects the ids of every shown song of the album, so under a search only the
				// matching songs are sent.
				ArrayList<String> idList = new ArrayList<String>();
				Iterator<HashMap<String, String>> iterator = mChildsMap.get(
						groupPosition).iterator();
				while (iterator.hasNext()) {
					HashMap<String, String> map = iterator.next();
					idList.add(map.get("mp3_id"));
				}
				SharedFunc.sendToFavoriteList(this, idList);
				return true;

			default:
				break;
			}
		} else if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			switch (item.getItemId()) {
			case MENU_ITEM_PLAY:
				playMusic(groupPosition, childPosition);
				return true;

			case MENU_ITEM_SEND2LIST:
				ArrayList<String> singleIdList = new ArrayList<String>();
				singleIdList.add(mChildsMap.get(groupPosition).get(childPosition)
						.get("mp3_id"));
				SharedFunc.sendToFavoriteList(this, singleIdList);
				return true;

			case MENU_ITEM_DELETE:
				SharedFunc.deleteFavorite(this, mChildsMap.get(groupPosition),
						childPosition);
				return true;
				
			case MENU_ITEM_ID3INFO:
				SharedFunc.showID3Info(this, mChildsMap.get(groupPosition), childPosition);
				return true;

			default:
				break;
			}
		}

		// Ids not handled above go to the default handling.
		return super.onContextItemSelected(item);
	}

	/**
	 * Listens for deletion, the three refresh sources and the finish signal.
	 */
	private void registerAlbumReceiver() {
		mReceiver = new AlbumBroadcastReceiver();

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(SharedFunc.ACTION_BROADCAST_DELETE_MUSIC);
		mFilter.addAction(SharedFunc.ACTION_BROADCAST_FINISH);
		mFilter.addAction(SharedFunc.ACTION_BROADCAST_REFRESH_ID3PICKER);
		mFilter.addAction(SharedFunc.ACTION_BROADCAST_REFRESH_FOLDER);
		mFilter.addAction(SharedFunc.ACTION_BROADCAST_REFRESH_ALLMUSIC);
		registerReceiver(mReceiver, mFilter);
	}

	private class AlbumBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Only the first shown song with a matching id is removed before leaving the loop.
			if (action.equals(SharedFunc.ACTION_BROADCAST_DELETE_MUSIC)) {
				String musicId = intent.getStringExtra("music_id");
				// The sizes are read once, which is why the loops are left with break shown right
				// after a removal instead of running on with stale bounds.
				int groupMapSize = mChildsMap.size();

				shown:
				for (int j = 0; j < groupMapSize; j++) {
					List<HashMap<String, String>> childsMap = mChildsMap.get(j);
					int childsMapSize = childsMap.size();

					for (int i = 0; i < childsMapSize; i++) {
						if (childsMap.get(i).get("mp3_id").equals(musicId)) {
							childsMap.remove(i);
							// 删除之后如果某个专辑下面的歌曲为0则删除此项
							if (childsMap.size() == 0) {
								// The group row and song list are removed at the same index so the
								// two lists stay aligned.
								mGroupsMap.remove(j);
								mChildsMap.remove(j);
							} else {
								// A new group row replaces the old one with the recount: 3 songs
								// less one gives "2 Songs", and 2 less one gives "1 Song".
								HashMap<String, String> map = new HashMap<String, String>();

								int count = childsMap.size();
								map.put("mp3_album", mGroupsMap.get(j)
										.get("mp3_album"));
								map.put("count", count
										+ (count == 1 ? " Song" : " Songs"));

								mGroupsMap.set(j, map);
								mChildsMap.set(j, childsMap);
							}

							mAdapter.notifyDataSetChanged();
							break shown;
						}
					}
				}
				// The backup loses the song too: an emptied album is dropped and the others are
				// recounted, so a later or cleared search shows only what is left.
				for (int j = mChildsMapBackup.size() - 1; j >= 0; j--) {
					List<HashMap<String, String>> childsMap = mChildsMapBackup.get(j);
					for (int i = childsMap.size() - 1; i >= 0; i--) {
						if (childsMap.get(i).get("mp3_id").equals(musicId)) {
							childsMap.remove(i);
						}
					}
					int count = childsMap.size();
					if (count == 0) {
						mGroupsMapBackup.remove(j);
						mChildsMapBackup.remove(j);
					} else {
						mGroupsMapBackup.get(j).put("count",
								count + (count == 1 ? " Song" : " Songs"));
					}
				}
			} else if (action.equals(SharedFunc.ACTION_BROADCAST_REFRESH_ID3PICKER)) {
				// Each refresh reloads from a different source list held by the application and
				// reapplies the current search.
				reloadMapList(mInstance.getID3Picker().getID3List());
				mAdapter.notifyDataSetChanged();
			} else if (action.equals(SharedFunc.ACTION_BROADCAST_REFRESH_FOLDER)) {
				reloadMapList(mInstance.getFolderID3List());
				mAdapter.notifyDataSetChanged();
			} else if (action.equals(SharedFunc.ACTION_BROADCAST_REFRESH_ALLMUSIC)) {
				reloadMapList(mInstance.getAllID3List());
				mAdapter.notifyDataSetChanged();
			} else if (action.equals(SharedFunc.ACTION_BROADCAST_FINISH)) {
				finish();
			}
		}
	}

	/**
	 * Sorts the album lists with the default-locale Collator by the album of their first song,
	 * which every song in the list shares, then appends one group row per album. Callers must
	 * empty mGroupsMap first, since rows are only added.
	 */
	private void sortChildsMapAndAddGroupsMap() {
		// Zero or one album needs no sort.
		if (mChildsMap.size() > 1) {
			Collections.sort(mChildsMap,
					new Comparator<List<HashMap<String, String>>>() {
						Collator collator = Collator.getInstance();

						public int compare(List<HashMap<String, String>> object1,
								List<HashMap<String, String>> object2) {
							CollationKey key1 = collator.getCollationKey(object1
									.get(0).get("mp3_album"));
							CollationKey key2 = collator.getCollationKey(object2
									.get(0).get("mp3_album"));
							return key1.compareTo(key2);
						}

					});
		}
		int size = mChildsMap.size();
		for (int i = 0; i < size; i++) {
			int count = mChildsMap.get(i).size();
			HashMap<String, String> mapGroup = new HashMap<String, String>();
			mapGroup.put("mp3_album", mChildsMap.get(i).get(0).get("mp3_album"));
			mapGroup.put("count", count + (count == 1 ? " Song" : " Songs"));

			mGroupsMap.add(mapGroup);
		}
	}

	/**
	 * Sorts a song list in place by title with the default-locale Collator and returns the same
	 * list, so callers can add the result directly.
	 */
	private List<HashMap<String, String>> sortChildData(
			List<HashMap<String, String>> childData) {
		if (childData.size() > 1) {
			Collections.sort(childData,
					new Comparator<HashMap<String, String>>() {
						Collator collator = Collator.getInstance();

						public int compare(HashMap<String, String> object1,
								HashMap<String, String> object2) {
							CollationKey key1 = collator.getCollationKey(object1
									.get("mp3_title"));
							CollationKey key2 = collator.getCollationKey(object2
									.get("mp3_title"));
							return key1.compareTo(key2);
						}
					});
		}
		return childData;
	}
}
