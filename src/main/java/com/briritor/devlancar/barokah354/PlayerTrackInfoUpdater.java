package com.briritor.devlancar.barokah354;

/**
 * Fills the info fields from the track alone: title and location. Artist, album, year and
 * shoutcast are left empty.
 */
final class PlayerTrackInfoUpdater implements Runnable {

    final Audio48790 player;
    final AudioItem track;

    PlayerTrackInfoUpdater(Audio48790 audioplayer, AudioItem audiotrack) {
        player = audioplayer;
        track = audiotrack;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audio48790.clearTrackInfo(player);
        Audio48790.clearTrackInfoState(player);
        player.trackInfoTitle = track.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoLocation = track.getLocation();
        // Views are updated only after every field is set, then dialog 2 opens.
        Audio48790.updateTrackInfoViews(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
