package com.briritor.devlancar.barokah354;

/**
 * Runnable to set up track info UI on UI thread.
 */
final class TrackSetupTask implements Runnable {

    private final Audio48955 activity;
    private final AudioItem item;

    TrackSetupTask(Audio48955 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        // Same dialog setup as TrackInfoCallback3 without any TrackInfo: only the title and description
        // come from the item, and the other fields stay blank.
        activity.removeDialog(3);
        Audio48955.clearTrackInfoItem(activity);
        Audio48955.clearInfoLoader(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio48955.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

}
