/*
 * Scrolls the given ScrollView to the vertical offset that Audio48766's mTrackInfoScrollY holds
 * when it runs, with the horizontal offset at zero.
 */
package com.briritor.devlancar.barokah354;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {

    private final Audio48766 activity;
    private final ScrollView view;

    ScrollToPositionRunnableAlt(Audio48766 activity, ScrollView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, activity.mTrackInfoScrollY);
    }
}
