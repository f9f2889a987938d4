/*
 * Filters media-button broadcasts down to single key presses. It maps each supported key code to a
 * command word and re-broadcasts that word, limited to this app's own package.
 */
package com.jalnolix.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Media-button receiver that MusicService registers with AudioManager. Each key press (on its
 * first ACTION_DOWN) becomes a "com.bluetooth.music.musicservicecommand" broadcast whose
 * "command" extra MusicService acts on.
 */
public class BluetoothBoxControl extends BroadcastReceiver {
    public static final String SERVICECMD = "com.bluetooth.music.musicservicecommand";
    public static final String CMDNAME = "command";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the first down event counts: up events and auto-repeats while a key is held are
        // dropped, so one press sends one command.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN
                || event.getRepeatCount() > 0) {
            return;
        }
        String command = null;
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_MEDIA_NEXT:
            command = "next";
            break;
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            command = "pre";
            break;
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        // The headset hook button shares the toggle command with the play/pause key.
        case KeyEvent.KEYCODE_HEADSETHOOK:
            command = "play-pause";
            break;
        case KeyEvent.KEYCODE_MEDIA_PLAY:
            command = "play";
            break;
        case KeyEvent.KEYCODE_MEDIA_PAUSE:
            command = "pause";
            break;
        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            command = "fastforward";
            break;
        case KeyEvent.KEYCODE_MEDIA_REWIND:
            command = "rewind";
            break;
        // Unmapped keys leave command null, and nothing is sent.
        default:
            break;
        }
        if (command != null) {
            Intent i = new Intent(SERVICECMD);
            // setPackage limits delivery to receivers in this app's package.
            i.setPackage(context.getPackageName());
            i.putExtra(CMDNAME, command);
            context.sendBroadcast(i);
        }
    }
}
