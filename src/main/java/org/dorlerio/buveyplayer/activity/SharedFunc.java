/*
 * Helpers shared by the list screens: they turn song rows (maps keyed by "mp3_id" and similar)
 * into play requests for DorlerioPlayerService, keep favorite lists in shared preferences, and
 * show dialogs for deleting a song, showing its tags and picking a lyric size. Lists are stored as
 * one string in which each item is followed by the "<;;>" separator; encoder4Array writes that
 * form and decoder2List reads it back. The "favorite" preference holds the encoded playlist names,
 * and each name is itself a key whose value is the encoded song ids. Song details come from the
 * application's cached ID3 list, matched by id.
 */
package org.dorlerio.buveyplayer.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.MediaStore;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dorlerio.buveyplayer.R;
import org.dorlerio.buveyplayer.application.DorlerioApplication;
import org.dorlerio.buveyplayer.lyric.LyricView;
import org.dorlerio.buveyplayer.model.ID3;
import org.dorlerio.buveyplayer.service.DorlerioPlayerService;
import org.dorlerio.buveyplayer.util.FileUtils;
import org.dorlerio.buveyplayer.util.SharedPref;
import org.dorlerio.buveyplayer.util.SharedPrefCompat;

/**
 * <help functions shared by the screens> <br>
 */
public class SharedFunc {

	/**
	 * Collects the "mp3_id" of every row in order and starts the player service with the whole id
	 * list plus the start index. An empty list or an index outside 0..size-1 sends nothing. Being
	 * static synchronized, calls from several threads run one at a time.
	 */
	public static synchronized void playListMusic(final Context context,
			final List<HashMap<String, String>> playList, final int position) {
		if (playList.isEmpty() || position < 0 || position >= playList.size()) {
			return;
		}

		final ArrayList<String> list = new ArrayList<String>();

		for (int i = 0, size = playList.size(); i < size; i++) {
			list.add(playList.get(i).get("mp3_id"));
		}

		Intent intent = new Intent(DorlerioPlayerService.ACTION_PLAY_LIST);
		intent.putStringArrayListExtra("playlist", list);
		// The index travels under the key "positon" exactly as spelled, so whatever reads it must
		// use the same key.
		intent.putExtra("positon", position);
		intent.setClass(context, DorlerioPlayerService.class);
		context.startService(intent);
	}

	/**
	 * Flattens the groups into one list and turns (group, child) into a flat index: the sizes of
	 * all earlier groups plus the child. With group sizes 3 and 4, group 1 child 2 gives 3 + 2 =
	 * 5. Only the group is checked here; the child is checked only as part of the flat index in
	 * playListMusic.
	 */
	public static synchronized void playFolderMusic(final Context context,
			final List<List<HashMap<String, String>>> playList,
			final int groupPosition, final int childPosition) {

		final List<HashMap<String, String>> map = new ArrayList<HashMap<String, String>>();

		for (int i = 0, size = playList.size(); i < size; i++) {
			map.addAll(playList.get(i));
		}

		if (groupPosition < 0 || groupPosition >= playList.size()) {
			return;
		}

		int posCount = 0;
		for (int i = 0; i < groupPosition; i++) {
			posCount += playList.get(i).size();
		}

		playListMusic(context, map, posCount + childPosition);
	}

	public static String encoder4List(final List<String> strList) {
		return encoder4Array(strList.toArray(new String[strList.size()]));
	}

	/**
	 * Each item is followed by the separator, so ["a", "b"] gives "a<;;>b<;;>" and an empty array
	 * gives "".
	 */
	public static String encoder4Array(final String[] strArray) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < strArray.length; i++) {
			sb.append(strArray[i]);
			sb.append("<;;>");
		}

		return sb.toString();
	}

	/**
	 * Repeatedly takes the text before the next separator and drops it along with the separator.
	 * "a<;;>b<;;>" gives [a, b], "a<;;>b" gives [a] since text after the last separator is not
	 * returned, and "" gives an empty list.
	 */
	public static List<String> decoder2List(final String content) {
		final List<String> list = new ArrayList<String>();
		String checkContent = content;
		while (checkContent.contains("<;;>")) {
			String str = checkContent.substring(0, checkContent
					.indexOf("<;;>"));
			list.add(str);
			checkContent = checkContent.substring(checkContent
					.indexOf("<;;>")
					+ "<;;>".length(), checkContent.length());
		}

		return list;
	}

	public static String[] decoder2Array(final String content) {
		final List<String> list = decoder2List(content);

		return list.toArray(new String[list.size()]);
	}

	public static void sendToFavoriteList(final Context context,
			final List<String> list) {
		final SharedPreferences sharedPref = SharedPref
				.getSharedPref(context);
		// With no playlist names stored the array is empty, so only a toast is shown.
		final String[] favoriteArray = decoder2Array(sharedPref
				.getString("favorite", ""));

		if (favoriteArray.length == 0) {
			Toast.makeText(context, context.getString(R.string.no_list), Toast.LENGTH_SHORT)
					.show();

		} else {
			new AlertDialog.Builder(context).setTitle(
					R.string.play_list_dialog).setItems(favoriteArray,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String favoriteContent = sharedPref.getString(
									favoriteArray[which], "");

							// 符合条件的歌曲放在list里
							final StringBuilder newContentSb = new StringBuilder(
									favoriteContent);
							// Ids already in the chosen playlist are counted and skipped; new ones
							// are appended with the separator so the value stays decodable.
							final String[] oldContentArray = decoder2Array(favoriteContent);
							Boolean existed;

							int existedCount = 0;
							String id;
							for (int i = 0, size = list.size(); i < size; i++) {
								id = list.get(i);

								existed = false;

								// 是否存在于当前清单
								for (int j = 0; j < oldContentArray.length; j++) {
									if (oldContentArray[j].equals(id)) {
										existed = true;
										existedCount++;
										break;
									}
								}

								if (!existed) {
									newContentSb.append(id);
									newContentSb.append("<;;>");
								}
							}

							// 设定所选的Favorite清单
							final SharedPreferences.Editor editor = sharedPref
									.edit();
							editor.putString(favoriteArray[which],
									newContentSb.toString());
							SharedPrefCompat.apply(editor);

							// 提示
							if (existedCount == 0) {
								// None present means all were added; all present means nothing
								// changed; otherwise only some were added.
								Toast.makeText(context,
										R.string.send_success, Toast.LENGTH_SHORT).show();
							} else if (existedCount == list.size()) {
								Toast.makeText(context,
										R.string.music_existed, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,
										R.string.section_existed, Toast.LENGTH_SHORT).show();
							}

						}
					}).show();
		}

	}

	/**
	 * After confirmation, removes the song in order: its file, its MediaStore row by "_id", its
	 * entry in the application's cache, then broadcasts the id so open lists can drop it. The song
	 * is looked up before the dialog opens.
	 */
	public static void deleteFavorite(final Context context,
			final List<HashMap<String, String>> list, final int position) {
		final ID3 id3 = findID3ById(list, position);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.alert_dialog);
		builder.setMessage(R.string.delete_message);

		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FileUtils.deleteFile(id3.getFilePath());
						context.getContentResolver().delete(
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id="
										+ id3.getSqlId(), null);

						// 临时更新applicantion
						DorlerioApplication.getInstance().removeID3(id3);

						// 刷新列表
						Intent intent = new Intent(
								ACTION_BROADCAST_DELETE_MUSIC);
						intent.putExtra("music_id", id3.getSqlId());
						context.sendBroadcast(intent);
					}
				});

		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	/**
	 * Returns false with no dialog when the row has no cached song, true after showing its tags.
	 */
	public static boolean showID3Info(final Context context,
			final List<HashMap<String, String>> list, final int position) {
		final ID3 id3 = findID3ById(list, position);
		if (id3 == null) {
			return false;
		}

		new AlertDialog.Builder(context).setIcon(
				android.R.drawable.ic_dialog_alert).setTitle(
				R.string.id3_info).setMessage(
				"Title: " + id3.getTitle() + "\nArtist: "
						+ id3.getArtist() + "\nAlbum: " + id3.getAlbum()
						+ "\nYear: " + id3.getYear() + "\nDuration: "
						+ id3.getFormatDuration() + "\nSize: "
						+ id3.getSize() + "\nMIME: " + id3.getMime()
						+ "\nPath: " + id3.getFilePath()).setPositiveButton(
				R.string.ok, null).show();

		return true;
	}

	/**
	 * Takes the row's "mp3_id" and returns the first cached song with an equal id, or null when
	 * either list is empty, the position is out of range or nothing matches.
	 */
	public static ID3 findID3ById(final List<HashMap<String, String>> list,
			final int position) {
		final List<ID3> mList = DorlerioApplication.getInstance()
				.getAllID3List();

		if (list.isEmpty() || mList.isEmpty()) {
			return null;
		}

		if (position < 0 || position >= list.size()) {
			return null;
		}

		String sqlId = list.get(position).get("mp3_id");

		for (ID3 id3 : mList) {
			if (id3.getSqlId().equals(sqlId)) {
				return id3;
			}
		}

		return null;
	}

	/**
	 * Choice n sets size 24 - 3n, so the five choices give 24, 21, 18, 15, 12; the preselected
	 * choice inverts that, so size 18 gives 8 - 6 = 2.
	 */
	public static void setLyricFontSize(final Context mContext,
			final LyricView lyricView) {

		int selected = (8 - (lyricView.getLyricSize() / 3));

		new AlertDialog.Builder(mContext).setTitle(R.string.font_box)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(
						new String[] {
								mContext.getString(R.string.big_font2),
								mContext.getString(R.string.big_font),
								mContext.getString(R.string.middle_font),
								mContext.getString(R.string.little_font),
								mContext.getString(R.string.little_font2) },
						selected, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								lyricView.setLyricSize(24 - (which * 3));
							}
						}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * 
	 * <compare whether the map has "searched" content> <br>
	 * 
	 * @param map
	 * @param strList
	 * @return Boolean<br>
	 */
	public static Boolean hasSearched(final HashMap<String, String> map,
			final List<String> strList) {

		// Every term must match: each lowercased term is searched as a substring in name, title,
		// artist, album, path and year; a term found in none returns false, and an empty term list
		// returns true.
		for (int i = 0; i < strList.size(); i++) {

			String str = strList.get(i).toLowerCase();

			if (map.get("mp3_name").toLowerCase().contains(str)) {
				continue;
			}

			if (map.get("mp3_title").toLowerCase().contains(str)) {
				continue;
			}

			if (map.get("mp3_artist").toLowerCase().contains(str)) {
				continue;
			}

			if (map.get("mp3_album").toLowerCase().contains(str)) {
				continue;
			}

			if (map.get("mp3_path").toLowerCase().contains(str)) {
				continue;
			}

			if (map.get("mp3_year").toLowerCase().contains(str)) {
				continue;
			}

			return false;
		}

		return true;
	}

	/**
	 * FINISH closes screens registered for it; DELETE_MUSIC carries the removed id as "music_id".
	 */
	public static final String ACTION_BROADCAST_FINISH = "dorlerio.broadcast.action.finish";

	public static final String ACTION_BROADCAST_REFRESH_ALLMUSIC = "dorlerio.broadcast.action.allmusic";
	public static final String ACTION_BROADCAST_REFRESH_ID3PICKER = "dorlerio.broadcast.action.id3picker";
	public static final String ACTION_BROADCAST_REFRESH_FOLDER = "dorlerio.broadcast.action.folder";
	public static final String ACTION_BROADCAST_DELETE_MUSIC = "dorlerio.broadcast.action.delete";
}
