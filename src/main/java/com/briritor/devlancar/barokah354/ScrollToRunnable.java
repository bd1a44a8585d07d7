/*
 * Scrolls the given ScrollView vertically to Audio48747's trackInfoScrollY, read when run is
 * called rather than when the runnable is built.
 */
package com.briritor.devlancar.barokah354;

import android.widget.ScrollView;

final class ScrollToRunnable
  implements Runnable
{
  final Audio48747 activity;
  final ScrollView scrollView;

  ScrollToRunnable(Audio48747 activity, ScrollView scrollView)
  {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  public final void run()
  {
    this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
  }
}
