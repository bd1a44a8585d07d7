/*
 * Each run shows or hides Audio48748's timeCurrentView and flips serviceStarting, which here holds
 * the blink phase: true shows the view and false hides it. With no view, nothing changes, not even
 * the flag.
 */
package com.briritor.devlancar.barokah354;

import android.view.View;

// Toggles the current time view on each run so that it blinks
final class IndicatorBlinkRunnable implements Runnable {

    private final Audio48748 player;

    IndicatorBlinkRunnable(Audio48748 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.timeCurrentView != null) {
            if (player.serviceStarting) {
                player.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                player.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            player.serviceStarting = !player.serviceStarting;
        }
    }
}
