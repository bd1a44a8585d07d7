package com.briritor.devlancar.barokah354;

/**
 * Same shape as the player's version: removes the progress dialog
 * (id 3), applies the loaded metadata, shows the track info dialog
 * (id 2) and then hands the item's URL back to the activity.
 */
final class QueuePlayPreparedRunnable implements Runnable {
    QueuePlayPreparedRunnable(Audio48955 activity, AudioItem item, TrackMetadata2 tags) {
        this.activity = activity;
        this.item = item;
        this.tags = tags;
    }


    /**
     * showingTrackInfo goes true just before dialog 2 is shown. The item's URL is handed back only
     * after the dialog is up.
     */
    public void run() {
        activity.removeDialog(3);
        Audio48955.fillTrackInfo(activity, item, tags);
        Audio48955.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio48955.checkNewHtml(activity, item.getUri());
    }

    final Audio48955 activity;
    final AudioItem item;
    final TrackMetadata2 tags;
}
