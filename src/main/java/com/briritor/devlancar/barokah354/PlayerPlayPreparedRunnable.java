package com.briritor.devlancar.barokah354;

/**
 * Removes the progress dialog (id 3), applies the loaded metadata, shows
 * the track info dialog (id 2) and then hands the item's URL back to the
 * activity.
 */
final class PlayerPlayPreparedRunnable implements Runnable {
    PlayerPlayPreparedRunnable(Audio48935 activity, AudioItem item, TrackMetadata2 tags) {
        this.activity = activity;
        this.item = item;
        this.tags = tags;
    }


    /**
     * showingTrackInfo goes true just before dialog 2 is shown. The URL is handed back only after
     * the dialog is up.
     */
    public void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, tags);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.isNewHtml(item.getUri());
    }

    final Audio48935 activity;
    final AudioItem item;
    final TrackMetadata2 tags;
}
