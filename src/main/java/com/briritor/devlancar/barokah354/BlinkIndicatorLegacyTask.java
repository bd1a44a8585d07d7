package com.briritor.devlancar.barokah354;

import android.view.View;

/**
 * Runnable that toggles the visibility of the current time view so it
 * appears to blink.
 */
final class BlinkIndicatorLegacyTask implements Runnable {

    private final Audio48956 activity;

    BlinkIndicatorLegacyTask(Audio48956 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Does nothing while the view is null; dirty is left unchanged, so blinking resumes from
        // the same phase.
        if (activity.timeCurrentView != null) {
            if (activity.dirty) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.dirty = !activity.dirty;
        }
    }
}
