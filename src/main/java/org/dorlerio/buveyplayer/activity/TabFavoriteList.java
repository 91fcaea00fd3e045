/*
 * Shows the user's named favorite lists, stored as one preference string under "favorite" in which
 * each name is followed by "<;;>", as a list sorted by collator. mFavoriteMapList mirrors that
 * string with one map per name under "key" and backs the SimpleAdapter. Each create, rename and
 * delete first rewrites the stored string, then updates the in-memory list and calls
 * notifyDataSetChanged so the view follows. Tapping a row opens SubFavoriteList for that name, and
 * a long press offers rename and delete through a context menu. A receiver registered in onCreate
 * finishes the activity when the finish broadcast arrives.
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
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import org.dorlerio.buveyplayer.util.SharedPref;
import org.dorlerio.buveyplayer.util.SharedPrefCompat;

public class TabFavoriteList extends ListActivity {
	
	/**
	 * Item ids added in the context menu listener and matched in onContextItemSelected.
	 */
	private static final int MENU_ITEM_RENAME = 0;
	
	private static final int MENU_ITEM_DELETE = 1;
	
	private SharedPreferences mSharedPref;
	
	/**
	 * Row positions in the adapter, the list view and the context menu all index straight into
	 * this list, so its order must match what is shown.
	 */
	private List<HashMap<String, String>> mFavoriteMapList;
	
	private SimpleAdapter mAdapter;
	
	private TabFavorReceiver mReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must hold the new_list button and a ListView with android.R.id.list, as
		// ListActivity and the lookups below require.
		setContentView(R.layout.item_favorite);
		
		mSharedPref = SharedPref.getSharedPref(this);
		
		mFavoriteMapList = new ArrayList<HashMap<String, String>>();
		// This creates mAdapter, which the create, rename and delete paths call
		// notifyDataSetChanged on, so it must run before any listener can fire.
		displayFavoriteList();
		
		// Paired with the unregisterReceiver call in onDestroy; an unpaired registration would
		// leak the receiver when the activity is destroyed.
		registerReceiver();
		
		Button newListBtn = (Button)this.findViewById(R.id.new_list);
		newListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createFavoriteList();
			}
		});
		
		ListView listView = (ListView)this.findViewById(android.R.id.list);
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View view,
					ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
				// info.position is the long-pressed row, and it indexes mFavoriteMapList because
				// the adapter is built on that list.
				menu.setHeaderTitle(mFavoriteMapList.get(info.position).get("key"));
				menu.add(0, MENU_ITEM_RENAME, 0, R.string.rename);
				menu.add(0, MENU_ITEM_DELETE, 0, R.string.delete1);
			}
		});
	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}



	/**
	 * Appends to mFavoriteMapList without clearing it first, so it relies on being called once, on
	 * the fresh list from onCreate.
	 */
	private void displayFavoriteList() {
		String favorite = SharedPref.getStringPref(this, "favorite");
		List<String> list = SharedFunc.decoder2List(favorite);
		for(String str : list) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("key", str);
			mFavoriteMapList.add(map);
		}
		
		// Sorting before the adapter is bound means the first display is already in collator
		// order.
		sortFavoriteMapList();
		
		mAdapter = new SimpleAdapter(this, mFavoriteMapList, R.layout.item_favorite_content,
										new String[] { "key" }, new int[] { R.id.mp3_favorite_name });

		this.setListAdapter(mAdapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		String temp = mFavoriteMapList.get(position).get("key");
		
		Intent intent = new Intent(this, SubFavoriteList.class);
		// The extras are only set for a non-empty name; otherwise SubFavoriteList starts without
		// "subkey" or "title".
		if(!temp.equals("") && temp != null) {
			intent.putExtra("subkey", temp);
			intent.putExtra("title", temp);
		}
		startActivity(intent);		
	}
	
	/**
	 * Input is trimmed, then empty text or text over 30 characters is refused with a toast; a
	 * 31-character name is not saved.
	 */
	private void createFavoriteList() {
		final EditText editText = new EditText(this);
		editText.setHint(R.string.input_content);
		editText.setHintTextColor(Color.GRAY);
		
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.new_list)
				.setView(editText)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String str = editText.getText().toString().trim();
						if(str.equals("")) {
							Toast.makeText(TabFavoriteList.this, R.string.input_empty, Toast.LENGTH_SHORT).show();
						} else {
							if(str.length() > 30) {
								Toast.makeText(TabFavoriteList.this, R.string.input_range, Toast.LENGTH_SHORT).show();
							} else {
								createFavoriteList(str);
							}
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
	
	/**
	 * The duplicate check uses exact, case-sensitive equals. Appending to the old string keeps
	 * every stored name: "Rock<;;>" plus "Jazz" gives "Rock<;;>Jazz<;;>".
	 */
	private void createFavoriteList(String name) {
		String value = mSharedPref.getString("favorite", "");
		String[] array = SharedFunc.decoder2Array(value);
		for(int i=0; i<array.length; i++) {
			if(array[i].equals(name)) {
				Toast.makeText(this, R.string.new_list_existed, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		// Stored list names are joined with the "<;;>" separator
		StringBuilder sb = new StringBuilder(value);
		sb.append(name);
		sb.append("<;;>");
		
		SharedPreferences.Editor editor = mSharedPref.edit();
		editor.putString("favorite", sb.toString());
		SharedPrefCompat.apply(editor);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("key", name);
		mFavoriteMapList.add(map);
		// Resorting puts the new name in collator position rather than at the end before the view
		// is refreshed.
		sortFavoriteMapList();
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only the two local items count as handled here; any other id falls through to the
		// superclass result.
		boolean flag = true;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch (item.getItemId()) {
		case MENU_ITEM_RENAME:
			renameFavoriteList(menuInfo.position);
			break;
		case MENU_ITEM_DELETE:
			deleteFavoriteList(menuInfo.position);
			break;
		default:
			flag = super.onContextItemSelected(item);
			break;
		}
		return flag;
	}

	/**
	 * Rebuilds the stored string, skipping every entry equal to the name, so "A<;;>B<;;>C<;;>"
	 * minus B becomes "A<;;>C<;;>".
	 */
	private void deleteFavoriteList(int position) {
		String name = mFavoriteMapList.get(position).get("key");
		String value = mSharedPref.getString("favorite", "");
		StringBuilder sb = new StringBuilder();
		String[] temp = SharedFunc.decoder2Array(value);
		for(int i=0; i< temp.length ; i++) {
			if(temp[i].equals(name)) {
				continue;
			}
			sb.append(temp[i]);
			sb.append("<;;>");
		}
		SharedPreferences.Editor editor = mSharedPref.edit();
		editor.putString("favorite", sb.toString());
		SharedPrefCompat.apply(editor);
		
		// Removing by position is correct only because this list and the adapter rows share
		// indices.
		mFavoriteMapList.remove(position);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Applies the same checks as creating a list, plus a check of the new name against the stored
	 * names.
	 */
	private void renameFavoriteList(final int position) {
		final EditText editText = new EditText(this);
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(R.string.input_rename)
		.setView(editText)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newName = editText.getText().toString().trim();
				if(newName.equals("")) {
					Toast.makeText(TabFavoriteList.this, R.string.input_empty, Toast.LENGTH_SHORT).show();
				} else {
					if(newName.length() > 30) {
						Toast.makeText(TabFavoriteList.this, R.string.input_range, Toast.LENGTH_SHORT).show();
					} else if(SharedFunc.decoder2List(mSharedPref.getString("favorite", "")).contains(newName)) {
						// As for a new list, an existing name is refused.
						Toast.makeText(TabFavoriteList.this, R.string.new_list_existed, Toast.LENGTH_SHORT).show();
					} else {
						// The old name is read when OK is pressed, from the row position that was
						// captured when the menu was opened.
						String oldName = mFavoriteMapList.get(position).get("key");
						saveRenameFavoriteList(newName, oldName);
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("key", newName);
						// The map is swapped in place and the list is not resorted, so the renamed
						// row keeps its position until the list is next built.
						mFavoriteMapList.set(position, map);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		})
		.setNegativeButton(R.string.cancel, null)
		.show();
	}
	
	/**
	 * Rewrites the stored string in its existing order, replacing each entry equal to oldName and
	 * copying the others, so "A<;;>B<;;>" with B renamed to Z gives "A<;;>Z<;;>".
	 */
	private void saveRenameFavoriteList(String newName, String oldName) {
		String value = mSharedPref.getString("favorite", "");
		String[] array = SharedFunc.decoder2Array(value);
		
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<array.length; i++) {
			if(array[i].equals(oldName)) {
				sb.append(newName);
				sb.append("<;;>");
				continue;
			}
			sb.append(array[i]);
			sb.append("<;;>");			
		}
		
		SharedPreferences.Editor editor = mSharedPref.edit();
		editor.putString("favorite", sb.toString());
		SharedPrefCompat.apply(editor);
	}
	
	private class TabFavorReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(SharedFunc.ACTION_BROADCAST_FINISH)) {
				finish();
			}
		}
	}
	
	private void registerReceiver() {
		mReceiver = new TabFavorReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(SharedFunc.ACTION_BROADCAST_FINISH);
		super.registerReceiver(mReceiver, mFilter);
	}
	
	/**
	 * Lists of zero or one entry need no ordering and are left as they are.
	 */
	private void sortFavoriteMapList() {
		if (mFavoriteMapList.size() > 1) {
			Collections.sort(mFavoriteMapList,
			new Comparator<HashMap<String, String>>() {
				// One collator from the default locale serves every comparison in a single sort,
				// and its collation keys give locale-aware ordering.
				Collator collator = Collator.getInstance();
	
				public int compare(HashMap<String, String> object1,
						HashMap<String, String> object2) {
					CollationKey key1 = collator.getCollationKey(object1.get("key"));
					CollationKey key2 = collator.getCollationKey(object2.get("key"));
					return key1.compareTo(key2);
				}
			});
		}
	}
}
