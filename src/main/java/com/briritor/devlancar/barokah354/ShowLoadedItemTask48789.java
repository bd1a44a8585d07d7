package com.briritor.devlancar.barokah354;

/**
 * Runs with a finished load: closes dialog 3, applies the metadata, opens dialog 2, then shows the
 * item's title.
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
        Audio48789.applyTrackInfo(audio, item, result);
        audio.updateTrackInfoFields();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio48789.showTrackTitle(audio, item.getId());
    }
}
