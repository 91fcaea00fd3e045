/*
 * Shows the device's songs as a list of title rows and filters that list live by the words typed
 * in a search box. At creation the songs come either from a saved folder path or from the whole
 * library held by DorlerioApplication. They are turned into string maps and sorted, then copied
 * into a backup list. Each text change rebuilds the displayed list from that backup. A registered
 * broadcast receiver keeps both lists in step when songs are deleted or the library is reloaded,
 * and it closes the screen on a finish broadcast. Taps and context-menu choices pass the displayed
 * list and a row position to SharedFunc.
 */
package org.dorlerio.buveyplayer.activity;

import android.app.ListActivity;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.dorlerio.buveyplayer.R;
import org.dorlerio.buveyplayer.application.DorlerioApplication;
import org.dorlerio.buveyplayer.model.ID3;
import org.dorlerio.buveyplayer.util.Converter;
import org.dorlerio.buveyplayer.util.SharedPref;

public class TabTitleList extends ListActivity implements TextWatcher,
		View.OnCreateContextMenuListener {
	// Menu Item Select Constants
	private final int MENU_ITEM_PLAY = 1;
	/**
	 * Item ids that onCreateContextMenu adds and onContextItemSelected matches against
	 * getItemId().
	 */
	private final int MENU_ITEM_SEND2LIST = 2;
	private final int MENU_ITEM_DELETE = 3;
	private final int MENU_ITEM_ID3INFO = 4;

	private DorlerioApplication mInstance;

	private EditText mEditText;
	private List<String> mSearchContent;
	/**
	 * mTitleMapList is the adapter's data, so it is only changed in place and never reassigned;
	 * mListTitleMapBackup holds every loaded song, unfiltered and sorted.
	 */
	private List<HashMap<String, String>> mTitleMapList,
			mListTitleMapBackup;
	private SimpleAdapter mAdapter;
	private TitleBroadcastReceiver mReceiver;

	private int selectionStart, selectionEnd;
	/**
	 * Last text seen by onTextChanged, read by afterTextChanged for the length limit.
	 */
	private CharSequence searchedContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_title);

		mInstance = DorlerioApplication.getInstance();
		mSearchContent = new ArrayList<String>();
		mTitleMapList = new ArrayList<HashMap<String, String>>();
		// displayListView fills and sorts mTitleMapList first, so the backup copied next starts
		// sorted.
		displayListView();
		mListTitleMapBackup = new ArrayList<HashMap<String, String>>();
		mListTitleMapBackup.addAll(mTitleMapList);

		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setOnCreateContextMenuListener(this);

		mEditText = (EditText) findViewById(R.id.title_search);
		mEditText.addTextChangedListener(this);

		// Unregistered in onDestroy.
		registerTitleReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every change rebuilds mTitleMapList from the backup, so deleting characters widens the
		// results again.
		searchedContent = s;
		mTitleMapList.clear();
		if (s.length() > 0) {
			mSearchContent = Converter.filterToWord(s, true);

			HashMap<String, String> mID3Map;
			for (int i = 0; i < mListTitleMapBackup.size(); i++) {
				mID3Map = mListTitleMapBackup.get(i);
				// HashMap equality compares entries, so maps with equal contents are added once.
				if (!mTitleMapList.contains(mID3Map)) {
					if (SharedFunc.hasSearched(mID3Map, mSearchContent)) {
						mTitleMapList.add(mID3Map);
					}
				}
			}

			sortTitleMapList();
		} else {
			// The backup is already sorted, so an empty search needs no sort.
			mTitleMapList.addAll(mListTitleMapBackup);
		}

		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The cursor range is read here, after the edit is applied.
		selectionStart = mEditText.getSelectionStart();
		selectionEnd = mEditText.getSelectionEnd();
		// Prevents user enter too long string
		if (searchedContent != null && searchedContent.length() > 30) {
			Toast.makeText(this, R.string.search_size, Toast.LENGTH_SHORT)
					.show();
			// Removes the character before the cursor through the selection end. For example,
			// typing a 31st character at the end leaves the cursor at 31, so delete(30, 31) drops
			// it.
			s.delete(selectionStart - 1, selectionEnd);
			int tempSelection = selectionStart;
			// setText runs the watcher again; onTextChanged refilters with the 30-character text
			// and this check no longer passes. The cursor is saved first because setText moves it.
			mEditText.setText(s);
			mEditText.setSelection(tempSelection);
		}
	}

	private void displayListView() {
		List<ID3> list = new ArrayList<ID3>();
		String folderPath = SharedPref.getStringPref(this, "folderpath");
		// An empty "folderpath" preference means the whole library; otherwise the folder list is
		// rebuilt from that path first.
		if (folderPath.equals("")) {
			list = mInstance.getAllID3List();
		} else {
			mInstance.loadFolderID3List(folderPath);
			list.addAll(mInstance.getFolderID3List());
		}

		if (list.isEmpty()) {
			Toast.makeText(this, R.string.no_music, Toast.LENGTH_SHORT).show();
		} else {
			loadTitleMapList(list);
		}

		// The adapter is built even when no songs were found, because onTextChanged and the
		// receiver call notifyDataSetChanged on it.
		mAdapter = new SimpleAdapter(this, mTitleMapList,
				R.layout.item_title_content, new String[] { "mp3_title",
						"mp3_artist_album", "mp3_duration" }, new int[] {
						R.id.mp3_title, R.id.mp3_artist_album,
						R.id.mp3_duration });
		setListAdapter(mAdapter);
	}

	private void loadTitleMapList(List<ID3> mListMp3Infos) {
		// An empty input returns early and leaves the current rows in place.
		if (mListMp3Infos.isEmpty()) {
			return;
		}
		List<ID3> listMp3Infos = new ArrayList<ID3>();
		listMp3Infos.addAll(mListMp3Infos);
		mTitleMapList.clear();
		for (ID3 mp3Info : listMp3Infos) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("mp3_id", mp3Info.getSqlId());
			map.put("mp3_name", mp3Info.getName());
			map.put("mp3_title", mp3Info.getTitle());
			map.put("mp3_artist", mp3Info.getArtist());
			map.put("mp3_album", mp3Info.getAlbum());
			map.put("mp3_path", mp3Info.getFilePath());
			map.put("mp3_year", mp3Info.getYear());
			// For example, artist "A" and album "B" give "A - B", the row's second line and the
			// sort tiebreak.
			map.put("mp3_artist_album",
					mp3Info.getArtist() + " - " + mp3Info.getAlbum());
			map.put("mp3_duration", mp3Info.getFormatDuration());
			mTitleMapList.add(map);
		}

		sortTitleMapList();
	}

	/**
	 * Loads a reloaded song list as the new unfiltered backup, then filters it again by the text
	 * in the search box.
	 */
	private void reloadTitleMapList(List<ID3> list) {
		if (!list.isEmpty()) {
			loadTitleMapList(list);
			mListTitleMapBackup.clear();
			mListTitleMapBackup.addAll(mTitleMapList);
			// Passing the box's current text makes an empty search show the whole new backup.
			onTextChanged(mEditText.getText(), 0, 0, 0);
		}
	}

	/**
	 * The position indexes mTitleMapList as currently filtered, which is the adapter's data, so it
	 * matches the visible row. The list is copied at the tap, before the thread reads it.
	 */
	private void playMusic(final int position) {
		final List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>(
				mTitleMapList);
		new Thread(new Runnable() {
			public void run() {
				SharedFunc.playListMusic(TabTitleList.this, list,
						position);
			}
		}).start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		playMusic(position);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu position indexes the filtered list, as in onContextItemSelected.
		menu.setHeaderTitle(mTitleMapList.get(info.position).get("mp3_title"));
		menu.add(0, MENU_ITEM_PLAY, 0, R.string.play);
		menu.add(0, MENU_ITEM_SEND2LIST, 1, R.string.send2list);
		menu.add(0, MENU_ITEM_DELETE, 2, R.string.delete2);
		menu.add(0, MENU_ITEM_ID3INFO, 3, R.string.id3_info);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case MENU_ITEM_PLAY:
			playMusic(menuInfo.position);
			break;
		case MENU_ITEM_SEND2LIST:
			String musicId = mTitleMapList.get(menuInfo.position).get("mp3_id");
			ArrayList<String> listMusicId = new ArrayList<String>();
			// SharedFunc.sendToFavoriteList takes a list, so the single id is wrapped in one.
			listMusicId.add(musicId);
			SharedFunc.sendToFavoriteList(this, listMusicId);
			break;
		case MENU_ITEM_DELETE:
			SharedFunc.deleteFavorite(this, mTitleMapList, menuInfo.position);
			break;
		case MENU_ITEM_ID3INFO:
			SharedFunc.showID3Info(this, mTitleMapList, menuInfo.position);
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}

		return result;
	}

	private class TitleBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the five actions added in registerTitleReceiver reach here.
			if (action.equals(SharedFunc.ACTION_BROADCAST_DELETE_MUSIC)) {
				String musicId = intent.getStringExtra("music_id");
				// The backup loses the song too, so a later or cleared search cannot bring it back.
				for (int i = 0; i < mListTitleMapBackup.size(); i++) {
					if (mListTitleMapBackup.get(i).get("mp3_id").equals(musicId)) {
						mListTitleMapBackup.remove(i);
						break;
					}
				}
				// The loop stops after the first removal, so the size captured before it is never
				// read past a shrunken list.
				int size = mTitleMapList.size();
				for (int i = 0; i < size; i++) {
					HashMap<String, String> mID3Map = mTitleMapList.get(i);
					if (mID3Map.get("mp3_id").equals(musicId)) {
						mTitleMapList.remove(i);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			} else if (action.equals(SharedFunc.ACTION_BROADCAST_REFRESH_ID3PICKER)) {
				// Each reload replaces the backup and the displayed list, which sortTitleMapList
				// re-sorts and the search text filters again.
				reloadTitleMapList(mInstance.getID3Picker().getID3List());
				mAdapter.notifyDataSetChanged();
			} else if (action.equals(SharedFunc.ACTION_BROADCAST_REFRESH_FOLDER)) {
				reloadTitleMapList(mInstance.getFolderID3List());
				mAdapter.notifyDataSetChanged();
			} else if (action.equals(SharedFunc.ACTION_BROADCAST_REFRESH_ALLMUSIC)) {
				reloadTitleMapList(mInstance.getAllID3List());
				mAdapter.notifyDataSetChanged();
			} else if (action.equals(SharedFunc.ACTION_BROADCAST_FINISH)) {
				// Closing runs onDestroy, which unregisters this receiver.
				finish();
			}
		}
	}

	private void registerTitleReceiver() {
		// An existing receiver is reused so onDestroy unregisters the same object.
		if (mReceiver == null) {
			mReceiver = new TitleBroadcastReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(SharedFunc.ACTION_BROADCAST_DELETE_MUSIC);
		filter.addAction(SharedFunc.ACTION_BROADCAST_FINISH);
		filter.addAction(SharedFunc.ACTION_BROADCAST_REFRESH_ID3PICKER);
		filter.addAction(SharedFunc.ACTION_BROADCAST_REFRESH_FOLDER);
		filter.addAction(SharedFunc.ACTION_BROADCAST_REFRESH_ALLMUSIC);
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Orders rows by title using the default locale's Collator. Equal titles are ordered by
	 * "artist - album", so two "Intro" rows with "A - X" and "B - Y" keep that order. Lists of
	 * zero or one row are left as they are.
	 */
	private void sortTitleMapList() {
		if (mTitleMapList.size() > 1) {
			Collections.sort(mTitleMapList,
					new Comparator<HashMap<String, String>>() {
						Collator collator = Collator.getInstance();

						public int compare(HashMap<String, String> object1,
								HashMap<String, String> object2) {
							CollationKey key01 = collator
									.getCollationKey(object1.get("mp3_title"));
							CollationKey key02 = collator
									.getCollationKey(object2.get("mp3_title"));
							int result = key01.compareTo(key02);
							if (result == 0) {
								key01 = collator
										.getCollationKey(object1
												.get("mp3_artist_album"));
								key02 = collator
										.getCollationKey(object2
												.get("mp3_artist_album"));
								result = key01.compareTo(key02);
							}

							return result;
						}
					});
		}
	}
}
