package com.briritor.devlancar.barokah354;

import android.view.View;

/**
 * Toggles the current-time readout between VISIBLE and INVISIBLE on each
 * run. The {@code dirty} flag tracks which phase we're in.
 */
final class PlayerBlinkRunnable implements Runnable {
    PlayerBlinkRunnable(Audio48935 activity) {
        this.activity = activity;
    }


    /**
     * This does not re-post itself, so each run makes one toggle. When dirty is true the view is
     * shown, then dirty flips to false.
     */
    public void run() {
        if (activity.timeCurrentView != null) {
            if (activity.dirty)
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            else
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            activity.dirty = !activity.dirty;
        }
    }

    final Audio48935 activity;
}
