/*
 * Plays music in the background through one MediaPlayer whose tracks come from the application's
 * ID3Picker, which holds the queue, position, history and playback mode. Commands arrive as start
 * intents, through the bound IDorlerioPlayerService stub, and from audio focus changes, or from
 * phone call state on older systems. play, next and prev choose an ID3 and call loadResource,
 * which resets or recreates the player, opens the file, prepares it, then either starts it through
 * replay or leaves it paused. The isPause flag, the wake lock and the handler's fade volume are
 * shared by these paths. onCreate restores the saved queue and seek position into a paused player,
 * and onDestroy writes them back to SharedPreferences.
 */
package org.dorlerio.buveyplayer.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.dorlerio.buveyplayer.R;
import org.dorlerio.buveyplayer.activity.HomeActivity;
import org.dorlerio.buveyplayer.application.DorlerioApplication;
import org.dorlerio.buveyplayer.model.ID3;
import org.dorlerio.buveyplayer.model.ID3Picker;
import org.dorlerio.buveyplayer.receiver.HeadsetButtonReceiver;
import org.dorlerio.buveyplayer.util.FileUtils;
import org.dorlerio.buveyplayer.util.SharedPref;
import org.dorlerio.buveyplayer.util.SharedPrefCompat;

public class DorlerioPlayerService extends Service {
	
	// 处理器消息：音量淡出、淡入和焦点变化
    private final int FADEDOWN = 1;
    private final int FADEUP = 2;
    private final int FOCUSCHANGE = 3;
	/**
	 * Application singleton; every track choice here goes through its ID3Picker.
	 */
	private DorlerioApplication mInstance;
	
	private MediaPlayer mMediaPlayer;
	/**
	 * Track chosen last: loadResource opens its file path, startNotification shows its artist and
	 * title, and the binder returns it.
	 */
	private ID3 mPlayingID3;
	
	private TelephonyManager mTelephonyManager;
	private AudioManager mAudioManager;
	private OnAudioFocusChangeListener mAudioFocusListener;
	private Boolean isLossAudioFocus = false;
	/**
	 * Not reference counted, so one release undoes any number of acquires; replay acquires it, and
	 * pause, stop and onDestroy release it only when it is held.
	 */
	private PowerManager.WakeLock mWakeLock;
	
	/**
	 * mCurrentVolume keeps its value between messages. FADEDOWN steps it down by 0.05 every 10 ms
	 * to a floor of 0.2: from 1.0 that takes about 16 steps, roughly 160 ms. FADEUP steps it up by
	 * 0.01 every 10 ms to 1.0: from 0.2 that takes about 80 steps, roughly 800 ms. Each message
	 * reschedules itself until the bound is reached, then clamps the value.
	 */
	private Handler mMediaplayerHandler = new Handler() {
		float mCurrentVolume = 1.0f;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADEDOWN:
				mCurrentVolume -= 0.05f;
				if (mCurrentVolume > .2f) {
					mMediaplayerHandler.sendEmptyMessageDelayed(FADEDOWN, 10);
				} else {
					mCurrentVolume = .2f;
				}
				if (mMediaPlayer != null) {
					mMediaPlayer.setVolume(mCurrentVolume, mCurrentVolume);
				}
				break;
			case FADEUP:
				mCurrentVolume += 0.01f;
				if (mCurrentVolume < 1.0f) {
					mMediaplayerHandler.sendEmptyMessageDelayed(FADEUP, 10);
				} else {
					mCurrentVolume = 1.0f;
				}
				if (mMediaPlayer != null) {
					mMediaPlayer.setVolume(mCurrentVolume, mCurrentVolume);
				}
				break;
			case FOCUSCHANGE:
				// Focus messages are only posted by the listener that onCreate registers on FROYO
				// and later.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					switch (msg.arg1) {
					// Ducking lowers the player's volume to 0.2 directly and keeps it playing.
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
						if (mMediaPlayer != null) {
							mMediaPlayer.setVolume(.2f, .2f);
						}
						break;
					// The flag records, before pausing, whether music was playing, so that
					// AUDIOFOCUS_GAIN resumes only playback it stopped itself. A pause made by the
					// user stays paused.
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
						isLossAudioFocus = isPlaying();
						pause();
						break;
					// Playback resumes only if the transient loss paused it. play() then takes its
					// paused branch and restarts the same track at its position. In every gain
					// case, pending FADEDOWN messages are dropped and a FADEUP chain starts.
					case AudioManager.AUDIOFOCUS_GAIN:
						if (isLossAudioFocus) {
							isLossAudioFocus = false;
							mMediaPlayer.setVolume(.2f, .2f);
							play();
						}
						mMediaplayerHandler.removeMessages(FADEDOWN);
						mMediaplayerHandler.sendEmptyMessage(FADEUP);
						break;
					// Permanent loss releases the player and sets it to null, which is why other
					// paths here check mMediaPlayer for null; loadResource() creates a new one.
					// Nothing is left paused or to resume, and the wake lock is let go.
					case AudioManager.AUDIOFOCUS_LOSS:
						if (mMediaPlayer != null) {
							stop();
							mMediaPlayer.release();
							mMediaPlayer = null;
							isLossAudioFocus = false;
						}
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	public static final String ACTION_BROADCAST_NEXT_LOADED = "dorlerio.broadcast.action.nextloaded";
	
	private Boolean isPausedByCall = false;
	private Boolean isPause = false;
	
	// action in Intent
	public static final String ACTION_PLAY = "dorlerio.action.play";
	public static final String ACTION_STOP = "dorlerio.action.stop";
	public static final String ACTION_PAUSE = "dorlerio.action.pause";
	public static final String ACTION_PLAY_PAUSE = "dorlerio.action.playpause";
	public static final String ACTION_NEXT = "dorlerio.action.next";
	public static final String ACTION_PREV = "dorlerio.action.prev";
	public static final String ACTION_PLAY_LIST = "dorlerio.action.playlist";

	/**
	 * Remote interface handed to bound clients. Most calls delegate to the service's own methods,
	 * and position and duration return 0 while no player exists.
	 */
	private final IBinder mBinder = new IDorlerioPlayerService.Stub() {

		@Override
		public void openFile(String path) throws RemoteException {
		}

		public boolean isPlaying() throws RemoteException {
			return DorlerioPlayerService.this.isPlaying();
		}

		// True when the service is neither paused nor playing: after stop(), after a failed load
		// (which clears isPause), or before any track is loaded.
		public boolean isReleased() throws RemoteException {
			return !isPause && !isPlaying();
		}

		public void stop() throws RemoteException {
			DorlerioPlayerService.this.stop();
		}

		public void pause() throws RemoteException {
			DorlerioPlayerService.this.pause();
		}

		public boolean play() throws RemoteException {
			return DorlerioPlayerService.this.play();
		}

		public boolean prev() throws RemoteException {
			return DorlerioPlayerService.this.prev();
		}

		public boolean next() throws RemoteException {
			return DorlerioPlayerService.this.next();
		}

		@Override
		public void setLooping(boolean isLooping) throws RemoteException {
			DorlerioPlayerService.this.setLooping(isLooping);
		}

		@Override
		public int getPlaybackMode() throws RemoteException {
			return mInstance.getID3Picker().getPlaybackMode();
		}

		public int position() throws RemoteException {
			return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
		}

		// Returns true only if seekTo did not throw; after a failure it seeks back to the start.
		public boolean seek(int pos) throws RemoteException {
			boolean seeked = false;
			if (mMediaPlayer != null) {
				try {
					mMediaPlayer.seekTo(pos);
					seeked = true;
				} catch (Exception e) {
					mMediaPlayer.seekTo(0);
				}
			}
			return seeked;
		}

		public ID3 getID3() throws RemoteException {
			return mPlayingID3;
		}

		public int duration() throws RemoteException {
			return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
		}
	};

	/**
	 * Returns false both when the player is null, as after a permanent focus loss, and when it
	 * throws, so callers need no null check.
	 */
	public Boolean isPlaying() {
		Boolean isPlay = false;
		try {
			isPlay = mMediaPlayer.isPlaying();
		} catch (Exception e) {
		}
		return isPlay;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = DorlerioApplication.getInstance();
		// The player must exist before reloadQueue, which loads a track into it and reads its
		// duration.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setWakeMode(getApplicationContext(),
				PowerManager.PARTIAL_WAKE_LOCK);
		// The restored track is left paused, so the first play() resumes it rather than loading
		// the first track of the queue.
		reloadQueue();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mAudioFocusListener = new OnAudioFocusChangeListener() {
				public void onAudioFocusChange(int focusChange) {
					// 交给处理器处理焦点变化
					mMediaplayerHandler.obtainMessage(FOCUSCHANGE, focusChange,
							0).sendToTarget();
				}
			};
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Focus is requested once, for the music stream. Changes are posted to the handler, so
			// they are handled on the handler's thread together with the fades.
			mAudioManager.requestAudioFocus(mAudioFocusListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			mAudioManager
					.registerMediaButtonEventReceiver(new ComponentName(
							getPackageName(),
							HeadsetButtonReceiver.class.getName()));
		} else {
			// Without the focus API, the phone state listener pauses playback during a call
			// instead.
			mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			mTelephonyManager.listen(new PlayerPhoneStateListener(),
					PhoneStateListener.LISTEN_CALL_STATE);
		}
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
	    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
	    mWakeLock.setReferenceCounted(false);
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending fades would otherwise reach the player after it is released below.
		mMediaplayerHandler.removeCallbacksAndMessages(null);
		endNotification();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mAudioManager.abandonAudioFocus(mAudioFocusListener);
		}
		// Runs before the player is released, because it reads the current playback position from
		// the player.
		saveQueue();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
	
	// 保存当前播放列表和播放位置等
	private void saveQueue() {
		// Each id is written followed by ';', so ids 5 and 12 are stored as "5;12;". The list that
		// held the queue ids is then emptied and refilled with the history. History is written
		// only when it is not empty; otherwise any older saved value stays.
		SharedPreferences.Editor ed = SharedPref.getSharedPref(this).edit();
		StringBuilder q = new StringBuilder();
		List<ID3> list = mInstance.getID3Picker().getID3List();
		int len = list.size();
		for (int i = 0; i < len; i++) {
			q.append(list.get(i).getSqlId());
			q.append(";");
		}
		ed.putString("queue", q.toString());
		list.clear();
		list.addAll(mInstance.getID3Picker().getID3HistoryList());
		if (!mInstance.getID3Picker().isEmptyHistory()) {
			q.setLength(0);
			len = list.size();
			for (int i = 0; i < len; i++) {
				q.append(list.get(i).getSqlId());
				q.append(";");
			}
			ed.putString("history", q.toString());
		}
		ed.putInt("curpos", mInstance.getID3Picker().getPosition());
		// No seek position is saved once the player has been released.
		if (mMediaPlayer != null) {
			ed.putInt("seekpos", mMediaPlayer.getCurrentPosition());
		}
		ed.putInt("mode", mInstance.getID3Picker().getPlaybackMode());
		SharedPrefCompat.apply(ed);
	}
	
	// 加载历史播放列表和播放位置等
	private void reloadQueue() {
		// Splits on ';', so each ';' ends one id: "5;12;" gives ["5", "12"], while "5;12" gives
		// only ["5"], because text after the last ';' is dropped.
		if (mInstance.hasMusic()) {
			List<String> list = new ArrayList<String>();
			SharedPreferences sharedPref = SharedPref.getSharedPref(this);
			
			StringBuilder sb = new StringBuilder();
			String q = sharedPref.getString("queue", "");
			int qlen = q.length();
			for (int i = 0; i < qlen; i++) {
				char c = q.charAt(i);
				if (c == ';') {
					list.add(sb.toString());
					sb.setLength(0);
				} else {
					sb.append(c);
				}
			}
			
			// 历史列表没有播放列表
			if (list.isEmpty()) {
				// With no saved queue, all music is loaded. If that also fails, the saved keys are
				// removed and no track is loaded.
				if (!mInstance.loadID3Picker(true)) {
					// 扫描的列表也没有
					removeSharedPref();
					return;
				}
				mInstance.getID3Picker().setPosition(0);
				mPlayingID3 = mInstance.getID3Picker().getID3(0);
			} else {
				// If the saved ids cannot be loaded, all music is loaded instead and the saved
				// keys are removed.
				if (!mInstance.loadID3Picker(list, true)) {
					// 加载失败时改为加载全部音乐
					mInstance.loadID3Picker(true);
					removeSharedPref();
				}
				
				//设置位置
				int pos = sharedPref.getInt("curpos", 0);
				// An out-of-range saved position falls back to the first track; for example,
				// curpos 7 with 5 tracks loaded gives 0.
				if (pos < 0 || pos >= mInstance.getAllID3List().size()) {
					pos = 0;
				}
				
				mInstance.getID3Picker().setPosition(pos);
				mPlayingID3 = mInstance.getID3Picker().getID3NoHistory(pos);
			}
			
			loadResource(false);
			
			//设置播放进度
			int seekpos = sharedPref.getInt("seekpos", 0);
			int duration = mMediaPlayer.getDuration();
			// The saved position is used only if it lies strictly between 0 and the duration:
			// 30000 with a 200000 ms track seeks to 30000, while 250000 seeks to 0.
			mMediaPlayer.seekTo(seekpos > 0 && seekpos < duration ? seekpos : 0);
			
			//设置播放模式
			int mode = sharedPref.getInt("mode", ID3Picker.PLAYMODE_SEQUENCE);
			// Sequence mode is used when no mode was saved.
			mInstance.getID3Picker().setPlaybackMode(mode);
			
			//加载历史
			q = sharedPref.getString("history", "");
			qlen = q.length();
			// The queue's ids are cleared first, so no saved history loads none. Fewer than two
			// characters cannot hold an id and its ';'.
			list.clear();
			if (qlen > 1) {
				sb.setLength(0);
				for (int i = 0; i < qlen; i++) {
					char c = q.charAt(i);
					if (c == ';') {
						list.add(sb.toString());
						sb.setLength(0);
					} else {
						sb.append(c);
					}
				}
			}
			mInstance.loadID3History(list);
		}
	}
	
	/**
	 * Clears the saved queue, position and history, but keeps the playback mode.
	 */
	private void removeSharedPref() {
		SharedPreferences.Editor editor = SharedPref.getSharedPref(this).edit();
		editor.remove("queue");
		editor.remove("curpos");
		editor.remove("folderpath");
		editor.remove("history");
		editor.remove("seekpos");
		SharedPrefCompat.apply(editor);
	}

	/**
	 * Ringing pauses playback only if it is playing, and the flag makes idle resume only a pause
	 * this listener made. Other call states are ignored.
	 */
	private class PlayerPhoneStateListener extends PhoneStateListener {
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (isPausedByCall) {
					isPausedByCall = false;
					play();
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if (isPlaying()) {
					isPausedByCall = true;
					pause();
				}
				break;
			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart can pass a null intent, which is ignored.
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(ACTION_PLAY)) {
					play();
				} else if (action.equals(ACTION_STOP)) {
					stop();
				} else if (action.equals(ACTION_PAUSE)) {
					pause();
				} else if (action.equals(ACTION_PLAY_PAUSE)) {
					if (isPlaying()) {
						pause();
					} else {
						play();
					}
				} else if (action.equals(ACTION_PREV)) {
					prev();
				} else if (action.equals(ACTION_NEXT)) {
					next();
				} else if (action.equals(ACTION_PLAY_LIST)) {
					List<String> trackIdList =
							intent.getStringArrayListExtra("playlist");
                    // Reads the extra under the key "positon" as written, defaulting to -1, so a
                    // missing or out-of-range index loads nothing: with 4 ids, index 4 is ignored.
                    // A valid index starts playing at once.
                    int position = intent.getExtras().getInt("positon", -1);
                    if (trackIdList != null && position >= 0
                    		&& position < trackIdList.size()) {
                    	mInstance.loadID3Picker(trackIdList, false);
                    	mPlayingID3 = mInstance.getID3Picker().getID3(position);
                    	loadResource(true);
                    }
				}
			}
		}
		return START_STICKY;
	}
	
	/**
	 * Shared by resuming from pause and by loadResource(true). Starting playback also fades the
	 * volume up, takes the wake lock and posts the notification.
	 */
	private void replay() {
		mMediaPlayer.start();
		mMediaplayerHandler.removeMessages(FADEDOWN);
		mMediaplayerHandler.sendEmptyMessage(FADEUP);
		mWakeLock.acquire();
		startNotification();
	}

	/**
	 * A paused player resumes at its position. Otherwise the picker is filled with all music if it
	 * is empty, and the first track, getID3(0), is loaded and started. The method returns false
	 * only when there is no music at all.
	 */
	public Boolean play() {
		Boolean isSuccess = true;
		if (isPause) {
			isPause = false;
			replay();
		} else {
			if (mInstance.getID3Picker().isEmpty()) {
				if (!mInstance.hasMusic()) {
					isSuccess = false;
				} else {
					mInstance.loadID3Picker(true);
				}
			}
			if (isSuccess) {
				mPlayingID3 = mInstance.getID3Picker().getID3(0);
				loadResource(true);
			}
		}
		return isSuccess;
	}

	/**
	 * Marks the service paused, so the next play() restarts this player instead of loading a
	 * track.
	 */
	public void pause() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
			isPause = true;
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
	}

	/**
	 * A stopped player is neither paused nor playing, so the next play() loads the track again.
	 */
	public void stop() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			isPause = false;
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
	}

	/**
	 * Steps back through the picker's history, not through the queue, and returns false when the
	 * history is empty. isPlaying() is read before loadResource resets the player, so the old
	 * track's playing or paused state carries over.
	 */
	public Boolean prev() {
		Boolean isSuccess = true;
		if (mInstance.getID3Picker().isEmpty()) {
			if (!mInstance.hasMusic()) {
				return false;
			} else {
				mInstance.loadID3Picker(true);
			}
		}
		
		if (mInstance.getID3Picker().isEmptyHistory()) {
			isSuccess = false;
		} else {
			mPlayingID3 = mInstance.getID3Picker().getHistoryID3();
			loadResource(isPlaying());
		}
		return isSuccess;
	}

	/**
	 * Keeps the current playing or paused state; completion calls next(true) so that playback
	 * continues.
	 */
	public Boolean next() {
		return next(isPlaying());
	}
	
	private Boolean next(Boolean isPlay) {
		Boolean isSuccess = true;
		if (mInstance.getID3Picker().isEmpty()) {
			if (!mInstance.hasMusic()) {
				isSuccess = false;
			} else {
				mInstance.loadID3Picker(true);
			}
		}
		if (isSuccess) {
			mPlayingID3 = mInstance.getID3Picker().getNextID3();
			loadResource(isPlay);
		}
		return isSuccess;
	}

	// 加载当前曲目，isPlay 为 false 时保持暂停状态
	private void loadResource(Boolean isPlay) {
		// A player released on a lasting focus loss is created again.
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
		} else {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		}
		FileInputStream fis = null;
		try {
			String path = mPlayingID3.getFilePath();
			// The player stays reset with no source, and isPause is cleared so a later play()
			// loads a track again.
			if (!FileUtils.isFileExist(path)) {
				//  如果文件不存在，弹出提示
				Toast.makeText(getApplicationContext(), R.string.no_music_dialog,
						Toast.LENGTH_SHORT).show();
				isPause = false;
				return;
			}
			
			fis = new FileInputStream(new File(path));
			// The player is given the file's descriptor. The stream is closed only after prepare()
			// has read from it.
			mMediaPlayer.setDataSource(fis.getFD());
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.prepare();
			fis.close();
		} catch (Exception e) {
			// A track that cannot be opened or prepared is not started, and is not left paused for
			// play() to resume; its stream is closed.
			e.printStackTrace();
			isPause = false;
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception ignored) {
			}
			return;
		}
		int mode = mInstance.getID3Picker().getPlaybackMode();
		// Repeat mode turns on looping of the single track.
		mMediaPlayer.setLooping(mode == ID3Picker.PLAYMODE_REPEAT);
		// Sent after each successful load, whether or not the track starts.
		sendBroadcast(new Intent(ACTION_BROADCAST_NEXT_LOADED));
		// Listeners are set again on each load because the player may be a newly created one.
		setMediaListener(mMediaPlayer);
		
		if (isPlay) {
			replay();
		} else {
			// Paused rather than stopped, so a prepared track waits for play() to resume it.
			isPause = true;
		}
	}

	/**
	 * Affects only the current player; the next loadResource sets looping again from the playback
	 * mode.
	 */
	public void setLooping(boolean isLooping) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setLooping(isLooping);
		}
	}

	private void setMediaListener(MediaPlayer mp) {
		// Fires at the end of each track unless looping is on. next(true) advances and starts the
		// following track.
		mp.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				next(true);
			}
		});
		mp.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Resets the player after an error. Returning true marks the error as handled, so
				// MediaPlayer does not also call the completion listener.
				try {
					mMediaPlayer.reset();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
	}

	/**
	 * Posted each time playback starts, under the same id 1017 that endNotification cancels, so
	 * each post replaces the last. Tapping it opens HomeActivity.
	 */
	private void startNotification() {
		String tickerText = mPlayingID3.getArtist() + " - "
				+ mPlayingID3.getTitle();
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		@SuppressWarnings("deprecation")
		Notification notification = new Notification(R.drawable.title,
				tickerText, System.currentTimeMillis());
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, HomeActivity.class), 0);
		notification.setLatestEventInfo(this, "DorlerioPlayer", tickerText,
				pendingIntent);
		nm.notify(1017, notification);
	}

	/**
	 * Called only from onDestroy; pausing or stopping leaves the notification in place.
	 */
	private void endNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1017);
	}
}
