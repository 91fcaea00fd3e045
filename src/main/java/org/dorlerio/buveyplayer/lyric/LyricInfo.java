/*
 * Holds one parsed lyric file: four header strings that start empty, and a list of timed lines
 * where each map has a "LyricTime" key (milliseconds as a decimal string) and a "Lyric" key (the
 * text), as filled by LyricProcess.
 */
package org.dorlerio.buveyplayer.lyric;

import java.util.ArrayList;
import java.util.HashMap;

public class LyricInfo
{
	// 标题、歌手、所属唱片、作者
	private String title = "", artist = "", album = "", author = "";
	// 歌词列表
	private ArrayList<HashMap<String, String>> lyricList = new ArrayList<HashMap<String, String>>();
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	public void setArtist(String artist)
	{
		this.artist = artist;
	}
	public void setAlbum(String album)
	{
		this.album = album;
	}
	public void setAuthor(String author)
	{
		this.author = author;
	}
	public void setLyricList(ArrayList<HashMap<String, String>> lyricList)
	{
		// Copies the given entries into the list this object owns, so later changes to the
		// caller's list don't reach it; the maps themselves are shared.
		this.lyricList.clear();
		this.lyricList.addAll(lyricList);
	}
	
	public String getTitle()
	{
		return title;
	}
	public String getArtist()
	{
		return artist;
	}
	public String getAlbum()
	{
		return album;
	}
	public String getAuthor()
	{
		return author;
	}
	public ArrayList<HashMap<String, String>> getLyricList()
	{
		// The owned list itself is returned, so a caller that changes it changes this object.
		return lyricList;
	}
	@Override
	public String toString()
	{
		return "LyricInfo [title=" + title + ", artist=" + artist + ", album="
				+ album + ", author=" + author + ", lyricList=" + lyricList
				+ "]";
	}
}
