/*
 * Scrolls the given ScrollView to the vertical offset in trackInfoScrollY, always at x 0; the
 * track info callbacks reset that offset to 0 before showing dialog 2.
 */
package com.briritor.devlancar.barokah354;

import android.widget.ScrollView;

/**
 * Runnable to scroll to saved position.
 */
final class LegacyScrollToPositionTask implements Runnable {

    private final Audio48956 activity;
    private final ScrollView scrollView;

    LegacyScrollToPositionTask(Audio48956 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

}
