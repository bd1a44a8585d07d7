/*
 * Updates the seek bar and the elapsed-time text from the audio service's position. While the
 * service is playing it reposts the activity's progressUpdater one second later, so the updates
 * keep running until playback stops.
 */
package com.briritor.devlancar.barokah354;

final class ProgressUpdaterAlt implements Runnable {
    ProgressUpdaterAlt(AudioActivityAlt owner) {
        activity = owner;
    }

    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int i = activity.audioService.getPosition();
                // A position of -1 is shown as 0:00 instead of being formatted.
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    activity.setTimeText(TimeFormat.format(i));
                } else {
                    activity.seekBar.setProgress(i);
                    activity.setTimeText("0:00");
                }
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            } else {
                // Without a seek bar nothing is rescheduled.
                AudioActivityAlt.access$4000();
            }
        }
    }

    final AudioActivityAlt activity;
}
