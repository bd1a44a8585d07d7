package com.briritor.devlancar.barokah354;

/**
 * Shows dialog 2 with only the item's own title and description. Artist, album and year are left
 * empty.
 */
final class ShowTrackInfoRunnableAlt implements Runnable {

    private final Audio48766 activity;
    private final AudioItem item;

    ShowTrackInfoRunnableAlt(Audio48766 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio48766.resetTrackInfoState(activity);
        // Clearing comes before the new values are assigned below, so these assignments are what
        // updateTrackInfoViews sees.
        Audio48766.clearTrackInfoFields(activity);

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        Audio48766.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
