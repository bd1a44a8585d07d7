/*
 * Forwards loaded metadata for its fixed item to Audio48955.postTrackInfo; on error, only response
 * codes -3 and -1 change any state, by storing the message in the activity's lastHtml.
 */
package com.briritor.devlancar.barokah354;

/**
 * Listener for track metadata loading callbacks.
 */
final class TrackLoadListener implements LoadListener {

    private final Audio48955 activity;
    private final AudioItem item;

    TrackLoadListener(Audio48955 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onLoaded(TrackMetadata2 metadata2) {
        Audio48955.postTrackInfo(activity, item, metadata2);
    }

    @Override
    public void onError(String message, int responseCode) {
        String logMessage = "onError: " + responseCode + " for: " + message;
        switch (responseCode) {
            case -3:
            case -1:
                // Any other code leaves lastHtml holding its previous value.
                activity.lastHtml = message;
                break;
            default:
                break;
        }
    }

}
