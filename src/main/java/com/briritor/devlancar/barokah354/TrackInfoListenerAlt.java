/*
 * Takes a TrackInfo for one Audio48766 item, removes dialog 3, fills the activity's track-info
 * fields and shows dialog 2. Title and description always come from the item. Artist, album and
 * year come from the TrackInfo, and shoutcast is always set empty.
 */
package com.briritor.devlancar.barokah354;

final class TrackInfoListenerAlt implements TrackInfoCallback4 {

    private final Audio48766 activity;
    private final AudioItem item;

    TrackInfoListenerAlt(Audio48766 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        activity.mPendingItem = null;

        activity.mTrackInfoTitle = item.getTitle();
        // A null TrackInfo still leads to dialog 2, with artist, album and year set to empty
        // strings.
        if (info != null) {
            activity.mTrackInfoArtist = info.getArtist();
            activity.mTrackInfoAlbum = info.getAlbum();
            activity.mTrackInfoYear = info.getYear();
        } else {
            activity.mTrackInfoArtist = "";
            activity.mTrackInfoAlbum = "";
            activity.mTrackInfoYear = "";
        }
        activity.mTrackInfoShoutcast = "";
        activity.mTrackInfoDescription = item.getDescription();

        activity.mTrackInfoScrollY = 0;
        activity.mShowingTrackInfo = true;
        // The task is cleared after the fields are filled, which is the reverse of the order in
        // ShowTrackInfoRunnableAlt.
        activity.mTrackInfoTask = null;
        activity.showDialog(2);
    }
}
