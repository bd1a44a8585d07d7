package com.briritor.devlancar.barokah354;

final class AltPlaybackStartRunnable
    implements Runnable
{

    /**
     * Replaces dialog 3 with dialog 2 showing the given info, then starts loading more track info
     * by the item's id.
     */
    public final void run()
    {
        activity.removeDialog(3);
        Audio48786.applyTrackInfo(activity, item, info);
        Audio48786.resetTrackInfoState(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio48786.loadTrackInfo(activity, item.getId());
    }

    final Audio48786 activity;
    final AudioItem item;
    final TrackMetadata2 info;
    AltPlaybackStartRunnable(Audio48786 audio48786, AudioItem audioitem, TrackMetadata2 trackmetadata2)
    {
        activity = audio48786;
        item = audioitem;
        info = trackmetadata2;
    }
}
