package com.briritor.devlancar.barokah354;

/**
 * Reads the playback position from the audio service to drive the
 * seekbar and time readout, then re-posts itself after one second while
 * playback is still running.
 */
final class PlayerProgressRunnable implements Runnable {
    PlayerProgressRunnable(Audio48935 activity) {
        this.activity = activity;
    }


    public void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pCurrentOffset = activity.audioService.getPosition();
                // -1 means the service has no position. The readout then shows 0:00, but -1 is
                // still passed to the seekbar.
                if (pCurrentOffset != -1) {
                    activity.seekBar.setProgress(pCurrentOffset);
                    activity.setTimeCurrent(TimeFormat.format(pCurrentOffset));
                } else {
                    activity.seekBar.setProgress(pCurrentOffset);
                    activity.setTimeCurrent("0:00");
                }
                // Re-posts only while playing, so the loop ends on pause or stop and must be
                // posted again to resume.
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000);
            }
        }
    }

    final Audio48935 activity;
}
