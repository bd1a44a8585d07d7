/*
 * Receives the result of a track-info lookup for one item and shows it in dialog 2. It closes
 * loading dialog 3, fills in the track-info fields, and then opens the dialog.
 */
package com.briritor.devlancar.barokah354;

final class TrackInfoListener48786 implements TrackInfoCallback4 {

    final Audio50387 audio;
    final AudioItem  item;

    TrackInfoListener48786(final Audio50387 audio,
                           final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.pendingTrackItem = null;

        audio.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog, with artist, album and year left blank. The title
        // and description always come from the item.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;
        // The pending task is cleared only after all fields are set.
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }
}
