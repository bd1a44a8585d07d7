/*
 * Holds an audio item and its TrackMetadata2 for Audio50387. Running it resets the stored scroll
 * position to 0 and sets showingTrackInfo before showDialog, so dialog 2 opens at the top.
 */
package com.briritor.devlancar.barokah354;

final class AltPlaybackStartRunnable
    implements Runnable
{

    /**
     * Replaces dialog 3 with dialog 2 showing the given info.
     */
    public final void run()
    {
        activity.removeDialog(3);
        activity.setTrackInfo(item, info);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio50387 activity;
    final AudioItem item;
    final TrackMetadata2 info;
    AltPlaybackStartRunnable(Audio50387 audio50387, AudioItem audioitem, TrackMetadata2 trackmetadata2)
    {
        activity = audio50387;
        item = audioitem;
        info = trackmetadata2;
    }
}
