/*
 * Lets a user drag on the progress bar seek playback. For user changes while a service exists, it
 * seeks only if the playlist is playing, but it always updates the time label.
 */
package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

final class PlayerProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio48813 player;

    PlayerProgressSeekListener(Audio48813 audioplayer) {
        player = audioplayer;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // flag is the fromUser argument, so setProgress calls made by code do not reach the
        // service.
        if (flag && player.audioService != null) {
            if (player.isPlaylistPlaying()) {
                player.audioService.seekTo(i);
            }
            player.setCurrentTime(TimeFormat.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
