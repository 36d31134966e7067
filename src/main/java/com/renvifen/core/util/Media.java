/*
 * Plays a raw sound resource once, on its own MediaPlayer, when sound is enabled. It returns
 * without playing if create fails, and the player releases itself after finishing.
 */
package com.renvifen.core.util;

import android.media.MediaPlayer;

import com.renvifen.core.Application;

/**
 * Short sound effects, played only while sounds are on.
 */
public class Media {

    public static void play(int rawResId) {
        if (!Preferences.getInstance().isSoundEnabled()) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(Application.getContext(), rawResId);
        // MediaPlayer.create returns null when the resource cannot be prepared; the sound is then
        // skipped silently.
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Each call makes a new player, so releasing it on completion frees its resources.
                mp.release();
            }
        });
        player.start();
    }
}
