/*
 * Takes a TrackInfo for one Audio48748 item, removes dialog 3, fills the activity's track-info
 * fields and shows dialog 2. Title and description always come from the item. Artist, album and
 * year come from the TrackInfo, and shoutcast is always set empty.
 */
package com.briritor.devlancar.barokah354;

final class TrackInfoListener implements TrackInfoCallback4 {

    private final Audio48748 activity;
    private final AudioItem item;

    TrackInfoListener(Audio48748 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.pendingItem = null;

        activity.trackInfoTitle = item.getTitle();
        // A null TrackInfo still leads to dialog 2, with artist, album and year set to empty
        // strings.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // Here the info task is dropped after the fields are filled. ShowTrackInfoRunnable drops
        // it before assigning them.
        activity.infoTask = null;
        activity.showDialog(2);
    }
}
