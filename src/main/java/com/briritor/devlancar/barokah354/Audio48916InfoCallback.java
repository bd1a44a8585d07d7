package com.briritor.devlancar.barokah354;

/**
 * Fills the track information fields from a TrackInfo, then replaces dialog 3 with dialog 2.
 */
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
        Audio48916.clearTrackInfo(audio);

        audio.itemTitle = item.getTitle();
        // A null info gives empty strings, never null, for artist, album and year.
        if (info != null) {
            audio.infoArtist = info.getArtist();
            audio.infoAlbum = info.getAlbum();
            audio.infoYear = info.getYear();
        } else {
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoYear = "";
        }

        audio.infoComment = "";
        audio.itemUrl = item.getUrl();
        Audio48916.prepareDialogData(audio);

        audio.dialogShown = true;
        // refreshInfoViews runs after the fields are filled, so it sees this track's values.
        Audio48916.refreshInfoViews(audio);
        audio.showDialog(2);
    }

}
