/*
 * Drives the main player screen: it starts the player service, binds to it in onStart, and polls
 * it through one main-thread Handler to update the time labels, seek bar, titles, artwork and
 * lyric highlight. Message codes on that Handler carry the whole refresh cycle: REFRESH_PROGRESS
 * reposts itself every 200 ms while the screen is resumed, REFRESH_LYRIC with arg 20 reposts every
 * 300 ms while a lyric is loaded, and background threads that decode artwork or load lyric files
 * report back by posting REFRESH_ARTWORK or REFRESH_LYRIC. A broadcast for the next loaded track
 * restarts artwork, track info, progress and lyric loading, and a finish broadcast closes the
 * screen. Horizontal flings switch the ViewFlipper page, and a screen wake lock is held while
 * flipper page 1 is shown, a lyric exists and music plays.
 */
package org.dorlerio.buveyplayer.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.dorlerio.buveyplayer.R;
import org.dorlerio.buveyplayer.application.DorlerioApplication;
import org.dorlerio.buveyplayer.lyric.LyricProcess;
import org.dorlerio.buveyplayer.lyric.LyricView;
import org.dorlerio.buveyplayer.model.About;
import org.dorlerio.buveyplayer.model.ID3;
import org.dorlerio.buveyplayer.model.ID3Picker;
import org.dorlerio.buveyplayer.service.DorlerioPlayerService;
import org.dorlerio.buveyplayer.service.IDorlerioPlayerService;
import org.dorlerio.buveyplayer.util.FileUtils;
import org.dorlerio.buveyplayer.util.FilterUtils;
import org.dorlerio.buveyplayer.util.SharedPref;

public class HomeActivity extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Set when the bind started in onStart connects and cleared on disconnect; every call goes
	 * through the binder proxy and can throw RemoteException.
	 */
	private IDorlerioPlayerService mService = null;
	private ServiceConnection mConnection =new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface wraps the binder in the generated proxy, so later calls reach the
			// service through the IDorlerioPlayerService interface.
			mService = IDorlerioPlayerService.Stub.asInterface(service);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};
	
	private LyricView mLyric;
	private ImageButton playButton, prevButton,  modeButton, nextButton;
	private ImageView mArtwork;
	private ViewFlipper flipper;
	private GestureDetector detector;
	private TextView showTitle, showArtist, showAllTime, showCurTime;
	private SeekBar mSeekBar;
	private HomeReceiver homeReceiver;
	
	private DorlerioApplication mInstance;
	private PowerManager.WakeLock mWakeLock;
	
	/**
	 * isPlayOnTouched remembers that a seek-bar drag paused playback so the drag end resumes it;
	 * enPlayButton is set in onResume and cleared by the first refreshProgress that reaches the
	 * service.
	 */
	private boolean isPlayOnTouched = false, enPlayButton;
	/**
	 * Last position the user dragged to, in milliseconds; onStopTrackingTouch seeks to it.
	 */
	private int seekbarProgress = 0;
	private boolean isLocked = false;
	
	//Message Value
	private final int REFRESH_PROGRESS = 11;
	private final int REFRESH_TRACK_INFO = 12;
	private final int LOAD_LYRIC = 13;
	private final int REFRESH_LYRIC = 14;
	private final int REFRESH_ARTWORK = 15;
	
	/**
	 * Menu item ids; they share values with the message codes but are only passed to the options
	 * menu, never to the Handler.
	 */
	private final int TABHOST = 11;
	private final int ABOUT = 12;
	private final int EXIT = 13;
	
	public static void launch(Context mContext) {
		Intent intent = new Intent(mContext, HomeActivity.class);
		mContext.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buveyplayer);
		mInstance = DorlerioApplication.getInstance();
		init();
		registerHomeReceiver();
		//WAKE_LOCK
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);  
		// FULL_WAKE_LOCK keeps the screen on at full brightness while held; the class name serves
		// as the lock tag.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,getClass().getName());
	    // Not reference counted, so one release undoes any number of acquires; isLocked
	    // additionally stops repeated acquires.
	    mWakeLock.setReferenceCounted(false);
		// Starting the service as well as binding it keeps it running after onStop unbinds, so
		// playback continues while this screen is hidden.
		startService(new Intent(HomeActivity.this, DorlerioPlayerService.class));
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Stores the current flipper page so init can reopen the same page next time.
		SharedPref.setIntPref(HomeActivity.this, "flipper", flipper.getDisplayedChild());
		// Pairs with registerHomeReceiver in onCreate; the receiver stays registered across stop
		// and start.
		unregisterReceiver(homeReceiver);
	};
	
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent(HomeActivity.this, DorlerioPlayerService.class);
		// BIND_AUTO_CREATE creates the service if needed; the connection fills mService
		// asynchronously, so it is still null right after this call.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	};
	
	protected void onStop() {
		super.onStop();
		if(mService != null)
        unbindService(mConnection);
	};
	
	protected void onPause() {
		super.onPause();
		// Leaving the screen lets it sleep and stops both polling loops; onResume restarts them.
		releaseWakeLock();
		mRefreshInfoHandler.removeMessages(REFRESH_PROGRESS);
		mRefreshInfoHandler.removeMessages(REFRESH_LYRIC);
	};
	
	protected void onResume() {
		super.onResume();
		// Lets the first refreshProgress after resume set the play button image and post one
		// REFRESH_TRACK_INFO for duration and titles.
		enPlayButton = true;
		// With no music, placeholders are shown and no polling starts; max 100 with progress 0
		// leaves the thumb at the start.
		if(!mInstance.hasMusic()){
			showCurTime.setText("--:--");
			showAllTime.setText("--:--");
			mSeekBar.setMax(100);
			mSeekBar.setProgress(0);
			showArtist.setText(getResources().getString(R.string.no_music));
		}else{
			// Starts the 200 ms progress loop and the lyric loop in mode 20.
			mRefreshInfoHandler.sendEmptyMessage(REFRESH_PROGRESS);
			mRefreshInfoHandler.sendMessage(message(REFRESH_LYRIC, 20, 0));
		}
	};
	
	private void init(){
		detector = new GestureDetector(this, this);
		
		mLyric = (LyricView) findViewById(R.id.lyric);
		mArtwork = (ImageView) findViewById(R.id.artwork);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		// Only a stored value of exactly 1 restores page 1; any other value, including a missing
		// preference, opens page 0.
		flipper.setDisplayedChild(SharedPref.getIntPref(this, "flipper") == 1 ? 1 : 0);
		
		showCurTime = (TextView) findViewById(R.id.current_time);
		showAllTime = (TextView) findViewById(R.id.all_time);
		showTitle = (TextView) findViewById(R.id.title);
		showArtist = (TextView) findViewById(R.id.artist);
		
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mSeekBar.setOnSeekBarChangeListener(this);
		
		playButton = (ImageButton) findViewById(R.id.play_pause);
		playButton.setOnClickListener(this);
		prevButton = (ImageButton) findViewById(R.id.prev);
		prevButton.setOnClickListener(this);
		nextButton = (ImageButton) findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		modeButton = (ImageButton) findViewById(R.id.mode);
		modeButton.setOnClickListener(this);
		// The repeat, sequence and random modes pick their images; any other value leaves the
		// background unchanged.
		switch(DorlerioApplication.getInstance().getID3Picker().getPlaybackMode()){
		case ID3Picker.PLAYMODE_REPEAT:
			modeButton.setBackgroundResource(R.anim.repeat);
			break;
		case ID3Picker.PLAYMODE_SEQUENCE:
			modeButton.setBackgroundResource(R.anim.sequence);
			break;
		case ID3Picker.PLAYMODE_RANDOM:
			modeButton.setBackgroundResource(R.anim.random);
			break;
		}
	}
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and
	 * background threads may post to it to touch views.
	 */
	private Handler mRefreshInfoHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case REFRESH_PROGRESS:
				refreshProgress();
				// Reposts itself, so one message keeps polling until onPause or
				// onStartTrackingTouch removes it.
				mRefreshInfoHandler.sendEmptyMessageDelayed(REFRESH_PROGRESS, 200);
				break;
			case REFRESH_TRACK_INFO:
				refreshTrackInfo();
				break;
			case LOAD_LYRIC:
				// Drop pending lyric refreshes for the old track; LYRIC_SEARCHING clears the
				// highlight while the new lyric loads.
				mRefreshInfoHandler.removeMessages(REFRESH_LYRIC);
				mLyric.updateIndex(LyricView.LYRIC_SEARCHING);
				mLyric.invalidate();
				// The lyric search scans the SD card, so it runs on a new thread and answers with
				// a REFRESH_LYRIC message.
				new Thread(mLoadLyricRunnable).start();
				break;
			case REFRESH_LYRIC:
				// arg1 selects the mode: 20 to keep polling, 21 to stop.
				refreshLyric(msg.arg1);
				break;
			case REFRESH_ARTWORK:
				showArtwork();
				break;
			}
		}
		
	};
	
	/**
	 * arg 20 polls the lyric index every 300 ms while a lyric exists; arg 21 releases the wake
	 * lock, sets LYRIC_NOFIND and stops polling.
	 */
	private void refreshLyric(int msg){
		switch(msg){
		case 20:
			if(mLyric.hasLyric()){
				try {
					// When the service reports its player released, the index is left as is but
					// polling continues.
					if(!mService.isReleased()){
					mLyric.updateIndex(mService.position());
					mLyric.invalidate();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// Reposts even while paused, so the highlight follows seeks; the loop ends only
				// through case 21 or removeMessages.
				mRefreshInfoHandler.sendMessageDelayed(message(REFRESH_LYRIC, 20, 0), 300);
				break;
			}
			// no lyric: fall through and stop refreshing
		case 21:
			releaseWakeLock();
			mLyric.updateIndex(LyricView.LYRIC_NOFIND);
			mLyric.invalidate();
			// Also drops any mode-20 message already queued, so a stale loop cannot restart after
			// this.
			mRefreshInfoHandler.removeMessages(REFRESH_LYRIC);
			break;
		}
	}
	
	/**
	 * Builds a Message carrying a code and two int arguments for mRefreshInfoHandler.
	 */
	private Message message(int what, int arg1, int arg2){
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		return msg;
	}
	
	/**
	 * Runs every 200 ms; any exception is printed and swallowed, and the Handler still reposts the
	 * next poll after this returns.
	 */
	private void refreshProgress(){
		try {
			if(!mService.isReleased()){
				showCurTime.setText(parseTime(mService.position()));
				// Seek bar max is set to the duration in refreshTrackInfo, so progress and max are
				// both in milliseconds.
				mSeekBar.setProgress(mService.position());
//				show音乐播放按钮动画
				if(enPlayButton){
					enPlayButton = false;
					// The image shows the current state: R.anim.play while playing, R.anim.pause
					// otherwise, matching the images onClick sets.
					playButton.setImageResource(mService.isPlaying() ? R.anim.play : R.anim.pause);
					mRefreshInfoHandler.sendEmptyMessage(REFRESH_TRACK_INFO);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Makes showArtwork start a decode at most once; it is never reset, so later decodes come only
	 * from the next-track broadcast.
	 */
	private boolean isfirst = false;
	
	/**
	 * Setting the seek bar max to the duration in milliseconds lets refreshProgress pass position
	 * values straight through; a 245000 ms track shows "4:05".
	 */
	private void refreshTrackInfo(){
		try {
			showArtwork();
			ID3 playingID3 = mService.getID3();
			mSeekBar.setMax(mService.duration());
			showAllTime.setText(parseTime(mService.duration()));
			showTitle.setText(getResources().getString(R.string.title_info) + " " + playingID3.getTitle());
			showArtist.setText(getResources().getString(R.string.artist_info) + " " + playingID3.getArtist());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Written by the loader thread and read on the main thread by showArtwork; null means not yet
	 * decoded or decoding failed.
	 */
	private Bitmap mArtWorkBitmap;
	
	/**
	 * With no bitmap the default image is shown and, on the first call only, a decode starts; the
	 * loader then posts REFRESH_ARTWORK, which calls this again with the decoded bitmap.
	 */
	private void showArtwork(){
		if(mArtWorkBitmap == null){
			mArtwork.setImageResource(R.drawable.artwork);
			if(!isfirst){
				isfirst = true;
				loadArtwork();
			}
		}
		else
			mArtwork.setImageBitmap(mArtWorkBitmap);
	}
	
	private void loadArtwork(){
		// Clearing the old bitmap first makes a REFRESH_TRACK_INFO handled before the decode ends
		// show the default image instead of the previous track's.
		mArtWorkBitmap = null;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String path = mService.getID3().getArtworkPath();
					// decodeFile returns null for a path it cannot decode, and any thrown
					// exception also leaves null, so the default image stays.
					mArtWorkBitmap = BitmapFactory.decodeFile(path);
				} catch (Exception e) {
					mArtWorkBitmap = null;
				}
				mRefreshInfoHandler.sendEmptyMessage(REFRESH_ARTWORK);
			}
		}).start();
	}
	
	private class HomeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A new track: decode its artwork, refresh titles and duration, restart progress
			// polling and reload the lyric.
			if(action.equals(DorlerioPlayerService.ACTION_BROADCAST_NEXT_LOADED)){
				loadArtwork();
				mRefreshInfoHandler.sendEmptyMessage(REFRESH_TRACK_INFO);
				mRefreshInfoHandler.sendEmptyMessage(REFRESH_PROGRESS);
				mRefreshInfoHandler.sendEmptyMessage(LOAD_LYRIC);
			}else if(action.equals(SharedFunc.ACTION_BROADCAST_FINISH)){
				finish();
			}
		}
		
	}
	
	/**
	 * Looks up a lyric by title, then by file name without its extension; on success it stores the
	 * parsed lyric in the application and starts mode-20 polling, otherwise it sends mode 21. run
	 * is synchronized on this runnable, so loads started by quick track changes run one after
	 * another.
	 */
	private Runnable mLoadLyricRunnable = new Runnable() {
		
		public synchronized void run() {
			String lyricPath = null;
			ID3 id3 = null;
			if(FileUtils.isSdcardExist()){
				try {
					id3 = mService.getID3();
					File root = new File(FileUtils.getSDCardRoot());
					lyricPath = FilterUtils.getMatchedLyricPath(root, id3.getTitle(), true);
					if(lyricPath.equals("") || lyricPath == null){//匹配不到歌词？用文件名匹配一次
						String name = id3.getName();
						// "song.mp3" becomes "song"; a name with no dot makes substring throw,
						// which the catch turns into a null path.
						name = name.substring(0, name.lastIndexOf("."));
						lyricPath = FilterUtils.getMatchedLyricPath(root, name, true);
					}
				} catch (Exception e) {
					lyricPath = null;
					e.printStackTrace();
				}
			}
			if(lyricPath != null && !lyricPath.equals(""))
				try {
					InputStream instream = new FileInputStream(lyricPath);
					mInstance.setLyricInfo(LyricProcess.lyricsProcess(instream));
					// A lyric just loaded while page 1 is shown and music plays keeps the screen
					// on.
					if(flipper.getDisplayedChild() == 1 && mService.isPlaying())
						acquireWakeLock();
					//如果返回获取歌词前播放的歌曲和返回获取到歌词后播放的歌曲是同一首歌曲，则刷新界面
					if(id3.getFilePath().equals(mService.getID3().getFilePath())){
						// Polling starts only if the track is unchanged since the search began, so
						// a slow search cannot drive the highlight of a newer track.
						mRefreshInfoHandler.sendMessage(message(REFRESH_LYRIC, 20, 0));
					}
				} catch (Exception e) {
					mInstance.setLyricInfo(null);
					e.printStackTrace();
				}
			else{
				// No lyric found: the screen may sleep and the stored lyric is cleared; id3 is
				// null when there is no SD card or getID3 failed, and then no message is sent.
				releaseWakeLock();
				mInstance.setLyricInfo(null);
				try {
					if(id3 != null && id3.getFilePath().equals(mService.getID3().getFilePath())){
						mRefreshInfoHandler.removeMessages(REFRESH_LYRIC);
						mRefreshInfoHandler.sendMessage(message(REFRESH_LYRIC, 21, 0));
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * 当seekBar进度发生改变时
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags are handled; the setProgress calls from refreshProgress arrive with
		// fromUser false and are ignored.
		if(fromUser){
			seekbarProgress = progress;
			showCurTime.setText(parseTime(progress));
			mSeekBar.setProgress(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops progress polling so the thumb does not jump under the finger, and pauses playback
		// if it was running.
		mRefreshInfoHandler.removeMessages(REFRESH_PROGRESS);
		try {
			if(mService.isPlaying()){
				isPlayOnTouched = true;
				mService.pause();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		try {
			mService.seek(seekbarProgress);
			if(isPlayOnTouched){
				isPlayOnTouched = false;
				mService.play();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Resumes the 200 ms progress loop that onStartTrackingTouch stopped.
		mRefreshInfoHandler.sendEmptyMessageDelayed(REFRESH_PROGRESS, 200);
	}
	
	/**
	 * Converts milliseconds to "m:ss", or "h:mm:ss" from one hour up: 65000 gives "1:05" and
	 * 3725000 gives 3725 s, shown as "1:02:05".
	 */
	private String parseTime(int time) {
		time /= 1000;
		int hours = time / 3600;
		int minutes = (time / 60) % 60;
		int seconds = time % 60;
		
		return hours > 0 ? String.format("%01d:%02d:%02d", hours, minutes, seconds) : String.format("%01d:%02d", minutes, seconds);
	}
	
	/**
	 * Synchronized because the lyric loader thread and the main thread both call it; isLocked
	 * keeps acquire and release paired.
	 */
	private synchronized void acquireWakeLock(){
		if(!isLocked && mWakeLock != null){
			isLocked = true;
			mWakeLock.acquire();
		}
	}
	
	private synchronized void releaseWakeLock(){
		if(isLocked && mWakeLock != null){
			isLocked = false;
			mWakeLock.release();
		}
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.play_pause:
			try {
				if(mService.isPlaying()){
					mService.pause();
					releaseWakeLock();	//放开WakeLock,让手机进入休眠状态
					playButton.setImageResource(R.anim.pause);
				}//如果已停止
				else if(mService.play()){//成功仍然工作，
					// Playback started, so the lyric highlight resumes with mode 20.
					mRefreshInfoHandler.sendMessage(message(REFRESH_LYRIC, 20, 0));
					playButton.setImageResource(R.anim.play);
					if(mLyric.hasLyric() && flipper.getDisplayedChild() == 1)
						acquireWakeLock();
					else
						releaseWakeLock();
				}//失败不工作
				else{
					playButton.setImageResource(R.anim.pause);
					releaseWakeLock();
					
					Toast.makeText(this, R.string.no_music, Toast.LENGTH_SHORT).show();
				}
			}catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		case R.id.next:
			try {
				// next returns false when there is no track to move to, which shows the no-music
				// message.
				if(!mService.next())
					Toast.makeText(this, R.string.no_music, Toast.LENGTH_SHORT).show();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		case R.id.prev:
			try {
				if(!mService.prev())
					Toast.makeText(this, R.string.no_history, Toast.LENGTH_SHORT).show();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		case R.id.mode:
			try {
				// nextPlaybackMode advances the mode and returns the new mode; only repeat
				// turns looping on in the service.
				switch(DorlerioApplication.getInstance().getID3Picker().nextPlaybackMode()){
				case ID3Picker.PLAYMODE_REPEAT:
					modeButton.setBackgroundResource(R.anim.repeat);
					mService.setLooping(true);
					break;
				case ID3Picker.PLAYMODE_SEQUENCE:
					modeButton.setBackgroundResource(R.anim.sequence);
					mService.setLooping(false);
					break;
				case ID3Picker.PLAYMODE_RANDOM:
					modeButton.setBackgroundResource(R.anim.random);
					mService.setLooping(false);
					break;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {    
		//add(int groupId, int itemId, int order, int titleRes);    
		menu.add(Menu.NONE, TABHOST, 1, R.string.tab_host).setIcon(R.drawable.artist);
		menu.add(Menu.NONE, ABOUT, 2, R.string.about).setIcon(R.drawable.title);
		menu.add(Menu.NONE, EXIT, 3, R.string.exit).setIcon(R.drawable.album);
		return true;    
	}  
	
	public boolean onOptionsItemSelected(MenuItem item) {    
		switch(item.getItemId()){
		case EXIT:
			// The finish broadcast closes this activity through HomeReceiver before the service is
			// stopped.
			sendBroadcast(new Intent(SharedFunc.ACTION_BROADCAST_FINISH));
			stopService(new Intent(HomeActivity.this, DorlerioPlayerService.class));
			break;
		case TABHOST:
			startActivity(new Intent(HomeActivity.this, TabHome.class));
			break;
		case ABOUT:
			new About(HomeActivity.this).show();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;    
	}
	
	
	private void registerHomeReceiver(){
		homeReceiver = new HomeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SharedFunc.ACTION_BROADCAST_FINISH);
		filter.addAction(DorlerioPlayerService.ACTION_BROADCAST_NEXT_LOADED);
		registerReceiver(homeReceiver, filter);
	}
	
	
	//////////////////ViewFlipper//////////////////////////////////
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch reaching the activity goes to the gesture detector, which calls back onFling
		// and onLongPress.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		// A horizontal move of more than 120 px picks the page: from x 400 to x 250 is 150, so the
		// next page slides in from the right; the opposite move over 120 px shows the previous
		// page.
		if(e1.getX() - e2.getX() > 120){
			flipper.setInAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.push_left_out));
			flipper.showNext();
		}else if(e1.getX() - e2.getX() < -120){
			flipper.setInAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.push_right_out));
			flipper.showPrevious();
		}
		try {
			// After the page change the wake lock is rechecked: held only on page 1 with a loaded
			// lyric and playing music.
			if(mLyric.hasLyric() && flipper.getDisplayedChild() == 1 && mService.isPlaying())
				acquireWakeLock();
			else
				releaseWakeLock();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// A long press acts only when the lyric view is the page on screen.
		if(flipper.getCurrentView().equals(mLyric))
			SharedFunc.setLyricFontSize(HomeActivity.this, mLyric);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	 
}
