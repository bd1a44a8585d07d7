/*
 * Receives the result of a track metadata load for an AudioActivityAlt. A loaded result is passed
 * to the activity together with the item. Error codes -3 and -1 store the failing URL in
 * failedUrl, and any other code changes nothing.
 */
package com.briritor.devlancar.barokah354;

final class TrackRequestListenerAlt implements LoadListener{

    TrackRequestListenerAlt(AudioActivityAlt owner, AudioItem trackItem)
    {
        activity = owner;
        item = trackItem;
    }

    public final void onLoaded(TrackMetadata2 metadata)
    {
        AudioActivityAlt.access$3700(activity, item, metadata);
    }

    public final void onError(String s, int i)
    {
        String message = "onError: " + i + " for: " + s;
        switch(i)
        {
        case -3:
        case -1:
            activity.failedUrl = s;
            break;
        default:
            break;
        }
    }

    final AudioActivityAlt activity;
    final AudioItem item;
}
