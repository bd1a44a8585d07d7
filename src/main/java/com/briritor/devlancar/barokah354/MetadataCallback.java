/*
 * Handles the outcome of a track info lookup. It closes dialog 3, fills the player's info fields
 * from the track and from the returned info, and opens dialog 2 at the top.
 */
package com.briritor.devlancar.barokah354;

final class MetadataCallback implements TrackInfoCallback4 {

    final Audio48790 player;
    final AudioItem track;

    MetadataCallback(Audio48790 audioplayer, AudioItem audiotrack) {
        player = audioplayer;
        track = audiotrack;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        player.removeDialog(3);
        // With the task reset below, this clears the same pair that PlayerLoadTaskCancelListener
        // clears, so the lookup counts as finished.
        player.trackInfoItem = null;
        player.trackInfoTitle = track.getTitle();
        // Null info leaves artist, album and year empty. Title and description always come from
        // the track.
        if (info != null) {
            player.trackInfoArtist = info.getArtist();
            player.trackInfoAlbum = info.getAlbum();
            player.trackInfoYear = info.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        // The shoutcast text is cleared whether or not info arrived.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = track.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.trackInfoTask = null;
        player.showDialog(2);
    }
}
