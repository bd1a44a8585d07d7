package com.briritor.devlancar.barokah354;

/*
 * Updates the seek bar and the elapsed time, and reschedules
 * itself every second while the service is playing.
 */
final class Audio48916ProgressUpdater implements Runnable {

    final Audio48916 audio;

    Audio48916ProgressUpdater(Audio48916 audio) {
        this.audio = audio;
    }

    public void run() {

        if (audio.audioService != null) {

            if (audio.seekBar != null) {
                int pos = audio.audioService.getPosition();

                // A position of -1 still goes to the seek bar, but the time shows 0:00 instead of
                // a formatted value.
                if (pos != -1) {
                    audio.seekBar.setProgress(pos);
                    audio.setCurrentTime(TimeFormat.format(pos));
                } else {
                    audio.seekBar.setProgress(pos);
                    audio.setCurrentTime("0:00");
                }

                // Rescheduling only while playing means a paused or stopped service ends the
                // one-second loop.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000);
                }
            }
        }
    }

}
