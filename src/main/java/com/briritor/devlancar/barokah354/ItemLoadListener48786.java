/*
 * Passes a finished metadata load for its item to postTrackInfo. On error codes -1 and -3 it
 * stores the failing URL in lastBadHtml; other codes change nothing.
 */
package com.briritor.devlancar.barokah354;

final class ItemLoadListener48786 implements LoadListener {

    final Audio50387 audio;
    final AudioItem item;

    ItemLoadListener48786(final Audio50387 audio,
                          final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(final TrackMetadata2 info) {
        audio.postTrackInfo(item, info);
    }

    @Override
    public final void onError(final String url, final int errorCode) {

        final String message = "onError: " + errorCode + " for: " + url;

        switch (errorCode) {
            // Each such error overwrites the URL stored by the previous one.
            case -3:
            case -1:
                audio.lastBadHtml = url;
                break;

            default:
                break;
        }
    }
}
