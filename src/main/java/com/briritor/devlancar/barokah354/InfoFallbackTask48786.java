package com.briritor.devlancar.barokah354;

/**
 * Opens dialog 2 from the item alone: title and description set, every other field blank.
 */
final class InfoFallbackTask48786 implements Runnable {

    final Audio50387 audio;
    final AudioItem item;

    InfoFallbackTask48786(final Audio50387 audio,
                          final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.pendingTrackItem = null;
        // The pending task is dropped before the fields are set.
        audio.trackInfoTask = null;

        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
