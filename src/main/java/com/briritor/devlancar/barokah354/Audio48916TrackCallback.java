/*
 * Load listener for one item's metadata. On success it hands the item and result to postTrackInfo.
 * On error it may store the message in lastHtml.
 */
package com.briritor.devlancar.barokah354;

final class Audio48916TrackCallback implements LoadListener {

    final Audio48916 audio;
    final AudioItem item;

    Audio48916TrackCallback(Audio48916 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onLoaded(TrackMetadata2 result) {
        // The item captured at construction goes along with the result, so the details stay tied
        // to the track they were requested for.
        audio.postTrackInfo(item, result);
    }

    @Override
    public void onError(String message, int err) {

        String errMsg = "onError: " + err + " for: " + message;

        // Only codes -3 and -1 store the message; any other code leaves lastHtml as it was.
        switch (err) {

            case -3:
                audio.lastHtml = message;
                break;

            case -1:
                audio.lastHtml = message;
                break;

            default:
                break;
        }
    }
}
