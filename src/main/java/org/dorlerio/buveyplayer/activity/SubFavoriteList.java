/*
 * Screen for one favorite list: the intent's "subkey" names the preference holding the encoded
 * song ids, and "title" is shown as the heading. On create, the ids are matched against the
 * application's cached songs into row maps, sorted, and copied into a backup; the backup keeps
 * every row while mFavoriteMapList holds the rows shown, which typing in the search box refilters.
 * Tapping a row or choosing Play sends the shown rows to the player; the context menu can also
 * remove a song from the stored list or show its tags. A receiver closes the screen when the
 * finish broadcast arrives.
 */
package org.dorlerio.buveyplayer.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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
import org.dorlerio.buveyplayer.model.About;
import org.dorlerio.buveyplayer.model.ID3;
import org.dorlerio.buveyplayer.service.DorlerioPlayerService;
import org.dorlerio.buveyplayer.util.Converter;
import org.dorlerio.buveyplayer.util.SharedPref;
import org.dorlerio.buveyplayer.util.SharedPrefCompat;

/**
 * 
 * <Sub Favorite List> <br>
 * 
 * 
 */
public class SubFavoriteList extends ListActivity implements TextWatcher {

	/**
	 * Rows shown and bound to mAdapter; the adapter holds this same list object, so it is only
	 * changed in place, never reassigned.
	 */
	private List<HashMap<String, String>> mFavoriteMapList;
	/**
	 * Every row regardless of the search, holding the same map objects as the shown list so
	 * removal by object finds them.
	 */
	private List<HashMap<String, String>> mFavoriteMapListBackup;

	private SimpleAdapter mAdapter;

	private DorlerioApplication mInstance;

	private FavorSubReceiver mReceiver;

	private SharedPreferences mSharedPref;

	/**
	 * Context menu ids run 0 to 2; the options menu uses 11 to 13.
	 */
	private static final int MENU_ITEM_PLAY = 0;
	private static final int MENU_ITEM_DELETE = MENU_ITEM_PLAY + 1;
	private static final int MENU_ITEM_SHOW_ID3 = MENU_ITEM_PLAY + 2;

	private static final int CLEAR = 11;
	private static final int ABOUT = 12;
	private static final int EXIT = 13;

	private EditText mEditText;

	private int selectionStart, selectionEnd;

	/**
	 * Latest search text, set in onTextChanged and checked against the 30-character limit in
	 * afterTextChanged.
	 */
	private CharSequence searchContent = "";

	private List<String> mSearchContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_favorite_sub);

		// Initial
		mInstance = DorlerioApplication.getInstance();
		mSearchContent = new ArrayList<String>();
		mSharedPref = SharedPref.getSharedPref(this);

		TextView textName = (TextView) findViewById(R.id.favorite_list_title);
		textName.setText(getIntent().getStringExtra("title"));

		mFavoriteMapList = new ArrayList<HashMap<String, String>>();
		mFavoriteMapListBackup = new ArrayList<HashMap<String, String>>();
		displaySubFavoriteList();
		// Must follow displaySubFavoriteList, since it copies the rows that call builds.
		mFavoriteMapListBackup.addAll(mFavoriteMapList);

		// Paired with the unregister in onDestroy.
		registerFavorSubReceiver();

		ListView mListView = (ListView) findViewById(android.R.id.list);
		mListView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
						menu
								.setHeaderTitle(mFavoriteMapList
										.get(info.position).get("mp3_title"));
						menu.add(0, MENU_ITEM_PLAY, 0, R.string.play);
						menu.add(0, MENU_ITEM_DELETE, 2, R.string.delete1);
						menu.add(0, MENU_ITEM_SHOW_ID3, 3, R.string.id3_info);
					}
				});

		mEditText = (EditText) findViewById(R.id.favor_search);
		mEditText.addTextChangedListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		searchContent = s;
		// Rebuilds the shown rows from the backup: with text, keeps rows where every word from
		// Converter.filterToWord matches some field, then re-sorts; with no text, restores all
		// rows in backup order.
		mFavoriteMapList.clear();
		if (s.length() > 0) {
			mSearchContent = Converter.filterToWord(s, true);

			for (int i = 0, size = mFavoriteMapListBackup.size(); i < size; i++) {
				HashMap<String, String> map = mFavoriteMapListBackup.get(i);

				// A map already added is not added again.
				if (!mFavoriteMapList.contains(map)) {
					if (SharedFunc.hasSearched(map, mSearchContent)) {
						mFavoriteMapList.add(map);
					}
				}
			}

			sortListFavorMap();
		} else {
			mFavoriteMapList.addAll(mFavoriteMapListBackup);
		}

		// Needed after every change because the adapter reads mFavoriteMapList directly.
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
		// Above 30 characters the character before the cursor is cut and the box reset; setText
		// runs onTextChanged again, so the list is refiltered with the shortened text.
		if (searchContent != null && searchContent.length() > 30) {
			Toast.makeText(this, R.string.search_size, Toast.LENGTH_SHORT)
					.show();
			s.delete(selectionStart - 1, selectionEnd);
			int tempSelection = selectionStart;
			mEditText.setText(s);
			mEditText.setSelection(tempSelection);
		}
	}

	private void displaySubFavoriteList() {
		String subkey = getIntent().getStringExtra("subkey");

		// list of mp3_id
		String encoded = mSharedPref.getString(subkey, "");

		List<ID3> allID3List = mInstance.getAllID3List();

		// An empty stored value or an empty song cache shows only a toast and leaves the list
		// empty.
		if (!encoded.equals("") && !allID3List.isEmpty()) {
			List<String> receiveIdList = SharedFunc.decoder2List(encoded);

			// Extract Map into List
			HashMap<String, String> map;
			// Rows follow the stored id order, skipping ids with no cached song, until sorted
			// below.
			for (String tempMp3Id : receiveIdList) {
				for (ID3 id3 : allID3List) {
					if (id3.getSqlId().equals(tempMp3Id)) {
						map = new HashMap<String, String>();
						map.put("mp3_id", id3.getSqlId());
						map.put("mp3_name", id3.getName());
						map.put("mp3_title", id3.getTitle());
						map.put("mp3_artist", id3.getArtist());
						map.put("mp3_album", id3.getAlbum());
						map.put("mp3_path", id3.getFilePath());
						map.put("mp3_year", id3.getYear());
						map.put("mp3_artist_album", id3.getArtist() + " - "
								+ id3.getAlbum());
						map.put("mp3_duration", id3.getFormatDuration());
						mFavoriteMapList.add(map);
					}
				}
			}

			// When no stored id still has a song, the preference key is removed.
			if (mFavoriteMapList.isEmpty()) {
				// null，删除key
				final SharedPreferences.Editor editor = mSharedPref.edit();
				editor.remove(subkey);
				SharedPrefCompat.apply(editor);

				// 错误显示
				Toast.makeText(this, R.string.no_music_favorite,
						Toast.LENGTH_SHORT).show();
			}

			sortListFavorMap();

		} else {
			// 错误显示
			Toast.makeText(this, R.string.no_music_favorite,
					Toast.LENGTH_SHORT).show();
		}

		// Created on every path because onTextChanged and the menus notify it.
		mAdapter = new SimpleAdapter(this, mFavoriteMapList,
				R.layout.item_title_content, new String[] { "mp3_title",
						"mp3_artist_album", "mp3_duration", },
				new int[] { R.id.mp3_title, R.id.mp3_artist_album,
						R.id.mp3_duration });

		setListAdapter(mAdapter);
	}

	private void playMusic(final int position) {
		// Starts the service off the UI thread, with the rows shown at the tap. playListMusic is
		// synchronized, so overlapping taps send one at a time.
		final List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>(
				mFavoriteMapList);
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedFunc.playListMusic(SubFavoriteList.this,
						list, position);
			}
		}).start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position,
			long id) {
		playMusic(position);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean isHandled = false;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {

		// Play
		case MENU_ITEM_PLAY: {
			playMusic(menuInfo.position);
			isHandled = true;
		}
			break;

		// 删除
		case MENU_ITEM_DELETE: {

			// The id and row are read before either list changes; the shown list is indexed by the
			// menu position.
			String deletedId = mFavoriteMapList.get(menuInfo.position).get(
					"mp3_id");

			// 删除此条目
			String subkey = getIntent().getStringExtra("subkey");
			String[] oldArray = SharedFunc.decoder2Array(mSharedPref.getString(
					subkey, ""));

			final StringBuilder newSb = new StringBuilder();

			// Rewrites the stored string without every occurrence of the deleted id, keeping the
			// rest in order.
			for (int i = 0; i < oldArray.length; i++) {
				if (oldArray[i].equals(deletedId)) {
					continue;
				}

				newSb.append(oldArray[i]);
				newSb.append("<;;>");
			}

			final SharedPreferences.Editor editor = mSharedPref.edit();
			editor.putString(subkey, newSb.toString());
			SharedPrefCompat.apply(editor);

			// 刷新列表
			mFavoriteMapListBackup.remove(mFavoriteMapList.get(menuInfo.position));
			mFavoriteMapList.remove(menuInfo.position);
			mAdapter.notifyDataSetChanged();

			isHandled = true;
		}
			break;

		// ID3 information
		case MENU_ITEM_SHOW_ID3: {
			SharedFunc.showID3Info(this, mFavoriteMapList, menuInfo.position);
			isHandled = true;
		}
			break;
		}

		if (isHandled) {
			return isHandled;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	private void registerFavorSubReceiver() {
		mReceiver = new FavorSubReceiver();
		registerReceiver(mReceiver, new IntentFilter(
				SharedFunc.ACTION_BROADCAST_FINISH));
	}

	private class FavorSubReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SharedFunc.ACTION_BROADCAST_FINISH)) {
				SubFavoriteList.this.finish();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, CLEAR, 1, R.string.clear_favorite).setIcon(
				R.drawable.favorite);

		menu.add(0, ABOUT, 2, R.string.about).setIcon(R.drawable.album);

		menu.add(0, EXIT, 3, R.string.exit).setIcon(R.drawable.artist);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;

		switch (item.getItemId()) {

		case CLEAR:
			clearFavoriteList();
			isHandled = true;
			break;
		case ABOUT:
			new About(this).show();
			isHandled = true;
			break;
		case EXIT:
			// Closes this and any other screen registered for the finish action, then stops the
			// player service.
			sendBroadcast(new Intent(SharedFunc.ACTION_BROADCAST_FINISH));
			stopService(new Intent(this, DorlerioPlayerService.class));
			isHandled = true;
			break;
		}

		if (isHandled) {
			return isHandled;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	private void clearFavoriteList() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setTitle(R.string.alert_dialog);
		dialog.setMessage(R.string.alert_clear);
		dialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String subkey = getIntent().getStringExtra("subkey");
						// Acts only while stored content remains; clearing both lists keeps a
						// later search from bringing rows back.
						if (!mSharedPref.getString(subkey, "").equals("")) {
							final SharedPreferences.Editor editor = mSharedPref
									.edit();
							editor.remove(subkey);
							SharedPrefCompat.apply(editor);
							mFavoriteMapList.clear();
							mFavoriteMapListBackup.clear();
							mAdapter.notifyDataSetChanged();
						}
					}

				});

		dialog.setNegativeButton(R.string.cancel, null);
		dialog.show();
	}

	private void sortListFavorMap() {
		if (mFavoriteMapList.size() > 1) {
			// Sorts with the default locale's Collator by title, then by the "artist - album" text
			// when titles tie.
			Collections.sort(mFavoriteMapList,
					new Comparator<HashMap<String, String>>() {

						Collator collator = Collator.getInstance();

						@Override
						public int compare(HashMap<String, String> object1,
								HashMap<String, String> object2) {

							CollationKey key1 = collator
									.getCollationKey(object1
											.get("mp3_title"));
							CollationKey key2 = collator
									.getCollationKey(object2
											.get("mp3_title"));
							int result = key1.compareTo(key2);

							if (result == 0) {
								key1 = collator
										.getCollationKey(object1
												.get("mp3_artist_album"));
								key2 = collator
										.getCollationKey(object2
												.get("mp3_artist_album"));
								result = key1.compareTo(key2);
							}

							return result;
						}
					});
		}
	}
}
