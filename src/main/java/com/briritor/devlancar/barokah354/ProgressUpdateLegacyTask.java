package com.briritor.devlancar.barokah354;

/**
 * Runnable that updates the progress bar and current time display.
 * Runs every second while playback is active.
 */
final class ProgressUpdateLegacyTask implements Runnable {

    private final Audio48956 activity;

    ProgressUpdateLegacyTask(Audio48956 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With no service bound nothing is updated and no further run is scheduled.
        if (activity.audioService == null) {
            return;
        }

        if (activity.seekBar != null) {
            int position = activity.audioService.getPosition();

            // A position of -1 is shown as 0:00 instead of being formatted.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.setTimeCurrent(TimeFormat.format(position));
            } else {
                activity.seekBar.setProgress(position);
                activity.setTimeCurrent("0:00");
            }

            // Continue updating if playing
            if (activity.audioService.isPlaying()) {
                // Reschedules itself one second later only while playing; once playback stops, the
                // updates end.
                activity.seekBar.postDelayed(activity.progressRunnable, 1000);
            }
        }
    }

}
