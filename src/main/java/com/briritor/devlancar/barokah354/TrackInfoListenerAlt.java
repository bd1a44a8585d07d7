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
        // Dialog 3 is removed before dialog 2 is shown with the fetched fields.
        activity.removeDialog(3);
        Audio48766.resetTrackInfoState(activity);

        activity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings, not null. The title and
        // description always come from the item.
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

        Audio48766.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        // Clearing runs after the views are filled, which is the reverse of the order in
        // ShowTrackInfoRunnableAlt.
        Audio48766.clearTrackInfoFields(activity);
        activity.showDialog(2);
    }
}
