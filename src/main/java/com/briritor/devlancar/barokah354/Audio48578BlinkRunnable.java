/*
 * Flips the current-time view between visible and invisible on each run, using pendingRefresh as
 * the toggle, so repeated posting makes the label blink.
 */
package com.briritor.devlancar.barokah354;

import android.view.View;

final class Audio48578BlinkRunnable implements Runnable {

    Audio48578BlinkRunnable(Audio48578 activity) {
        super();
        this.activity = activity;
    }

    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.pendingRefresh)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            // The toggle changes only while the view exists.
            activity.pendingRefresh = !activity.pendingRefresh;
        }
    }

    final Audio48578 activity;
    
}
