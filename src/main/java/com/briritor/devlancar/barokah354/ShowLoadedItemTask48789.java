/*
 * Holds the screen, the item and the item's loaded metadata until run() is called, and then passes
 * the item and metadata to applyTrackMetadata.
 */
package com.briritor.devlancar.barokah354;

/**
 * Runs with a finished load: closes dialog 3, applies the metadata, then opens dialog 2.
 */
final class ShowLoadedItemTask48789 implements Runnable {

    final Audio48789 audio;
    final AudioItem      item;
    final TrackMetadata2   result;

    ShowLoadedItemTask48789(final Audio48789 audio,
                          final AudioItem item,
                          final TrackMetadata2 result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.applyTrackMetadata(item, result);
        // Resetting trackInfoScrollY to 0 makes any later scroll restore start at the top of this
        // new content.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
