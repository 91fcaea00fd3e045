/*
 * Stand-in for Android's handling of DorlerioPlayerService in the Robolectric host, which only
 * records startService, bindService and stopService. As a device does, it creates the service on
 * its first start, hands each started intent to onStartCommand, answers bindService with the
 * service's binder, and destroys the service when it is stopped.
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
	private int mStartId;
	private int mActions;

	public ServiceHost(Application app) {
		mShadow = Shadows.shadowOf(app);
		mComponent = new ComponentName(app, DorlerioPlayerService.class);
	}

	/**
	 * Runs the starts and the stop recorded since the last call, in that order, and returns the
	 * running service, or null when none runs.
	 */
	public DorlerioPlayerService run() {
		Intent intent;
		while ((intent = mShadow.getNextStartedService()) != null) {
			if (mController == null) {
				mController = Robolectric.buildService(DorlerioPlayerService.class, intent).create();
				mShadow.setComponentNameAndServiceForBindService(mComponent,
						mController.get().onBind(intent));
			}
			mController.get().onStartCommand(intent, 0, ++mStartId);
			if (intent.getAction() != null) {
				mActions++;
			}
		}
		if (mShadow.getNextStoppedService() != null && mController != null) {
			mController.destroy();
			mController = null;
		}
		return mController == null ? null : mController.get();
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
