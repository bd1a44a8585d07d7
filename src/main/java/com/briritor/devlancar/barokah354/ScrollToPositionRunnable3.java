/*
 * Scrolls the given ScrollView to the activity's saved infoScrollY at horizontal position 0. The
 * offset is read when the runnable runs, not when it is built.
 */
package com.briritor.devlancar.barokah354;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable{

    ScrollToPositionRunnable3(AudioActivity owner, ScrollView view)
    {
        activity = owner;
        scrollView = view;
    }

    public final void run()
    {
        scrollView.scrollTo(0, activity.infoScrollY);
    }

    final AudioActivity activity;
    final ScrollView scrollView;

}
