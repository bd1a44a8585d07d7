package com.briritor.devlancar.barokah354;

import android.view.View;

// Toggles the current time view on each run so that it blinks
final class PlayerIndicatorBlinkRunnable implements Runnable {

    private final Audio48766 activity;

    PlayerIndicatorBlinkRunnable(Audio48766 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.mCurrentTimeView != null) {
            // Here mPlaybackRequested holds the blink phase: true shows the view and false hides it.
            // It flips only when the view exists.
            if (activity.mPlaybackRequested) {
                activity.mCurrentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.mCurrentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.mPlaybackRequested = !activity.mPlaybackRequested;
        }
    }
}
