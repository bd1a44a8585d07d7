/*
 * Each run shows or hides timeCurrentView according to showOptions and then inverts the flag, so
 * repeated runs make the label blink. Nothing happens while the view is null.
 */
package com.briritor.devlancar.barokah354;

import android.view.View;

final class Audio48886BlinkRunnable
  implements Runnable
{
  final Audio48886 audio;

  Audio48886BlinkRunnable(Audio48886 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    if (this.audio.timeCurrentView != null)
    {
      if (this.audio.showOptions)
        this.audio.timeCurrentView.setVisibility(View.VISIBLE);
      else
        this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
      this.audio.showOptions = !this.audio.showOptions;
    }
  }
}
