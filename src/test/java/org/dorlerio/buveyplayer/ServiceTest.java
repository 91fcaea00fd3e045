/*
 * Drives DorlerioPlayerService through the app in the Robolectric host: the state it saves when it
 * ends and restores when it starts, the actions sent by intent, media-button broadcasts, and the
 * audio-focus changes. startService only records an intent here, so each step is followed by
 * host.run(), which creates the service if needed and hands it the intent, or stops it; idle() and
 * idleFor() then run the looper before the asserts read the state through binder().
 */
package org.dorlerio.buveyplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.PowerManager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dorlerio.buveyplayer.activity.HomeActivity;
import org.dorlerio.buveyplayer.activity.SharedFunc;
import org.dorlerio.buveyplayer.service.DorlerioPlayerService;
import org.dorlerio.buveyplayer.service.IDorlerioPlayerService;
import org.dorlerio.buveyplayer.util.SharedPref;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 10 to 13: the playback service's state, intents, media buttons and audio focus. */
public class ServiceTest extends AppHarness {

	/**
	 * host.run() delivers the recorded start at once, so the action has taken effect before the
	 * next assert.
	 */
	private void send(String action) {
		app.startService(new Intent(action).setClass(app, DorlerioPlayerService.class));
		host.run();
	}

	private String title() throws Exception {
		return binder().getID3().getTitle();
	}

	@Test
	public void job10_playbackStateSavedWhenServiceEndsAndRestoredWhenItStarts() throws Exception {
		HomeActivity home = openPlayer(true);
		home.findViewById(R.id.next).performClick();
		home.findViewById(R.id.mode).performClick();
		binder().seek(12000);
		idle();
		// After the menu item with id 13, host.run() returning null shows the service was stopped
		// and destroyed, which is when it saves its state.
		shadowOf(home).clickMenuItem(13);
		assertNull(host.run());
		SharedPreferences pref = SharedPref.getSharedPref(app);
		// The queue holds each song id followed by ";"; the history holds the two songs played;
		// curpos 1 points at Morning Road, the second in the queue.
		assertEquals(id("Blue Hour") + ";" + id("Morning Road") + ";" + id("Night Train") + ";",
				pref.getString("queue", ""));
		assertEquals(id("Blue Hour") + ";" + id("Morning Road") + ";", pref.getString("history", ""));
		assertEquals(1, pref.getInt("curpos", -1));
		assertEquals(12000, pref.getInt("seekpos", -1));
		assertEquals(13, pref.getInt("mode", -1));

		// A start with no action restores the song, the 12000 ms position, mode 13 and the
		// three-song queue, and prev() walks back through the restored history.
		app.startService(new Intent(app, DorlerioPlayerService.class));
		host.run();
		IDorlerioPlayerService binder = binder();
		assertEquals("Morning Road", binder.getID3().getTitle());
		assertEquals(12000, binder.position());
		assertEquals(13, binder.getPlaybackMode());
		assertEquals(3, library().getID3Picker().getID3List().size());
		assertTrue(binder.prev());
		assertEquals("Blue Hour", binder.getID3().getTitle());

		// A queue saved with no history restores no history.
		app.stopService(new Intent(app, DorlerioPlayerService.class));
		host.run();
		pref.edit().remove("history").commit();
		app.startService(new Intent(app, DorlerioPlayerService.class));
		host.run();
		assertFalse(binder().prev());
	}

	@Test
	public void job11_serviceActionsByIntent() throws Exception {
		startApp(true);
		send(DorlerioPlayerService.ACTION_PLAY);
		assertTrue(binder().isPlaying());
		send(DorlerioPlayerService.ACTION_PAUSE);
		assertFalse(binder().isPlaying());
		send(DorlerioPlayerService.ACTION_PLAY_PAUSE);
		assertTrue(binder().isPlaying());
		send(DorlerioPlayerService.ACTION_NEXT);
		assertEquals("Morning Road", title());
		send(DorlerioPlayerService.ACTION_PREV);
		assertEquals("Blue Hour", title());
		send(DorlerioPlayerService.ACTION_STOP);
		assertFalse(binder().isPlaying());
		assertFalse(wakeLock().isHeld());
		send(DorlerioPlayerService.ACTION_PLAY);
		send(DorlerioPlayerService.ACTION_PAUSE);
		// With EMULATE, the shadow player reacts to calls made in a wrong state as a device player
		// does, so stopping after a pause and then playing must still bring playback back.
		shadowOf(mediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		send(DorlerioPlayerService.ACTION_STOP);
		send(DorlerioPlayerService.ACTION_PLAY);
		idle();
		assertTrue(binder().isPlaying());

		// The rows carry only mp3_id; both calls are recorded before one host.run() hands them
		// over, after which the queue is these two songs and Blue Hour plays.
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (String title : new String[] { "Night Train", "Blue Hour" }) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("mp3_id", id(title));
			list.add(row);
		}
		SharedFunc.playListMusic(app, list, 1);
		SharedFunc.playListMusic(app, list, 2);
		host.run();
		assertEquals("Blue Hour", title());
		assertTrue(binder().isPlaying());
		assertEquals(2, library().getID3Picker().getID3List().size());
	}

	@Test
	public void job12_headsetAndMediaButtonsDriveTheService() throws Exception {
		startApp(true);
		send(DorlerioPlayerService.ACTION_PAUSE);
		// Headset hook down and up turns play back on after the pause, media-next moves on to
		// Morning Road, and volume-up changes neither playback nor the song.
		int[][] presses = { { KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK },
				{ KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK },
				{ KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT },
				{ KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP } };
		for (int[] press : presses) {
			app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(press[0], press[1])));
			// The receiver may start the service with an action, so the looper runs first and
			// host.run() then delivers that start.
			idle();
			host.run();
		}
		assertTrue(binder().isPlaying());
		assertEquals("Morning Road", title());
	}

	@Test
	public void job13_audioFocusPausesDucksResumesAndReleases() throws Exception {
		startApp(true);
		send(DorlerioPlayerService.ACTION_PLAY);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The listener passed in the service's latest focus request; calling it stands in for the
		// system changing focus.
		AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio)
				.getLastAudioFocusRequest().listener;

		// A transient loss pauses; the following gain resumes after the delay at full volume 1.0.
		// When playback was paused by the user before the loss, the gain leaves it paused.
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		idle();
		assertFalse(binder().isPlaying());
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		idleFor(1000);
		assertTrue(binder().isPlaying());
		assertEquals(1.0f, shadowOf(mediaPlayer()).getLeftVolume(), 0.001f);
		send(DorlerioPlayerService.ACTION_PAUSE);
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		idleFor(1000);
		assertFalse(binder().isPlaying());
		send(DorlerioPlayerService.ACTION_PLAY);

		// A duckable loss keeps playing with the volume lowered to 0.2.
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		idle();
		assertEquals(0.2f, shadowOf(mediaPlayer()).getLeftVolume(), 0.001f);
		assertTrue(binder().isPlaying());

		// A full loss releases the player, stops playback and lets go of the wake lock; after the
		// later gain, ACTION_PLAY plays again.
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		idle();
		assertNull(mediaPlayer());
		assertFalse(binder().isPlaying());
		assertFalse(wakeLock().isHeld());
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		idleFor(1000);
		send(DorlerioPlayerService.ACTION_PLAY);
		assertTrue(binder().isPlaying());
	}

	private PowerManager.WakeLock wakeLock() {
		// Reads the running service's private mWakeLock by reflection.
		return ReflectionHelpers.getField(host.run(), "mWakeLock");
	}
}
