/*
 * Forwards a loaded TrackMetadata2 for one AudioItem to Audio48748 through postTrackInfo. On
 * failure it may keep the error message in the activity's lastBadHtml field.
 */
package com.briritor.devlancar.barokah354;

// Callback class — one per audio item
final class AudioItemCallback implements LoadListener {

    private final Audio48748 activity;
    private final AudioItem item;

    AudioItemCallback(Audio48748 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata2 result) {
        activity.postTrackInfo(item, result);
    }

    @Override
    public final void onError(String errorMessage, int errorCode) {
        String info = "onError: " + errorCode + " for: " + errorMessage;
        // Only codes -3 and -1 store the message; any other code leaves lastBadHtml as it was.
        switch (errorCode) {
            case -3:
            case -1:
                activity.lastBadHtml = errorMessage;
                break;
            default:
                break;
        }
    }
}
