package com.briritor.devlancar.barokah354;

// Shows the track information dialog without extended details.
final class Audio48916InfoRunnable implements Runnable {

    final Audio48916 audio;
    final AudioItem item;

    Audio48916InfoRunnable(Audio48916 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public void run() {
        // save this track info to display
        // in track information dialog
        audio.removeDialog(3);
        audio.trackInfoItem = null;

        audio.trackInfoTask = null;

        // Only title and description come from the item; every other field is an empty string.
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;

        // The dismiss and click listeners set showingTrackInfo back to false.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

}
