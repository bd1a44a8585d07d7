package com.briritor.devlancar.barokah354;

/**
 * Fills the info fields from the track alone: title and location. Artist, album, year and
 * shoutcast are left empty.
 */
final class TrackInfoUpdater implements Runnable {

    final Audio48789 player;
    final AudioItem track;

    TrackInfoUpdater(Audio48789 audioplayer, AudioItem audiotrack) {
        player = audioplayer;
        track = audiotrack;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audio48789.clearTrackInfo(player);
        Audio48789.clearTrackInfoState(player);
        player.trackInfoTitle = track.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoLocation = track.getLocation();
        // Views are updated only after every field is set, then dialog 2 opens.
        Audio48789.updateTrackInfoViews(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
