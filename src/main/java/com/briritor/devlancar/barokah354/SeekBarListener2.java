package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

/**
 * SeekBar change listener that seeks the audio service and updates the
 * time display when the user moves the seek bar.
 */
final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {

    private final Audio48956 activity;

    SeekBarListener2(Audio48956 activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes, such as the updater's setProgress, are ignored; only user
        // drags act.
        if (fromUser && activity.audioService != null) {
            // When not playing, no seek is made, but the time text still follows the thumb.
            if (activity.isServicePlaying()) {
                activity.audioService.seekTo(progress);
            }
            activity.setTimeCurrent(TimeFormat.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
