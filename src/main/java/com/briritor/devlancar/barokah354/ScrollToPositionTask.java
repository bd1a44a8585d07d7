/*
 * Scrolls the given ScrollView to trackInfoScrollY on the Audio48955 screen, horizontally always
 * at 0, reading the offset at the moment the runnable runs.
 */
package com.briritor.devlancar.barokah354;

import android.widget.ScrollView;

/**
 * Runnable to scroll to saved position.
 */
final class ScrollToPositionTask implements Runnable {

    private final Audio48955 activity;
    private final ScrollView scrollView;

    ScrollToPositionTask(Audio48955 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

}
