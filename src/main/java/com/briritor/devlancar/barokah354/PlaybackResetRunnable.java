package com.briritor.devlancar.barokah354;

final class PlaybackResetRunnable
    implements Runnable
{

    /**
     * Shows dialog 2 for the item with empty artist, album, year and shoutcast fields. Only the
     * title and description are filled.
     */
    public final void run()
    {
        activity.removeDialog(3);
        activity.pendingTrack = null;
        activity.pendingTask = null;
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

    final Audio48773 activity;
    final AudioItem item;
    PlaybackResetRunnable(Audio48773 audio48773, AudioItem audioitem)
    {
        activity = audio48773;
        item = audioitem;
    }
}
