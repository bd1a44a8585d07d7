/*
 * Shows a track's info once its metadata is ready. It removes dialog 3, hands the item and
 * metadata to the activity, sets infoDialogShown before showing dialog 2, and finally passes the
 * item's URL on.
 */
package com.briritor.devlancar.barokah354;

final class PlayTrackRunnable implements Runnable{

    PlayTrackRunnable(AudioActivityAlt owner, AudioItem trackItem, TrackMetadata2 metadata)
    {
        activity = owner;
        item = trackItem;
        result = metadata;
    }

    public final void run()
    {
        activity.removeDialog(3);
        AudioActivityAlt.access$3200(activity, item, result);
        AudioActivityAlt.access$4600(activity);
        activity.infoDialogShown = true;
        activity.showDialog(2);
        AudioActivityAlt.access$4100(activity, item.getUrl());
    }

    final AudioActivityAlt activity;
    final AudioItem item;
    final TrackMetadata2 result;
}
