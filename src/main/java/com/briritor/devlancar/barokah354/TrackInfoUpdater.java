package com.briritor.devlancar.barokah354;

/**
 * Fills the info fields from the track alone: title and description. Artist, album, year and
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
        player.pendingTrackInfoItem = null;
        player.trackInfoTask = null;
        player.trackInfoTitle = track.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = track.getDescription();
        // The scroll is reset only after every field is set, then dialog 2 opens.
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
