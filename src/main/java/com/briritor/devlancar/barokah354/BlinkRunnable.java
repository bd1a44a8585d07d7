/*
 * Makes the current-time view blink. Each run shows or hides it according to pendingFlag and then
 * inverts the flag, so successive runs alternate visibility.
 */
package com.briritor.devlancar.barokah354;

import android.view.View;

final class BlinkRunnable implements Runnable {

    final Audio48790 player;

    BlinkRunnable(Audio48790 audioplayer) {
        player = audioplayer;
    }

    @Override
    public final void run() {
        // With no view, the flag is not flipped either.
        if (player.currentTimeView != null) {
            if (player.pendingFlag) {
                player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            boolean flipped;
            if (!player.pendingFlag) {
                flipped = true;
            } else {
                flipped = false;
            }
            player.pendingFlag = flipped;
        }
    }
}
