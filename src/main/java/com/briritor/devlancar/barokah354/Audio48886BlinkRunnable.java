package com.briritor.devlancar.barokah354;

/**
 * Alternates the current-time label between shown and hidden on each run. It does not repost
 * itself.
 */
final class Audio48886BlinkRunnable
  implements Runnable
{
  final Audio48886 audio;

  Audio48886BlinkRunnable(Audio48886 paramAudio48886)
  {
    this.audio = paramAudio48886;
  }

  @Override
  public final void run()
  {
    if (this.audio.timeCurrentView != null)
    {
      // INVISIBLE (4) keeps the label's layout space, so the views around it do not shift while it
      // blinks.
      if (this.audio.showOptions)
        this.audio.timeCurrentView.setVisibility(0);
      else
        this.audio.timeCurrentView.setVisibility(4);
      this.audio.showOptions = !this.audio.showOptions;
    }
  }
}
