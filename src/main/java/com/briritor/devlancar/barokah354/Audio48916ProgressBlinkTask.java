package com.briritor.devlancar.barokah354;

import android.view.View;

/**
 * Each run applies stopRequested, then flips it, so repeated runs alternate; a null view leaves the
 * flag unchanged.
 */
final class Audio48916ProgressBlinkTask implements Runnable {

    final Audio48916 audio;

    Audio48916ProgressBlinkTask(Audio48916 audio) {
        this.audio = audio;
    }

    public void run() {

        if (audio.currentTimeView != null) {
            if (audio.stopRequested) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            audio.stopRequested = !audio.stopRequested;
        }
    }

}
