package com.briritor.devlancar.barokah354;

/**
 * Shows the track info dialog (id 2) with only the title and location
 * filled in; artist, album, year and shoutcast are left blank.
 */
final class PlayerResetInfoRunnable implements Runnable {
    PlayerResetInfoRunnable(Audio48935 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }


    /**
     * Unlike the info callback, loadTask is cleared before the fields are filled. Artist, album and
     * year are always blank here.
     */
    public void run() {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.loadTask = null;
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

    final Audio48935 activity;
    final AudioItem item;
}
