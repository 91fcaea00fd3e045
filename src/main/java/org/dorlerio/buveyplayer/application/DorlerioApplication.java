/*
 * Holds the song lists for the whole process: the full library read from the SD card at start-up,
 * a folder subset and the ID3Picker list. Activities reach it through getInstance once onCreate
 * has stored the instance. The picker loaders build a list from mAllID3List, by whole library or
 * by track ids, optionally sort it by title then artist, and hand it to mID3Picker. Each returns
 * false when there is nothing to load.
 */
package org.dorlerio.buveyplayer.application;

import android.app.Application;
import android.content.Context;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.dorlerio.buveyplayer.lyric.LyricInfo;
import org.dorlerio.buveyplayer.model.ID3;
import org.dorlerio.buveyplayer.model.ID3Picker;
import org.dorlerio.buveyplayer.model.LoadID3List;
import org.dorlerio.buveyplayer.util.FileUtils;

public class DorlerioApplication extends Application {
	/**
	 * Stays null until onCreate runs.
	 */
	private static DorlerioApplication instance;

	private List<ID3> mFolderID3List, mAllID3List;
	private ID3Picker mID3Picker;
	private LyricInfo mLyricInfo;

	public static DorlerioApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		mID3Picker = new ID3Picker();
		mAllID3List = new ArrayList<ID3>();
		mFolderID3List = new ArrayList<ID3>();
		// Loads all tracks from the SD card
		List<ID3> list = LoadID3List.readID3sFromSDCard(this);
		if (list != null) {
			mAllID3List.addAll(list);
		}
	}

	public boolean hasMusic() {
		return mAllID3List != null && !mAllID3List.isEmpty();
	}

	/**
	 * Results follow the order of trackIdList; ids that match no track are skipped, and a repeated
	 * id adds its track again.
	 */
	public void loadID3History(List<String> trackIdList) {
		if (trackIdList.isEmpty() || !hasMusic()) {
			return;
		}
		List<ID3> list = new ArrayList<ID3>();
		for (String trackId : trackIdList) {
			for (ID3 id3 : mAllID3List) {
				if (id3.getSqlId().equals(trackId)) {
					list.add(id3);
				}
			}
		}
		mID3Picker.setID3HistoryList(list);
	}

	public Boolean loadID3Picker(Boolean isSort) {
		Boolean result = true;
		if (!hasMusic()) {
			result = false;
		} else {
			// Sorting works on mAllID3List itself, so everyone holding that list sees the new
			// order.
			if (isSort) {
				sort(mAllID3List);
			}
			mID3Picker.setID3List(mAllID3List);
		}

		return result;
	}

	public Boolean loadID3Picker(List<String> trackIdList, Boolean isSort) {
		Boolean result = true;
		if (trackIdList.isEmpty() || !hasMusic()) {
			return false;
		}

		List<ID3> list = new ArrayList<ID3>();
		for (String trackId : trackIdList) {
			for (ID3 id3 : mAllID3List) {
				if (id3.getSqlId().equals(trackId)) {
					list.add(id3);
				}
			}
		}

		// False also when no id matched a track, and then the picker is left unchanged.
		if (list.isEmpty()) {
			result = false;
		} else {
			if (isSort) {
				sort(list);
			}
			mID3Picker.setID3List(list);
		}

		return result;
	}

	private void sort(List<ID3> list) {
		// Sorts by title, then by artist
		if (list.size() > 1) {
			Collections.sort(list, new Comparator<ID3>() {
				// Titles compare by the default locale's collation rules, not by raw character
				// codes.
				Collator collator = Collator.getInstance();

				public int compare(ID3 object1, ID3 object2) {

					CollationKey key01 = collator
							.getCollationKey(object1.getTitle());
					CollationKey key02 = collator
							.getCollationKey(object2.getTitle());
					int result = key01.compareTo(key02);
					if (result == 0) {
						key01 = collator.getCollationKey(object1.getArtist());
						key02 = collator.getCollationKey(object2.getArtist());
						result = key01.compareTo(key02);
					}
					return result;
				}
			});
		}
	}

	/**
	 * Matches by substring of the file path, so "/music/a" also matches "/music/ab/x.mp3". A
	 * folder that does not exist returns true with the old folder list kept; an existing folder
	 * with no matches returns false and also keeps it.
	 */
	public Boolean loadFolderID3List(final String folder) {
		if (FileUtils.isFileExist(folder)) {
			List<ID3> list = new ArrayList<ID3>();
			for (ID3 mp3 : mAllID3List) {
				if (mp3.getFilePath().contains(folder)) {
					list.add(mp3);
				}
			}
			if (!list.isEmpty()) {
				mFolderID3List.clear();
				mFolderID3List.addAll(list);
			} else {
				return false;
			}
		}

		return true;
	}

	/**
	 * Clears first, so if the read returns null the library ends up empty.
	 */
	public synchronized void loadAllID3List(Context context) {
		mAllID3List.clear();
		List<ID3> list = LoadID3List.readID3sFromSDCard(context);
		if (list != null) {
			mAllID3List.addAll(list);
		}
	}

	/**
	 * The folder list is not touched.
	 */
	public void removeID3(ID3 id3) {
		mAllID3List.remove(id3);
		mID3Picker.getID3List().remove(id3);
	}

	public LyricInfo getLyricInfo() {
		return mLyricInfo;
	}

	public void setLyricInfo(LyricInfo mLyricInfo) {
		this.mLyricInfo = mLyricInfo;
	}

	public List<ID3> getFolderID3List() {
		return mFolderID3List;
	}

	public List<ID3> getAllID3List() {
		return mAllID3List;
	}

	public ID3Picker getID3Picker() {
		return mID3Picker;
	}
}
