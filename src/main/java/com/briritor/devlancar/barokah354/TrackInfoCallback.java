package com.briritor.devlancar.barokah354;

final class TrackInfoCallback
    implements TrackInfoCallback4
{

    /**
     * A null trackinfo still shows dialog 2, with empty artist, album and year, plus the item's
     * own title and description.
     */
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        // The pending item is cleared first, then the fields are set, then the task is cleared and
        // the dialog is shown, in that order.
        activity.pendingTrack = null;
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
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTask = null;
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
