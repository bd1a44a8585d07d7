package com.briritor.devlancar.barokah354;

final class PlaybackProgressRunnable implements Runnable {

    private final Audio48766 activity;

    PlaybackProgressRunnable(Audio48766 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getCurrentPosition();
                // A position of -1 means there is no position. The bar is still given -1, and the
                // text shows 0:00.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }

                // It reschedules itself every second only while playing. When playback stops, the
                // loop ends until something posts it again.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
                }
            } else {
                Audio48766.refreshPlayerUi();
            }
        }
    }
}
