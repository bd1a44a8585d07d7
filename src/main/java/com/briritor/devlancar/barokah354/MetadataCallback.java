package com.briritor.devlancar.barokah354;

final class MetadataCallback implements TrackInfoCallback4 {

    final Audio48790 player;
    final AudioItem track;

    MetadataCallback(Audio48790 audioplayer, AudioItem audiotrack) {
        player = audioplayer;
        track = audiotrack;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        player.removeDialog(3);
        Audio48790.clearTrackInfo(player);
        player.trackInfoTitle = track.getTitle();
        // Null info leaves artist, album and year empty. Title and location always come from the
        // track.
        if (trackinfo != null) {
            player.trackInfoArtist = trackinfo.getArtist();
            player.trackInfoAlbum = trackinfo.getAlbum();
            player.trackInfoYear = trackinfo.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoLocation = track.getLocation();
        Audio48790.updateTrackInfoViews(player);
        player.showingTrackInfo = true;
        // State is cleared here after the flag is set, just before dialog 2 opens. The updater
        // runnables clear it before filling fields.
        Audio48790.clearTrackInfoState(player);
        player.showDialog(2);
    }
}
