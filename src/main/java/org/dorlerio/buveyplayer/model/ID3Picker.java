/*
 * Chooses which ID3 entry plays, keeping a copied list, the current position, a playback mode and
 * a history of played entries. getID3 and getNextID3 append what they return to the history, while
 * getID3NoHistory only moves the position. getHistoryID3 walks back through that history. Random
 * mode avoids repeating the previous random index when there is more than one entry.
 */
package org.dorlerio.buveyplayer.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * PlaybackMode 播放模式
 * */
public class ID3Picker
{
	public static final int PLAYMODE_REPEAT = 11;
	public static final int PLAYMODE_SEQUENCE = 12;
	public static final int PLAYMODE_RANDOM = 13;

	private int mHistoryID3;
	private List<ID3> mID3List = new ArrayList<ID3>();
	private List<ID3> mID3HistoryList = new ArrayList<ID3>(100);
	private int mPlaybackMode = PLAYMODE_SEQUENCE;
	private int mPosition = 0;

	/**
	 * 切换播放方式
	 * */
	public int nextPlaybackMode()
	{
		// Cycles 11, 12, 13 and back to 11; any out-of-range mode, such as one set through
		// setPlaybackMode, restarts at repeat.
		mPlaybackMode++;
		if (mPlaybackMode < PLAYMODE_REPEAT
				|| mPlaybackMode > PLAYMODE_RANDOM)
			mPlaybackMode = PLAYMODE_REPEAT;
		return mPlaybackMode;
	}

	/**
	 * 根据position获取一个ID3
	 * */
	public ID3 getID3(int position)
	{
		mPosition = position;
		ID3 id3 = mID3List.get(position);
		//添加历史记录
		mID3HistoryList.add(id3);
		return id3;
	}
	/**
	 * 获取当前播放的ID3
	 * */
	public ID3 getPlayingID3()
	{
		return mID3List.get(mPosition);
	}
	/**
	 * 根据position获取一个ID3
	 * */
	public ID3 getID3NoHistory(int position)
	{
		mPosition = position;
		return mID3List.get(position);
	}

	/**
	 * 获取下一个ID3
	 * */
	public ID3 getNextID3()
	{
		if (mID3List.isEmpty())
			return null;
		if (mPlaybackMode == PLAYMODE_RANDOM)
		{
			return getRandomID3();
		}
		else
		{
			// Every mode except random advances here, and going past the end wraps to 0, so with 3
			// entries position 2 goes to 0.
			mPosition++;
			if (mPosition < 0 || mPosition > mID3List.size() - 1)
				mPosition = 0;
			ID3 id3 = mID3List.get(mPosition);
			mID3HistoryList.add(id3);
			return id3;
		}
	}
	
	/**
	 * 从历史记录获取上一个ID3
	 * */
	public ID3 getHistoryID3()
	{
		// Drops the newest history entry and returns the one before it, which stays in the
		// history; this needs at least two entries, which is what isEmptyHistory checks.
		int pos=mID3HistoryList.size()-1;
		mID3HistoryList.remove(pos);
		return mID3HistoryList.get(pos-1);
	}

	/**
	 * 获取随机播放的一个ID3
	 * */
	private ID3 getRandomID3()
	{
		mPosition = getRandomInt(mID3List.size());
		ID3 id3 = mID3List.get(mPosition);
		//添加历史记录
		mID3HistoryList.add(id3);
		return id3;
	}

	/**
	 * 获取[0,range)的随机数
	 * */
	private int getRandomInt(int range)
	{
		int temp;
		do
		{
			// mHistoryID3 holds the previous random index and starts at 0, so the first random
			// pick from two or more entries is never 0.
			temp = new Random().nextInt(range);
		} while (temp == mHistoryID3 && range > 1);
		mHistoryID3 = temp;
		return temp;
	}
	
	public Boolean isEmptyHistory()
	{
		if(mID3HistoryList.size()<2)
			return true;
		else return false;
	}

	/**
	 * 获取播放历史
	 * */
	public List<ID3> getID3HistoryList()
	{
		return mID3HistoryList;
	}
	/**
	 * 用给定的播放历史初始化播放历史
	 * */
	public void setID3HistoryList(List<ID3> history)
	{
		mID3HistoryList.clear();
		mID3HistoryList.addAll(history);
	}
	/**
	 * 添加播放历史记录
	 * */
	public void addHistoryID3(ID3 id3)
	{
		mID3HistoryList.add(id3);
	}

	public Boolean isEmpty()
	{
		return mID3List.isEmpty();
	}

	public List<ID3> getID3List()
	{
		return mID3List;
	}

	public void setID3List(List<ID3> mID3List)
	{
		this.mID3List.clear();
		this.mID3List.addAll(mID3List);
	}

	public int getPosition()
	{
		return mPosition;
	}

	public void setPosition(int position)
	{
		this.mPosition = position;
	}

	public int getPlaybackMode()
	{
		return mPlaybackMode;
	}

	public void setPlaybackMode(int mode)
	{
		this.mPlaybackMode = mode;
	}
}
