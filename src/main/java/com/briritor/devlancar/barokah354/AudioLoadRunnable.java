package com.briritor.devlancar.barokah354;

/**
 * Shows the loaded metadata in dialog 2, then starts the cache load for the track's path.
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
        Audio48790.showTrackInfo(player, track, result);
        Audio48790.updateTrackInfoViews(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
        // The cache load begins only after the dialog is shown.
        Audio48790.startCacheLoad(player, track.getPath());
    }
}
