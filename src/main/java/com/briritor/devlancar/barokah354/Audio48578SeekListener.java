/*
 * Turns user drags on the seek bar into service seeks and time-label updates for Audio48578.
 */
package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

final class Audio48578SeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {

    Audio48578SeekListener(Audio48578 activity) {
        super();
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser) {
        // Progress set from code and drags with no service are ignored; the label follows every
        // user drag, but a seek happens only when isServicePlayingHere holds.
        if (fromUser && activity.audioService != null) {
            if (activity.isServicePlayingHere())
                activity.audioService.seekTo(i);
            activity.setCurrentTime(TimeFormat.format(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar) {}

    public final void onStopTrackingTouch(SeekBar seekbar) {}

    final Audio48578 activity;
}
