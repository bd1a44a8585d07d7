/*
 * Shows dialog 2 with a track's loaded metadata after removing dialog 3, the same dialog
 * LoadingCancelListener removes when it cancels the info task.
 */
package com.briritor.devlancar.barokah354;

final class Audio48576PlayTrackRunnable implements Runnable {
    
    Audio48576PlayTrackRunnable(Audio48576 p1, AudioItem audioitem, TrackMetadata2 trackmetadata2) {
        super();
        activity = p1;
        item = audioitem;
        info = trackmetadata2;
    }

    /**
     * Removes dialog 3 and fills the info fields, then shows dialog 2.
     */
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, info);
        // A zero offset makes ScrollToPositionRunnable open the info at its top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

     final Audio48576 activity;
     final AudioItem item;
     final TrackMetadata2 info;
}
