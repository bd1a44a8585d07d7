package com.briritor.devlancar.barokah354;

/**
 * Metadata callback for one item. Loaded metadata is handed to the
 * activity; for error codes -1 and -3 the URL is remembered in
 * {@code lastHtml}.
 */
final class PlayerItemCallback implements LoadListener {
    PlayerItemCallback(Audio48935 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }


    public void onLoaded(TrackMetadata2 pMetadata) {
        activity.showTrackInfo(item, pMetadata);
    }

    public void onError(String pUrl, int pErrorCode) {
        String pMessage = "onError: " + pErrorCode + " for: " + pUrl;
        // Only codes -1 and -3 record the URL in lastHtml. Other codes are ignored, and nothing
        // reaches the activity's metadata path.
        switch (pErrorCode) {
        case -1:
        case -3:
            activity.lastHtml = pUrl;
            break;

        default:
            break;
        }
    }

    final Audio48935 activity;
    final AudioItem item;
}
