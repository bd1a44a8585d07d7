/*
 * Scrolls the given view vertically to the player's saved trackInfoScrollY with x fixed at zero,
 * restoring that offset when it runs.
 */
package com.briritor.devlancar.barokah354;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {

    final Audio48789 player;
    final ScrollView scrollView;

    ScrollToBottomRunnable(
            Audio48789 audioplayer,
            ScrollView scrollview) {
        player = audioplayer;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
