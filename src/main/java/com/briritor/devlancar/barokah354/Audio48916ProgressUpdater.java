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

        if (audio.service != null) {

            if (audio.seekBar != null) {
                int pos = audio.service.getPosition();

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
                if (audio.service.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000);
                }
            } else {
                // Without a seek bar, refreshUi is called and nothing is rescheduled.
                Audio48916.refreshUi();
            }
        }
    }

}
