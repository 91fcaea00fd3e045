/*
 * Checks the splash screen, the player screen and the notification through the harness. The player
 * is opened as the launcher opens it, then its buttons, seek bar, gestures and menu are pressed.
 * The checks read what the binder, the MediaPlayer, view texts, toasts and the notification
 * report. Work done on other threads, such as artwork and lyric loading, is awaited with waitFor
 * before asserting.
 */
package org.dorlerio.buveyplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import org.dorlerio.buveyplayer.activity.HomeActivity;
import org.dorlerio.buveyplayer.activity.SplashScreen;
import org.dorlerio.buveyplayer.activity.TabHome;
import org.dorlerio.buveyplayer.lyric.LyricView;
import org.dorlerio.buveyplayer.stubs.SampleCard;
import org.dorlerio.buveyplayer.stubs.StartApp;
import org.dorlerio.buveyplayer.util.SharedPref;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1 to 9 and 14: the splash, the player screen and the notification. */
public class PlayerTest extends AppHarness {

	@Test
	public void job01_launchShowsVersionThenPlayerWithLibraryFromMediaStore() throws Exception {
		startApp(true);
		SplashScreen splash = StartApp.launch(app);
		assertEquals("Version 1.0", text(splash, R.id.versionNumber));
		assertEquals(3, library().getAllID3List().size());
		// The library is already loaded while the splash shows. The player starts once the
		// splash's delay ends, between 1900 and 2000 ms.
		idleFor(1900);
		assertNull(shadowOf(app).peekNextStartedActivity());
		idleFor(100);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void job02_playPauseButtonDrivesTheService() throws Exception {
		HomeActivity home = openPlayer(true);
		home.findViewById(R.id.play_pause).performClick();
		assertTrue(binder().isPlaying());
		home.findViewById(R.id.play_pause).performClick();
		assertFalse(binder().isPlaying());
	}

	@Test
	public void job02_playWithEmptyLibraryToastsNoMusic() throws Exception {
		HomeActivity home = openPlayer(false);
		// With no songs the artist field reads "no music", and pressing play only shows a toast.
		assertEquals("no music", text(home, R.id.artist));
		home.findViewById(R.id.play_pause).performClick();
		assertEquals("no music", toast());
		assertFalse(binder().isPlaying());
	}

	@Test
	public void job03_nextAndPreviousWalkThePlayHistory() throws Exception {
		HomeActivity home = openPlayer(true);
		assertEquals("Title: Blue Hour", text(home, R.id.title));
		// Next moves to the following song, and previous steps back through what was played. With
		// nothing earlier, previous shows a toast.
		home.findViewById(R.id.next).performClick();
		idle();
		assertEquals("Title: Morning Road", text(home, R.id.title));
		home.findViewById(R.id.prev).performClick();
		idle();
		assertEquals("Title: Blue Hour", text(home, R.id.title));
		home.findViewById(R.id.prev).performClick();
		assertEquals("no play history", toast());
	}

	@Test
	public void job04_modeButtonCyclesModesAndRepeatLoopsTheTrack() throws Exception {
		HomeActivity home = openPlayer(true);
		ImageView mode = (ImageView) home.findViewById(R.id.mode);
		int[] images = { R.anim.random, R.anim.repeat, R.anim.sequence };
		// Each press moves to the next mode, 13 then 11 then 12, each with its own image. Only
		// mode 11 makes the MediaPlayer loop the track.
		int[] modes = { 13, 11, 12 };
		for (int i = 0; i < 3; i++) {
			mode.performClick();
			assertEquals(modes[i], binder().getPlaybackMode());
			assertEquals(images[i], shadowOf(mode.getBackground()).getCreatedFromResId());
			assertEquals(modes[i] == 11, mediaPlayer().isLooping());
		}
	}

	@Test
	public void job05_seekBarAndTimesFollowPlaybackAndDraggingSeeks() throws Exception {
		HomeActivity home = openPlayer(true);
		SeekBar seekBar = (SeekBar) home.findViewById(R.id.seekbar);
		assertEquals("0:30", text(home, R.id.all_time));
		// The seek bar's maximum is the song length in ms, and 30 s is shown as "0:30".
		assertEquals(SampleCard.DURATION, seekBar.getMax());
		home.findViewById(R.id.play_pause).performClick();
		idleFor(2100);
		assertEquals("0:02", text(home, R.id.current_time));
		// Touching the bar pauses playback. Releasing at 15000 ms seeks there and resumes, so 1.1
		// s later the time reads "0:16".
		home.onStartTrackingTouch(seekBar);
		assertFalse(binder().isPlaying());
		home.onProgressChanged(seekBar, 15000, true);
		home.onStopTrackingTouch(seekBar);
		idle();
		assertTrue(binder().isPlaying());
		assertEquals(15000, binder().position());
		idleFor(1100);
		assertEquals("0:16", text(home, R.id.current_time));
	}

	@Test
	public void job06_trackInfoAndAlbumArt() throws Exception {
		final HomeActivity home = openPlayer(true);
		final ImageView art = (ImageView) home.findViewById(R.id.artwork);
		// The art is loaded off the main thread, and the first song's art is an 8-pixel-wide
		// bitmap.
		waitFor(() -> shadowOf(art.getDrawable()).getCreatedFromResId() != R.drawable.artwork);
		assertEquals(8, ((BitmapDrawable) art.getDrawable()).getBitmap().getWidth());
		assertEquals("Artist: Sam Cole", text(home, R.id.artist));
		home.findViewById(R.id.next).performClick();
		waitFor(() -> text(home, R.id.title).equals("Title: Morning Road"));
		// The next song has no art, so once its load has had time, the default artwork drawable
		// remains.
		Thread.sleep(500);
		idle();
		assertEquals(R.drawable.artwork, shadowOf(art.getDrawable()).getCreatedFromResId());
		assertEquals("Artist: Lena Hart", text(home, R.id.artist));
	}

	@Test
	public void job07_lyricFoundByTitleOrFileNameFollowsPlaybackAndPageIsKept() throws Exception {
		HomeActivity home = openPlayer(true);
		// The lyric file sits under a subfolder of Lyrics and is named after the song's file, not
		// its title.
		SampleCard.write("Lyrics/old/morning_road.lrc", "[00:02.00]Road line\n".getBytes());
		ViewFlipper flipper = (ViewFlipper) home.findViewById(R.id.flipper);
		// A leftward fling turns the flipper to the lyric page, child 1.
		home.onFling(MotionEvent.obtain(0, 0, 0, 300, 100, 0),
				MotionEvent.obtain(0, 0, 0, 100, 100, 0), -500, 0);
		assertEquals(1, flipper.getDisplayedChild());

		home.findViewById(R.id.next).performClick();
		waitFor(() -> library().getLyricInfo() != null);
		assertEquals("Road line", library().getLyricInfo().getLyricList().get(0).get("Lyric"));

		// Night Train's lyric is found by title and has three lines. After 5.5 s of play the view
		// is on index 1.
		home.findViewById(R.id.next).performClick();
		home.findViewById(R.id.play_pause).performClick();
		waitFor(() -> library().getLyricInfo() != null
				&& library().getLyricInfo().getLyricList().size() == 3);
		assertEquals("Night Train", library().getLyricInfo().getTitle());
		idleFor(5500);
		assertEquals(1, (int) ReflectionHelpers.getField(home.findViewById(R.id.lyric), "index"));

		// A new player screen opens on the page the last one was left on.
		player.pause().stop().destroy();
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).create().get();
		assertEquals(1, ((ViewFlipper) again.findViewById(R.id.flipper)).getDisplayedChild());
	}

	@Test
	public void job08_longPressOnLyricPageSetsAndKeepsTheFontSize() throws Exception {
		HomeActivity home = openPlayer(true);
		LyricView lyric = (LyricView) home.findViewById(R.id.lyric);
		((ViewFlipper) home.findViewById(R.id.flipper)).setDisplayedChild(1);
		// A long press on the lyric page offers five sizes, with item 2 checked. Choosing item 0
		// sets size 24, saves it under "lyric_font_size", and a new LyricView starts with that
		// size.
		home.onLongPress(null);
		assertEquals(5, shadowOf(dialog()).getAdapter().getCount());
		assertEquals(2, dialog().getListView().getCheckedItemPosition());
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(24, lyric.getLyricSize());
		assertEquals(24, SharedPref.getIntPref(app, "lyric_font_size"));
		assertEquals(24, new LyricView(home).getLyricSize());
	}

	@Test
	public void job09_menuOpensLibraryShowsAboutAndExitClosesEverything() throws Exception {
		TabHome tabHome = openLibrary().get();
		HomeActivity home = player.get();
		// Item 12 shows About with the version. Item 13 finishes both the player and library
		// screens and stops the service.
		shadowOf(home).clickMenuItem(12);
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("Version: 1.0"));
		shadowOf(home).clickMenuItem(13);
		idle();
		assertTrue(home.isFinishing());
		assertTrue(tabHome.isFinishing());
		assertNull(host.run());
	}

	@Test
	public void job14_notificationShowsArtistAndTitleAndOpensThePlayer() throws Exception {
		HomeActivity home = openPlayer(true);
		NotificationManager manager = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		home.findViewById(R.id.play_pause).performClick();
		// The notification's ticker reads "artist - title", and its click intent opens
		// HomeActivity. Exiting removes the notification.
		Notification notification = shadowOf(manager).getNotification(1017);
		assertEquals("Sam Cole - Blue Hour", notification.tickerText.toString());
		assertEquals(HomeActivity.class.getName(), shadowOf(notification.contentIntent)
				.getSavedIntent().getComponent().getClassName());
		shadowOf(home).clickMenuItem(13);
		host.run();
		assertNull(shadowOf(manager).getNotification(1017));
	}
}
