/*
 * Each run flips the elapsed-time view between visible and invisible, using listLoaded as the
 * current phase.
 */
package com.briritor.devlancar.barokah354;

import android.view.View;

final class VisibilityToggleTask48786 implements Runnable {

    final Audio50387 audio;

    VisibilityToggleTask48786(final Audio50387 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.timeCurrentView != null) {
            if (audio.listLoaded) {
                audio.timeCurrentView.setVisibility(
                        View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(
                        View.INVISIBLE);
            }

            // Example: when listLoaded is true, the view is shown and the flag becomes false, so
            // the next run hides it.
            audio.listLoaded = !audio.listLoaded;
        }
    }
}
