package com.briritor.devlancar.barokah354;

/**
 * Opens dialog 2 from the item alone: title and art URL set, every other field blank.
 */
final class InfoFallbackTask48786 implements Runnable {

    final Audio48786 audio;
    final AudioItem item;

    InfoFallbackTask48786(final Audio48786 audio,
                          final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.clearTrackInfoState();
        // The pending task is cancelled before the fields are set.
        audio.cancelTrackInfoTask();

        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoExtra = item.getArtUrl();

        audio.updateTrackInfoFields();

        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
