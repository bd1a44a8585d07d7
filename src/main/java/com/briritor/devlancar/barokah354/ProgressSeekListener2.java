/*
 * Turns user drags on the seek bar into seeks on the playback service and keeps the time label in
 * step.
 */
package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {

    final Audio48790 player;

    ProgressSeekListener2(Audio48790 audioplayer) {
        player = audioplayer;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Acts only on user drags; programmatic setProgress arrives with fromUser false.
        if (fromUser && player.audioService != null) {
            // Outside playlist playback, a drag moves only the bar and the label. The service
            // position stays where it was, so the label can show a time that playback will not
            // start from.
            if (player.isPlaylistPlaying()) {
                player.audioService.seekTo(progress);
            }
            player.setCurrentTime(TimeFormat.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
