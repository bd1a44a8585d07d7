package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

/**
 * Queue screen's seekbar listener. On a user-driven change, seeks the
 * audio service (when it is playing the playlist) and updates the time
 * readout.
 */
final class QueueSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    QueueSeekBarListener(Audio48955 activity) {
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar pSeekBar, int pProgress, boolean pFromUser) {
        // Progress set from code is ignored, and nothing happens while no service is bound.
        if (pFromUser && activity.audioService != null) {
            // The readout updates even when the service is playing some other playlist.
            if (activity.isServicePlayingPlaylist()) activity.audioService.seekTo(pProgress);
            activity.setCurrentTimeText(TimeFormat.format(pProgress));
        }
    }

    public void onStartTrackingTouch(SeekBar pSeekBar) {
    }

    public void onStopTrackingTouch(SeekBar pSeekBar) {
    }

    final Audio48955 activity;
}
