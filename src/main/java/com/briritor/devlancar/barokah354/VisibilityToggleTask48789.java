/*
 * Each run flips the elapsed-time view between visible and invisible, using pendingRefresh as the
 * current phase.
 */
package com.briritor.devlancar.barokah354;

import android.view.View;

final class VisibilityToggleTask48789 implements Runnable {

    final Audio48789 audio;

    VisibilityToggleTask48789(final Audio48789 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.timeCurrentView != null) {
            if (audio.pendingRefresh) {
                audio.timeCurrentView.setVisibility(
                        View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(
                        View.INVISIBLE);
            }

            // Example: when pendingRefresh is true, the view is shown and the flag becomes false,
            // so the next run hides it.
            audio.pendingRefresh = !audio.pendingRefresh;
        }
    }
}
