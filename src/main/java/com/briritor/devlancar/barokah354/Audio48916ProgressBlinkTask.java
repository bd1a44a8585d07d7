package com.briritor.devlancar.barokah354;

import android.view.View;

/**
 * Each run applies blinkVisible, then flips it, so repeated runs alternate; a null view leaves the
 * flag unchanged.
 */
final class Audio48916ProgressBlinkTask implements Runnable {

    final Audio48916 audio;

    Audio48916ProgressBlinkTask(Audio48916 audio) {
        this.audio = audio;
    }

    public void run() {

        if (audio.blinkView != null) {
            if (audio.blinkVisible) {
                audio.blinkView.setVisibility(View.VISIBLE);
            } else {
                audio.blinkView.setVisibility(View.INVISIBLE);
            }

            audio.blinkVisible = !audio.blinkVisible;
        }
    }

}
