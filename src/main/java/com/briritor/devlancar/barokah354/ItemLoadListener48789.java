/*
 * Passes a finished metadata load for its item to postTrackInfo. On error codes -1 and -3 it
 * stores the failing URL in lastBad7Html; other codes change nothing.
 */
package com.briritor.devlancar.barokah354;

final class ItemLoadListener48789 implements LoadListener {

    final Audio48789 audio;
    final AudioItem item;

    ItemLoadListener48789(final Audio48789 audio,
                          final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(final TrackMetadata2 info) {
        audio.postTrackInfo(item, info);
    }

    @Override
    public final void onError(final String url, final int what) {

        final String message = "onError: " + what + " for: " + url;

        switch (what) {
            // Each such error overwrites the URL stored by the previous one.
            case -3:
            case -1:
                audio.lastBad7Html = url;
                break;

            default:
                break;
        }
    }
}
