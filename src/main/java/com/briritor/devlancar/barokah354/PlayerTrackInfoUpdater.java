package com.briritor.devlancar.barokah354;

/**
 * Fills the info fields from the track alone: title and description. Artist, album, year and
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
        player.trackInfoItem = null;
        player.trackInfoTask = null;
        player.trackInfoTitle = track.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = track.getDescription();
        // Views are updated only after every field is set, then dialog 2 opens.
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
