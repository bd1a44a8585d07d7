package com.briritor.devlancar.barokah354;

import android.widget.ScrollView;

/**
 * One-shot runnable that scrolls the given ScrollView to the activity's
 * saved {@code trackInfoScrollY} position.
 */
final class BrowseScrollRunnable implements Runnable {
    BrowseScrollRunnable(Audio48932 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    /**
     * Reads trackInfoScrollY when run, not when built, so the latest saved value is used; x stays
     * 0.
     */
    public void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Audio48932 activity;
    final ScrollView scrollView;
}
