package com.briritor.devlancar.barokah354;

/**
 * Runnable to set up track info UI on UI thread.
 */
final class TrackSetupLegacyTask implements Runnable {

    private final Audio48956 activity;
    private final AudioItem item;

    TrackSetupLegacyTask(Audio48956 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        // Same dialog setup as TrackInfoCallbackLegacy without any TrackInfo: only the title and
        // description come from the item, and the other fields stay blank.
        activity.removeDialog(3);
        activity.pendingInfoItem = null;
        activity.infoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

}
