package com.briritor.devlancar.barokah354;

/**
 * Callback for track info requests.
 */
final class TrackInfoCallbackLegacy implements TrackInfoCallback4 {

    private final Audio48956 activity;
    private final AudioItem item;

    TrackInfoCallbackLegacy(Audio48956 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is prepared and shown.
        activity.removeDialog(3);

        // Clear and set track info
        activity.pendingInfoItem = null;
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
        activity.trackInfoScrollY = 0;
        // LegacyDialogCancelListener and LegacyDialogClickListener set this back to false.
        activity.showingTrackInfo = true;
        activity.infoTask = null;
        activity.showDialog(2);
    }

}
