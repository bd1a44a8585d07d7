package com.briritor.devlancar.barokah354;

import android.view.View;

final class AudioPlaylistBlinkTask
  implements Runnable
{
  final Audio48747 activity;

  AudioPlaylistBlinkTask(Audio48747 activity)
  {
    this.activity = activity;
  }

  // Shows or hides the view and flips the flag for the next call.
  public final void run()
  {
    if (this.activity.currentTimeView != null)
    {
      // The view is shown when the flag was true before the flip, so successive runs alternate
      // VISIBLE (0) and INVISIBLE (4).
      if (this.activity.trackInfoEnabled)
        this.activity.currentTimeView.setVisibility(View.VISIBLE);
      else
        this.activity.currentTimeView.setVisibility(View.INVISIBLE);
      this.activity.trackInfoEnabled = !this.activity.trackInfoEnabled;
    }
  }
}
