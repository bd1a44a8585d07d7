/*
 * Closes dialog 3 and shows a long toast saying that the track info could not be fetched.
 */
package com.briritor.devlancar.barokah354;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable{

    TrackInfoErrorRunnable3(AudioActivity owner)
    {
        activity = owner;
    }

    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final AudioActivity activity;
}
