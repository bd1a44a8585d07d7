package com.briritor.devlancar.barokah354;

import android.view.View;

final class CachedAudioBlinkTask
  implements Runnable
{
  final Audio48893 activity;

  CachedAudioBlinkTask(Audio48893 paramAudio48893)
  {
    this.activity = paramAudio48893;
  }

  // Shows or hides the view and flips the flag for the next call.
  public final void run()
  {
    if (this.activity.blinkView != null)
    {
      // The view is shown when the flag was true before the flip, so successive runs alternate
      // VISIBLE (0) and INVISIBLE (4).
      if (this.activity.blinkVisible)
        this.activity.blinkView.setVisibility(View.VISIBLE);
      else
        this.activity.blinkView.setVisibility(View.INVISIBLE);
      this.activity.blinkVisible = !this.activity.blinkVisible;
    }
  }
}
