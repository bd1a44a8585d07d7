/*
 * Turns user drags on the seek bar into player seeks and keeps the elapsed-time label in step. The
 * touch start and stop callbacks do nothing.
 */
package com.briritor.devlancar.barokah354;

import android.widget.SeekBar;

final class SeekBarListener48789
        implements SeekBar.OnSeekBarChangeListener {

    final Audio48789 audio;

    SeekBarListener48789(final Audio48789 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar,
                                        final int progress,
                                        final boolean fromUser) {

        // Programmatic setProgress calls arrive with fromUser false, so the progress timer's own
        // updates never trigger a seek.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlaylistActive()) {
                audio.audioService.seekTo(progress);
            }

            // The label follows the thumb even when isPlaylistActive() blocks the seek.
            audio.setTimeCurrent(TimeFormat.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
