/*
 * Draws the lyrics held by the application instance as a centred column. The line at index is
 * drawn with the highlight paint in the middle, and earlier and later lines step up and down by
 * the line spacing until they near an edge. Callers move index through updateIndex with a playback
 * time or a status code and then need to request a redraw, since updateIndex does not.
 * onSizeChanged supplies the centre and height that drawing relies on, and the text size comes
 * from a stored preference.
 */
package org.dorlerio.buveyplayer.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import org.dorlerio.buveyplayer.R;
import org.dorlerio.buveyplayer.application.DorlerioApplication;
import org.dorlerio.buveyplayer.util.SharedPref;

/**
 * 歌词view
 * */
public class LyricView extends TextView
{
	// 当前歌词在数据链表中的索引值，系统还未找到歌词、未找到歌词内容
	private int index = 0;
	// 中间值
	private float middleY, middleX, totalY;
	/**
	 * mNormalPaint draws the surrounding lines; mHiLightPaint draws the current line and the
	 * status messages, one size larger.
	 */
	private Paint mNormalPaint, mHiLightPaint;
	// 每两行歌词的距离
	private int mFontDistance;
	private Context mContext;
	private DorlerioApplication mInstance;
	private int mLyricSize;
	
	// 系统还未找到歌词
	public static final int LYRIC_SEARCHING = -1;
	// 未找到歌词内容
	public static final int LYRIC_NOFIND = -2;

	public LyricView(Context context)
	{
		super(context);
		// Setup is skipped in the layout editor's preview, where isInEditMode returns true.
		if(isInEditMode())
			return;
		init(context);
	}

	public LyricView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if(isInEditMode())
			return;
		init(context);
	}

	public LyricView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		if(isInEditMode())
			return;
		init(context);
	}

	private void init(Context context)
	{
		mContext = context;
		mInstance = DorlerioApplication.getInstance();
		mLyricSize= SharedPref.getIntPref(context, "lyric_font_size");
		// A stored value of -1 falls back to 18; spacing is 1.8 times the size, truncated, so 18
		// gives 32.
		if(mLyricSize ==-1)
		mLyricSize = 18;
		// 歌词之间的高度
		mFontDistance = (int) (mLyricSize * 1.8);
		// 正常字体
		mNormalPaint = new Paint();
		mNormalPaint.setAntiAlias(true);
		mNormalPaint.setTextSize(mLyricSize);
		mNormalPaint.setColor(Color.BLACK);
		mNormalPaint.setTypeface(Typeface.SERIF);
		mNormalPaint.setTextAlign(Paint.Align.CENTER);
		// 高亮字体
		mHiLightPaint = new Paint();
		mHiLightPaint.setAntiAlias(true);
		mHiLightPaint.setTextSize(mLyricSize + 1);
		mHiLightPaint.setColor(Color.RED);
		mHiLightPaint.setTypeface(Typeface.SANS_SERIF);
		mHiLightPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 重写显示函数，显示歌词
	 * */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// index doubles as a status, and each of the two negative constants shows a message
		// instead of lyrics.
		if (index == LYRIC_SEARCHING)
		{// 系统还未找到歌词
			canvas.drawText(mContext.getString(R.string.searching_lyric),
					middleX, middleY, mHiLightPaint);
		}
		else if (index == LYRIC_NOFIND || !hasLyric())
		{// 未找到歌词内容
			canvas.drawText(mContext.getString(R.string.no_lyric),
					middleX, middleY, mHiLightPaint);
		}
		else
		{// 找到歌词内容，歌词正常显示
			
			// 画当前正在唱的那句歌词
			canvas.drawText(mInstance.getLyricInfo()
					.getLyricList().get(index).get("Lyric"), middleX, middleY,
					mHiLightPaint);
			// 画当前歌词之前的歌词
			float tempY = middleY;
			for (int i = index - 1; i >= 0; i--)
			{
				tempY = tempY - mFontDistance;
				// Stops once a line would fall within one text size of the top, so no line is
				// drawn cut off at the edge.
				if (tempY < 0 +mLyricSize)
					break;
				// 画歌词
				canvas.drawText(
						mInstance.getLyricInfo().getLyricList()
								.get(i).get("Lyric"), middleX, tempY,
						mNormalPaint);
			}

			// 画当前歌词之后的歌词
			tempY = middleY;
			int size = mInstance.getLyricInfo().getLyricList()
					.size();
			for (int i = index + 1; i < size; i++)
			{
				tempY = tempY + mFontDistance;
				if (tempY > totalY - mLyricSize)
					break;
				// 画歌词
				canvas.drawText(
						mInstance.getLyricInfo().getLyricList()
								.get(i).get("Lyric"), middleX, tempY,
						mNormalPaint);
			}
		}
	}

	/**
	 * 坐标轴改变事件
	 * */
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh)
	{
		super.onSizeChanged(w, h, ow, oh);
		middleX = w * 0.5f; // 歌词居中
		middleY = h * 0.5f; // 第一条居中
		totalY = h; // 总高度
	}

	/**
	 * 歌词大小设置
	 * */
	public void setLyricSize(int textSize)
	{
		// The spacing, the saved preference and both paints change together so the next draw uses
		// the new size throughout.
		mFontDistance = (int) (textSize * 1.8);
		mLyricSize = textSize;
		SharedPref.setIntPref(mContext, "lyric_font_size",mLyricSize);
		mNormalPaint.setTextSize(mLyricSize);
		mHiLightPaint.setTextSize(mLyricSize + 1);
		invalidate();
	}

	public int getLyricSize()
	{
		return mLyricSize;
	}

	/**
	 * 判断是否存在歌词
	 * 
	 * */
	public boolean hasLyric()
	{
		// A null LyricInfo and an empty list both count as having no lyrics.
		return mInstance.getLyricInfo() != null
				&& !mInstance.getLyricInfo().getLyricList().isEmpty();
	}

	/**
	 * 根据时间找寻所在的歌词行数
	 * */
	public void updateIndex(int currentTime)
	{
		// currentTime is either a status constant or a playback position in milliseconds, matched
		// against the sorted LyricTime values.
		if (currentTime == LYRIC_SEARCHING)
			index = LYRIC_SEARCHING;
		else if (currentTime == LYRIC_NOFIND|| !hasLyric())
			index = LYRIC_NOFIND;
		else
		{
			int lyricSize = mInstance.getLyricInfo()
					.getLyricList().size();
			for (int i = 0; i < lyricSize; i++)
			{
				// Times before the first entry select it, and times at or after the last select
				// the last; otherwise the loop finds i with time[i] <= currentTime < time[i+1].
				// For example, with times 1000, 5000 and 9000, a time of 6000 gives index 1.
				if (currentTime >= 0
						&& currentTime < Integer.parseInt(mInstance
								.getLyricInfo().getLyricList().get(0)
								.get("LyricTime")))
				{
					index = 0;
					break;
				}
				if (currentTime >= Integer.parseInt(mInstance.getLyricInfo()
						.getLyricList().get(lyricSize - 1).get("LyricTime")))
				{
					index = lyricSize - 1;
					break;
				}
				if (currentTime >= Integer.parseInt(mInstance.getLyricInfo()
						.getLyricList().get(i).get("LyricTime"))
						&& currentTime < Integer.parseInt(mInstance
								.getLyricInfo().getLyricList().get(i + 1)
								.get("LyricTime")))
				{
					index = i;
					break;
				}
			}
		}
	}
}
