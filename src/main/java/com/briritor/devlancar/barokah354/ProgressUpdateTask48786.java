/*
 * Copies the player position to the seek bar and the elapsed-time label. While the player is
 * playing, it re-posts progressRunnable one second later, so the loop ends once playback stops.
 */
package com.briritor.devlancar.barokah354;

final class ProgressUpdateTask48786 implements Runnable {

    final Audio50387 audio;

    ProgressUpdateTask48786(final Audio50387 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService == null) {
            return;
        }

        if (audio.seekBar != null) {
            final int currentPosition =
                    audio.audioService.getPosition();

            // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of a
            // formatted -1.
            if (currentPosition != -1) {
                audio.seekBar.setProgress(currentPosition);
                audio.setCurrentTime(
                        TimeFormat.format(currentPosition));
            } else {
                audio.seekBar.setProgress(currentPosition);
                audio.setCurrentTime("0:00");
            }

            if (audio.audioService.isPlaying()) {
                audio.seekBar.postDelayed(
                        audio.progressRunnable, 1000L);
            }
        }
    }
}
