package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

/**
 * Player screen's seekbar listener. On a user-driven change, seeks the
 * audio service (when it is playing the playlist) and updates the
 * on-screen time readout. Programmatic progress changes are ignored.
 */
final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    PlayerSeekBarListener(Audio48935 activity) {
        this.activity = activity;
    }


    public void onProgressChanged(SeekBar pSeekBar, int pProgress, boolean pFromUser) {
        // Progress set from code, such as the progress runnable's updates, is ignored so it never
        // seeks the service.
        if (!pFromUser)
            return;
        if (activity.audioService != null) {
            // Seeks only when the service plays this playlist, but the time readout still follows
            // the thumb.
            if (activity.isPlayingPlaylist())
                activity.audioService.seekTo(pProgress);
            activity.setTimeCurrent(TimeFormat.format(pProgress));
        }
    }

    public void onStartTrackingTouch(SeekBar pSeekBar) {
    }

    public void onStopTrackingTouch(SeekBar pSeekBar) {
    }

    final Audio48935 activity;
}
