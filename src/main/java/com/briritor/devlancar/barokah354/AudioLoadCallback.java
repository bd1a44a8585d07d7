/*
 * Receives the result of a track load. A success passes the track and its metadata to the player's
 * info display, and an error may record the failing string on the player.
 */
package com.briritor.devlancar.barokah354;

final class AudioLoadCallback implements LoadListener {

    final Audio48790 player;
    final AudioItem track;

    AudioLoadCallback(Audio48790 audioplayer, AudioItem audiotrack) {
        player = audioplayer;
        track = audiotrack;
    }

    @Override
    public final void onLoaded(TrackMetadata2 metadata) {
        player.showTrackInfo(track, metadata);
    }

    @Override
    public final void onError(String s, int i) {
        (new StringBuilder()).append("onError: ").append(i).append(" for: ").append(s).toString();
        // Only codes -3 and -1 store the string in lastBadHtml. Any other code is dropped.
        switch (i) {
            case -3:
            case -1:
                player.lastBadHtml = s;
               break;
        }
    }
}
