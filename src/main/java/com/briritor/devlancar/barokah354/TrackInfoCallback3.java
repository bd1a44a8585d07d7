package com.briritor.devlancar.barokah354;

/**
 * Callback for track info requests.
 */
final class TrackInfoCallback3 implements TrackInfoCallback4 {

    private final Audio48955 activity;
    private final AudioItem item;

    TrackInfoCallback3(Audio48955 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is prepared and shown.
        activity.removeDialog(3);

        // Clear and set track info
        Audio48955.clearTrackInfoItem(activity);
        activity.trackInfoTitle = item.getTitle();

        // A null info still opens the dialog, with title and description from the item and blank artist,
        // album and year.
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

        // Show dialog
        Audio48955.resetTrackInfoScroll(activity);
        // DialogCancelListener3 and DialogClickListener2 set this back to false.
        activity.showingTrackInfo = true;
        Audio48955.clearInfoLoader(activity);
        activity.showDialog(2);
    }

}
