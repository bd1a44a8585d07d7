package com.briritor.devlancar.barokah354;

final class TrackInfoCallback
    implements TrackInfoCallback4
{

    /**
     * A null trackinfo still shows dialog 2, with empty artist, album and year, plus the item's
     * own title and stream url.
     */
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        // Old fields are cleared first, then set, then the views are refreshed and the dialog is
        // shown, in that order.
        Audio48773.clearTrackInfoFields(activity);
        activity.trackInfoTitle = item.getTitle();
        if(trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoSource = item.getStreamUrl();
        Audio48773.resetTrackInfoState(activity);
        activity.showingTrackInfo = true;
        Audio48773.refreshTrackInfoViews(activity);
        activity.showDialog(2);
    }

    final Audio48773 activity;
    final AudioItem item;
    TrackInfoCallback(Audio48773 audio48773, AudioItem audioitem)
    {
        activity = audio48773;
        item = audioitem;
    }
}
