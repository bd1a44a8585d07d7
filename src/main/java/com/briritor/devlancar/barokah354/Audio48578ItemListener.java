/*
 * Load listener bound to one audio item. Loaded metadata is passed, together with that item, to
 * the host's showTrackInfo. On error codes -1 and -3 the string argument is stored in lastHtml;
 * any other code is ignored.
 */
package com.briritor.devlancar.barokah354;

final class Audio48578ItemListener
    implements LoadListener
{
    final Audio48578 player;
    final AudioItem item;

    Audio48578ItemListener(Audio48578 audio, AudioItem item)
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
            player.lastHtml = s;
            break;
        }
    }
}
