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
     * Unlike the info callback, access$5300 runs before the fields are filled. Artist, album and
     * year are always blank here.
     */
    public void run() {
        activity.removeDialog(3);
        Audio48935.access$5000(activity);
        Audio48935.access$5300(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoLocation = item.getLocation();
        Audio48935.access$4600(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio48935 activity;
    final AudioItem item;
}
