/*
 * Flips the current-time view between visible and invisible each time it runs, with
 * autoPlayEnabled as the toggle, so posting it repeatedly makes the label blink.
 */
package com.briritor.devlancar.barokah354;

import android.view.View;

final class Audio48576BlinkRunnable implements Runnable {

    Audio48576BlinkRunnable(Audio48576 activity) {
        super();
        this.activity = activity;
    }

    public final void run() {
    	if (activity.currentTimeView != null) {
            if (activity.autoPlayEnabled)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            // The toggle changes only while the view exists.
            activity.autoPlayEnabled = !activity.autoPlayEnabled;
        }	
    }

    final Audio48576 activity;
    
}
