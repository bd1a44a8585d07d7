/*
 * Scrolls the track-info ScrollView to the stored trackInfoScrollY, which the dialog-showing
 * runnables reset to 0.
 */
package com.briritor.devlancar.barokah354;

import android.widget.ScrollView;

final class ScrollToTopRunnable
    implements Runnable
{

    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Audio48773 activity;
    final ScrollView scrollView;
    ScrollToTopRunnable(Audio48773 audio48773, ScrollView scrollview)
    {
        activity = audio48773;
        scrollView = scrollview;
    }
}
