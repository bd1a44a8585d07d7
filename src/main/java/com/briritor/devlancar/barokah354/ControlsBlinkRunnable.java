/*
 * Each run sets the current-time view visible when autoRefresh is true and invisible when it is
 * false, then inverts autoRefresh, so repeated runs make the label blink.
 */
package com.briritor.devlancar.barokah354;

import android.view.View;

final class ControlsBlinkRunnable
    implements Runnable
{

    public final void run()
    {
        // Without the view the flag is not flipped, so the phase stays put.
        if(activity.currentTimeView != null)
        {
            if(activity.autoRefresh)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            boolean flipped;
            if(!activity.autoRefresh)
                flipped = true;
            else
                flipped = false;
            activity.autoRefresh = flipped;
        }
    }

    final Audio48773 activity;
    ControlsBlinkRunnable(Audio48773 audio48773)
    {
        activity = audio48773;
    }
}
