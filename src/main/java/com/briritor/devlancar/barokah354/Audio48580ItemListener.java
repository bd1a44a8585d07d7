/*
 * Load listener bound to one audio item. Loaded metadata goes with that item to showTrackInfo. On
 * error codes -1 and -3 the string argument is kept in lastMetadataHtml, and other codes are
 * ignored.
 */
package com.briritor.devlancar.barokah354;

final class Audio48580ItemListener
    implements LoadListener
{
    final Audio48580 player;
    final AudioItem item;

    Audio48580ItemListener(Audio48580 audio, AudioItem item)
    {
        player = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata2 trackinfo)
    {
        player.showTrackInfo(item, trackinfo);
    }

    @Override
    public final void onError(String s, int i)
    {
        String message = "onError: " + i + " for: " + s;
        switch(i)
        {
        default:
            break;

        case -3: 
        case -1: 
            player.lastMetadataHtml = s;
            break;
        }
    }
}
