package com.briritor.devlancar.barokah354;

/**
 * Opens the track info dialog with only title and description; all other fields are set empty,
 * never null.
 */
final class Audio48580ShowTrackInfoTask
        implements Runnable
{
    final Audio48580 player;
    final AudioItem item;

    Audio48580ShowTrackInfoTask(Audio48580 audio, AudioItem item)
    {
        player = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        player.pendingItem = null;
        player.trackInfoLoader = null;
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
