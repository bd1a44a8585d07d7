/*
 * Handles seek-bar moves in Audio48766 made by the user. Progress set from code is ignored,
 * because fromUser is false for it.
 */
package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {

    private final Audio48766 activity;

    SeekBarChangeHandler(Audio48766 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.mAudioService != null) {
            // The service seeks only when isPlayingPlaylist holds, yet the time label follows the
            // thumb either way.
            if (activity.isPlayingPlaylist()) {
                activity.mAudioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormat.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // intentionally empty
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // intentionally empty
    }
}
