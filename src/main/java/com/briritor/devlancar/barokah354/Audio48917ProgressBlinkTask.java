/*
 * Each run applies blinkVisible to blinkView and then flips it, so repeated posting makes the view
 * blink. A null view leaves the flag unchanged.
 */
package com.briritor.devlancar.barokah354;

import android.view.View;

final class Audio48917ProgressBlinkTask implements Runnable {

    final Audio48917 audio;

    Audio48917ProgressBlinkTask(Audio48917 audio) {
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
