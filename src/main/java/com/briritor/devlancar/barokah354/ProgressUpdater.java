/*
 * Sets Audio48748's seek bar and current-time text from the playback service position. It reposts
 * seekUpdateRunnable on the seek bar after 1000 ms, but only while the service is playing. It does
 * nothing if the service or the seek bar is missing.
 */
package com.briritor.devlancar.barokah354;

final class ProgressUpdater implements Runnable {

    private final Audio48748 player;

    ProgressUpdater(Audio48748 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int position = player.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the text shows 0:00 instead of
                // a formatted time.
                if (position != -1) {
                    player.seekBar.setProgress(position);
                    player.setCurrentTimeText(TimeFormat.format(position));
                } else {
                    player.seekBar.setProgress(position);
                    player.setCurrentTimeText("0:00");
                }

                if (player.audioService.isPlaying()) {
                    player.seekBar.postDelayed(player.seekUpdateRunnable, 1000L);
                }
            }
        }
    }
}
