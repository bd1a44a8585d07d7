package com.briritor.devlancar.barokah354;

import android.view.View;

/**
 * Runnable that toggles the visibility of the current time view so it
 * appears to blink.
 */
final class BlinkIndicatorTask implements Runnable {

    private final Audio48955 activity;

    BlinkIndicatorTask(Audio48955 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Does nothing while the view is null; blinkVisible is left unchanged, so blinking resumes
        // from the same phase.
        if (activity.currentTimeView != null) {
            if (activity.hasPendingUpdate) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.hasPendingUpdate = !activity.hasPendingUpdate;
        }
    }
}
