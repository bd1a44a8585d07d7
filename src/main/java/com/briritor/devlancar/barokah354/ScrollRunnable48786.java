/*
 * Scrolls the given ScrollView to the screen's trackInfoScrollY with x fixed at 0. The track-info
 * show paths set that value to 0 before opening dialog 2.
 */
package com.briritor.devlancar.barokah354;

import android.widget.ScrollView;

final class ScrollRunnable48786 implements Runnable {

    final Audio50387 audio;
    final ScrollView view;

    ScrollRunnable48786(final Audio50387 audio,
                        final ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
