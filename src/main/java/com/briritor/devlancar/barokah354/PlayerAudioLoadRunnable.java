/*
 * Shows freshly loaded metadata. It closes dialog 3, hands the track and result to the player's
 * static helpers, and opens dialog 2.
 */
package com.briritor.devlancar.barokah354;

final class PlayerAudioLoadRunnable implements Runnable {

    final Audio48813 player;
    final AudioItem track;
    final TrackMetadata2 result;

    PlayerAudioLoadRunnable(
            Audio48813 audioplayer,
            AudioItem audiotrack,
            TrackMetadata2 trackmetadata2) {
        player = audioplayer;
        track = audiotrack;
        result = trackmetadata2;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audio48813.showTrackInfo(player, track, result);
        Audio48813.updateTrackInfoViews(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
        // The cache load for the track's path starts only after dialog 2 has been requested.
        Audio48813.startCacheLoad(player, track.getPath());
    }
}
