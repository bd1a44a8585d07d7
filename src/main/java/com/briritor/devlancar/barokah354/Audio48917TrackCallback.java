/*
 * Metadata load listener for one Audio48917 item. On success it passes the item and result to the
 * static postTrackInfo. Error codes -3 and -1 store the message in errorMessage, and any other
 * code is ignored.
 */
package com.briritor.devlancar.barokah354;

final class Audio48917TrackCallback implements LoadListener {

    final Audio48917 audio;
    final AudioItem item;

    Audio48917TrackCallback(Audio48917 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onLoaded(TrackMetadata2 result) {
        Audio48917.postTrackInfo(audio, item, result);
    }

    @Override
    public void onError(String message, int err) {

        String errMsg = "onError: " + err + " for: " + message;

        switch (err) {

            case -3:
                audio.errorMessage = message;
                break;

            case -1:
                audio.errorMessage = message;
                break;

            default:
                break;
        }
    }
}
