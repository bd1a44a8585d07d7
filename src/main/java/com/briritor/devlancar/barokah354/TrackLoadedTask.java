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
        // Dialog 3 goes first, then the metadata is applied, dialog 2 is prepared and shown, and
        // only after that is the HTML for the item's key requested.
        activity.removeDialog(3);
        activity.applyTrackMetadata(item, result);

        Audio48956.prepareTrackDialog(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio48956.loadTrackHtml(activity, item.getKey());
    }

}
