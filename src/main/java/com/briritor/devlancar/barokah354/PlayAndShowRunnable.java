/*
 * Switches Audio48766 from dialog 3 to dialog 2 for one item. setTrackInfo fills the fields from
 * the fetched TrackMetadata2, and the scroll offset is reset to the top before showDialog runs.
 */
package com.briritor.devlancar.barokah354;

final class PlayAndShowRunnable implements Runnable {

    private final Audio48766 activity;
    private final AudioItem item;
    private final TrackMetadata2 result;

    PlayAndShowRunnable(Audio48766 activity, AudioItem item, TrackMetadata2 result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        // Fills the fields from the fetched result and shows dialog 2.
        activity.removeDialog(3);
        activity.setTrackInfo(item, result);
        activity.mTrackInfoScrollY = 0;
        activity.mShowingTrackInfo = true;
        activity.showDialog(2);
    }
}
