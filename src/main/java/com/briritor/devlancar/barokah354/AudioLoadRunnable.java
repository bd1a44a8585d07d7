/*
 * Runs once metadata has arrived and swaps dialog 3 for dialog 2 filled with the new data.
 */
package com.briritor.devlancar.barokah354;

/**
 * Shows the loaded metadata in dialog 2.
 */
final class AudioLoadRunnable implements Runnable {

    final Audio48790 player;
    final AudioItem track;
    final TrackMetadata2 result;

    AudioLoadRunnable(
            Audio48790 audioplayer,
            AudioItem audiotrack,
            TrackMetadata2 trackmetadata2) {
        player = audioplayer;
        track = audiotrack;
        result = trackmetadata2;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        player.applyTrackMetadata(track, result);
        // Zero makes PlayerScrollToBottomRunnable, which scrolls to trackInfoScrollY, open the
        // info at the top rather than at an earlier offset.
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
