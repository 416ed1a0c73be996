/*
 * Ignores every broadcast that is not a media button key-down event, maps the key code to one of
 * GNTAudioService's action strings and starts that service with an explicit class. Key codes
 * without a mapping are dropped.
 */
package com.ixlelio.gntutils.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Hands media button presses to GNTAudioService as its ACTION_ intents.
 */
public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // A press delivers both a down and an up event; acting only on down starts the service
        // once per press.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        String action;
        switch (event.getKeyCode()) {
            // The headset hook button and play/pause both toggle playback.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                action = GNTAudioService.ACTION_TOGGLE_PLAYBACK;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                action = GNTAudioService.ACTION_PLAY;
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                action = GNTAudioService.ACTION_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                action = GNTAudioService.ACTION_STOP;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = GNTAudioService.ACTION_NEXT;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = GNTAudioService.ACTION_PREV;
                break;
            default:
                return;
        }
        // setClass makes the intent explicit, so it goes to GNTAudioService itself.
        context.startService(new Intent(action).setClass(context, GNTAudioService.class));
    }
}
