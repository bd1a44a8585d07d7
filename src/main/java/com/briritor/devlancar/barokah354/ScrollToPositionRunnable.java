/*
 * Scrolls the given view vertically to the activity's trackInfoScrollY, reading it when it runs
 * rather than when it was built.
 */
package com.briritor.devlancar.barokah354;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {

    ScrollToPositionRunnable(Audio48576 activity, ScrollView scrollview) {
        super();
        this.activity = activity;
        scrollView = scrollview;
    }

    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Audio48576 activity;
    
    final ScrollView scrollView;
}
