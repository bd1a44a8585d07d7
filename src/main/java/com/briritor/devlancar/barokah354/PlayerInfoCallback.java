package com.briritor.devlancar.barokah354;

/**
 * Track info callback: fills the activity's track info fields from the
 * result (or blanks them when there is none) and shows the track info
 * dialog (id 2) in place of the progress dialog (id 3).
 */
final class PlayerInfoCallback implements TrackInfoCallback4 {
    PlayerInfoCallback(Audio48935 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }


    public void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year instead of keeping the previous track's
        // values.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is always blank on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        // The flag is set before dialog 2 is shown. The dialog's cancel and click listeners clear
        // it again.
        activity.showingTrackInfo = true;
        activity.loadTask = null;
        activity.showDialog(2);
    }

    final Audio48935 activity;
    final AudioItem item;
}
