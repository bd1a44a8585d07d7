/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string, leaving
 * pendingTask and pendingTrack as they are.
 */
package com.briritor.devlancar.barokah354;

import android.widget.Toast;

final class TrackInfoErrorRunnable
    implements Runnable
{

    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio48773 activity;
    TrackInfoErrorRunnable(Audio48773 audio48773)
    {
        activity = audio48773;
    }
}
