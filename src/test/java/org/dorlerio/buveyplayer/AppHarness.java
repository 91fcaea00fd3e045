package org.dorlerio.buveyplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.dorlerio.buveyplayer.activity.HomeActivity;
import org.dorlerio.buveyplayer.activity.TabHome;
import org.dorlerio.buveyplayer.application.DorlerioApplication;
import org.dorlerio.buveyplayer.service.IDorlerioPlayerService;
import org.dorlerio.buveyplayer.stubs.MediaScanner;
import org.dorlerio.buveyplayer.stubs.MediaStoreProvider;
import org.dorlerio.buveyplayer.stubs.SampleCard;
import org.dorlerio.buveyplayer.stubs.ServiceHost;
import org.dorlerio.buveyplayer.stubs.StartApp;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app on the sample card in the Robolectric host and opens its screens as a user does. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppHarness {

	protected Application app;
	protected MediaStoreProvider store;
	protected ServiceHost host;
	protected ActivityController<HomeActivity> player;

	/** Mounts a card, with the sample songs when withMusic, indexes it and creates the app. */
	protected void startApp(boolean withMusic) throws IOException {
		delete(SampleCard.root());
		if (withMusic) {
			SampleCard.lay();
		}
		store = SampleCard.mount();
		app = RuntimeEnvironment.getApplication();
		MediaScanner.install(app, store);
		host = new ServiceHost(app);
	}

	/** Starts the app and opens the player from the launcher, as the start command does. */
	protected HomeActivity openPlayer(boolean withMusic) throws IOException {
		startApp(withMusic);
		StartApp.launch(app);
		player = StartApp.openPlayer(app, host);
		return player.get();
	}

	/** Opens the library from the player's menu. */
	protected ActivityController<TabHome> openLibrary() throws IOException {
		openPlayer(true);
		shadowOf(player.get()).clickMenuItem(11);
		return Robolectric.buildActivity(TabHome.class, shadowOf(app).getNextStartedActivity())
				.setup();
	}

	/** Opens a library tab from the intent that TabHome gives it. */
	protected <T extends Activity> T openTab(TabHome tabHome, String tag, Class<T> type) {
		Intent intent = shadowOf(shadowOf(tabHome.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected IDorlerioPlayerService binder() {
		return IDorlerioPlayerService.Stub.asInterface(host.run().onBind(null));
	}

	protected MediaPlayer mediaPlayer() {
		return ReflectionHelpers.getField(host.run(), "mMediaPlayer");
	}

	protected DorlerioApplication library() {
		return DorlerioApplication.getInstance();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Idles the main looper until the condition holds (work done on other threads), for 10 s at most. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A context-menu item as Android hands it to onContextItemSelected. */
	protected static MenuItem contextItem(int id, final ContextMenu.ContextMenuInfo info) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	protected String id(String title) {
		for (org.dorlerio.buveyplayer.model.ID3 id3 : library().getAllID3List()) {
			if (id3.getTitle().equals(title)) {
				return id3.getSqlId();
			}
		}
		return null;
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
				f.delete();
			}
		}
	}
}
