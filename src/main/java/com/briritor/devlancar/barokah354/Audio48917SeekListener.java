/*
 * Reacts only to changes made by the user. With a service bound, it seeks only while the activity
 * is playing its playlist, and updates the elapsed-time text in either case. Start and stop of
 * touch tracking do nothing.
 */
package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

// seek listener
final class Audio48917SeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio48916 audio;

    Audio48917SeekListener(Audio48916 audio) {
        this.audio = audio;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (fromUser) {

            if (audio.audioService != null) {
                if (audio.isPlayingPlaylist()) {
                    audio.audioService.seekTo(progress);
                }

                audio.setCurrentTime(TimeFormat.format(progress));
            }
        }
    }
}
