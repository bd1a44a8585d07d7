/*
 * Sets Audio48766's seek bar and current-time label from the playback service position. It reposts
 * mSeekUpdater on the seek bar after 1000 ms, but only while the service is playing. It does
 * nothing if the service or the seek bar is missing.
 */
package com.briritor.devlancar.barokah354;

final class PlaybackProgressRunnable implements Runnable {

    private final Audio48766 activity;

    PlaybackProgressRunnable(Audio48766 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.mAudioService != null) {
            if (activity.mSeekBar != null) {
                int position = activity.mAudioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted time.
                if (position != -1) {
                    activity.mSeekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.format(position));
                } else {
                    activity.mSeekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }

                if (activity.mAudioService.isPlaying()) {
                    activity.mSeekBar.postDelayed(activity.mSeekUpdater, 1000L);
                }
            }
        }
    }
}
