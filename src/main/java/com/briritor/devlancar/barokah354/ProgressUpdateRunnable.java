/*
 * Copies the service's playback position into the seek bar and time label, then reposts itself one
 * second later while the service is playing, so the loop ends once playback stops.
 */
package com.briritor.devlancar.barokah354;

final class ProgressUpdateRunnable implements Runnable {

    ProgressUpdateRunnable(Audio48576 activity) {
        super();
        this.activity = activity;
    }

    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int i = activity.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (i != -1) {
                	activity.seekBar.setProgress(i);
                	activity.setCurrentTime(TimeFormat.format(i));
                } else {
                	activity.seekBar.setProgress(i);
                	activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying())
                	activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
            }
        }
    }

    final Audio48576 activity;
    
}
