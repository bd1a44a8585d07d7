/*
 * Fills the activity's trackInfo fields from fetched details for one item, then shows dialog 2.
 * Dialog 3 is removed and trackInfoTask is cleared first, so a later cancel of that dialog finds
 * no task to stop.
 */
package com.briritor.devlancar.barokah354;

final class Audio48916InfoCallback implements TrackInfoCallback4 {

    final Audio48916 audio;
    final AudioItem item;

    Audio48916InfoCallback(Audio48916 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(final TrackInfo info) {
        audio.removeDialog(3);
        audio.trackInfoItem = null;

        audio.trackInfoTitle = item.getTitle();
        // A null info gives empty strings for artist, album and year, never null.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }

}
