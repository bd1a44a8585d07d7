/*
 * Receives the result of a track-info lookup for one item and fills the screen's dialog fields
 * before showing dialog 2. A null TrackInfo leaves artist, album and year as empty strings. The
 * title and description always come from the item, the shoutcast field is emptied and the scroll
 * is reset. trackInfoLoader is cleared only after the fields are filled, right before the dialog
 * opens.
 */
package com.briritor.devlancar.barokah354;

final class Audio48580TrackInfoCallback
        implements TrackInfoCallback4
{
    final Audio48580 player;
    final AudioItem item;

    Audio48580TrackInfoCallback(Audio48580 audio, AudioItem item)
    {
        player = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        player.removeDialog(3);
        player.pendingItem = null;
        player.trackInfoTitle = item.getTitle();
        if(trackinfo != null)
        {
            player.trackInfoArtist = trackinfo.getArtist();
            player.trackInfoAlbum = trackinfo.getAlbum();
            player.trackInfoYear = trackinfo.getYear();
        } else
        {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.trackInfoLoader = null;
        player.showDialog(2);
    }
}
