/*
 * Shows the songs grouped by artist in an expandable list, with a search box that filters it.
 * displayArtistList takes the songs from the stored folder or from all songs. loadMapList groups
 * them by artist into child lists, and sortChildsMapAndAddGroupsMap sorts those lists and builds
 * one header map per artist with its song count. mGroupsMap and mChildsMap are the lists the
 * adapter shows and stay parallel by index; the two backups hold the unfiltered result, which
 * onTextChanged filters into the shown lists. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, removes deleted songs, reloads the lists, or closes the page.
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

/**
 * 歌手列表页面
 */
public class TabArtistList extends ExpandableListActivity implements TextWatcher,
		View.OnCreateContextMenuListener {

	/** 程序Application实例 **/
	private DorlerioApplication mInstance;
	/** 广播接收者 **/
	private ArtistBroadcastReceiver mReceiver;
	/** ExpandableList适配器 **/
	private SimpleExpandableListAdapter mAdapter;
	
	/** Group列表 **/
	private List<HashMap<String, String>> mGroupsMap;
	/** Group列表备份 **/
	private List<HashMap<String, String>> mGroupsMapBackup;
	/** Group子项列表 **/
	private List<List<HashMap<String, String>>> mChildsMap;
	/** Group子项列表备份 **/
	private List<List<HashMap<String, String>>> mChildsMapBackup;
	/** 搜索关键字列表 **/
	private List<String> mSearchContent;
	/** 搜索输入框 **/
	private EditText mEditText;

	/** 上下文菜单常量(单曲播放) **/
	private final int MENU_ITEM_PLAY = 1;
	/** 上下文菜单常量(发送至列表) **/
	private final int MENU_ITEM_SEND2LIST = 2;
	/** 上下文菜单常量(删除) **/
	private final int MENU_ITEM_DELETE = 3;
	/** 上下文菜单常量(ID3信息) **/
	private final int MENU_ITEM_ID3INFO = 4;
	/** 上下文菜单常量(Group播放) **/
	private final int MENU_ITEM_PLAY_GROUP = 11;
	/** 上下文菜单常量(Group发送至列表) **/
	private final int MENU_ITEM_GROUP2LIST = 12;

	/** 编辑开始位置 **/
	private int selectionStart;
	/** 编辑结束位置 **/
	private int selectionEnd;
	/** 搜索内容 **/
	private CharSequence searchContent = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_artist);

		mInstance = DorlerioApplication.getInstance();

		// These lists must exist before displayArtistList, which fills them and hands the same
		// objects to the adapter; from then on they are only changed in place.
		mSearchContent = new ArrayList<String>();
		mGroupsMap = new ArrayList<HashMap<String, String>>();
		mChildsMap = new ArrayList<List<HashMap<String,String>>>();
		displayArtistList();
		mGroupsMapBackup = new ArrayList<HashMap<String, String>>();
		mChildsMapBackup = new ArrayList<List<HashMap<String,String>>>();
		// Taken after displayArtistList (and again on each reload), so the backup holds the full
		// unfiltered lists. addAll copies references only, so the backup shares the same inner
		// child lists.
		mGroupsMapBackup.addAll(mGroupsMap);
		mChildsMapBackup.addAll(mChildsMap);

		ListView listView = (ListView)findViewById(android.R.id.list);
		listView.setOnCreateContextMenuListener(this);
		mEditText = (EditText)findViewById(R.id.artist_search);
		mEditText.addTextChangedListener(this);

		// Registered last, since the receiver's handlers use the backups, the adapter and
		// mEditText.
		registerReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(mReceiver);
	}
	

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// Kept for afterTextChanged, which checks its length.
		searchContent = s;
		// Cleared in place rather than replaced, because the adapter holds these exact list
		// objects.
		mGroupsMap.clear();
		mChildsMap.clear();

		if ( s.length() > 0 ) {
			// The keyword list is passed to SharedFunc.hasSearched for every song map below.
			mSearchContent = Converter.filterToWord(s, true);

			// Each backup artist gets a new filtered list, so the backup itself is not changed.
			// The contains check compares map contents, so a map equal to one already kept is
			// skipped.
			Iterator<List<HashMap<String, String>>> it = mChildsMapBackup.iterator();
			while (it.hasNext()) {
				List<HashMap<String, String>> listBackup = it.next();
				List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				int size = listBackup.size();
				for (int i = 0; i < size; i++) {
					HashMap<String, String> map = listBackup.get(i);
					if (!list.contains(map)
							&& SharedFunc.hasSearched(map, mSearchContent) )
						list.add(map);
				}
				// Artists with no match are dropped, which also keeps every list non-empty for the
				// get(0) calls in sortChildsMapAndAddGroupsMap.
				if (!list.isEmpty())
					mChildsMap.add(sortChildData(list));
			}
			// Headers are rebuilt from the filtered lists, so counts show matches only; an artist
			// with 5 songs, 2 of them matching, shows "2 Songs".
			sortChildsMapAndAddGroupsMap();
		}
		else {
			// With empty text the backups are copied back; the shown lists then share the backup's
			// inner child lists and header maps.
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
		if ( searchContent != null ) {
			if ( searchContent.length() > 30 ) {
				Toast.makeText(this, R.string.search_size,
						Toast.LENGTH_SHORT).show();
				// Deletes from one before the cursor to the selection end. With 31 characters and
				// the cursor at 31, delete(30, 31) removes the character just typed.
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart;
				// setText goes through onTextChanged again, so the list is refiltered for the
				// shortened text.
				mEditText.setText(s);
				mEditText.setSelection(tempSelection);
			}
		}
	}


	/**
	 * 显示歌手列表
	 */
	private void displayArtistList() {
		List<ID3> list = new ArrayList<ID3>();
		// An empty folder path selects the list of all songs; any other path loads that folder's
		// songs first and copies them.
		String folderPath = SharedPref.getStringPref(this, "folderpath");
		if ( folderPath.equals("") )
			list = mInstance.getAllID3List();
		else {
			mInstance.loadFolderID3List(folderPath);
			list.addAll(mInstance.getFolderID3List());
		}
		// With no songs a notice is shown, loadMapList does nothing, and the adapter gets empty
		// lists.
		if ( list.isEmpty() )
			Toast.makeText(this, R.string.no_music, Toast.LENGTH_SHORT).show();
		loadMapList(list);

		// Group rows bind "mp3_artist" and "count", child rows bind "mp3_title". Changes to these
		// lists show only after notifyDataSetChanged.
		mAdapter = new SimpleExpandableListAdapter(this, mGroupsMap,
				R.layout.item_artist_group, new String[] { "mp3_artist", "count" },
				new int[] { R.id.group, R.id.group_sub }, mChildsMap,
				R.layout.item_artist_child, new String[] { "mp3_title" },
				new int[] { R.id.child });
		setListAdapter(mAdapter);
	}

	/**
	 * 加载歌手列表
	 * @param id3List ID3信息列表
	 */
	private void loadMapList(List<ID3> id3List) {

		// An empty input leaves the current lists as they are.
		if ( !id3List.isEmpty() ) {
			// Working on a copy lets songs be removed below without changing the caller's list.
			List<ID3> tempID3List = new ArrayList<ID3>();
			tempID3List.addAll(id3List);
			mGroupsMap.clear();
			mChildsMap.clear();

			// Each pass takes the first remaining song's artist and moves every song with an equal
			// artist string into one child list. The i-- re-checks the index that the removal
			// shifted. For songs [A1, B1, A2], pass one yields A1 and A2 and leaves [B1]; pass two
			// yields B1.
			while (!tempID3List.isEmpty()) {
				ID3 mp3Info = tempID3List.get(0);
				List<HashMap<String, String>> childData = new ArrayList<HashMap<String, String>>();

				for (int i = 0; i < tempID3List.size(); i++) {
					ID3 mp3InfoChild = tempID3List.get(i);
					if ( mp3Info.getArtist().equals(mp3InfoChild.getArtist()) ) {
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
						i--;
					}
				}

				// Songs within an artist are ordered by title.
				mChildsMap.add(sortChildData(childData));
			}
			
			// mGroupsMap was cleared above, so the headers are appended fresh.
			sortChildsMapAndAddGroupsMap();
		}
	}


	/**
	 * Loads a reloaded song list as the new unfiltered backup, then filters it again by the text
	 * in the search box.
	 * @param id3List ID3信息列表
	 */
	private void reloadMapList(List<ID3> id3List) {
		if ( !id3List.isEmpty() ) {
			// loadMapList fills the shown lists, which become the new backup; onTextChanged then
			// clears the shown lists and refills them from that backup.
			loadMapList(id3List);
			mGroupsMapBackup.clear();
			mGroupsMapBackup.addAll(mGroupsMap);
			mChildsMapBackup.clear();
			mChildsMapBackup.addAll(mChildsMap);
			onTextChanged(mEditText.getText(), 0, 0, 0);
		}
	}

	/**
	 * 播放歌手列表中音乐
	 * @param groupPosition Group的位置
	 * @param childPosition Child的位置
	 */
	private void playMusic(final int groupPosition, final int childPosition) {
		// Playback starts on a separate thread. The thread receives the artists shown at the tap
		// and the positions.
		final List<List<HashMap<String, String>>> childsMap =
				new ArrayList<List<HashMap<String,String>>>(mChildsMap);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The positions index into the copy, so they match the rows that were shown when
				// tapped.
				SharedFunc.playFolderMusic(TabArtistList.this, childsMap,
						groupPosition, childPosition);
			}
		}).start();
	}


	/**
	 * 选择播放ID3头信息的音乐
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		playMusic(groupPosition, childPosition);

		// Returning true marks the click as handled.
		return true;
	}
	

	/**
	 * 创建上下文菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		// The packed position holds the row type and the group and child indexes; for a group row
		// the child index is -1.
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)menuInfo;

		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		final int positionGroup = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		final int positionChild = ExpandableListView.getPackedPositionChild(info.packedPosition);

		if ( type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			// Titles come from the shown lists, so positions refer to the current filtered view.
			menu.setHeaderTitle(mGroupsMap.get(positionGroup).get("mp3_artist"));

			// Group rows get ids 11 and 12 and song rows get ids 1 to 4, which
			// onContextItemSelected sorts out by row type.
			menu.add(0, MENU_ITEM_PLAY_GROUP, 0, R.string.play_group);
			menu.add(0, MENU_ITEM_GROUP2LIST, 1, R.string.send2list);
		}
		else if ( type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			menu.setHeaderTitle(mChildsMap.get(positionGroup).get(positionChild)
					.get("mp3_title"));

			menu.add(0, MENU_ITEM_PLAY, 0, R.string.play);
			menu.add(0, MENU_ITEM_SEND2LIST, 1, R.string.send2list);
			menu.add(0, MENU_ITEM_DELETE, 2, R.string.delete2);
			menu.add(0, MENU_ITEM_ID3INFO, 3, R.string.id3_info);
		}
	}


	/**
	 * 定义子项上下文菜单事件
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		ExpandableListView.ExpandableListContextMenuInfo menuInfo = (ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo();
		final int type = ExpandableListView.getPackedPositionType(menuInfo.packedPosition);
		final int groupPosition = ExpandableListView.getPackedPositionGroup(menuInfo.packedPosition);
		final int childPosition = ExpandableListView.getPackedPositionChild(menuInfo.packedPosition);

		if ( type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {

			switch (item.getItemId()) {

			case MENU_ITEM_PLAY_GROUP:
				// The list is taken on the UI thread before the thread starts, and playback begins
				// at its first song.
				final List<HashMap<String, String>> group = mChildsMap.get(groupPosition);
				new Thread(new Runnable() {
					@Override
					public void run() {
						SharedFunc.playListMusic(TabArtistList.this, group, 0);
					}
				}).start();
				return true;
			case MENU_ITEM_GROUP2LIST:
				// Ids are collected in the order the artist's songs are shown.
				ArrayList<String> idList = new ArrayList<String>();
				Iterator<HashMap<String, String>> iterator = mChildsMap.get(groupPosition).iterator();
				while (iterator.hasNext()) {
					HashMap<String, String> map = iterator.next();
					idList.add(map.get("mp3_id"));
				}
				SharedFunc.sendToFavoriteList(this, idList);
				return true;
			}

		}
		else if ( type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

			switch (item.getItemId()) {

			case MENU_ITEM_PLAY:
				playMusic(groupPosition, childPosition);
				return true;
			case MENU_ITEM_SEND2LIST:
				ArrayList<String> singleIdList = new ArrayList<String>();
				singleIdList.add(mChildsMap.get(groupPosition).get(childPosition).get("mp3_id"));
				SharedFunc.sendToFavoriteList(this, singleIdList);
				return true;
			case MENU_ITEM_ID3INFO:
				SharedFunc.showID3Info(this, mChildsMap.get(groupPosition),
						childPosition);
				return true;
			case MENU_ITEM_DELETE:
				SharedFunc.deleteFavorite(this, mChildsMap.get(groupPosition),
						childPosition);
				return true;
			}
		}

		// Ids not handled for the row type go to the default handling.
		return super.onContextItemSelected(item);
	}


	/**
	 * 注册广播接收者
	 */
	private void registerReceiver() {

		// Listens for five actions, all handled in ArtistBroadcastReceiver.onReceive.
		mReceiver = new ArtistBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SharedFunc.ACTION_BROADCAST_DELETE_MUSIC);
		filter.addAction(SharedFunc.ACTION_BROADCAST_FINISH);
		filter.addAction(SharedFunc.ACTION_BROADCAST_REFRESH_ID3PICKER);
		filter.addAction(SharedFunc.ACTION_BROADCAST_REFRESH_FOLDER);
		filter.addAction(SharedFunc.ACTION_BROADCAST_REFRESH_ALLMUSIC);
		registerReceiver(mReceiver, filter);
	}


	/**
	 * 排序mChildsMap并按照mChildsMap的顺序添加mGroupsMap
	 */
	private void sortChildsMapAndAddGroupsMap() {

		// Artists are ordered with the default locale's Collator, using the first song's artist;
		// every song in a list has that artist, and each list must be non-empty.
		if (mChildsMap.size() > 1) {
			Collections.sort(mChildsMap,
					new Comparator<List<HashMap<String, String>>>() {
				Collator collator = Collator.getInstance();
				
				@Override
				public int compare(List<HashMap<String, String>> object1,
						List<HashMap<String, String>> object2) {
					CollationKey key1 = collator.getCollationKey(object1.get(0)
							.get("mp3_artist"));
					CollationKey key2 = collator.getCollationKey(object2.get(0)
							.get("mp3_artist"));
					return key1.compareTo(key2);
				}
			});
		}

		// Headers are appended, so each caller clears mGroupsMap beforehand. A count of 1 gives "1
		// Song" and a count of 3 gives "3 Songs".
		int size = mChildsMap.size();
		for (int i = 0; i < size; i++) {
			int count = mChildsMap.get(i).size();
			HashMap<String, String> mapGroup = new HashMap<String, String>();
			mapGroup.put("mp3_artist", mChildsMap.get(i).get(0).get("mp3_artist"));
			mapGroup.put("count", new StringBuilder(String.valueOf(count))
					.append(count == 1 ? " Song" : " Songs").toString());
			mGroupsMap.add(mapGroup);
		}
	}


	/**
	 * 排序子项数据
	 * @param list 子项数据
	 * @return 排序后的子项数据
	 */
	private List<HashMap<String, String>> sortChildData(List<HashMap<String, String>> list) {

		// Sorts the given list in place and returns the same object; lists of 0 or 1 entries are
		// left as they are.
		if (list.size() > 1) {
			Collections.sort(list, new Comparator<HashMap<String, String>>() {
				Collator collator = Collator.getInstance();
				
				@Override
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

		return list;
	}

	
	/**
	 * 广播接收者
	 */
	private class ArtistBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			if ( action.equals(SharedFunc.ACTION_BROADCAST_DELETE_MUSIC) ) {
				// The shown lists are searched first so the view can be updated at once.
				String id = intent.getStringExtra("music_id");
				int size = mChildsMap.size();
				shown:
				for (int j = 0; j < size; j++) {
					List<HashMap<String, String>> childDataList = mChildsMap.get(j);
					int childSize = childDataList.size();
					for (int i = 0; i < childSize; i++) {
						HashMap<String, String> data = childDataList.get(i);
						// Only the first shown song with a matching id is removed, then the loop
						// ends.
						if ( data.get("mp3_id").equals(id) ) {
							// With no search active, the shown inner lists are the backup's own,
							// so this removal changes the backup as well.
							childDataList.remove(i);
							if ( childDataList.size() == 0 ) {
								// Both parallel lists lose index j together, so headers and songs
								// stay aligned.
								mGroupsMap.remove(j);
								mChildsMap.remove(j);
							}
							else {
								// The header at the same index is replaced by a new map with the
								// reduced count, for example "2 Songs" when two songs are left.
								HashMap<String, String> map = new HashMap<String, String>();
								int count = childDataList.size();
								map.put("mp3_artist", mGroupsMap.get(j).get("mp3_artist"));
								map.put("count", new StringBuilder(String.valueOf(count))
										.append(count == 1 ? " Song" : " Songs").toString());
								mGroupsMap.set(j, map);
								mChildsMap.set(j, childDataList);
							}
							mAdapter.notifyDataSetChanged();
							
							break shown;
						}
					}
				}
				// The backup loses the song too: an emptied artist is dropped and the others are
				// recounted, so a later or cleared search shows only what is left.
				for (int j = mChildsMapBackup.size() - 1; j >= 0; j--) {
					List<HashMap<String, String>> childDataList = mChildsMapBackup.get(j);
					for (int i = childDataList.size() - 1; i >= 0; i--) {
						if ( childDataList.get(i).get("mp3_id").equals(id) )
							childDataList.remove(i);
					}
					int count = childDataList.size();
					if ( count == 0 ) {
						mGroupsMapBackup.remove(j);
						mChildsMapBackup.remove(j);
					}
					else
						mGroupsMapBackup.get(j).put("count", new StringBuilder(String.valueOf(count))
								.append(count == 1 ? " Song" : " Songs").toString());
				}
			}
			else if ( action.equals(SharedFunc.ACTION_BROADCAST_REFRESH_ID3PICKER) ) {
				// Each reload rebuilds the backup and, filtered by the search text, the shown lists
				// in place; the adapter is then told to redraw.
				reloadMapList(mInstance.getID3Picker().getID3List());
				mAdapter.notifyDataSetChanged();
			}
			else if ( action.equals(SharedFunc.ACTION_BROADCAST_REFRESH_FOLDER) ) {
				reloadMapList(mInstance.getFolderID3List());
				mAdapter.notifyDataSetChanged();
			}
			else if ( action.equals(SharedFunc.ACTION_BROADCAST_REFRESH_ALLMUSIC) ) {
				reloadMapList(mInstance.getAllID3List());
				mAdapter.notifyDataSetChanged();
			}
			else if ( action.equals(SharedFunc.ACTION_BROADCAST_FINISH) )
				finish();
		}
		
	}
	
}
