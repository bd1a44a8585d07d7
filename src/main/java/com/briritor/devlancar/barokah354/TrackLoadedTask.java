package com.briritor.devlancar.barokah354;

/**
 * Runnable that handles track load success.
 */
final class TrackLoadedTask implements Runnable {

    private final Audio48956 activity;
    private final AudioItem item;
    private final TrackMetadata2 result;

    TrackLoadedTask(Audio48956 activity, AudioItem item, TrackMetadata2 result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public void run() {
        // Dialog 3 goes first, then the metadata is applied, and dialog 2 is prepared and shown.
        activity.removeDialog(3);
        activity.setTrackInfo(item, result);

        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

}
