/*
 * The start command: runs the app in the Robolectric host the way its user opens it. It lays down
 * the sample card, lets the scanner stand-in index it, starts SplashScreen from the launcher
 * intent, waits out the two seconds, opens the player with the service running and bound, and
 * prints what the screens show. Run it with the README's start command.
 */
package org.dorlerio.buveyplayer.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.dorlerio.buveyplayer.R;
import org.dorlerio.buveyplayer.activity.HomeActivity;
import org.dorlerio.buveyplayer.activity.SplashScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

	@Test
	public void start() throws Exception {
		SampleCard.lay();
		MediaStoreProvider store = SampleCard.mount();
		Application app = RuntimeEnvironment.getApplication();
		MediaScanner.install(app, store);

		SplashScreen splash = launch(app);
		print("Splash", ((TextView) splash.findViewById(R.id.versionNumber)).getText());
		HomeActivity home = openPlayer(app, new ServiceHost(app)).get();
		for (int id : new int[] { R.id.title, R.id.artist, R.id.current_time, R.id.all_time }) {
			print("Player", ((TextView) home.findViewById(id)).getText());
		}
	}

	/** Starts the launcher activity of the manifest. */
	public static SplashScreen launch(Application app) {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
	}

	/**
	 * Waits out the splash and opens the player that it starts, in a device's order: the launch
	 * creates, starts (binding to the service), resumes and shows the player in one step; then
	 * the service is created and runs its starts.
	 */
	public static ActivityController<HomeActivity> openPlayer(Application app, ServiceHost host) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ActivityController<HomeActivity> player = Robolectric.buildActivity(HomeActivity.class,
				shadowOf(app).getNextStartedActivity()).create().start().resume().visible();
		host.run();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return player;
	}

	private static void print(String screen, CharSequence text) {
		System.out.println(screen + ": " + text);
	}
}
