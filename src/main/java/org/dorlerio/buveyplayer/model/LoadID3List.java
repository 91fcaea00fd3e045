/*
 * Builds the song list from the device's media store. It queries external audio rows flagged as
 * music, skips rows without an id or with zero duration, and fills an ID3 per row, using the
 * unknown string for missing text. It also formats the size in megabytes and looks up each album's
 * art path. It returns null when the query gives no cursor.
 */
package org.dorlerio.buveyplayer.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

import org.dorlerio.buveyplayer.R;

public class LoadID3List
{

	public static ArrayList<ID3> readID3sFromSDCard(Context context)
	{

		// The column order of this projection is what the numeric getString and getInt indexes
		// below rely on.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
						MediaStore.Audio.Media._ID,//0
						MediaStore.Audio.Media.DISPLAY_NAME,//1
						MediaStore.Audio.Media.TITLE,//2
						MediaStore.Audio.Media.DURATION,//3
						MediaStore.Audio.Media.ARTIST,//4
						MediaStore.Audio.Media.ALBUM,//5
						MediaStore.Audio.Media.YEAR,//6
						MediaStore.Audio.Media.MIME_TYPE,//7
						MediaStore.Audio.Media.DATA,//8
						MediaStore.Audio.Media.SIZE,//9
						MediaStore.Audio.Media.ALBUM_ID},
				MediaStore.Audio.Media.IS_MUSIC + "=1", null, null);
		if (cursor != null)
		{
			ArrayList<ID3> listMp3Infos = new ArrayList<ID3>();
			String unknown = context.getResources().getString(R.string.unknown);
			while (cursor.moveToNext())
			{
				ID3 id3 = new ID3();
				// 获取ID3数据库Id
				String temp = cursor.getString(0);
				int duration = cursor.getInt(3);
				if (temp == null || duration == 0)
					continue;
				id3.setSqlId(temp);

				// 获取文件名称
				temp = cursor.getString(1);
				if (temp == null)
					temp = unknown;// 如果文件名为空,则设置为未知
				id3.setName(temp);

				// 获取歌名
				temp = cursor.getString(2);
				if (temp == null)
					temp = unknown;// 如果歌名为空,则设置为未知
				id3.setTitle(temp);

				// 获取时长
				id3.setDuration(duration);

				// 获取艺术家
				temp = cursor.getString(4);
				if (temp == null)
					temp = unknown;// 如果艺术家为空,则设置为未知
				id3.setArtist(temp);

				// 获取专辑
				temp = cursor.getString(5);
				if (temp == null)
					temp = unknown;// 如果专辑为空,则设置为未知
				id3.setAlbum(temp);

				// 获取year
				temp = cursor.getString(6);
				if (temp == null)
					temp = unknown;// 如果year为空,则设置为未知
				id3.setYear(temp);

				// 获取MIME TYPE
				temp = cursor.getString(7);
				if (temp == null)
					temp = unknown;// 如果MIME TYPE为空,则设置为未知
				id3.setMime(temp);

				// 获取文件存储路径
				id3.setFilePath(cursor.getString(8));

				// 获取文件大小
				String sizeStr = (new StringBuilder().append(
						cursor.getInt(9) / 1024f / 1024f)).toString();
				id3.setSize(new StringBuilder().append(
						sizeStr.substring(0, Math.min(4, sizeStr.length())))
						.append("M").toString());

				id3.setArtworkPath(getArtwork(context, cursor.getInt(10)));
				listMp3Infos.add(id3);
			}
			cursor.close();
			return listMp3Infos;
		}
		else
		{
			return null;
		}

	}

	private static String getArtwork(Context context, int album_ID)
	{
		String album_art = null;
		// A negative album id returns null without querying.
		if(album_ID<0)
			return null;
				String mUriAlbums = "content://media/external/audio/albums/";
				String[] projection = new String[] { "album_art" };
				Cursor cur=null;
				// Reads the album_art column of that album's row under the albums content URI; if
				// there is no row, the path stays null.
				cur = context.getContentResolver().query(
						Uri.parse(mUriAlbums + Integer.toString(album_ID)), projection, null, null, null);
				if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
					cur.moveToNext();
					album_art = cur.getString(0);
				}
				cur.close();
		return album_art;
	}
}
