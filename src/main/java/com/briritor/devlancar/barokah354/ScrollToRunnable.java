package com.briritor.devlancar.barokah354;

import android.widget.ScrollView;

final class ScrollToRunnable
  implements Runnable
{
  final Audio48747 activity;
  final ScrollView scrollView;

  ScrollToRunnable(Audio48747 paramAudio48893, ScrollView paramScrollView)
  {
    this.activity = paramAudio48893;
    this.scrollView = paramScrollView;
  }

  /**
   * Reads trackInfoScrollY at run time, not at construction. The horizontal offset is always 0.
   */
  public final void run()
  {
    ScrollView localScrollView = this.scrollView;
    int i = this.activity.trackInfoScrollY;
    localScrollView.scrollTo(0, i);
  }
}
