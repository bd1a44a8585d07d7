package com.briritor.devlancar.barokah354;

// Callback class — one per audio item
final class AudioItemCallbackAlt implements LoadListener {

    private final Audio48766 activity;
    private final AudioItem item;

    AudioItemCallbackAlt(Audio48766 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata2 result) {
        // Passes the loaded metadata on together with the item this callback was created for.
        activity.postTrackInfo(item, result);
    }

    @Override
    public final void onError(String errorMessage, int errorCode) {
        String info = "onError: " + errorCode + " for: " + errorMessage;
        // Only codes -3 and -1 store the message in mLastBad7Html. Other codes change nothing.
        switch (errorCode) {
            case -3:
            case -1:
                activity.mLastBad7Html = errorMessage;
                break;
            default:
                break;
        }
    }
}
