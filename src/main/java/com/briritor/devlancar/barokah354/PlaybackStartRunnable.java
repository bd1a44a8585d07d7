/*
 * Holds an audio item and its TrackMetadata2 for Audio48773. Running it resets trackInfoScrollY to
 * 0 and sets showingTrackInfo before showDialog, so dialog 2 opens scrolled to the top.
 */
package com.briritor.devlancar.barokah354;

final class PlaybackStartRunnable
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

    final Audio48773 activity;
    final AudioItem item;
    final TrackMetadata2 info;
    PlaybackStartRunnable(Audio48773 audio48773, AudioItem audioitem, TrackMetadata2 trackmetadata2)
    {
        activity = audio48773;
        item = audioitem;
        info = trackmetadata2;
    }
}
