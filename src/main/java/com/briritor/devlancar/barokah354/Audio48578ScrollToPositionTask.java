/*
 * Scrolls the given ScrollView to x 0 and to the host's trackInfoScrollY, reading the field when
 * run rather than when the task is built.
 */
package com.briritor.devlancar.barokah354;

import android.widget.ScrollView;

final class Audio48578ScrollToPositionTask
        implements Runnable
{
    final Audio48578 audio;
    final ScrollView scrollView;

    Audio48578ScrollToPositionTask(Audio48578 audio, ScrollView scrollView)
    {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
