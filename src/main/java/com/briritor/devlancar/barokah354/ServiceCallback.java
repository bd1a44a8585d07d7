/*
 * Load listener for one AudioItem of Audio48773: loaded metadata is passed to postTrackInfo, and
 * some errors keep the failing text in lastHtml.
 */
package com.briritor.devlancar.barokah354;

final class ServiceCallback
    implements LoadListener
{

    public final void onLoaded(TrackMetadata2 trackmetadata2)
    {
        activity.postTrackInfo(item, trackmetadata2);
    }

    public final void onError(String s, int i)
    {
        String s1 = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        // Only codes -1 and -3 store s in lastHtml; every other code returns without changing the
        // activity.
        switch(i)
        {
        default:
            return;

        case -3:
        case -1:
            break;
        }
        activity.lastHtml = s;
    }

    final Audio48773 activity;
    final AudioItem item;
    ServiceCallback(Audio48773 audio48773, AudioItem audioitem)
    {
        activity = audio48773;
        item = audioitem;
    }
}
