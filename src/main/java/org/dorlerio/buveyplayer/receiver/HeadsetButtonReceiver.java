/*
 * Turns a media-button key-down into an explicit start of DorlerioPlayerService that carries the
 * matching action string. Other broadcasts, key-up events and unmapped keys are dropped before any
 * intent is sent.
 */
package org.dorlerio.buveyplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.dorlerio.buveyplayer.service.DorlerioPlayerService;

/**
 * Receives the media-button presses that DorlerioPlayerService registers it for and hands each
 * press, on its key-down event, to the service as one of the actions it handles.
 */
public class HeadsetButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			return;
		}
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// One press arrives as a down event and then an up event. Acting only on down keeps a
		// single press from toggling play/pause twice.
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
			return;
		}
		String action;
		switch (event.getKeyCode()) {
		// A headset's single hook button acts as play/pause.
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			action = DorlerioPlayerService.ACTION_PLAY_PAUSE;
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			action = DorlerioPlayerService.ACTION_PLAY;
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			action = DorlerioPlayerService.ACTION_PAUSE;
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			action = DorlerioPlayerService.ACTION_STOP;
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			action = DorlerioPlayerService.ACTION_NEXT;
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			action = DorlerioPlayerService.ACTION_PREV;
			break;
		default:
			return;
		}
		// setClass makes the intent explicit, so it reaches the player service with the key's
		// action as the intent action.
		context.startService(new Intent(action).setClass(context,
				DorlerioPlayerService.class));
	}
}
