/*
 * Forwards the integer extra action, defaulting to 4, to the MusicPlayer singleton's
 * onControlAction. When no player instance exists, the broadcast is dropped.
 */
package com.belronix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belronix.apps.player.MusicPlayer;

public class CLMusicReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int action = intent.getIntExtra("action", 4);
        if (MusicPlayer.getInstance() != null) {
            MusicPlayer.getInstance().onControlAction(action);
        }
    }
}
