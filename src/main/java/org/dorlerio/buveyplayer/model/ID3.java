/*
 * Holds one song's library fields as strings plus its length in milliseconds, set through the
 * setters, and passes between components as a Parcelable. writeToParcel and the private Parcel
 * constructor handle the ten strings and then the int in one fixed order, so the two must change
 * together. CREATOR is what Android calls to rebuild an ID3, or an array of them, from a parcel.
 */
package org.dorlerio.buveyplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 歌曲ID3信息，由LoadID3List从媒体库读取
 * */
public class ID3 implements Parcelable
{
	private String sqlId, name, title, artist, album, year, mime, filePath,
			size, artworkPath;
	// 时长（毫秒）
	private int duration;

	public ID3()
	{
	}

	/**
	 * Reads in exactly the order writeToParcel writes. A field added to one side but not the other
	 * shifts every later value into the wrong field.
	 */
	private ID3(Parcel in)
	{
		sqlId = in.readString();
		name = in.readString();
		title = in.readString();
		artist = in.readString();
		album = in.readString();
		year = in.readString();
		mime = in.readString();
		filePath = in.readString();
		size = in.readString();
		artworkPath = in.readString();
		duration = in.readInt();
	}

	/**
	 * The duration in the form of HomeActivity.parseTime: "3:05", or "1:02:05" from one hour on.
	 */
	public String getFormatDuration()
	{
		// 185000 ms gives 185 s, so hours 0, minutes 3 and seconds 5, shown as "3:05". 3725000 ms
		// gives 1 h, 2 min and 5 s, shown as "1:02:05". Integer division drops any partial second.
		int time = duration / 1000;
		int hours = time / 3600;
		// Taking minutes modulo 60 keeps them under an hour once hours are shown on their own.
		int minutes = (time / 60) % 60;
		int seconds = time % 60;
		return hours > 0 ? String.format("%01d:%02d:%02d", hours, minutes,
				seconds) : String.format("%01d:%02d", minutes, seconds);
	}

	public String getSqlId()
	{
		return sqlId;
	}

	public void setSqlId(String sqlId)
	{
		this.sqlId = sqlId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getArtist()
	{
		return artist;
	}

	public void setArtist(String artist)
	{
		this.artist = artist;
	}

	public String getAlbum()
	{
		return album;
	}

	public void setAlbum(String album)
	{
		this.album = album;
	}

	public String getYear()
	{
		return year;
	}

	public void setYear(String year)
	{
		this.year = year;
	}

	public String getMime()
	{
		return mime;
	}

	public void setMime(String mime)
	{
		this.mime = mime;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	public String getSize()
	{
		return size;
	}

	public void setSize(String size)
	{
		this.size = size;
	}

	public String getArtworkPath()
	{
		return artworkPath;
	}

	public void setArtworkPath(String artworkPath)
	{
		this.artworkPath = artworkPath;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	@Override
	public int describeContents()
	{
		// The parcel carries no special contents such as file descriptors, so the mask is 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(sqlId);
		dest.writeString(name);
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(year);
		dest.writeString(mime);
		dest.writeString(filePath);
		dest.writeString(size);
		dest.writeString(artworkPath);
		dest.writeInt(duration);
	}

	public static final Parcelable.Creator<ID3> CREATOR = new Parcelable.Creator<ID3>()
	{
		public ID3 createFromParcel(Parcel in)
		{
			return new ID3(in);
		}

		public ID3[] newArray(int size)
		{
			return new ID3[size];
		}
	};
}
