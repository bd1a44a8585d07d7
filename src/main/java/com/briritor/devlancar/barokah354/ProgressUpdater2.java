/*
 * Copies the playback position from the service into the seek bar and the time label. While
 * playback runs, it reposts player.progressUpdater on the bar one second later.
 */
package com.briritor.devlancar.barokah354;

final class ProgressUpdater2 implements Runnable {

    final Audio48790 player;

    ProgressUpdater2(Audio48790 audioplayer) {
        player = audioplayer;
    }

    @Override
    public final void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int i = player.audioService.getPosition();
                // A position of -1 still goes to the bar, but the label shows 0:00.
                if (i != -1) {
                    player.seekBar.setProgress(i);
                    player.setCurrentTime(TimeFormat.format(i));
                } else {
                    player.seekBar.setProgress(i);
                    player.setCurrentTime("0:00");
                }
                // Once the service stops playing, no further post is made, so the updates end
                // until something posts again.
                if (player.audioService.isPlaying()) {
                    player.seekBar.postDelayed(player.progressUpdater, 1000L);
                }
            }
        }
    }
}
