/*
 * Stand-in for Android's handling of DorlerioPlayerService in the Robolectric host, which only
 * records startService, bindService and stopService. As a device does, it creates the service on
 * its first start, hands each started intent to onStartCommand, answers bindService with the
 * service's binder (a device hands it on once the service is created; here the service is built
 * before, and onBind only returns its binder field), and destroys the service when it is stopped.
 */
package org.dorlerio.buveyplayer.stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.dorlerio.buveyplayer.service.DorlerioPlayerService;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

public class ServiceHost {

	private final ShadowApplication mShadow;
	private final ComponentName mComponent;
	private ServiceController<DorlerioPlayerService> mController;
	private boolean mCreated;
	private int mStartId;
	private int mActions;

	public ServiceHost(Application app) {
		mShadow = Shadows.shadowOf(app);
		mComponent = new ComponentName(app, DorlerioPlayerService.class);
		build();
	}

	/** Builds the next service, not yet created, and answers bindService with its binder. */
	private void build() {
		mController = Robolectric.buildService(DorlerioPlayerService.class);
		mShadow.setComponentNameAndServiceForBindService(mComponent, mController.get().onBind(null));
	}

	/**
	 * Runs the starts and the stop recorded since the last call, in that order, and returns the
	 * running service, or null when none runs.
	 */
	public DorlerioPlayerService run() {
		Intent intent;
		while ((intent = mShadow.getNextStartedService()) != null) {
			if (!mCreated) {
				mController.withIntent(intent).create();
				mCreated = true;
			}
			mController.get().onStartCommand(intent, 0, ++mStartId);
			if (intent.getAction() != null) {
				mActions++;
			}
		}
		if (mShadow.getNextStoppedService() != null && mCreated) {
			mController.destroy();
			mCreated = false;
			build();
		}
		return mCreated ? mController.get() : null;
	}

	/**
	 * Waits up to five seconds for an action sent from another thread and runs it. Robolectric
	 * records bindService among the starts too; those intents carry no action.
	 */
	public DorlerioPlayerService awaitStart() throws InterruptedException {
		int before = mActions;
		for (int i = 0; i < 500 && mActions == before; i++) {
			Thread.sleep(10);
			run();
		}
		return run();
	}
}
